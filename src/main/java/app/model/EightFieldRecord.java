package app.model;

import java.io.Serializable;

/**
 * One row of a two-column picture list (shop pictures, review pictures): eight String fields, four
 * per picture (description, thumbnail, picture, id). The picture lists fill and read them under
 * other names too: title/editor/year for desc1/smallPic1/pic1 and author/publisher/isbn for
 * desc2/smallPic2/pic2. Each getter returns null until set.
 */
public class EightFieldRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	public String desc1, smallPic1, pic1, id1, desc2, smallPic2, pic2, id2;

	public EightFieldRecord() {

	}

	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	public String getTitle() {
		return desc1;
	}

	public void setTitle(String title) {
		this.desc1 = title;
	}

	public String getSmallPic1() {
		return smallPic1;
	}

	public void setSmallPic1(String smallPic1) {
		this.smallPic1 = smallPic1;
	}

	public String getEditor() {
		return smallPic1;
	}

	public void setEditor(String editor) {
		this.smallPic1 = editor;
	}

	public String getPic1() {
		return pic1;
	}

	public void setPic1(String pic1) {
		this.pic1 = pic1;
	}

	public String getYear() {
		return pic1;
	}

	public void setYear(String year) {
		this.pic1 = year;
	}

	public String getId1() {
		return id1;
	}

	public void setId1(String id1) {
		this.id1 = id1;
	}

	public String getDesc2() {
		return desc2;
	}

	public void setDesc2(String desc2) {
		this.desc2 = desc2;
	}

	public String getAuthor() {
		return desc2;
	}

	public void setAuthor(String author) {
		this.desc2 = author;
	}

	public String getSmallPic2() {
		return smallPic2;
	}

	public void setSmallPic2(String smallPic2) {
		this.smallPic2 = smallPic2;
	}

	public String getPublisher() {
		return smallPic2;
	}

	public void setPublisher(String publisher) {
		this.smallPic2 = publisher;
	}

	public String getPic2() {
		return pic2;
	}

	public void setPic2(String pic2) {
		this.pic2 = pic2;
	}

	public String getIsbn() {
		return pic2;
	}

	public void setIsbn(String isbn) {
		this.pic2 = isbn;
	}

	public String getId2() {
		return id2;
	}

	public void setId2(String id2) {
		this.id2 = id2;
	}
}

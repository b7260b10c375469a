/*
 * A plain holder of one ad's strings, with a getter and a setter for each field and no other
 * logic. Whoever parses an ad fills only the fields that ad carries.
 */
package app.model;

/**
 * An ad placed in the forum and news lists, read from the list answers: its picture (image or
 * imageUrl, smallImageUrl), title, name, url (or, for an in-app link, linkType and linkId; the
 * news list splits a "first|second" url into firstUrl and secondUrl), the poster's headerPic,
 * content, time or date text and id. Every field is null until set.
 */
public class AdItem {
	public String id;
	public String title;
	public String name;
	public String url;
	public String image;
	public String imageUrl;
	public String smallImageUrl;
	public String firstUrl;
	/**
	 * firstUrl and secondUrl are stored apart from url, and setting url does not fill them. Code
	 * that splits a url must call both setters.
	 */
	public String secondUrl;
	public String linkId;
	public String linkType;
	public String headerPic;
	public String content;
	public String time;
	public String date;
	/**
	 * label, tag, group, note, extra and remark are only stored and returned here; nothing in this
	 * class sets or reads their meaning.
	 */
	public String label;
	public String tag;
	public String group;
	public String note;
	public String extra;
	public String remark;

	public AdItem() {

	}

	/**
	 * Getters return the stored value unchanged. There is no fallback between related fields such
	 * as image and imageUrl or time and date, so readers pick which one to use and must check it
	 * for null.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSmallImageUrl() {
		return smallImageUrl;
	}

	public void setSmallImageUrl(String smallImageUrl) {
		this.smallImageUrl = smallImageUrl;
	}

	public String getFirstUrl() {
		return firstUrl;
	}

	public void setFirstUrl(String firstUrl) {
		this.firstUrl = firstUrl;
	}

	public String getSecondUrl() {
		return secondUrl;
	}

	public void setSecondUrl(String secondUrl) {
		this.secondUrl = secondUrl;
	}

	public String getLinkId() {
		return linkId;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	public String getLinkType() {
		return linkType;
	}

	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}

	public String getHeaderPic() {
		return headerPic;
	}

	public void setHeaderPic(String headerPic) {
		this.headerPic = headerPic;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getRemark() {
		return remark;
	}

	/**
	 * Like every setter here, this stores the value as given, null included, without trimming or
	 * checking.
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}
}

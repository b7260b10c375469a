package app.model;

/**
 * One category of the listing pages (YellowPageData.buildCategoryItems): title is the name, name
 * the group flag (the parent category id), code the category id, size the group index (0 to 4)
 * and index the running row index in the category list. getParentId() and getSubId() read name
 * and code, getSubIndex() reads index (PersonList's names for them).
 */
public class BaseRecord {
	public String title;
	public String name;
	public String code;
	public int size;
	public int index;

	public BaseRecord() {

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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getParentId() {
		return name;
	}

	public String getSubId() {
		return code;
	}

	public int getSubIndex() {
		return index;
	}
}

package app.model;

/**
 * One cell of the "all categories" list (HomeAll_New): a group title ("title") or an item of a
 * group ("item"). The group index is read as the category code and as the row of the
 * CategoryData tables; the item index as the sub code and as the column.
 */
public class CategoryItem2 {
	public String type;
	public int groupIndex;
	public int itemIndex;

	public CategoryItem2() {

	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getGroupIndex() {
		return groupIndex;
	}

	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	public void setItemIndex(int itemIndex) {
		this.itemIndex = itemIndex;
	}

	public int getCode() {
		return groupIndex;
	}

	public int getSubCode() {
		return itemIndex;
	}

	public int getRow() {
		return groupIndex;
	}

	public int getColumn() {
		return itemIndex;
	}
}

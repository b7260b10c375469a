package app.model;

/**
 * One category row of the classified-info category page (InfoClassPage): its name, the count of
 * new entries shown beside it and its category id ("0" for a row without a count).
 */
public class MoreMenu {
	public String name;
	public String count;
	public String catId;

	public MoreMenu() {

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getCatId() {
		return catId;
	}

	public void setCatId(String catId) {
		this.catId = catId;
	}
}

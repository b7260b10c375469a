package app.model;

/**
 * A school near a new-condo listing as house/getView sends it in "schoolStrArr" (id, name,
 * distance); HouseDetailAct lists the first five through SchoolAdapter2.
 */
public class SchoolInfo2 {
	public String id;
	public String name;
	public String distance;

	public SchoolInfo2() {

	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}

package app.model;

/**
 * A school near a new-condo listing (house/nbschool, shown by HouseDetailSchool through
 * SchoolAdapter). The row shows the street address and the city, then the school's kind:
 * public or not, its independent/education system and its school type (primary, secondary ...),
 * and its distance in km. Schools sort by distance, nearest first.
 */
public class SchoolInfo implements Comparable<SchoolInfo> {
	public String schoolName;
	public String address;
	public String independent;
	public String city;
	public String schoolType;
	public String schoolTypeId;
	public String publicSchool;
	public float distance;

	public SchoolInfo() {

	}

	public String getName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	/**
	 * The street address: the row shows it first, before the city.
	 */
	public String getCity() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * The school's city: the row shows it after the street address.
	 */
	public String getDistrict() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getType() {
		return publicSchool;
	}

	public void setPublicSchool(String publicSchool) {
		this.publicSchool = publicSchool;
	}

	public String getSubType() {
		return independent;
	}

	public void setIndependent(String independent) {
		this.independent = independent;
	}

	public String getLevel() {
		return schoolType;
	}

	public void setSchoolType(String schoolType) {
		this.schoolType = schoolType;
	}

	public void setSchoolTypeId(String schoolTypeId) {
		this.schoolTypeId = schoolTypeId;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	@Override
	public int compareTo(SchoolInfo other) {
		return Float.compare(distance, other.distance);
	}
}

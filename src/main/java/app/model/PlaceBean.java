package app.model;

/**
 * One picked place of MyGoogleMap's search history (kept as JSON in google_map_search_histroy):
 * the address as name, the city as address, and its coordinates.
 */
public class PlaceBean {

	public String name;
	public String address;
	public double latitude;
	public double longitude;

	public PlaceBean() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}

/*
 * Carries nine string fields describing one record, all public and each paired with a getter and
 * setter that only store or return the value.
 */
package app.model;

public class DetailRecord {
	/**
	 * None of these fields has an initializer, so every one reads null until it is set, and any
	 * code that displays or compares them has to allow for null.
	 */
	public String id,type,name,address,phone,url,description,imageUrl,extra;
	
	/**
	 * The constructor sets nothing, so an object that is never filled keeps all nine fields null.
	 */
	public DetailRecord() {
		
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getPhone() {
		return phone;
	}

	public String getUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}

	public String getExtra() {
		return extra;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

}

package app.model;

import app.base.BaseListItem;

/**
 * One group-buy (tuangou) product card of the group-buy lists. The lists fill it by slot: summary
 * the product id, imageUrl the title, phone the saving text, fax the discount tag, address the
 * original price, website the price, hours the shop name, owner the cover picture, name the shop
 * logo, category the category name, email the tag background picture, rating the link a tap opens,
 * level the coupon icon, city the number sold, updatedAt the hot icon and zone the pick-up icon.
 */
public class DetailBean implements BaseListItem {
	public String summary;
	public String imageUrl;
	public String phone;
	public String fax;
	public String address;
	public String website;
	public String hours;
	public String owner;
	public String name;
	public String category;
	public String email;
	public String rating;
	public String level;
	public String city;
	public String updatedAt;
	public String zone;

	public DetailBean() {
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}
}

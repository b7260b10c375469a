package app.model;

/**
 * One shop claim of the user (type shop_renling). MyPostList_New reaches each value under the
 * field's own name, MyPostList under the second accessor name beside it (Street for shopId, City
 * for title, Country, Fax, Zip, Province, Phone, Website, Remark).
 */
public class AddressRecord {
	public String shopId;	// sid
	public String title;	// shop name
	public String paidTime;	// pay time shown
	public String statusText;	// ischeck shown
	public String thumb;	// picture
	public String payType;	// paytype
	public String payPrice;	// payprice
	public String tip;	// tip text
	public String renew;	// xufei flag

	public AddressRecord() {

	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getStreet() {
		return shopId;
	}

	public void setStreet(String shopId) {
		this.shopId = shopId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCity() {
		return title;
	}

	public void setCity(String title) {
		this.title = title;
	}

	public String getPaidTime() {
		return paidTime;
	}

	public void setPaidTime(String paidTime) {
		this.paidTime = paidTime;
	}

	public String getCountry() {
		return paidTime;
	}

	public void setCountry(String paidTime) {
		this.paidTime = paidTime;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public String getFax() {
		return statusText;
	}

	public void setFax(String statusText) {
		this.statusText = statusText;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getZip() {
		return thumb;
	}

	public void setZip(String thumb) {
		this.thumb = thumb;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getProvince() {
		return payType;
	}

	public void setProvince(String payType) {
		this.payType = payType;
	}

	public String getPayPrice() {
		return payPrice;
	}

	public void setPayPrice(String payPrice) {
		this.payPrice = payPrice;
	}

	public String getPhone() {
		return payPrice;
	}

	public void setPhone(String payPrice) {
		this.payPrice = payPrice;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getWebsite() {
		return tip;
	}

	public void setWebsite(String tip) {
		this.tip = tip;
	}

	public String getRenew() {
		return renew;
	}

	public void setRenew(String renew) {
		this.renew = renew;
	}

	public String getRemark() {
		return renew;
	}

	public void setRemark(String renew) {
		this.renew = renew;
	}
}

package app.model;

/**
 * One shop the user published (type shop). MyPostList_New reaches each value under the field's
 * own name, MyPostList under the slot name beside it (First for shopId .. Seventh for coins).
 */
public class SevenPartRecord {
	public String shopId;	// sid
	public String name;	// shop name
	public String thumb;	// picture
	public String addTime;	// post time shown
	public String claimed;	// renling flag
	public String statusText;	// status shown
	public String coins;	// jinbi

	public SevenPartRecord() {

	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getFirst() {
		return shopId;
	}

	public void setFirst(String shopId) {
		this.shopId = shopId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSecond() {
		return name;
	}

	public void setSecond(String name) {
		this.name = name;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getThird() {
		return thumb;
	}

	public void setThird(String thumb) {
		this.thumb = thumb;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getFourth() {
		return addTime;
	}

	public void setFourth(String addTime) {
		this.addTime = addTime;
	}

	public String getClaimed() {
		return claimed;
	}

	public void setClaimed(String claimed) {
		this.claimed = claimed;
	}

	public String getFifth() {
		return claimed;
	}

	public void setFifth(String claimed) {
		this.claimed = claimed;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public String getSixth() {
		return statusText;
	}

	public void setSixth(String statusText) {
		this.statusText = statusText;
	}

	public String getCoins() {
		return coins;
	}

	public void setCoins(String coins) {
		this.coins = coins;
	}

	public String getSeventh() {
		return coins;
	}

	public void setSeventh(String coins) {
		this.coins = coins;
	}
}

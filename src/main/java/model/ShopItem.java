package model;

import app.base.BaseListItem;

/**
 * One product card of a flash-order tab list ("tablist"): name, cover picture, discount text, price,
 * original price, the saving text (diff_price), the corner icon (order_icon), the page it opens
 * (url) and its id (idkey), which the list uses to skip items it already shows.
 */
public class ShopItem implements BaseListItem {
	public String name;
	public String cover;
	public String discount;
	public String price;
	public String originPrice;
	public String diffPrice;
	public String orderIcon;
	public String url;
	public String idKey;

	public ShopItem() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOriginPrice() {
		return originPrice;
	}

	public void setOriginPrice(String originPrice) {
		this.originPrice = originPrice;
	}

	public String getDiffPrice() {
		return diffPrice;
	}

	public void setDiffPrice(String diffPrice) {
		this.diffPrice = diffPrice;
	}

	public String getOrderIcon() {
		return orderIcon;
	}

	public void setOrderIcon(String orderIcon) {
		this.orderIcon = orderIcon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setIdKey(String idKey) {
		this.idKey = idKey;
	}
}

package app.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The shop being added (or edited) across the two steps of PostShopActivity and
 * PostShopActivity_Two; handed from screen to screen as the "publishBean" extra. published is
 * true when an existing shop is edited (setEdit sets the same flag). toMap() gives the fields as
 * the request parameters of the save call, with "" for a field not set.
 */
public class PlaceInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean published;
	public String name;
	public String subname;
	public String pics;
	public String thumb;
	public String pid;
	public String catId;
	public String aid;
	public String address;
	public String price;
	public String phone;
	public String description;
	public String hours;
	public String infoId;
	public String content;

	public PlaceInfo() {

	}

	public boolean isPublished() {
		return published;
	}

	public void setPublished(boolean published) {
		this.published = published;
	}

	public void setEdit(boolean edit) {
		this.published = edit;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSubname(String subname) {
		this.subname = subname;
	}

	public void setPics(String pics) {
		this.pics = pics;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setCatId(String catId) {
		this.catId = catId;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * The save call's parameters; the keys are the ones the shop detail answer uses for the same
	 * fields (name, subname, adds, pid, catid, price, hours).
	 */
	public HashMap<String, String> toMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", valueOf(name));
		map.put("subname", valueOf(subname));
		map.put("pics", valueOf(pics));
		map.put("thumb", valueOf(thumb));
		map.put("pid", valueOf(pid));
		map.put("catid", valueOf(catId));
		map.put("aid", valueOf(aid));
		map.put("adds", valueOf(address));
		map.put("price", valueOf(price));
		map.put("phone", valueOf(phone));
		map.put("url", valueOf(description));
		map.put("hours", valueOf(hours));
		map.put("infoid", valueOf(infoId));
		map.put("content", valueOf(content));
		return map;
	}

	private static String valueOf(String value) {
		return value == null ? "" : value;
	}
}

/*
 * Holds one point of interest for a map, with many display strings, a LatLng position, tag and
 * feature lists and photo and menu lists, in a form that can be serialized, sorted and clustered.
 * compareTo orders points by the float weight, and the clustering library places each point at the
 * LatLng that getPosition returns, while getTitle and getSnippet always return null. The remaining
 * members store or return fields without checking them, and the collection getters hand back the
 * stored lists themselves.
 */
package app.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * ClusterItem requires getPosition, getTitle and getSnippet, which are implemented further down;
 * Comparable lets a list of points be sorted by weight.
 */
public class MapPoi implements Serializable,Comparable<MapPoi>, ClusterItem {
	/**
	 * Fixing the serial version means a change to this value makes streams written with the old
	 * value unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	public String code;
	public String name;
	public String area;
	public String address;
	/**
	 * thumbnail, unit, summary, shortDesc, link, sub, extra, tagLine and detailLink start as "",
	 * and count, rate, rating, reviews, openFlag, closeFlag, reserved and pinType start as "0";
	 * these read non-null until a setter passes null, while name, address, tel and the other
	 * fields without an initializer start null.
	 */
	public String thumbnail = "";
	public String imageUrl;
	public String unit = "";
	public String logo;
	public String openTime;
	public String openHours;
	public String description;
	/**
	 * count, rate, rating and reviews are numbers kept as strings, so any arithmetic or numeric
	 * comparison on them needs parsing first.
	 */
	public String count = "0";
	public String open;
	public String close;
	public String rate = "0";
	public String note;
	public String cover;

	public String tel;
	public String summary = "";
	public String addressLine;

	public String shortDesc = "";



	public String status;
	public String link = "";
	public String sub="";
	/**
	 * visitCount has no initializer, unlike count and reviews, so it reads null until set.
	 */
	public String visitCount ;
	public String openFlag="0";
	public String closeFlag="0";
	public String reserved="0";
	public String openStatus;
	public String category;
	/**
	 * score, level and rank are primitives that start at 0.
	 */
	public int score;
	public int level=0;
	/**
	 * tags, features, photos and menus start null; their setters store the caller's list and their
	 * getters return that same list, so a change made through either reference changes this point.
	 */
	public ArrayList<String> tags;
	public ArrayList<String> features;
	public String zone;
	/**
	 * weight starts at -1, so under compareTo a point whose weight was never set sorts before any
	 * point with weight 0 or more; for example -1 against 0 gives -1.
	 */
	public float weight=-1;
	public String city;
	public String rating="0";
	public String district;
	public String subCategory;
	public String extra = "";
	public String sortKey;
	public String tagLine="";
	public ArrayList<ProfileBean> photos, menus;
	/**
	 * visible starts false until setVisible is called.
	 */
	public boolean visible=false;

	public String pinType="0";
	
	public int rank=0;
	
	public String detailLink="";
	/**
	 * position has no default, so until setPosition runs, getPosition hands the clustering code
	 * null.
	 */
	public LatLng position;
	public String website;
	public String detail;
	public String reviews="0";
	
	public String subtitle;
public String getSub() {
	return sub;
}
public String getCover() {
	return cover;
}
public void setOpenTime(String openTime) {
	this.openTime = openTime;
}
public String getImageUrl() {
	return imageUrl;
}
public String getCloseFlag() {
	return closeFlag;
}
public void setCategory(String category) {
	this.category = category;
}
public String getLogo() {
	return logo;
}
public boolean isVisible() {
	return visible;
}
public void setReserved(String reserved) {
	this.reserved = reserved;
}
public String getArea() {
	return area;
}
public void setSub(String sub) {
	this.sub = sub;
}
public void setWebsite(String website) {
	this.website = website;
}
public String getSortKey() {
	return sortKey;
}
public void setImageUrl(String imageUrl) {
	this.imageUrl = imageUrl;
}
public void setCover(String cover) {
	this.cover = cover;
}
public String getPinType() {
	return pinType;
}
public void setLogo(String logo) {
	this.logo = logo;
}
public void setCloseFlag(String closeFlag) {
	this.closeFlag = closeFlag;
}
public String getTagLine() {
	return tagLine;
}
public void setArea(String area) {
	this.area = area;
}
public void setPosition(LatLng position) {
	this.position = position;
}
public String getAddressLine() {
	return addressLine;
}
public void setSortKey(String sortKey) {
	this.sortKey = sortKey;
}
public String getCode() {
	return code;
}
public void setPinType(String pinType) {
	this.pinType = pinType;
}
public String getDescription() {
	return description;
}
public void setTagLine(String tagLine) {
	this.tagLine = tagLine;
}
public String getNote() {
	return note;
}
public void setAddressLine(String addressLine) {
	this.addressLine = addressLine;
}
public String getAddress() {
	return address;
}
public String getZone() {
	return zone;
}
public String getDetailLink() {
	return detailLink;
}
public void setCode(String code) {
	this.code = code;
}
public float getWeight() {
	return weight;
}
public void setDescription(String description) {
	this.description = description;
}


public int getRank() {
	return rank;
}
public void setNote(String note) {
	this.note = note;
}



public String getCount() {
	return count;
}
public void setAddress(String address) {
	this.address = address;
}



public String getUnit() {
	return unit;
}
public void setZone(String zone) {
	this.zone = zone;
}



public String getThumbnail() {
	return thumbnail;
}
public void setDetailLink(String detailLink) {
	this.detailLink = detailLink;
}

public String getTel() {
	return tel;
}


public void setWeight(float weight) {
	this.weight = weight;
}

public void setVisible(boolean visible) {
	this.visible = visible;
}

public ArrayList<ProfileBean> getPhotos() {
	return photos;
}


public void setRank(int rank) {
	this.rank = rank;
}
public String getDetail() {
	return detail;
}
public MapPoi() {
	
}


public void setCount(String count) {
	this.count = count;
}

public String getRate() {
	return rate;
}

public void setUnit(String unit) {
	this.unit = unit;
}

public String getShortDesc() {
	return shortDesc;
}



public void setThumbnail(String thumbnail) {
	this.thumbnail = thumbnail;
}

/**
 * Orders points by weight, lowest first, through the sign of the difference; for example weights
 * 2.5 and 1.0 give 1.5 and return 1, so the 2.5 point sorts after the 1.0 point.
 */
@Override
public int compareTo(MapPoi another) {
	// Mapping the float difference to -1, 0 or 1 instead of casting it to int keeps a gap such as
	// 0.3 from truncating to 0 and wrongly ranking the two points as equal.
	float w = weight - another.getWeight();
	if(w==0) {
		return 0;
	}else if(w>0) {
		return 1;
	}else{
		return -1;
	}
}
public void setScore(int score) {
	this.score = score;
}
public int getScore() {
	return score;
}

public String getName() {
	return name;
}
public void setName(String name) {
	this.name = name;
}

/**
 * The clustering library reads this LatLng to decide where the point and its cluster sit on the
 * map.
 */
@Override
public LatLng getPosition() {
	return position;
}
/**
 * Always null, so anything that reads the cluster item snippet gets no text from this class.
 */
@Override
public String getSnippet() {
	return null;
}
/**
 * Always null, for the same reason as getSnippet; the display name lives in name and getName
 * instead.
 */
@Override
public String getTitle() {
	return null;
}

public String getLink() {
	return link;
}
public void setLink(String link) {
	this.link = link;
}
public ArrayList<String> getFeatures() {
	return features;
}
public void setFeatures(ArrayList<String> features) {
	this.features = features;
}
public String getVisitCount() {
	return visitCount;
}
public void setVisitCount(String visitCount) {
	this.visitCount = visitCount;
}
public String getWebsite() {
	return website;
}
public ArrayList<String> getTags() {
	return tags;
}
public void setTags(ArrayList<String> tags) {
	this.tags = tags;
}
public ArrayList<ProfileBean> getMenus() {
	return menus;
}
public void setMenus(ArrayList<ProfileBean> menus) {
	this.menus = menus;
}
public void setPhotos(ArrayList<ProfileBean> photos) {
	this.photos = photos;
}
public String getOpenFlag() {
	return openFlag;
}
public void setOpenFlag(String openFlag) {
	this.openFlag = openFlag;
}
public String getExtra() {
	return extra;
}
public void setExtra(String extra) {
	this.extra = extra;
}
public String getOpen() {
	return open;
}
public void setOpen(String open) {
	this.open = open;
}
public void setShortDesc(String shortDesc) {
	this.shortDesc = shortDesc;
}
public String getReserved() {
	return reserved;
}
public void setTel(String tel) {
	this.tel = tel;
}
public String getClose() {
	return close;
}
public void setClose(String close) {
	this.close = close;
}
public String getOpenTime() {
	return openTime;
}
public String getOpenStatus() {
	return openStatus;
}
public void setOpenStatus(String openStatus) {
	this.openStatus = openStatus;
}
public String getRating() {
	return rating;
}
public void setRating(String rating) {
	this.rating = rating;
}
public String getStatus() {
	return status;
}
public void setStatus(String status) {
	this.status = status;
}
public String getReviews() {
	return reviews;
}
public void setReviews(String reviews) {
	this.reviews = reviews;
}
public String getCity() {
	return city;
}
public void setCity(String city) {
	this.city = city;
}
public String getCategory() {
	return category;
}
public String getSubtitle() {
	return subtitle;
}
public void setSubtitle(String subtitle) {
	this.subtitle = subtitle;
}
public int getLevel() {
	return level;
}
public void setLevel(int level) {
	this.level = level;
}
public String getOpenHours() {
	return openHours;
}
public void setOpenHours(String openHours) {
	this.openHours = openHours;
}
public String getSubCategory() {
	return subCategory;
}
public void setSubCategory(String subCategory) {
	this.subCategory = subCategory;
}
public String getDistrict() {
	return district;
}
public void setDistrict(String district) {
	this.district = district;
}
public String getSummary() {
	return summary;
}
public void setSummary(String summary) {
	this.summary = summary;
}
public void setDetail(String detail) {
	this.detail = detail;
}
public void setRate(String rate) {
	this.rate = rate;
}
/**
 * key is the shop id (sid), brief the price, phone the ordering flag, icon and lang the highlight
 * and the picture count of the shop lists; logoPics holds the pictures joined by "@@" and newsId
 * the shop news id.
 */
public String key;
public String brief;
public String phone;
public String icon;
public String lang;
public String logoPics;
public String newsId;
public String getKey() {
	return key;
}
public void setKey(String key) {
	this.key = key;
}
public String getBrief() {
	return brief;
}
public void setBrief(String brief) {
	this.brief = brief;
}
public String getPhone() {
	return phone;
}
public void setPhone(String phone) {
	this.phone = phone;
}
public String getIcon() {
	return icon;
}
public void setIcon(String icon) {
	this.icon = icon;
}
public String getLang() {
	return lang;
}
public void setLang(String lang) {
	this.lang = lang;
}
/**
 * logoPics has a getter but no setter, so it is only ever filled through the public field.
 */
public String getLogoPics() {
	return logoPics;
}
/**
 * newsId likewise has no setter and is written only through the public field.
 */
public String getNewsId() {
	return newsId;
}


}

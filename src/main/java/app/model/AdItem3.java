/*
 * Holds one list entry as a mutable record. Loaders fill it through setters or by assigning the
 * public fields, and adapters read it back, often through the accessors at the end. Each of those
 * reads or writes a field that a primary accessor also uses, so a write under one name is seen
 * under every name for that field; for example, setSection(3) makes getPriority() return 3. String
 * fields start as "", the three lists start null and numbers start at 0. No method checks its
 * input, and each setter stores the value or reference it is given.
 */
package app.model;

import java.util.ArrayList;

/**
 * One entry of the classified-info lists (people, houses, jobs, yellow pages; InfoListLoader,
 * InfoListLoader2, ListLoader, InfoSearchTask) and of my posts. viewCount is the row type, imageUrl
 * the cover, area the area text or ids, note the price and zone its unit label, rawTags the
 * contact name, source the language, prevId the packed tags, nextId the picture count, parentName
 * the top mark, imageList the tags, branch the community, contactPhone the short title, city the
 * time text, priority the index of an ad row's slice (groupSize, section), relatedItems the
 * entries of a two-column row and children those of an ad block. The row adapters read several
 * fields under other names (getPrice, getContacter, getLanguage ...), listed at the end.
 */
public class AdItem3 {
	/**
	 * An unset string field reads as "" rather than null, but a setter passed null stores null, so
	 * the empty default only holds until something is written.
	 */
	public String adId = "";
	public String title = "";
	public String imageUrl = "";
	public int viewCount;
	public String area = "";
	public String note = "";
	public String zone = "";
	public String rawTags = "";
	public String source = "";
	public String prevId = "";
	public String nextId = "";
	public String parentName = "";
	/**
	 * Unlike the string fields, imageList starts null; getTags() returns this same list, so
	 * callers must check for null before iterating it.
	 */
	public ArrayList<String> imageList;
	public String branch = "";
	public String contactPhone = "";
	public String secondaryTag = "";
	public String city = "";
	public String groupId = "";
	/**
	 * Starts false; getFavorite() and isFavorite() both return this one field.
	 */
	public boolean favorite;
	/**
	 * Null until set; it holds the entries of a two-column row as a nested list of the same type.
	 */
	public ArrayList<AdItem3> relatedItems;
	/**
	 * Null until set, like relatedItems; the ad block's entries are kept here, not in
	 * relatedItems.
	 */
	public ArrayList<AdItem3> children;
	/**
	 * Written by setPriority, setGroupSize and setSection alike, so the last of those calls
	 * decides the value.
	 */
	public int priority;
	public String shopName = "";
	public String status = "";
	/**
	 * Starts at 0 when no date is set.
	 */
	public long date;
	public String telephone = "";
	public String address = "";
	public String description = "";
	public int rank;
	public String region = "";
	public String remark = "";
	public String website = "";
	public String primaryTag = "";
	public String email = "";
	public String firstCatId = "";
	public String firstCatTitle = "";
	public String sortId = "";
	public String infoId = "";
	public String cover = "";
	public String intro = "";
	/**
	 * An int flag that starts at 0; it is stored and returned as given.
	 */
	public int isShow;
	public String statusText = "";
	public String ownerId = "";
	/**
	 * Stored as an int but only read back as a boolean through getYellowPage().
	 */
	public int yellowPage;
	/**
	 * Starts at 0; getPostTime() returns it boxed.
	 */
	public long postTime;

	public AdItem3() {

	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getRawTags() {
		return rawTags;
	}

	public void setRawTags(String rawTags) {
		this.rawTags = rawTags;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getPrevId() {
		return prevId;
	}

	public void setPrevId(String prevId) {
		this.prevId = prevId;
	}

	public String getNextId() {
		return nextId;
	}

	public void setNextId(String nextId) {
		this.nextId = nextId;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public ArrayList<String> getImageList() {
		return imageList;
	}

	public void setImageList(ArrayList<String> imageList) {
		this.imageList = imageList;
	}

	public String getBranch() {
		return branch;
	}

	public void setBranch(String branch) {
		this.branch = branch;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getSecondaryTag() {
		return secondaryTag;
	}

	public void setSecondaryTag(String secondaryTag) {
		this.secondaryTag = secondaryTag;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * Returns the same field as isFavorite().
	 */
	public boolean getFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller that changes it changes this entry;
	 * null until set.
	 */
	public ArrayList<AdItem3> getRelatedItems() {
		return relatedItems;
	}

	public void setRelatedItems(ArrayList<AdItem3> relatedItems) {
		this.relatedItems = relatedItems;
	}

	/**
	 * Returns the stored list itself, not a copy; null until set.
	 */
	public ArrayList<AdItem3> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<AdItem3> children) {
		this.children = children;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getPrimaryTag() {
		return primaryTag;
	}

	public void setPrimaryTag(String primaryTag) {
		this.primaryTag = primaryTag;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstCatId() {
		return firstCatId;
	}

	public void setFirstCatId(String firstCatId) {
		this.firstCatId = firstCatId;
	}

	public String getFirstCatTitle() {
		return firstCatTitle;
	}

	public void setFirstCatTitle(String firstCatTitle) {
		this.firstCatTitle = firstCatTitle;
	}

	public String getSortId() {
		return sortId;
	}

	public void setSortId(String sortId) {
		this.sortId = sortId;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public int getIsShow() {
		return isShow;
	}

	public void setIsShow(int isShow) {
		this.isShow = isShow;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	/**
	 * Returns the same field as getFavorite(), under the is-prefixed name.
	 */
	public boolean isFavorite() {
		return favorite;
	}

	/** 1 marks a yellow-page entry. */
	public boolean getYellowPage() {
		// Only the exact value 1 gives true: 0, 2 or -1 all give false, so an entry whose flag was
		// never set is not a yellow-page entry.
		return yellowPage == 1;
	}

	public void setYellowPage(int yellowPage) {
		this.yellowPage = yellowPage;
	}

	/**
	 * Boxes the primitive field, so the result is never null; it is 0 when postTime was never set.
	 */
	public Long getPostTime() {
		return postTime;
	}

	public void setPostTime(long postTime) {
		this.postTime = postTime;
	}

	// Other names the list pages use for the fields above.

	public String getPicUrl() {
		return imageUrl;
	}

	public String getImage() {
		return imageUrl;
	}

	/**
	 * Returns viewCount, which the lists use as the row type: after setViewCount(2), getType()
	 * returns 2.
	 */
	public int getType() {
		return viewCount;
	}

	/**
	 * Reads note, the same field as getPriceLabel(); setPrice() and setNote() both write it.
	 */
	public String getPrice() {
		return note;
	}

	public String getPriceLabel() {
		return note;
	}

	public String getPriceUnit() {
		return zone;
	}

	/**
	 * Reads rawTags, the same field that getHeadline() reads.
	 */
	public String getContacter() {
		return rawTags;
	}

	public String getHeadline() {
		return rawTags;
	}

	public String getLanguage() {
		return source;
	}

	public String getTag() {
		return prevId;
	}

	/**
	 * Returns the imageList reference, so it shares the null default of getImageList().
	 */
	public ArrayList<String> getTags() {
		return imageList;
	}

	public String getCommunity() {
		return branch;
	}

	public String getBriefTitle() {
		return contactPhone;
	}

	public String getCategory() {
		return parentName;
	}

	public String getBadge() {
		return parentName;
	}

	/**
	 * Returns nextId as a String, as does getPicCount(); a caller needing a number must parse it.
	 */
	public String getPicNum() {
		return nextId;
	}

	public String getPicCount() {
		return nextId;
	}

	public String getCategoryLabel() {
		return firstCatTitle;
	}

	/**
	 * Writes the same field as setImageUrl; getPicUrl() and getImage() read it back.
	 */
	public void setImageUrlRaw(String imageUrlRaw) {
		this.imageUrl = imageUrlRaw;
	}

	/**
	 * Stores the text in area as given, without splitting it.
	 */
	public void setTagsFromCsv(String tagsFromCsv) {
		this.area = tagsFromCsv;
	}

	public void setPrice(String price) {
		this.note = price;
	}

	/**
	 * setGroupSize and setSection both overwrite priority, so calling both keeps only the second
	 * value: setGroupSize(4) then setSection(1) leaves getPriority() at 1.
	 */
	public void setGroupSize(int groupSize) {
		this.priority = groupSize;
	}

	public void setSection(int section) {
		this.priority = section;
	}

	/**
	 * Writes telephone, which getTelephone() reads.
	 */
	public void setTel(String tel) {
		this.telephone = tel;
	}
}

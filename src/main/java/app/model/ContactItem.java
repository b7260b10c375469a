/*
 * Holds one forum-list row as a mutable record with one field per slot. Loaders fill it through
 * the primary setters or through the setters at the end, which write the same fields under forum
 * names, and the adapter reads them back. Only score has a starting value, "0", so a row built
 * without setScore or setAdFlag reads as a normal thread. The same slot means different things for
 * ad rows and thread rows, so readers check score before they read kind, zone or subtitle. Setters
 * store what they are given, with no parsing or checks.
 */
package app.model;

import java.util.ArrayList;

/**
 * One row of the forum thread lists (ForumHome, ForumHomeView, ForumList, ForumDigestView,
 * HotShanghu, shown by ForumListAdapter), of the forum search and of my posts. For a thread: kind
 * is the thread id (tid), detail the author id, extra the author, footer the time, hint the forum
 * name, phone the replies, address the digest flag, region the display order, level the week-new
 * flag, mode the highlight flag, note the subject, summary the text with emoticons and origin the
 * raw text, status the recommend count, tagline the views, url the group id, version the type id,
 * warning the type name, sourceName the avatar and items the pictures. score "1" marks an ad row
 * (then kind holds the link id, zone the link type and subtitle the url); it starts as "0".
 */
public class ContactItem {
	/**
	 * Written by setKind, setTid and setLinkId, so both ad rows and thread rows keep their id in
	 * this one field.
	 */
	public String kind;
	public String detail;
	public String extra;
	public String footer;
	public String hint;
	public String phone;
	public String address;
	public String region;
	/**
	 * Written by setLevel and setWeekNew.
	 */
	public String level;
	/**
	 * Written by setMode, setHighlight and setRank; getRank() reads this field as a String.
	 */
	public String mode;
	public String note;
	/**
	 * A CharSequence, so it can hold styled text. setDescriptionText writes it, while
	 * setDescription writes origin, a different field.
	 */
	public CharSequence summary;
	public String origin;
	public String status;
	public String tagline;
	public String url;
	public String version;
	public String warning;
	public String sourceName;
	/**
	 * Null until set; setImages writes this list, not pics.
	 */
	public ArrayList<String> items;
	/**
	 * Compared as text: a row counts as an ad only when score equals "1", and any other value,
	 * including the default "0", leaves it a thread.
	 */
	public String score = "0";
	public String subtitle;
	public String zone;
	public String qualifier;
	/**
	 * A boxed Long that is null until set, unlike publishTime, which is a primitive starting at 0;
	 * unboxing an unset timestamp throws NullPointerException.
	 */
	public Long timestamp;
	public String owner;
	public String category;
	public String catName;
	public String isMobile;
	public String message;
	/**
	 * Kept apart from message: one is a plain String, the other may hold styled text.
	 */
	public CharSequence messageText;
	/**
	 * Null until set and separate from items; nothing in this class copies between the two.
	 */
	public ArrayList<String> pics;
	/**
	 * Starts at 0 when no publish time is set.
	 */
	public long publishTime;
	public String sharePic;
	public String statusText;
	public String timeText;

	public ContactItem() {

	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getFooter() {
		return footer;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public CharSequence getSummary() {
		return summary;
	}

	public void setSummary(CharSequence summary) {
		this.summary = summary;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTagline() {
		return tagline;
	}

	public void setTagline(String tagline) {
		this.tagline = tagline;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getWarning() {
		return warning;
	}

	public void setWarning(String warning) {
		this.warning = warning;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	/**
	 * Returns the stored list itself, so changes made through it show up in the row.
	 */
	public ArrayList<String> getItems() {
		return items;
	}

	public void setItems(ArrayList<String> items) {
		this.items = items;
	}

	/**
	 * Returns "0" until setScore or setAdFlag writes another value.
	 */
	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getQualifier() {
		return qualifier;
	}

	public void setQualifier(String qualifier) {
		this.qualifier = qualifier;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCatName() {
		return catName;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}

	public String getIsMobile() {
		return isMobile;
	}

	public void setIsMobile(String isMobile) {
		this.isMobile = isMobile;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public CharSequence getMessageText() {
		return messageText;
	}

	public void setMessageText(CharSequence messageText) {
		this.messageText = messageText;
	}

	public ArrayList<String> getPics() {
		return pics;
	}

	public void setPics(ArrayList<String> pics) {
		this.pics = pics;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	public String getSharePic() {
		return sharePic;
	}

	public void setSharePic(String sharePic) {
		this.sharePic = sharePic;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public String getTimeText() {
		return timeText;
	}

	public void setTimeText(String timeText) {
		this.timeText = timeText;
	}

	// The digest list and my-posts pages name the same fields otherwise; these read and write
	// the fields above.

	public String getTid() {
		return kind;
	}

	/**
	 * setTid and setLinkId both write kind, so the last call wins.
	 */
	public void setTid(String tid) {
		this.kind = tid;
	}

	public void setLinkId(String linkId) {
		this.kind = linkId;
	}

	public void setAuthorId(String authorId) {
		this.detail = authorId;
	}

	public String getAuthor() {
		return extra;
	}

	public void setAuthor(String author) {
		this.extra = author;
	}

	public void setDateline(String dateline) {
		this.footer = dateline;
	}

	public void setForumName(String forumName) {
		this.hint = forumName;
	}

	public String getReplies() {
		return phone;
	}

	public void setReplies(String replies) {
		this.phone = replies;
	}

	/**
	 * Reads address, where setDigest stores the digest flag.
	 */
	public String getDigest() {
		return address;
	}

	public void setDigest(String digest) {
		this.address = digest;
	}

	public void setDisplayOrder(String displayOrder) {
		this.region = displayOrder;
	}

	public void setWeekNew(String weekNew) {
		this.level = weekNew;
	}

	public void setHighlight(String highlight) {
		this.mode = highlight;
	}

	/**
	 * Reads mode, the same field as getMode(); setRank therefore overwrites any highlight value.
	 */
	public String getRank() {
		return mode;
	}

	public void setRank(String rank) {
		this.mode = rank;
	}

	public String getSubject() {
		return note;
	}

	public void setSubject(String subject) {
		this.note = subject;
	}

	/**
	 * Writes summary, while setDescription below writes origin; the two names go to different
	 * fields.
	 */
	public void setDescriptionText(CharSequence descriptionText) {
		this.summary = descriptionText;
	}

	public void setDescription(String description) {
		this.origin = description;
	}

	public String getRecommend() {
		return status;
	}

	public void setRecommend(String recommend) {
		this.status = recommend;
	}

	public String getViews() {
		return tagline;
	}

	public void setViews(String views) {
		this.tagline = views;
	}

	/**
	 * Writes url, so for a thread row getUrl() returns the group id.
	 */
	public void setGroupId(String groupId) {
		this.url = groupId;
	}

	public void setTypeId(String typeId) {
		this.version = typeId;
	}

	public void setTypeName(String typeName) {
		this.warning = typeName;
	}

	/**
	 * Reads sourceName, the same field that getSourceName() returns.
	 */
	public String getAvatar() {
		return sourceName;
	}

	public void setAvatar(String avatar) {
		this.sourceName = avatar;
	}

	public void setImages(ArrayList<String> images) {
		this.items = images;
	}

	/**
	 * Writes score: setAdFlag("1") marks the row as an ad, and getScore() then returns "1".
	 */
	public void setAdFlag(String adFlag) {
		this.score = adFlag;
	}

	/**
	 * Writes zone, the link type of an ad row, which getZone() reads back.
	 */
	public void setLinkType(String linkType) {
		this.zone = linkType;
	}
}

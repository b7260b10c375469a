/*
 * Holds one post row of the user's own info list as plain getter/setter pairs with no logic of
 * their own, and every field starts null. The field names do not match what the fields hold; the
 * trailing notes say what each holds. So a getter returns the value named in its field's note, not
 * its own name: getTitle() gives the cover picture path and getChecksum() the post title. Keep a
 * field's note in step with the code that fills and reads it, since nothing else here records the
 * real meaning.
 */
package app.model;

/**
 * One info post of the user (my/publish list row) as PostListPage fills it, MyPostAdapter shows
 * it and RefreshCallback/MyPostList_Person read it.
 */
public class SettingsBlock {
	/**
	 * The id comes first; the rest follow the list row's order as the trailing notes give it, not
	 * the field names.
	 */
	public String code;	// id
	public String title;	// cover picture path
	public String checksum;	// post title
	public String description;	// isshow
	public String endTime;	// intro
	public String location;	// nextrefresh
	public String capacity;	// post/update time shown
	public String status;	// sort name
	public String category;	// status (yellow pages)
	public String owner;	// pay_option
	public String expireTime;	// expiry date shown
	public String paidFlag;	// ispaid
	public String remark;	// share picture
	public String reference;	// extendpayoption
	public String source;	// extendexpiretime
	public String promoteFlag;	// gerentop

	public SettingsBlock() {

	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Returns the cover picture path, not the heading; an adapter wanting the text to show needs
	 * getChecksum().
	 */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the post title shown in the row.
	 */
	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the intro text, despite the name.
	 */
	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * Returns the post or update time as shown, already formatted.
	 */
	public String getCapacity() {
		return capacity;
	}

	public void setCapacity(String capacity) {
		this.capacity = capacity;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	/**
	 * Returns the expiry date as shown, already formatted.
	 */
	public String getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public String getPaidFlag() {
		return paidFlag;
	}

	public void setPaidFlag(String paidFlag) {
		this.paidFlag = paidFlag;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getPromoteFlag() {
		return promoteFlag;
	}

	public void setPromoteFlag(String promoteFlag) {
		this.promoteFlag = promoteFlag;
	}
}

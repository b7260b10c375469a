/*
 * Holds one review's values as eleven public String fields plus a boxed Long time, each with a
 * plain getter and setter that neither checks nor converts; callers can also read or write the
 * fields directly and bypass the accessors.
 */
package app.model;

/**
 * One shop review of the user (MyPostList, type shop_pingjia).
 */
public class ExtendedRecord {
	public String headline;	// review content
	public String subhead;	// sid
	public String kind;	// shop name
	public String code;	// catid
	public String region;	// rid
	public Long timestamp;	// post time in ms
	public String owner;	// post time shown
	public String tag;	// status code
	public String summary;	// status shown
	public String label;	// thumb
	public String suffix;	// stars (best)
	public String prefix;	// district name

	/**
	 * Leaves every field null, so a reader must handle null for any value not yet set.
	 */
	public ExtendedRecord() {

	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public String getSubhead() {
		return subhead;
	}

	public void setSubhead(String subhead) {
		this.subhead = subhead;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	/**
	 * Returns null until setTimestamp is called; unboxing that into a long throws
	 * NullPointerException, so check it before comparing or doing arithmetic.
	 */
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

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getPrefix() {
		return prefix;
	}

	/**
	 * Like every other setter here, this one stores the reference as given, null included.
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
}

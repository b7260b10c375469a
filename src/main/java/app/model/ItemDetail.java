package app.model;

/**
 * One row of the news and info lists (NewsListView, NewsSearchTask, the InfoListAdapters). state "1"
 * marks an ad row: its label is the picture, summary the title, alias the small picture, and
 * caption/grade/unit/note/title carry the ad's link fields for AppUtils.openAd. For a news row,
 * label holds the pictures (comma separated), summary the subject, url the item id, account the
 * category (setPair sets it too), createdAt the time in ms, region the time text, extra the
 * source and flag "1" once read. state and flag start as "0".
 */
public class ItemDetail {
	public String state = "0";
	public String flag = "0";
	public String label;
	public String summary;
	public String title;
	public String url;
	public NamePair account;
	public Long createdAt;
	public String region;
	public String extra;
	public String alias;
	public String caption;
	public String unit;
	public String grade;
	public String note;
	public String createdBy;
	public String mode;
	public int level;
	public String limit;
	public String adInfo;

	public ItemDetail() {

	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public NamePair getAccount() {
		return account;
	}

	public void setAccount(NamePair account) {
		this.account = account;
	}

	public void setPair(NamePair pair) {
		this.account = pair;
	}

	public Long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Long createdAt) {
		this.createdAt = createdAt;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public String getMode() {
		return mode;
	}

	public int getLevel() {
		return level;
	}

	public String getLimit() {
		return limit;
	}

	public String getAdInfo() {
		return adInfo;
	}
}

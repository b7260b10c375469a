package app.model;

import app.base.BaseListItem;

/**
 * One tile of the two-column review/ad walls (ShopListView, ShopListView2): a review (code = shop
 * id, headline = review id, date = category id) or, with selected = true, an ad whose score is its
 * 1-based target position in the list. link is the picture (getCoverPath() reads it too) and
 * width/height its size in the column. The natural order is by score, lowest first.
 */
public class RankedItem implements BaseListItem, Comparable<RankedItem> {
	public String code;
	public String subtitle;
	public String imageUrl;
	public String summary;
	public String date;
	public String source;
	public String link;
	public String headline;
	public String tag;
	public int width;
	public int height;
	public boolean selected;
	public int score;

	public RankedItem() {

	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getCoverPath() {
		return link;
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	@Override
	public int compareTo(RankedItem other) {
		return Integer.compare(score, other.score);
	}
}

package model;

import app.model.RankedItem2;

/**
 * One titled section of a house's pictures (community, floor plans, surroundings, ...), shown as
 * a heading with its picture grid.
 */
public class PicGroup {
	public String title;
	public RankedItem2[] pics;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** The section's pictures, as set by {@link #setItems(RankedItem2[])}. */
	public RankedItem2[] getPics() {
		return pics;
	}

	public void setItems(RankedItem2[] pics) {
		this.pics = pics;
	}
}

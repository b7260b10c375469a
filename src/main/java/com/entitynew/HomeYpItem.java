package com.entitynew;

/**
 * One entry of the yellow-page grid on the home and people pages: its title, detail line, icon
 * (a drawable resource id) and its position in the grid.
 */
public class HomeYpItem {
	public String title;
	public String detail;
	public int drawableId;
	public int position;

	public HomeYpItem() {

	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}

package app.model;

import java.io.Serializable;

/**
 * One opening-hours entry of a shop being added: the week days it covers and its times. Edited on
 * ShopAddTimeAct and handed back to PostShopActivity_Two (the "shopTimeList" extra), which shows
 * it and sends it as the shop's hours.
 * type: 0 one period (startTime-endTime), 1 two periods (plus secondStartTime-secondEndTime),
 * 2 open 24 hours (no times). openDays holds 7 entries, "1" where the shop is open on
 * ShopAddTimeAct.weekDayNames[i], "0" elsewhere. Times are "HH:mm".
 */
public class ShopTimeSlot implements Serializable {
	private static final long serialVersionUID = 1L;

	public int type;
	public String[] openDays = {"0", "0", "0", "0", "0", "0", "0"};
	public String startTime = "";
	public String endTime = "";
	public String secondStartTime = "";
	public String secondEndTime = "";

	public ShopTimeSlot() {

	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String[] getOpenDays() {
		return openDays;
	}

	public void setOpenDays(String[] openDays) {
		this.openDays = openDays;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getSecondStartTime() {
		return secondStartTime;
	}

	public void setSecondStartTime(String secondStartTime) {
		this.secondStartTime = secondStartTime;
	}

	public String getSecondEndTime() {
		return secondEndTime;
	}

	public void setSecondEndTime(String secondEndTime) {
		this.secondEndTime = secondEndTime;
	}
}

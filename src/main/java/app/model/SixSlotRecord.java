package app.model;

/**
 * One private-message conversation (forum/pmlist row) as MyMsgList fills it and MsgListAdapter and
 * MsgReplyPopup read it: first the new flag ("1" unread), second lastauthor, third posttime
 * (seconds), fourth message, fifth touid, sixth avatar url.
 */
public class SixSlotRecord {
	public String first;
	public String second;
	public String third;
	public String fourth;
	public String fifth;
	public String sixth;

	public SixSlotRecord() {

	}

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	public String getThird() {
		return third;
	}

	public void setThird(String third) {
		this.third = third;
	}

	public String getFourth() {
		return fourth;
	}

	public void setFourth(String fourth) {
		this.fourth = fourth;
	}

	public String getFifth() {
		return fifth;
	}

	public void setFifth(String fifth) {
		this.fifth = fifth;
	}

	public String getSixth() {
		return sixth;
	}

	public void setSixth(String sixth) {
		this.sixth = sixth;
	}
}

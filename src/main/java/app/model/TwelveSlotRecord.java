package app.model;

/**
 * One comment notice (forum/notice5.9 row) as MyNotificationList, MyMsg, MyMsg_New and
 * MyMsg_New_Two fill it and NotificationListAdapter shows it: first authorid, second author,
 * third dateline, fourth tid, fifth note or subject, sixth pid, seventh thumb, eighth rsubject,
 * ninth avatar url, tenth notice id, eleventh the new/read flag ("0" once read); flag is the
 * gift flag. Each getter returns null until its setter is called.
 */
public class TwelveSlotRecord {
	public String first;
	public String second;
	public String third;
	public String fourth;
	public String fifth;
	public String sixth;
	public String seventh;
	public String eighth;
	public String ninth;
	public String tenth;
	public String eleventh;
	public String flag;

	public TwelveSlotRecord() {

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

	public String getSeventh() {
		return seventh;
	}

	public void setSeventh(String seventh) {
		this.seventh = seventh;
	}

	public String getEighth() {
		return eighth;
	}

	public void setEighth(String eighth) {
		this.eighth = eighth;
	}

	public String getNinth() {
		return ninth;
	}

	public void setNinth(String ninth) {
		this.ninth = ninth;
	}

	public String getTenth() {
		return tenth;
	}

	public void setTenth(String tenth) {
		this.tenth = tenth;
	}

	public String getEleventh() {
		return eleventh;
	}

	public void setEleventh(String eleventh) {
		this.eleventh = eleventh;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}

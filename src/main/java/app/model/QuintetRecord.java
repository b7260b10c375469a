package app.model;

/**
 * One pinned forum thread of a header group: second is the board id (fid), third the thread id
 * (tid), fourth the subject. ForumHomeView fills it by slot, ForumList by name.
 */
public class QuintetRecord {
	public String second;
	public String third;
	public String fourth;

	public QuintetRecord() {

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

	/** The board id: the second slot. */
	public void setFid(String fid) {
		this.second = fid;
	}

	/** The thread id: the third slot. */
	public void setTid(String tid) {
		this.third = tid;
	}

	/** The subject: the fourth slot. */
	public void setSubject(String subject) {
		this.fourth = subject;
	}
}

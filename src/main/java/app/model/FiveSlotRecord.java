package app.model;

/**
 * Five String slots with no defaults, kept as JSON (Gson) in the preferences by
 * FootprintManager (one visited list page per record). Each getter returns null until its setter
 * is called.
 */
public class FiveSlotRecord {
	public String first, second, third, fourth, fifth;

	public FiveSlotRecord() {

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
}

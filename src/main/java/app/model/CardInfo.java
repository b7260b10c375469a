package app.model;

/**
 * One yellow-page service entry while YellowPageData sorts them: its label (name), its code (id)
 * and its rank (the position it was read at).
 */
public class CardInfo {
	public String label;
	public String code;
	public int rank;

	public CardInfo() {

	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}
}

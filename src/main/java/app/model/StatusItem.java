package app.model;

/**
 * minValue and maxValue are numbers held as String, defaulting to "0" like the two flags. amount
 * and kind default to 0 and label to null.
 */
public class StatusItem {
	public int amount,kind;
	public String label ;
	public String openFlag="0";
	public String closeFlag="0";
	public String minValue = "0";
	public String maxValue = "0";
	
	
	public int getKind() {
		return kind;
	}
	public String getMinValue() {
		return minValue;
	}
	public String getMaxValue() {
		return maxValue;
	}

	public int getAmount() {
		return amount;
	}

	public String getLabel() {
		return label;
	}

	public String getOpenFlag() {
		return openFlag;
	}

	public String getCloseFlag() {
		return closeFlag;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public void setMinValue(String minValue) {
		this.minValue = minValue;
	}

	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setOpenFlag(String openFlag) {
		this.openFlag = openFlag;
	}

	public void setCloseFlag(String closeFlag) {
		this.closeFlag = closeFlag;
	}

	// The lucky-draw dialog (ActivityDialog) names the fields by what they hold: the item's name
	// (label), its points (amount), its level, which is also the number of reviews it needs (kind),
	// and its status, lottery status, retrieved and selected flags (openFlag, closeFlag, minValue,
	// maxValue).

	public String getName() {
		return label;
	}

	public void setName(String name) {
		this.label = name;
	}

	public int getPoints() {
		return amount;
	}

	public void setPoints(int points) {
		this.amount = points;
	}

	public void setLevel(int level) {
		this.kind = level;
	}

	public int getRequiredReviews() {
		return kind;
	}

	public String getStatus() {
		return openFlag;
	}

	public void setStatus(String status) {
		this.openFlag = status;
	}

	public String getLotteryStatus() {
		return closeFlag;
	}

	public void setLotteryStatus(String lotteryStatus) {
		this.closeFlag = lotteryStatus;
	}

	public void setRetrieved(String retrieved) {
		this.minValue = retrieved;
	}

	public String getSelected() {
		return maxValue;
	}

	public void setSelected(String selected) {
		this.maxValue = selected;
	}
}

package app.model;

/**
 * Posting counter per user, kept as JSON (Gson) in the preferences by ForumQuotaManager: label is
 * the uid, unit the day (yyyyMMdd), count the posts that day, startTime/endTime the times in ms
 * of the last two posts (0 when not set).
 */
public class MetricsBean {
	public String label;
	public String unit;
	public int count;
	public long startTime;
	public long endTime;

	public MetricsBean() {

	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}

package app.model;

/**
 * One row of the yellow-page category list (YellowPageData.buildCategoryRows, shown by
 * FragmentYellowpageList_New and LifeServiceAct). retryCount is the row type (0 header, 1
 * service, 2 subcategory), delayMs the icon resource id of a service row, size the top category
 * index and index the row's position. getVisible() reads lastInGroup (the last subcategory of a
 * service: no divider) and getAutoRetry() reads lastInSection (the last row of a top category:
 * the wider bottom margin).
 */
public class TimedRetryConfig {
	public String title;
	public String name;
	public String code;
	public int size;
	public int index;
	public int retryCount;
	public int delayMs;
	public boolean enabled;
	public boolean lastInGroup;
	public boolean lastInSection;

	public TimedRetryConfig() {

	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public int getDelayMs() {
		return delayMs;
	}

	public void setDelayMs(int delayMs) {
		this.delayMs = delayMs;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setLastInGroup(boolean lastInGroup) {
		this.lastInGroup = lastInGroup;
	}

	public boolean getVisible() {
		return lastInGroup;
	}

	public void setLastInSection(boolean lastInSection) {
		this.lastInSection = lastInSection;
	}

	public boolean getAutoRetry() {
		return lastInSection;
	}
}

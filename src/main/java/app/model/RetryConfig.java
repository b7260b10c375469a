package app.model;

/**
 * One row of the right list of FragmentCategoryList_New: a group header (viewType 0, size = group
 * index) or a subcategory taken from a BaseRecord (viewType 1); first and last mark the first and
 * last subcategory of a group.
 */
public class RetryConfig extends BaseRecord {
	public int viewType;
	public boolean first;
	public boolean last;

	public RetryConfig() {
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	public boolean isLast() {
		return last;
	}

	public void setLast(boolean last) {
		this.last = last;
	}
}

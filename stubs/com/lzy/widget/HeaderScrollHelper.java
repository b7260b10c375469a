// Stand-in for HeaderScrollHelper of lzy's HeaderViewPager (com.lzy.widget), which no registry
// here serves: it knows which inner view scrolls now and whether that view is at its top.
package com.lzy.widget;

import android.view.View;

public class HeaderScrollHelper {
	/** A page that offers the view HeaderViewPager hands the scroll to once the header is gone. */
	public interface ScrollableContainer {
		View getScrollableView();
	}

	private ScrollableContainer container;

	public void setCurrentScrollableContainer(ScrollableContainer container) {
		this.container = container;
	}

	/** True when the current page's view cannot scroll further up (or there is none). */
	public boolean isTop() {
		View view = container == null ? null : container.getScrollableView();
		return view == null || !view.canScrollVertically(-1);
	}
}

// Stand-in for the refresh/load-more callback of StaggedRv (com.atech.staggedrv; the library's
// callbacks.LoadMoreAndRefresh), which no registry here serves. The tree imports it under four
// made-up names (listener., refresh., widget., app.listener.RefreshListener); they are pointed here.
package com.atech.staggedrv;

public interface RefreshListener {
	/** The list was pulled down to reload. */
	void onRefresh();

	/** The list was pulled up past its end to load the next page. */
	void onLoadMore();
}

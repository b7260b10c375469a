package listener;

import android.widget.AbsListView;
import android.widget.ListView;

/**
 * The scroll listener of the paged lists. It passes the list's scrolling on to a ScrollCallback:
 * every state change, the start of a touch scroll, whether a fling is running (the lists hold
 * back their images meanwhile), the visible rows once the list comes to rest (first and last,
 * exclusive) and, on every scroll of a list that holds rows, whether the last row is in view (the
 * lists then load their next page).
 */
public class EndlessScrollListener implements AbsListView.OnScrollListener {

	public interface ScrollCallback {
		/** The list came to rest showing rows firstVisible up to lastVisible (exclusive). */
		void onScroll(int firstVisible, int lastVisible);

		/** Every change of the scroll state (AbsListView.OnScrollListener.SCROLL_STATE_...). */
		void onScrollStateChanged(int scrollState);

		/** On every scroll: whether the last row is in view. */
		void onReachBottom(boolean reachedBottom);

		/** true when a fling starts, false once the list is at rest again. */
		void onFlingChanged(boolean flinging);

		/** A touch scroll starts. */
		void onScrollStarted();
	}

	public ScrollCallback callback;

	public EndlessScrollListener(ScrollCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		callback.onScrollStateChanged(scrollState);
		switch (scrollState) {
		case SCROLL_STATE_TOUCH_SCROLL:
			callback.onScrollStarted();
			break;
		case SCROLL_STATE_FLING:
			callback.onFlingChanged(true);
			break;
		case SCROLL_STATE_IDLE:
			// The visible rows are reported first: the lists check there whether images were held
			// back during the fling.
			int first = view.getFirstVisiblePosition();
			callback.onScroll(first, first + view.getChildCount());
			callback.onFlingChanged(false);
			break;
		default:
			break;
		}
	}

	/**
	 * A list without rows of its own (only its header and footer views) has no bottom to report:
	 * its first page is the screen's own load, which a layout pass must not start a second time.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int rows = totalItemCount;
		if (view instanceof ListView) {
			rows -= ((ListView) view).getHeaderViewsCount() + ((ListView) view).getFooterViewsCount();
		}
		if (rows > 0) {
			callback.onReachBottom(firstVisibleItem + visibleItemCount >= totalItemCount);
		}
	}
}

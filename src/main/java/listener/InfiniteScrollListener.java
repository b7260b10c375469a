package listener;

import android.widget.AbsListView;

/**
 * An EndlessScrollListener that also tells its callback of every scroll movement (the shop home
 * pages show or hide their sticky filter bar there).
 */
public class InfiniteScrollListener extends EndlessScrollListener {

	public interface ScrollCallback extends EndlessScrollListener.ScrollCallback {
		/** Called on every scroll movement. */
		void onScrolled();
	}

	public ScrollCallback scrollCallback;

	public InfiniteScrollListener(ScrollCallback callback) {
		super(callback);
		this.scrollCallback = callback;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		scrollCallback.onScrolled();
	}
}

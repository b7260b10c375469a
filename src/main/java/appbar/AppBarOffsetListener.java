package appbar;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Watches an AppBarLayout's offset: every offset is passed to onOffset, and onStateChanged is
 * called when the bar becomes fully expanded (offset 0), fully collapsed (the whole scroll range)
 * or neither (IDLE).
 */
public abstract class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

	public enum CollapseState {
		EXPANDED,
		COLLAPSED,
		IDLE
	}

	public CollapseState currentState = CollapseState.IDLE;

	@Override
	public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		onOffset(appBarLayout, verticalOffset);
		CollapseState state;
		if (verticalOffset == 0) {
			state = CollapseState.EXPANDED;
		} else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
			state = CollapseState.COLLAPSED;
		} else {
			state = CollapseState.IDLE;
		}
		if (state != currentState) {
			currentState = state;
			onStateChanged(appBarLayout, state);
		}
	}

	/** Every offset change, as AppBarLayout reports it (0 or negative). */
	public abstract void onOffset(AppBarLayout appBarLayout, int offset);

	/** The bar became expanded, collapsed or in between. */
	public abstract void onStateChanged(AppBarLayout appBarLayout, CollapseState state);
}

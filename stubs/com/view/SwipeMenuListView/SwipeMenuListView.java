// Stand-in for baoyz's SwipeMenuListView, which no registry here serves; the tree imports it as
// com.view.SwipeMenuListView.SwipeMenuListView. A ListView whose rows slide left under the finger
// to show a menu of buttons made by the SwipeMenuCreator; a tap on a button reports the row's
// position and the button's index, and the row closes unless the listener returns true.
package com.view.SwipeMenuListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

import swipemenu.SwipeMenu;
import swipemenu.SwipeMenuCreator;
import swipemenu.SwipeMenuItem;

public class SwipeMenuListView extends ListView {
	public interface OnMenuItemClickListener {
		/** Return true to keep the row open after the tap. */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private final int touchSlop;
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private float downX;
	private float downY;
	private int startScroll;
	private boolean swiping;
	private MenuRow touchedRow;
	private MenuRow openRow;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		menuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		onMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			touchedRow = child instanceof MenuRow ? (MenuRow) child : null;
			if (openRow != null && openRow != touchedRow) {
				openRow.scrollTo(0, 0);
				openRow = null;
			}
			startScroll = touchedRow == null ? 0 : touchedRow.getScrollX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (startSwipeIfSideways(ev)) {
				return true;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** A drag that goes more sideways than up or down, on a row with a menu, swipes that row. */
	private boolean startSwipeIfSideways(MotionEvent ev) {
		float dx = ev.getX() - downX;
		if (!swiping && touchedRow != null && touchedRow.menuWidth() > 0 && Math.abs(dx) > touchSlop
				&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
			swiping = true;
		}
		return swiping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When no row took the touch, the moves come here without passing the intercept.
		if (!swiping && ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipeIfSideways(ev)) {
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (!swiping) {
			return super.onTouchEvent(ev);
		}
		int menuWidth = touchedRow.menuWidth();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			int scroll = (int) (startScroll + downX - ev.getX());
			// The row follows the finger with no animation while dragging; this matches baoyz's
			// SwipeMenuListView, which also tracks the drag directly.
			touchedRow.scrollTo(Math.max(0, Math.min(scroll, menuWidth)), 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			swiping = false;
			// The row opens only when it is past half the menu width, and then snaps to its end at
			// once. baoyz's SwipeMenuListView also opens on a fast fling and slides the row open
			// or shut with a Scroller.
			boolean open = touchedRow.getScrollX() > menuWidth / 2;
			touchedRow.scrollTo(open ? menuWidth : 0, 0);
			openRow = open ? touchedRow : null;
			return true;
		default:
			return true;
		}
	}

	/** One list row: the adapter's view at full width, with the menu just past its right edge. */
	private final class MenuRow extends ViewGroup {
		View content;
		final LinearLayout menuView;
		final SwipeMenu menu;
		int position;

		MenuRow(View content, SwipeMenu menu) {
			super(SwipeMenuListView.this.getContext());
			this.content = content;
			this.menu = menu;
			menuView = new LinearLayout(getContext());
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				final int index = i;
				SwipeMenuItem item = items.get(i);
				// Each button shows only its title, title size, title colour and background.
				// baoyz's SwipeMenuListView also shows an item's icon when one is set.
				TextView button = new TextView(getContext());
				button.setGravity(Gravity.CENTER);
				button.setText(item.getTitle());
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				button.setTextColor(item.getTitleColor());
				button.setBackground(item.getBackground());
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean keepOpen = onMenuItemClickListener != null
								&& onMenuItemClickListener.onMenuItemClick(position, MenuRow.this.menu, index);
						if (!keepOpen) {
							// The row snaps shut at once; baoyz's SwipeMenuListView slides it
							// closed instead.
							scrollTo(0, 0);
							if (openRow == MenuRow.this) {
								openRow = null;
							}
						}
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
			}
			addView(content);
			addView(menuView);
		}

		void setContent(View newContent) {
			if (newContent != content) {
				removeView(content);
				content = newContent;
				addView(content, 0);
			}
			scrollTo(0, 0);
		}

		int menuWidth() {
			return menuView.getMeasuredWidth();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			LayoutParams lp = content.getLayoutParams();
			int heightSpec = lp != null && lp.height > 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
			int height = content.getMeasuredHeight();
			menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			content.layout(0, 0, width, content.getMeasuredHeight());
			menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
		}
	}

	/** Wraps the app's adapter so each of its rows comes inside a MenuRow. */
	private final class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter inner;

		MenuAdapter(ListAdapter inner) {
			this.inner = inner;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return inner;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row;
			if (convertView instanceof MenuRow) {
				row = (MenuRow) convertView;
				row.setContent(inner.getView(position, row.content, parent));
			} else {
				SwipeMenu menu = new SwipeMenu(getContext());
				if (menuCreator != null) {
					menuCreator.create(menu);
				}
				row = new MenuRow(inner.getView(position, null, parent), menu);
			}
			row.position = position;
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return inner.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return inner.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			inner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			inner.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return inner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return inner.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return inner.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return inner.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return inner.isEmpty();
		}
	}
}

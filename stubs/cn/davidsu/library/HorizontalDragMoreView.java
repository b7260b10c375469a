// Stand-in for HorizontalDragMoreView (cn.davidsu.library), which no registry here serves. It
// holds a horizontally scrolling row (its first child); dragging the row on past its end pulls in
// a "more" view made by the ItemViewFactory, and letting go once that view is fully shown calls
// the OnMoreClickListener. The view then stays pulled until scrollBackToOrigin() puts the row back.
// The method names are the library's.
package cn.davidsu.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class HorizontalDragMoreView extends FrameLayout {
	/** The finger moves twice as far as the row, so the pull feels heavy. */
	private static final float DRAG_RESISTANCE = 0.5f;
	private final int touchSlop;
	private ItemViewFactory factory;
	private View moreView;
	private OnMoreClickListener listener;
	private float downX;
	private float downY;
	private boolean dragging;
	private float offset;

	public HorizontalDragMoreView(Context context) {
		this(context, null);
	}

	public HorizontalDragMoreView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalDragMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Sets the factory of the "more" view shown at the row's end. */
	public HorizontalDragMoreView setLoadMoreView(ItemViewFactory itemViewFactory) {
		if (moreView != null) {
			factory.detachView(moreView);
			removeView(moreView);
		}
		factory = itemViewFactory;
		moreView = factory.createView(this);
		// The factory's view keeps its own size, if it has one, and sits at the row's end.
		ViewGroup.LayoutParams own = moreView.getLayoutParams();
		LayoutParams params = own == null
				? new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
				: new LayoutParams(own);
		params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
		addView(moreView, params);
		factory.attachView(moreView);
		return this;
	}

	/** Sets who is told when the row is pulled far enough. */
	public HorizontalDragMoreView setLoadMoreCallBack(OnMoreClickListener onMoreClickListener) {
		listener = onMoreClickListener;
		return this;
	}

	/** Puts the row back and hides the "more" view. */
	public void scrollBackToOrigin() {
		settle(0);
	}

	private View row() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != moreView) {
				return getChildAt(i);
			}
		}
		return null;
	}

	private int moreWidth() {
		return moreView == null ? 0 : moreView.getWidth();
	}

	private void apply(float newOffset) {
		offset = newOffset;
		View row = row();
		if (row != null) {
			row.setTranslationX(-offset);
		}
		if (moreView != null) {
			int width = moreWidth();
			moreView.setTranslationX(width - Math.min(offset, width));
			factory.animateAlpha(width == 0 ? 0f : Math.min(offset / width, 1f), moreView);
		}
	}

	private void settle(float target) {
		ValueAnimator animator = ValueAnimator.ofFloat(offset, target);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				apply((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		apply(offset);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfPulled(ev);
			break;
		default:
			break;
		}
		return dragging;
	}

	/** Only a leftward drag of a row that cannot scroll any further right is taken. */
	private void startDragIfPulled(MotionEvent ev) {
		float dx = ev.getX() - downX;
		View row = row();
		if (!dragging && moreView != null && dx < -touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
				&& (row == null || !row.canScrollHorizontally(1))) {
			dragging = true;
			downX = ev.getX() + offset / DRAG_RESISTANCE;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return moreView != null;
		case MotionEvent.ACTION_MOVE:
			// When no child took the touch, the moves come here without passing the intercept.
			startDragIfPulled(ev);
			if (dragging) {
				apply(Math.max(0f, (downX - ev.getX()) * DRAG_RESISTANCE));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				int width = moreWidth();
				if (width > 0 && offset >= width && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					settle(width);
					if (listener != null) {
						listener.onMoreClick();
					}
				} else {
					settle(0);
				}
			}
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}
}

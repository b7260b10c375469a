// Stand-in for xw.repo's BubbleSeekBar, which no registry here serves; the tree imports it as
// com.view.seekbar.BubbleSeekBar (its methods have the library's names). A seek bar with a
// track, the part up to the thumb in a second colour, optional section marks and texts, and a
// bubble with the value over the thumb while it is dragged.
package com.view.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A self-drawn seek bar whose progress follows the touch x, clamped to min..max and snapped to
 * sections under seekStepSection. Unlike the library, which shows the bubble in its own window
 * floating above the layout, this stub draws the bubble inside the bar's own bounds. Under
 * autoAdjustSectionMark it also sets the snapped value at once, where the library animates the
 * thumb there, so getProgressOnFinally comes straight after release.
 */
public class BubbleSeekBar extends View {
	public interface OnProgressChangedListener {
		void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

		void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

		void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
	}

	/** Collects settings; build() applies them to the bar. */
	public final class ConfigBuilder {
		float min;
		float max = 100;
		float progress;
		int sectionCount = 10;
		int trackColor = 0xFFCCCCCC;
		int secondTrackColor = 0xFF3F51B5;
		int thumbColor = 0xFF3F51B5;
		boolean showSectionText;
		boolean showSectionMark;
		boolean seekStepSection;
		boolean autoAdjustSectionMark;

		public ConfigBuilder min(float value) {
			min = value;
			return this;
		}

		public ConfigBuilder max(float value) {
			max = value;
			return this;
		}

		public ConfigBuilder progress(float value) {
			progress = value;
			return this;
		}

		public ConfigBuilder sectionCount(int count) {
			sectionCount = count;
			return this;
		}

		public ConfigBuilder trackColor(int color) {
			trackColor = color;
			return this;
		}

		public ConfigBuilder secondTrackColor(int color) {
			secondTrackColor = color;
			return this;
		}

		public ConfigBuilder thumbColor(int color) {
			thumbColor = color;
			return this;
		}

		public ConfigBuilder showSectionText() {
			showSectionText = true;
			return this;
		}

		public ConfigBuilder showSectionMark() {
			showSectionMark = true;
			return this;
		}

		/** The thumb moves from section to section only. */
		public ConfigBuilder seekStepSection() {
			seekStepSection = true;
			return this;
		}

		/** On release the thumb slides to the nearest section mark. */
		public ConfigBuilder autoAdjustSectionMark() {
			autoAdjustSectionMark = true;
			return this;
		}

		public void build() {
			config = this;
			BubbleSeekBar.this.progress = clamp(progress);
			invalidate();
			notifyChanged(false);
		}
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ConfigBuilder config = new ConfigBuilder();
	private OnProgressChangedListener listener;
	private float progress;
	private boolean dragging;

	public BubbleSeekBar(Context context) {
		this(context, null);
	}

	public BubbleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
	}

	/** A new builder holding the bar's present settings. */
	public ConfigBuilder getConfigBuilder() {
		ConfigBuilder builder = new ConfigBuilder();
		builder.min = config.min;
		builder.max = config.max;
		builder.progress = progress;
		builder.sectionCount = config.sectionCount;
		builder.trackColor = config.trackColor;
		builder.secondTrackColor = config.secondTrackColor;
		builder.thumbColor = config.thumbColor;
		builder.showSectionText = config.showSectionText;
		builder.showSectionMark = config.showSectionMark;
		builder.seekStepSection = config.seekStepSection;
		builder.autoAdjustSectionMark = config.autoAdjustSectionMark;
		return builder;
	}

	public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
		listener = onProgressChangedListener;
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private float clamp(float value) {
		return Math.max(config.min, Math.min(config.max, value));
	}

	private float sectionValue() {
		return (config.max - config.min) / Math.max(1, config.sectionCount);
	}

	private float snap(float value) {
		float step = sectionValue();
		return clamp(config.min + Math.round((value - config.min) / step) * step);
	}

	private void notifyChanged(boolean fromUser) {
		if (listener != null) {
			listener.onProgressChanged(this, Math.round(progress), progress, fromUser);
		}
	}

	private float trackLeft() {
		return getPaddingLeft() + dp(16);
	}

	private float trackRight() {
		return getWidth() - getPaddingRight() - dp(16);
	}

	private float xOf(float value) {
		float range = config.max - config.min;
		return trackLeft() + (range == 0 ? 0 : (value - config.min) / range) * (trackRight() - trackLeft());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (dp(40) + paint.getTextSize() * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getPaddingTop() + paint.getTextSize() + dp(20);
		float thumbX = xOf(progress);
		paint.setStrokeWidth(dp(2));
		paint.setColor(config.trackColor);
		canvas.drawLine(thumbX, y, trackRight(), y, paint);
		paint.setColor(config.secondTrackColor);
		canvas.drawLine(trackLeft(), y, thumbX, y, paint);
		for (int i = 0; i <= config.sectionCount; i++) {
			float value = config.min + i * sectionValue();
			float x = xOf(value);
			if (config.showSectionMark) {
				paint.setColor(value <= progress ? config.secondTrackColor : config.trackColor);
				canvas.drawCircle(x, y, dp(4), paint);
			}
			if (config.showSectionText) {
				paint.setColor(config.trackColor);
				canvas.drawText(label(value), x, y + dp(14) + paint.getTextSize(), paint);
			}
		}
		paint.setColor(config.thumbColor);
		canvas.drawCircle(thumbX, y, dragging ? dp(10) : dp(7), paint);
		if (dragging) {
			// The bubble: the value just above the thumb.
			canvas.drawCircle(thumbX, y - dp(22), paint.getTextSize(), paint);
			paint.setColor(0xFFFFFFFF);
			canvas.drawText(label(progress), thumbX, y - dp(22) + paint.getTextSize() / 3, paint);
		}
	}

	private static String label(float value) {
		return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.format("%.1f", value);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
		// A down anywhere on the bar moves the thumb here, while in the library a touch off the
		// thumb does so only with touch-to-seek turned on.
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			dragging = true;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			float range = trackRight() - trackLeft();
			float value = config.min + (range <= 0 ? 0 : (event.getX() - trackLeft()) / range) * (config.max - config.min);
			value = config.seekStepSection ? snap(value) : clamp(value);
			if (value != progress) {
				progress = value;
				notifyChanged(true);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			if (listener != null) {
				listener.getProgressOnActionUp(this, Math.round(progress), progress);
			}
			if (config.autoAdjustSectionMark && snap(progress) != progress) {
				progress = snap(progress);
				notifyChanged(true);
			}
			invalidate();
			if (listener != null) {
				listener.getProgressOnFinally(this, Math.round(progress), progress, true);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}

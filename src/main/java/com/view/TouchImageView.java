package com.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Full-screen picture that fits the view and can be zoomed (pinch, or double tap for 2x) and,
 * when zoomed, dragged. A single tap is a click. Inside a ViewPager the pager turns the page only
 * once the zoomed picture is dragged to its edge.
 */
public class TouchImageView extends ImageView {
	public static final float MAX_SCALE = 3.0F;

	public Matrix baseMatrix = new Matrix();
	public Matrix zoomMatrix = new Matrix();
	public Matrix drawMatrix = new Matrix();
	public float zoom = 1.0F;

	public ScaleGestureDetector scaleDetector;
	public GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float target = Math.max(1.0F, Math.min(MAX_SCALE, zoom * detector.getScaleFactor()));
				float factor = target / zoom;
				zoom = target;
				zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (zoom > 1.0F) {
					zoom = 1.0F;
					zoomMatrix.reset();
				} else {
					zoom = 2.0F;
					zoomMatrix.setScale(2.0F, 2.0F, e.getX(), e.getY());
				}
				applyMatrix();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (zoom > 1.0F) {
					zoomMatrix.postTranslate(-dx, -dy);
					applyMatrix();
					return true;
				}
				return false;
			}
		});
	}

	/** Back to the whole picture fitted in the view. */
	public void reset() {
		zoom = 1.0F;
		zoomMatrix.reset();
		applyMatrix();
	}

	/** Same as {@link #reset()}. */
	public void resetZoom() {
		reset();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	public final void fitImage() {
		Drawable d = getDrawable();
		int w = getWidth(), h = getHeight();
		// setImageDrawable can run from ImageView's constructor, before the matrices exist.
		if (baseMatrix == null || d == null || w == 0 || h == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
		reset();
	}

	/** Keeps the zoomed picture over the view: no gap at an edge unless the picture is smaller. */
	public final void applyMatrix() {
		if (baseMatrix == null) {
			return;
		}
		RectF rect = getImageRect(baseMatrix, zoomMatrix);
		if (rect != null) {
			float dx = 0, dy = 0;
			if (rect.width() <= getWidth()) {
				dx = (getWidth() - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < getWidth()) {
				dx = getWidth() - rect.right;
			}
			if (rect.height() <= getHeight()) {
				dy = (getHeight() - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < getHeight()) {
				dy = getHeight() - rect.bottom;
			}
			zoomMatrix.postTranslate(dx, dy);
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(zoomMatrix);
		setImageMatrix(drawMatrix);
	}

	/** Where the picture lies on the view under the given matrices, or null without a picture. */
	public final RectF getImageRect(Matrix base, Matrix zoomed) {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return null;
		}
		Matrix m = new Matrix(base);
		m.postConcat(zoomed);
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		m.mapRect(rect);
		return rect;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	/** A ViewPager asks this before it takes a drag: the zoomed picture pans first. */
	@Override
	public boolean canScrollHorizontally(int direction) {
		if (zoom <= 1.0F) {
			return false;
		}
		RectF rect = getImageRect(baseMatrix, zoomMatrix);
		if (rect == null) {
			return false;
		}
		return direction > 0 ? rect.right > getWidth() + 0.5F : rect.left < -0.5F;
	}
}

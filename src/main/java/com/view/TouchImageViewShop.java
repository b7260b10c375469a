/*
 * Gestures flow from onTouchEvent into the two detectors, which change zoom and zoomMatrix, or
 * into a down-drag that moves the whole view through its scale and translation properties.
 * fitImage runs on every new drawable or size change and resets the zoom. The first time it runs,
 * it also starts enter. enter, springBack and exit all go through runAnimation, which shares one
 * animator, so starting any of them cancels the one running. The picture's matrix (baseMatrix then
 * zoomMatrix) and the view's own scale and translation are separate layers: zooming changes the
 * first, and entering, dragging and leaving change the second.
 */
package com.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.widget.ImageView;

/**
 * Full-screen picture of the shop picture viewer. The picture fits the view; pinch or double tap
 * zooms it and a zoomed picture pans. The page it was opened on grows out of the thumbnail's place
 * (setLocation) and then reports onShow. Dragged down while not zoomed, the picture follows the
 * finger and shrinks, reporting onDrag(progress, distance); let go past a quarter of the view's
 * height (or flung down) it shrinks back into the thumbnail's place, reports onHide and closes the
 * host activity; otherwise it springs back and reports onDrag(0, 0).
 */
public class TouchImageViewShop extends ImageView {

	/**
	 * onShow comes after enter ends, or at once without a thumbnail. onDrag comes on each drag
	 * move, and as onDrag(0, 0) after a spring back. onHide comes when exit starts, before the
	 * shrink animation.
	 */
	public interface ViewCallback {
		void onShow();

		void onDrag(float pro, float rel);

		void onHide();
	}

	public static final float MAX_SCALE = 3.0F;
	public static final long ANIM_TIME = 250L;

	public ViewCallback viewCall;
	public int fromWidth, fromHeight;
	public int[] fromLocation = new int[]{0, 0};
	/**
	 * Makes sure enter runs only on the first successful fitImage, not again on later resizes or
	 * drawables.
	 */
	public boolean entered = false;

	public Matrix baseMatrix = new Matrix();
	public Matrix zoomMatrix = new Matrix();
	public Matrix drawMatrix = new Matrix();
	/**
	 * Kept between 1 and MAX_SCALE; at 1, applyMatrix keeps zoomMatrix at identity.
	 */
	public float zoom = 1.0F;

	public ScaleGestureDetector scaleDetector;
	public GestureDetector gestureDetector;
	public VelocityTracker velocityTracker;
	/**
	 * downX and downY are raw screen coordinates taken at ACTION_DOWN. dragY is the downward
	 * distance, never below 0, that the release test uses.
	 */
	public float downX, downY, dragY;
	public boolean dragging = false;
	public ValueAnimator animator;

	public TouchImageViewShop(Context context) {
		this(context, null);
	}

	public TouchImageViewShop(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The factor is cut back so zoom stays in range. Example: zoom 2.5 with a detector
				// factor of 1.6 gives 4.0, clamped to 3, so only 3 / 2.5 = 1.2 is applied around
				// the focus point.
				float factor = detector.getScaleFactor();
				float target = Math.max(1.0F, Math.min(MAX_SCALE, zoom * factor));
				factor = target / zoom;
				zoom = target;
				zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (zoom > 1.0F) {
					zoom = 1.0F;
					zoomMatrix.reset();
				} else {
					zoom = 2.0F;
					// Zooms to 2x about the tapped point; a second double tap returns to the
					// fitted picture.
					zoomMatrix.setScale(2.0F, 2.0F, e.getX(), e.getY());
				}
				applyMatrix();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Distances are previous minus current, hence the negation. At zoom 1 the scroll
				// is declined and the drag code below handles the finger.
				if (zoom > 1.0F) {
					zoomMatrix.postTranslate(-dx, -dy);
					applyMatrix();
					return true;
				}
				return false;
			}
		});
	}

	/** Size and screen place of the thumbnail the viewer was opened from; a width of 0 means none. */
	public void setLocation(int width, int height, int[] location) {
		this.fromWidth = width;
		this.fromHeight = height;
		this.fromLocation = location;
	}

	public void setViewCall(ViewCallback viewCall) {
		this.viewCall = viewCall;
	}

	/** Gives back the velocity tracker of the last drag; the next touch takes a new one. */
	public void recycle() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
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
		RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		baseMatrix.setRectToRect(src, new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
		zoom = 1.0F;
		zoomMatrix.reset();
		applyMatrix();
		if (!entered) {
			entered = true;
			enter();
		}
	}

	public final void applyMatrix() {
		// Back at zoom 1, any pan left in zoomMatrix is dropped, so the fitted picture sits
		// exactly as baseMatrix places it.
		if (zoom <= 1.0F) {
			zoomMatrix.reset();
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(zoomMatrix);
		setImageMatrix(drawMatrix);
	}

	/** Grows the picture out of the thumbnail's place; without one it shows at once. */
	public final void enter() {
		// Without a thumbnail size, or before layout, there is nothing to grow from, so onShow is
		// reported at once.
		if (fromWidth == 0 || fromHeight == 0 || getWidth() == 0 || getHeight() == 0) {
			if (viewCall != null) {
				viewCall.onShow();
			}
			return;
		}
		final float sx = (float) fromWidth / getWidth();
		final float sy = (float) fromHeight / getHeight();
		final float tx = fromLocation[0];
		final float ty = fromLocation[1];
		// With the pivot at the top-left, scale sx and translation fromLocation put the view's
		// corner at the thumbnail's place when f is 0. Example: view width 1080 and thumbnail
		// width 270 give sx 0.25, growing to 1 over ANIM_TIME.
		setPivotX(0);
		setPivotY(0);
		runAnimation(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				setScaleX(sx + (1 - sx) * f);
				setScaleY(sy + (1 - sy) * f);
				setTranslationX(tx * (1 - f));
				setTranslationY(ty * (1 - f));
			}
		}, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (viewCall != null) {
					viewCall.onShow();
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are swallowed during enter, springBack and exit, so no drag or zoom starts
		// mid-animation.
		if (animator != null && animator.isRunning()) {
			return true;
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Zoomed or multi-touch: the parent may intercept only at zoom 1, so a pager can still
		// turn the page. A second finger landing during a drag abandons the drag with a spring
		// back.
		if (zoom > 1.0F || event.getPointerCount() > 1) {
			getParent().requestDisallowInterceptTouchEvent(zoom > 1.0F);
			if (dragging) {
				dragging = false;
				springBack();
			}
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				downY = event.getRawY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getRawX() - downX;
				float dy = event.getRawY() - downY;
				// A drag starts only for a mostly vertical downward move of more than 10 px.
				// Example: dx 4 and dy 12 pass because 12 > 8 and 12 > 10; dx 8 and dy 12 do not.
				if (!dragging && dy > 0 && Math.abs(dy) > Math.abs(dx) * 2 && dy > 10) {
					dragging = true;
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (dragging) {
					dragY = Math.max(0, dy);
					// Shrinks with distance, but never below half size. Example: height 2000 and
					// dragY 500 give scale 0.75 and progress 0.25.
					float scale = 1 - Math.min(0.5F, dragY / Math.max(1, getHeight()));
					setPivotX(getWidth() / 2F);
					setPivotY(getHeight() / 2F);
					setScaleX(scale);
					setScaleY(scale);
					setTranslationX(dx);
					setTranslationY(dragY);
					if (viewCall != null) {
						viewCall.onDrag(dragY / Math.max(1, getHeight()), dragY);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					// Velocity is in pixels per second; above 2000 downward counts as a fling.
					velocityTracker.computeCurrentVelocity(1000);
					boolean flung = velocityTracker.getYVelocity() > 2000;
					dragging = false;
					// A cancel ends the drag the same way a lift does. Example: height 2000 closes
					// past dragY 500, or on a fling from any distance.
					if (dragY > getHeight() / 4F || flung) {
						exit();
					} else {
						springBack();
					}
				}
				// Releases the tracker at the end of every gesture, dragged or not.
				recycle();
				break;
		}
		return true;
	}

	/**
	 * Animates from wherever the drag left the view back to scale 1 and no translation.
	 */
	public final void springBack() {
		final float startScale = getScaleX();
		final float startX = getTranslationX();
		final float startY = getTranslationY();
		runAnimation(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				setScaleX(startScale + (1 - startScale) * f);
				setScaleY(startScale + (1 - startScale) * f);
				setTranslationX(startX * (1 - f));
				setTranslationY(startY * (1 - f));
			}
		}, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (viewCall != null) {
					viewCall.onDrag(0, 0);
				}
			}
		});
	}

	/** Shrinks the picture into the thumbnail's place (or off the bottom), then closes the page. */
	public final void exit() {
		if (viewCall != null) {
			viewCall.onHide();
		}
		final float startScale = getScaleX();
		final float startX = getTranslationX();
		final float startY = getTranslationY();
		// Only the width ratio is used, so the height scales by the same factor.
		final boolean toThumb = fromWidth != 0 && fromHeight != 0;
		final float endScale = toThumb ? (float) fromWidth / Math.max(1, getWidth()) : startScale;
		// exit is reached only from a drag, which has set the pivot to the centre. Scaling about
		// the centre moves the left edge in by width * (1 - endScale) / 2, and this subtracts it.
		// Example: width 1080, endScale 0.25 and thumbnail x 100 give endX -305, so the edge lands
		// at 405 - 305 = 100.
		final float endX = toThumb ? fromLocation[0] - getWidth() * (1 - endScale) / 2F : startX;
		// Without a thumbnail, the picture keeps its scale and slides down by the view's height.
		final float endY = toThumb ? fromLocation[1] - getHeight() * (1 - endScale) / 2F : getHeight();
		runAnimation(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				setScaleX(startScale + (endScale - startScale) * f);
				setScaleY(startScale + (endScale - startScale) * f);
				setTranslationX(startX + (endX - startX) * f);
				setTranslationY(startY + (endY - startY) * f);
			}
		}, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
			}
		});
	}

	public final void runAnimation(ValueAnimator.AnimatorUpdateListener update, AnimatorListenerAdapter end) {
		// Cancelling the previous animator still runs its end listener, as Animator does, so a
		// cancelled enter still reports onShow.
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(0F, 1F);
		animator.setDuration(ANIM_TIME);
		animator.addUpdateListener(update);
		animator.addListener(end);
		animator.start();
	}
}

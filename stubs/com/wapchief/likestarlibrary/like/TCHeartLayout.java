// Stand-in for the floating-hearts "like" layout of LikeStar (com.wapchief.likestarlibrary.like.
// TCHeartLayout), which no registry here serves. It lays out its children like a RelativeLayout;
// addFavor() sends one heart up from the bottom centre, drifting sideways and fading out.
package com.wapchief.likestarlibrary.like;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * Each addFavor() adds a 28dp heart of a random preset colour at the bottom centre. Over 1.5 s the
 * heart grows, rises by the layout's height less its own size, drifts sideways in a straight line
 * and fades, then removes itself. The library instead moves its hearts along a random curved path,
 * so this motion only approximates it.
 */
public class TCHeartLayout extends RelativeLayout {
	private static final int[] COLORS = {0xFFFF4A6E, 0xFFFF9A3C, 0xFFFFD23C, 0xFF52C4FF, 0xFFB36BFF};
	private final Random random = new Random();

	public TCHeartLayout(Context context) {
		super(context);
	}

	public TCHeartLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TCHeartLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** Sends one heart up through the layout. */
	public void addFavor() {
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics());
		final ImageView heart = new ImageView(getContext());
		heart.setImageDrawable(new HeartDrawable(COLORS[random.nextInt(COLORS.length)]));
		LayoutParams params = new LayoutParams(size, size);
		params.addRule(ALIGN_PARENT_BOTTOM);
		params.addRule(CENTER_HORIZONTAL);
		addView(heart, params);

		float rise = Math.max(getHeight() - size, size);
		float drift = (random.nextFloat() - 0.5f) * size * 2;
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
				ObjectAnimator.ofFloat(heart, View.SCALE_X, 0.4f, 1f),
				ObjectAnimator.ofFloat(heart, View.SCALE_Y, 0.4f, 1f),
				ObjectAnimator.ofFloat(heart, View.TRANSLATION_Y, 0f, -rise),
				ObjectAnimator.ofFloat(heart, View.TRANSLATION_X, 0f, drift),
				ObjectAnimator.ofFloat(heart, View.ALPHA, 1f, 0f));
		set.setDuration(1500);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				removeView(heart);
			}
		});
		set.start();
	}

	/** A filled heart in one colour, drawn to the drawable's bounds. */
	private static final class HeartDrawable extends Drawable {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path path = new Path();

		HeartDrawable(int color) {
			paint.setColor(color);
		}

		@Override
		public void draw(Canvas canvas) {
			float w = getBounds().width();
			float h = getBounds().height();
			path.reset();
			path.moveTo(w / 2, h * 0.95f);
			path.cubicTo(-w * 0.3f, h * 0.45f, w * 0.2f, -h * 0.15f, w / 2, h * 0.28f);
			path.cubicTo(w * 0.8f, -h * 0.15f, w * 1.3f, h * 0.45f, w / 2, h * 0.95f);
			path.close();
			canvas.save();
			canvas.translate(getBounds().left, getBounds().top);
			canvas.drawPath(path, paint);
			canvas.restore();
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			paint.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}

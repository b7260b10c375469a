// Stand-in for ShadowLayout (com.henley.shadowlayout), a JitPack-only library no registry here
// serves. It lays out its children like a FrameLayout, inset by the shadow radius, and draws a soft
// shadow around them in that margin.
package com.henley.shadowlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {
	private static final int SHADOW_COLOR = 0x33000000;
	private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float shadowRadius;

	public ShadowLayout(Context context) {
		this(context, null);
	}

	public ShadowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setWillNotDraw(false);
		shadowPaint.setColor(Color.WHITE);
		setShadowRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
	}

	/** Sets how far the shadow spreads around the children; the children move in by as much. */
	public void setShadowRadius(float radius) {
		shadowRadius = radius;
		int inset = (int) Math.ceil(radius);
		setPadding(inset, inset, inset, inset);
		if (radius > 0) {
			shadowPaint.setShadowLayer(radius, 0, radius / 4, SHADOW_COLOR);
		} else {
			shadowPaint.clearShadowLayer();
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (shadowRadius > 0) {
			canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
					getHeight() - getPaddingBottom(), shadowPaint);
		}
		super.onDraw(canvas);
	}
}

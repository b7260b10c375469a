// Stand-in for the snow effect of the WeatherView library (com.tianqi.widget.weatherview.effect.
// SnowView), which no registry here serves: flakes drifting down across the view, redrawn every
// frame while the view is shown.
package com.tianqi.widget.weatherview.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Random;

public class SnowView extends View {
	private final Random random = new Random();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float[] flakeX = new float[0];
	private float[] flakeY = new float[0];
	private float[] flakeSpeed = new float[0];
	private float[] flakeRadius = new float[0];
	private float minSpeed;
	private float maxSpeed;
	private float maxRadius;

	public SnowView(Context context) {
		this(context, null);
	}

	public SnowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xCCFFFFFF);
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * count flakes falling between minSpeed and maxSpeed dp a frame, each up to maxRadius dp wide.
	 */
	public void setMaxSnowNumAndSpeed(int count, int minSpeed, int maxSpeed, int maxRadius) {
		flakeX = new float[count];
		flakeY = new float[count];
		flakeSpeed = new float[count];
		flakeRadius = new float[count];
		this.minSpeed = dp(minSpeed);
		this.maxSpeed = dp(Math.max(minSpeed, maxSpeed));
		this.maxRadius = dp(maxRadius) / 2;
		for (int i = 0; i < count; i++) {
			place(i, true);
		}
		invalidate();
	}

	private void place(int i, boolean anywhere) {
		int w = Math.max(getWidth(), 1);
		int h = Math.max(getHeight(), 1);
		flakeRadius[i] = maxRadius * (0.3f + 0.7f * random.nextFloat());
		flakeX[i] = random.nextFloat() * w;
		flakeY[i] = anywhere ? random.nextFloat() * h : -flakeRadius[i];
		flakeSpeed[i] = minSpeed + random.nextFloat() * (maxSpeed - minSpeed);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		for (int i = 0; i < flakeX.length; i++) {
			place(i, true);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < flakeX.length; i++) {
			canvas.drawCircle(flakeX[i], flakeY[i], flakeRadius[i], paint);
			flakeY[i] += flakeSpeed[i];
			flakeX[i] += (random.nextFloat() - 0.5f) * flakeSpeed[i];
			if (flakeY[i] > getHeight() + flakeRadius[i]) {
				place(i, false);
			}
		}
		if (flakeX.length > 0 && getVisibility() == VISIBLE && isAttachedToWindow()) {
			postInvalidateOnAnimation();
		}
	}
}

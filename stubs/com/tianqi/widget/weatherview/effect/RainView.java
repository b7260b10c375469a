// Stand-in for the rain effect of the WeatherView library (com.tianqi.widget.weatherview.effect.
// RainView), which no registry here serves: slanted streaks falling across the view, redrawn every
// frame while the view is shown. startRain() sets the streaks falling (the library's own name for
// it is not known).
package com.tianqi.widget.weatherview.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Random;

public class RainView extends View {
	private final Random random = new Random();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float[] dropX = new float[0];
	private float[] dropY = new float[0];
	private float[] dropSpeed = new float[0];
	private float dropLength;
	private float minSpeed;
	private float maxSpeed;
	private boolean running;

	public RainView(Context context) {
		this(context, null);
	}

	public RainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0x99FFFFFF);
		paint.setStrokeWidth(dp(1));
		setMaxRainCountAndSpeed(40, 18, 2, 24);
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * count drops, each length dp long, falling between minSpeed and maxSpeed dp a frame.
	 */
	public void setMaxRainCountAndSpeed(int count, int length, int minSpeed, int maxSpeed) {
		dropX = new float[count];
		dropY = new float[count];
		dropSpeed = new float[count];
		dropLength = dp(length);
		this.minSpeed = dp(minSpeed);
		this.maxSpeed = dp(Math.max(minSpeed, maxSpeed));
		for (int i = 0; i < count; i++) {
			place(i, true);
		}
		invalidate();
	}

	/** Starts the rain. */
	public void startRain() {
		running = true;
		invalidate();
	}

	private void place(int i, boolean anywhere) {
		int w = Math.max(getWidth(), 1);
		int h = Math.max(getHeight(), 1);
		dropX[i] = random.nextFloat() * w;
		dropY[i] = anywhere ? random.nextFloat() * h : -dropLength;
		dropSpeed[i] = minSpeed + random.nextFloat() * (maxSpeed - minSpeed);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		for (int i = 0; i < dropX.length; i++) {
			place(i, true);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < dropX.length; i++) {
			// Streaks lean a little, as if blown by the wind.
			canvas.drawLine(dropX[i], dropY[i], dropX[i] - dropLength / 4, dropY[i] + dropLength, paint);
			if (running) {
				dropY[i] += dropSpeed[i];
				dropX[i] -= dropSpeed[i] / 4;
				if (dropY[i] > getHeight()) {
					place(i, false);
				}
			}
		}
		if (running && getVisibility() == VISIBLE && isAttachedToWindow()) {
			postInvalidateOnAnimation();
		}
	}
}

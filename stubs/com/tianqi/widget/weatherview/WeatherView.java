// Stand-in for the forecast strip of the WeatherView library (com.tianqi.widget.weatherview.
// WeatherView), which no registry here serves. It lays the days out side by side, columnNumber of
// them across its width, and draws the day and night temperatures as two lines through the
// columns' middle bands, with a dot and the degrees at each day.
package com.tianqi.widget.weatherview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import forecast.ForecastItem;

public class WeatherView extends LinearLayout {
	/** Line type 1 draws smooth curves; any other value draws straight segments. */
	public static final int LINE_TYPE_CURVE = 1;

	public interface OnWeatherItemClickListener {
		void onItemClick(WeatherItemView itemView, int position, ForecastItem item);
	}

	private final List<ForecastItem> items = new ArrayList<ForecastItem>();
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int columnNumber = 5;
	private int dayLineColor = 0xFFFFA500;
	private int nightLineColor = 0xFF4A90E2;
	private int lineType;
	private OnWeatherItemClickListener listener;

	public WeatherView(Context context) {
		this(context, null);
	}

	public WeatherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(dp(2));
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setList(List<ForecastItem> list) {
		items.clear();
		items.addAll(list);
		removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			final int position = i;
			final WeatherItemView itemView = new WeatherItemView(getContext());
			itemView.bind(items.get(i));
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(itemView, position, items.get(position));
					}
				}
			});
			addView(itemView, new LayoutParams(0, LayoutParams.WRAP_CONTENT));
		}
		requestLayout();
	}

	/** How many days fit across the view's width. */
	public void setColumnNumber(int number) {
		if (number <= 0) {
			throw new IllegalArgumentException("column number must be positive: " + number);
		}
		columnNumber = number;
		requestLayout();
	}

	public void setDayAndNightLineColor(int dayColor, int nightColor) {
		dayLineColor = dayColor;
		nightLineColor = nightColor;
		invalidate();
	}

	public void setLineType(int type) {
		lineType = type;
		invalidate();
	}

	public void setLineWidth(float width) {
		linePaint.setStrokeWidth(width);
		invalidate();
	}

	public void setOnWeatherItemClickListener(OnWeatherItemClickListener onWeatherItemClickListener) {
		listener = onWeatherItemClickListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Inside a horizontal scroller the width is open: the columns then share the screen's.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthMeasureSpec);
		int columnWidth = width / columnNumber;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).getLayoutParams().width = columnWidth;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int count = Math.min(getChildCount(), items.size());
		if (count == 0) {
			return;
		}
		int max = Integer.MIN_VALUE;
		int min = Integer.MAX_VALUE;
		for (int i = 0; i < count; i++) {
			ForecastItem item = items.get(i);
			max = Math.max(max, Math.max(item.getDayTemp(), item.getNightTemp()));
			min = Math.min(min, Math.min(item.getDayTemp(), item.getNightTemp()));
		}
		float[] x = new float[count];
		float[] dayY = new float[count];
		float[] nightY = new float[count];
		float margin = dp(20);
		for (int i = 0; i < count; i++) {
			WeatherItemView child = (WeatherItemView) getChildAt(i);
			float top = child.getTop() + child.chartBand.getTop() + margin;
			float span = child.chartBand.getHeight() - 2 * margin;
			x[i] = child.getLeft() + child.getWidth() / 2f;
			dayY[i] = top + yFraction(items.get(i).getDayTemp(), min, max) * span;
			nightY[i] = top + yFraction(items.get(i).getNightTemp(), min, max) * span;
		}
		drawLine(canvas, x, dayY, dayLineColor);
		drawLine(canvas, x, nightY, nightLineColor);
		for (int i = 0; i < count; i++) {
			canvas.drawText(items.get(i).getDayTemp() + "°", x[i], dayY[i] - dp(8), textPaint);
			canvas.drawText(items.get(i).getNightTemp() + "°", x[i], nightY[i] + dp(8) + textPaint.getTextSize(), textPaint);
		}
	}

	/** 0 for the highest temperature (top of the band), 1 for the lowest. */
	private static float yFraction(int temp, int min, int max) {
		return max == min ? 0.5f : (max - temp) / (float) (max - min);
	}

	private void drawLine(Canvas canvas, float[] x, float[] y, int color) {
		linePaint.setColor(color);
		dotPaint.setColor(color);
		Path path = new Path();
		path.moveTo(x[0], y[0]);
		for (int i = 1; i < x.length; i++) {
			if (lineType == LINE_TYPE_CURVE) {
				float midX = (x[i - 1] + x[i]) / 2;
				path.cubicTo(midX, y[i - 1], midX, y[i], x[i], y[i]);
			} else {
				path.lineTo(x[i], y[i]);
			}
		}
		canvas.drawPath(path, linePaint);
		for (int i = 0; i < x.length; i++) {
			canvas.drawCircle(x[i], y[i], dp(3), dotPaint);
		}
	}
}

// Stand-in for one column of the WeatherView library (com.tianqi.widget.weatherview.
// WeatherItemView), which no registry here serves: a day's texts and icons stacked, with a blank
// band in the middle where WeatherView draws the temperature lines.
package com.tianqi.widget.weatherview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import forecast.ForecastItem;

public class WeatherItemView extends LinearLayout {
	private final TextView weekText;
	private final TextView dateText;
	private final TextView dayWeatherText;
	private final ImageView dayIcon;
	final View chartBand;
	private final ImageView nightIcon;
	private final TextView nightWeatherText;
	private final TextView windDirectionText;
	private final TextView windLevelText;

	public WeatherItemView(Context context) {
		this(context, null);
	}

	public WeatherItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		weekText = addText();
		dateText = addText();
		dayWeatherText = addText();
		dayIcon = addIcon();
		chartBand = new View(context);
		addView(chartBand, new LayoutParams(LayoutParams.MATCH_PARENT, dp(130)));
		nightIcon = addIcon();
		nightWeatherText = addText();
		windDirectionText = addText();
		windLevelText = addText();
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private TextView addText() {
		TextView text = new TextView(getContext());
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		text.setGravity(Gravity.CENTER);
		text.setPadding(0, dp(2), 0, dp(2));
		addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return text;
	}

	private ImageView addIcon() {
		ImageView icon = new ImageView(getContext());
		addView(icon, new LayoutParams(dp(28), dp(28)));
		return icon;
	}

	void bind(ForecastItem item) {
		weekText.setText(item.getWeek());
		dateText.setText(item.getDate());
		dayWeatherText.setText(item.getDayWeather());
		nightWeatherText.setText(item.getNightWeather());
		windDirectionText.setText(item.getWindDirection());
		windLevelText.setText(item.getWindLevel());
		if (item.getDayIcon() != 0) {
			dayIcon.setImageResource(item.getDayIcon());
		}
		if (item.getNightIcon() != 0) {
			nightIcon.setImageResource(item.getNightIcon());
		}
	}
}

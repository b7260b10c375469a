/*
 * Shows one forecast row per WeatherInfo, with a day column and a night column. Each column holds
 * weather text, an icon, a temperature suffixed with ℃ and wind text suffixed with 级. Views are
 * looked up on every bind without a holder. A divider line appears on the first row only.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.WeatherInfo;

import com.selmevia.www.R;

import java.util.ArrayList;

/**
 * 天气预报的适配器
 *
 */
public class WeatherForecastAdapter extends BaseAdapter {
	public ArrayList<WeatherInfo> forecastItems;
	public Context context;

	public WeatherForecastAdapter(Context context, ArrayList<WeatherInfo> items) {
		this.forecastItems = new ArrayList<WeatherInfo>();
		this.context = context;
		this.forecastItems = items;
	}

	@Override
	public int getCount() {
		return forecastItems.size();
	}

	@Override
	public Object getItem(int position) {
		return forecastItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.tianqi_future_temp_item, null);
		}
		
		TextView tv_top_line = (TextView)convertView.findViewById(R.id.tv_top_line);
		// The divider is reset in both branches because a recycled first-row view can later be
		// bound to another position.
		if(position == 0) {
			tv_top_line.setVisibility(View.VISIBLE);
		} else {
			tv_top_line.setVisibility(View.GONE);
		}
		
		WeatherInfo forecast = forecastItems.get(position);
		TextView tv_week = (TextView) convertView.findViewById(R.id.tv_week);
		tv_week.setText(forecast.getTip()); // 星期
		TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date);
		tv_date.setText(forecast.getWindDay()); // 日期
		ImageView img_day = (ImageView) convertView.findViewById(R.id.img_day); // 白天图标
		img_day.setImageResource(forecast.getDayIconRes());
		TextView tv_weather_day = (TextView) convertView.findViewById(R.id.tv_weather_day);
		tv_weather_day.setText(forecast.getCity()); // 白天天气
		TextView tv_temp_day = (TextView) convertView.findViewById(R.id.tv_temp_day);
		// The day temperature comes from getWindPowerNight, so "18" is shown as "18℃".
		tv_temp_day.setText(forecast.getWindPowerNight() + "℃"); // 白天温度
		TextView tv_fengji_day = (TextView) convertView.findViewById(R.id.tv_fengji_day);
		// Day wind text joins getAirQuality, a space and getSunset, then appends 级. For example
		// "北风" and "3" give "北风 3级".
		tv_fengji_day.setText(forecast.getAirQuality() + " " + forecast.getSunset() + "级"); // 风向风力（白天）
		
		ImageView img_night = (ImageView) convertView.findViewById(R.id.img_night);
		img_night.setImageResource(forecast.getNightIconRes()); // 夜间图标
		TextView tv_weather_night = (TextView) convertView.findViewById(R.id.tv_weather_night);
		tv_weather_night.setText(forecast.getWeatherDay()); // 天气（晚上）
		TextView tv_temp_night = (TextView) convertView.findViewById(R.id.tv_temp_night);
		tv_temp_night.setText(forecast.getHumidity() + "℃"); // 温度（晚上）
		TextView tv_fengji_night = (TextView) convertView.findViewById(R.id.tv_fengji_night);
		// Night wind text joins getSunrise and getPressure the same way, and the night temperature
		// above comes from getHumidity.
		tv_fengji_night.setText(forecast.getSunrise() + " " 
		        + forecast.getPressure() + "级");  // 风向风力（晚上）
		
		return convertView;
	}
}

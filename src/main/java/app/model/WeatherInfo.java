/*
 * Holds one day's weather for a city: current readings, separate day and night weather and wind,
 * high and low temperatures, and drawable resource ids for a day icon and a night icon. The
 * getters and setters only store and return values. Every reading stays a string as it was given,
 * with no parsing or checks.
 */
package app.model;

import com.selmevia.www.R;

import java.io.Serializable;

/**
 * With no explicit serial version, Java derives one from the class shape, so changing the fields
 * or methods can make streams written earlier unreadable.
 */
public class WeatherInfo implements Serializable{

	public String city;
	public String updateTime;
	public String sunrise;
	public String sunset;
	public String pressure;
	public String visibility;
	public String uvIndex;
	public String humidity;
	public String wind;
	
	public String tip;
	public String airQuality;
	
	public String date;
	public String week;
	/**
	 * Both icon ids start at the same drawable from the app's R class, so an entry whose icons are
	 * never set returns that one id for day and night.
	 */
	public int dayIconRes = R.drawable.tianqi_w44;
	public int nightIconRes = R.drawable.tianqi_w44;
	/**
	 * Weather, wind and wind power each have a separate day field and night field.
	 */
	public String weatherDay;
	public String windDay;
	public String windPowerDay;
	
	public String weatherNight;
	public String windNight;
	public String windPowerNight;

	/**
	 * The temperatures are strings, so comparing high against low needs parsing first.
	 */
	public String tempHigh;
	public String tempLow;
	/**
	 * The constructor sets nothing, so every string starts null and only the two icon ids have
	 * values.
	 */
	public WeatherInfo() {
		
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	public void setWeatherDay(String weatherDay) {
		this.weatherDay = weatherDay;
	}
	public void setWeatherNight(String weatherNight) {
		this.weatherNight = weatherNight;
	}
	public void setTempHigh(String tempHigh) {
		this.tempHigh = tempHigh;
	}
	public void setTempLow(String tempLow) {
		this.tempLow = tempLow;
	}
	public void setWindDay(String windDay) {
		this.windDay = windDay;
	}
	public void setWindNight(String windNight) {
		this.windNight = windNight;
	}
	public void setWindPowerDay(String windPowerDay) {
		this.windPowerDay = windPowerDay;
	}
	public void setWindPowerNight(String windPowerNight) {
		this.windPowerNight = windPowerNight;
	}
	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}
	public void setUvIndex(String uvIndex) {
		this.uvIndex = uvIndex;
	}
	public void setWind(String wind) {
		this.wind = wind;
	}
	public void setTip(String tip) {
		this.tip = tip;
	}
	public void setAirQuality(String airQuality) {
		this.airQuality = airQuality;
	}
	public void setSunrise(String sunrise) {
		this.sunrise = sunrise;
	}
	public void setSunset(String sunset) {
		this.sunset = sunset;
	}
	public void setPressure(String pressure) {
		this.pressure = pressure;
	}
	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	

	public String getCity() {
		return city;
	}
	public int getDayIconRes() {
		return dayIconRes;
	}
	public int getNightIconRes() {
		return nightIconRes;
	}
	public String getDate() {
		return date;
	}
	public String getWeek() {
		return week;
	}
	public String getWeatherDay() {
		return weatherDay;
	}
	public String getWeatherNight() {
		return weatherNight;
	}
	public String getTempHigh() {
		return tempHigh;
	}
	public String getTempLow() {
		return tempLow;
	}
	public String getWindDay() {
		return windDay;
	}
	public String getWindNight() {
		return windNight;
	}
	public String getWindPowerDay() {
		return windPowerDay;
	}
	public String getWindPowerNight() {
		return windPowerNight;
	}
	public String getHumidity() {
		return humidity;
	}
	public String getUvIndex() {
		return uvIndex;
	}
	public String getWind() {
		return wind;
	}
	public String getTip() {
		return tip;
	}
	public String getAirQuality() {
		return airQuality;
	}
	public String getSunrise() {
		return sunrise;
	}
	public String getSunset() {
		return sunset;
	}
	public String getPressure() {
		return pressure;
	}
	public String getVisibility() {
		return visibility;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setCity(String city) {
		this.city = city;
	}
	/**
	 * Any int is stored as given; it has to be a valid drawable id for whatever later loads it.
	 */
	public void setDayIconRes(int dayIconRes) {
		this.dayIconRes = dayIconRes;
	}
	public void setNightIconRes(int nightIconRes) {
		this.nightIconRes = nightIconRes;
	}
}

// Stand-in for the day model of the WeatherView library (com.tianqi.widget.weatherview), which no
// registry here serves; the tree imports it as forecast.ForecastItem. One day of the forecast:
// day and night weather, temperature and icon, and the wind.
package forecast;

public class ForecastItem {
	private String date;
	private String week;
	private String dayWeather;
	private int dayTemp;
	private int dayIcon;
	private String nightWeather;
	private int nightTemp;
	private int nightIcon;
	private String windDirection;
	private String windLevel;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getDayWeather() {
		return dayWeather;
	}

	public void setDayWeather(String dayWeather) {
		this.dayWeather = dayWeather;
	}

	public int getDayTemp() {
		return dayTemp;
	}

	public void setDayTemp(int dayTemp) {
		this.dayTemp = dayTemp;
	}

	public int getDayIcon() {
		return dayIcon;
	}

	public void setDayIcon(int dayIcon) {
		this.dayIcon = dayIcon;
	}

	public String getNightWeather() {
		return nightWeather;
	}

	public void setNightWeather(String nightWeather) {
		this.nightWeather = nightWeather;
	}

	public int getNightTemp() {
		return nightTemp;
	}

	public void setNightTemp(int nightTemp) {
		this.nightTemp = nightTemp;
	}

	public int getNightIcon() {
		return nightIcon;
	}

	public void setNightIcon(int nightIcon) {
		this.nightIcon = nightIcon;
	}

	public String getWindDirection() {
		return windDirection;
	}

	public void setWindDirection(String windDirection) {
		this.windDirection = windDirection;
	}

	public String getWindLevel() {
		return windLevel;
	}

	public void setWindLevel(String windLevel) {
		this.windLevel = windLevel;
	}
}

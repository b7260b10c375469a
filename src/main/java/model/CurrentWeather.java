package model;

/**
 * The current conditions of the weather page (TianqiYubao), as the weather answer's
 * resultCondition.data.condition gives them: temperature (degrees, a whole number), condition
 * text and its numeric id, icon code, wind direction and force, humidity (%), tips and UV index.
 * The icon code tells day from night: "0" is the clear-day icon, which the page reads as its time
 * tag before it animates the sun.
 */
public class CurrentWeather {
	public String temp;
	public String condition;
	public String conditionId;
	public String icon;
	public String windDir;
	public String windLevel;
	public String humidity;
	public String tips;
	public String uvi;

	public CurrentWeather() {

	}

	public String getTemp() {
		return temp;
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getConditionId() {
		return conditionId;
	}

	public void setConditionId(String conditionId) {
		this.conditionId = conditionId;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * The icon code: "0" for daytime.
	 */
	public String getTimeTag() {
		return icon;
	}

	public String getWindDir() {
		return windDir;
	}

	public void setWindDir(String windDir) {
		this.windDir = windDir;
	}

	public String getWindLevel() {
		return windLevel;
	}

	public void setWindLevel(String windLevel) {
		this.windLevel = windLevel;
	}

	public String getHumidity() {
		return humidity;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public String getUvi() {
		return uvi;
	}

	public void setUvi(String uvi) {
		this.uvi = uvi;
	}
}

package com.quasavio.weatherjp.yahoo;

import java.util.ArrayList;
import java.util.List;

/**
 * Weather of one place as read from the Yahoo Weather RSS feed, in Celsius. It is stored as JSON
 * with Gson, so it holds plain fields only.
 */
public class WeatherInfo {
	private String code;
	private String temperature;
	private String humidity;
	private List<ForecastInfo> forecasts = new ArrayList<ForecastInfo>();

	public WeatherInfo(String code, String temperature, String humidity) {
		this.code = code;
		this.temperature = temperature;
		this.humidity = humidity;
	}

	public String getCode() {
		return code;
	}

	/**
	 * The current temperature. The feed is read in Celsius, the unit (1) that every caller asks
	 * for.
	 */
	public String getTemperature(int unit) {
		return temperature;
	}

	public String getHumidity() {
		return humidity;
	}

	public ForecastInfo getForcastInfo(int index) {
		return forecasts.get(index);
	}

	void addForecast(ForecastInfo forecast) {
		forecasts.add(forecast);
	}

	/**
	 * One day of the forecast. A temperature the feed did not give is -273, which callers show as
	 * no value.
	 */
	public static class ForecastInfo {
		private int conditionCode;
		private int lowTemp;
		private int highTemp;

		public ForecastInfo(int conditionCode, int lowTemp, int highTemp) {
			this.conditionCode = conditionCode;
			this.lowTemp = lowTemp;
			this.highTemp = highTemp;
		}

		public int getConditionCode() {
			return conditionCode;
		}

		public int getLowTemp() {
			return lowTemp;
		}

		public int getHighTemp() {
			return highTemp;
		}
	}
}

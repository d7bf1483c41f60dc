package com.quasavio.weatherjp.yahoo;

import android.content.Context;

/**
 * The default location, used when neither a chosen city nor a geocoded prefecture is stored.
 */
public class WeatherPreferences {
	/** Yahoo WOEID of 東京都, as in R.array.woeid */
	private static final String DEFAULT_LOCATION = "2345887";

	private static WeatherPreferences mInstance;

	public static WeatherPreferences getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new WeatherPreferences();
		}
		return mInstance;
	}

	public String getLocation() {
		return DEFAULT_LOCATION;
	}
}

/*
 * Wraps one private SharedPreferences file that holds the app's settings and last results. These
 * cover coordinates, text colour, the theme and icon style indexes, the last location text, the
 * province and selected list row, and the last forecast as Gson JSON. Each setter writes one key
 * and commits synchronously, so the next getter sees the value as soon as the setter returns. Each
 * getter supplies its own default when the key is missing.
 */
package com.quasavio.weatherjp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;

import com.google.gson.Gson;
import com.quasavio.weatherjp.yahoo.WeatherInfo;

public class WWSharedPreferences {
	/**
	 * Returned when no coordinate is stored and written by the reset methods. It lies far outside
	 * the ±180 range of real coordinates, so callers can tell a stored value from none.
	 */
	private static int INVALID_LATLNG_VALUE = 161988;
	private static String LONGITUDE = "longitude";
	private static String LATITUDE = "latitude";
	private static String TEXTCOLOR = "text_color";
	private static String THEMEINDEX = "theme_index";
	private static String ICON_STYLE_INDEX = "icon_style_index";
	private static String LASTLOCATION="last_location";
	private static String LASTPROVINCEID="last_province_id";
	private static String LAST_WEATHER_INFO="last_weather_info";
	private static String SELECTED_LOCATION="selected_location";

	private static WWSharedPreferences mInstance;
	private Context mContext;

	/**
	 * Holds the application context so no activity is kept alive. SHARED_PREFERENCES, though
	 * declared below, is initialised before this body runs.
	 */
	protected WWSharedPreferences(Context context) {
		mContext = context.getApplicationContext();
		sp=mContext.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * When mInstance is null, each call builds a new wrapper; all of them open the same file, so
	 * they see the same values.
	 */
	public static WWSharedPreferences getInstance(Context context) {
		if (mInstance == null) {
			return new WWSharedPreferences(context);
		}
		return mInstance;
	}

	private SharedPreferences sp;
	private String SHARED_PREFERENCES ="tulu_weather_widget_preferences";

	public WeatherInfo getLastWeatherInfo(){
		// With nothing stored, Gson turns the empty default into null, so callers must handle a
		// null result.
		String json=sp.getString(LAST_WEATHER_INFO, "");
		Gson gson = new Gson();
		return gson.fromJson(json, WeatherInfo.class);
	}
	
	public void setLastWeatherInfo(String weatherInfo){
		Editor spe = sp.edit();
		spe.putString(LAST_WEATHER_INFO, weatherInfo);
		spe.commit();
	}
	
	public float getLongitude() {
		return sp.getFloat(LONGITUDE, INVALID_LATLNG_VALUE);
	}

	public void setLongitude(float longitude) {
		Editor spe = sp.edit();
		spe.putFloat(LONGITUDE, longitude);
		spe.commit();
	}

	public void resetLongitudeValue() {
		Editor spe = sp.edit();
		spe.putFloat(LONGITUDE, INVALID_LATLNG_VALUE);
		spe.commit();
	}

	public float getLatitude() {
		return sp.getFloat(LATITUDE, INVALID_LATLNG_VALUE);
	}

	public void setLatitude(float latitude) {
		Editor spe = sp.edit();
		spe.putFloat(LATITUDE, latitude);
		spe.commit();
	}

	public void resetLatitudeValue() {
		Editor spe = sp.edit();
		spe.putFloat(LATITUDE, INVALID_LATLNG_VALUE);
		spe.commit();
	}

	public int getTextColor() {
		return sp.getInt(TEXTCOLOR, Color.WHITE);
	}

	public void setTextColor(int textColor) {
		Editor spe = sp.edit();
		spe.putInt(TEXTCOLOR, textColor);
		spe.commit();
	}

	public int getTheme() {
		return sp.getInt(THEMEINDEX, 1);
	}
	public void setTheme(int themeId) {
		Editor spe = sp.edit();
		spe.putInt(THEMEINDEX, themeId);
		spe.commit();
	}
	public String getLastLocation() {
		return sp.getString(LASTLOCATION,"");
	}
	public void setLastLocation(String location) {
		Editor spe = sp.edit();
		spe.putString(LASTLOCATION,location);
		spe.commit();
	}
	public int getLastProvinceId() {
		// Defaults to 1, while the selected row below defaults to 0, which LocationPicker treats
		// as no choice.
		return sp.getInt(LASTPROVINCEID,1);
	}
	public void setLastProvinceId(int location) {
		Editor spe = sp.edit();
		spe.putInt(LASTPROVINCEID,location);
		spe.commit();
	}
	public int getSelectedLocationId() {
		return sp.getInt(SELECTED_LOCATION,0);
	}
	public void setSelectedLocationId(int location) {
		Editor spe = sp.edit();
		spe.putInt(SELECTED_LOCATION,location);
		spe.commit();
	}
	public void setIconStyle(int style){
		Editor spe = sp.edit();
		spe.putInt(ICON_STYLE_INDEX, style);
		spe.commit();
	}
	public int getIconStyle(){
		return sp.getInt(ICON_STYLE_INDEX, 1);
	}
	
}

/*
 * Drives a home-screen widget that shows a clock, the date, the Japanese era year, the current
 * weather condition with temperature and icon, and a location name. Every broadcast redraws the
 * date, time and click handlers. Some broadcasts also start a WeatherConditionThread for a given
 * WOEID. That thread stores the fetched WeatherInfo and the location as JSON and text in
 * WWSharedPreferences, then broadcasts refresh_finish. onReceive answers that broadcast by
 * redrawing the weather from the stored copy, so fetch and display never share memory, only
 * preferences.
 */
package com.quasavio.weatherjp;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.quasavio.weatherjp.Utils.Utils;
import com.quasavio.weatherjp.yahoo.WeatherDataModel;
import com.quasavio.weatherjp.yahoo.WeatherInfo;
import com.quasavio.weatherjp.yahoo.WeatherPreferences;
import com.quasavio.weatherjp.yahoo.YahooWeatherHelper;

import java.util.Calendar;
import java.util.Date;

public class WeatherWidgetJP extends AppWidgetProvider {
	private static final String TAG = "WeatherWidget";
	public final static String PROVINCE= "province";
	/**
	 * Assigned by initializeData on each onReceive and onUpdate; the static drawing methods never
	 * read it.
	 */
	private WeatherDataModel weatherData;
	private WeatherPreferences weatherPrefs;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// AppWidgetProvider.onReceive dispatches the standard widget broadcasts to onUpdate and
		// the other callbacks, so a widget update broadcast runs onUpdate and then also reaches
		// the final else branch below.
		super.onReceive(context, intent); 
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidgetJP.class));
		RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.main);
		
		String action = intent.getAction();
		// Sent by WeatherConditionThread when a fetch ends, whether or not it got data; hiding
		// refresh_image here undoes the VISIBLE set by the refresh branch, then the stored weather
		// is drawn.
		if ("com.quasavio.weatherjp.refresh_finish".equals(action)) {
			remoteView.setViewVisibility(R.id.refresh_image, View.GONE);
			appWidgetManager.updateAppWidget(appWidgetIds, remoteView);
			onGetWeatherInfo(context, remoteView, appWidgetManager, appWidgetIds);
			context.startService(new Intent(context.getApplicationContext(), WidgetObserver.class));
		}
		else if ("com.quasavio.weatherjp.refresh".equals(action)) {
			// refresh_image is shown while the fetch runs and hidden again when refresh_finish
			// arrives.
			remoteView.setViewVisibility(R.id.refresh_image, View.VISIBLE);
			appWidgetManager.updateAppWidget(appWidgetIds, remoteView);
			refresh(context, remoteView, appWidgetManager, appWidgetIds, true);
		} 
		else if ("com.quasavio.weatherjp.change_province".equals(action)) {
			// Passes false, so a new fetch starts only when the current minute is a multiple of
			// ten; otherwise the stored weather is redrawn.
			refresh(context, remoteView, appWidgetManager, appWidgetIds, false);
		}
		else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			refresh(context, remoteView, appWidgetManager, appWidgetIds, true);
			context.startService(new Intent(context.getApplicationContext(), WidgetObserver.class));
		}
		else {
			refresh(context,remoteView, appWidgetManager, appWidgetIds, false);
		}
		initializeData(context);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.main);
		refresh(context, remoteView, appWidgetManager, appWidgetIds, true);
		context.startService(new Intent(context.getApplicationContext(), WidgetObserver.class));
		initializeData(context);
	}
	
	/**
	 * Always redraws the common views. When loadWeatherInfo is true, or the minute is divisible by
	 * ten (for example 14:30 but not 14:31), it starts a background fetch and leaves the weather
	 * views for the refresh_finish broadcast. Otherwise it draws the last stored WeatherInfo, and
	 * draws nothing more if none is stored.
	 */
	public static void refresh(Context context, RemoteViews remoteView, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean loadWeatherInfo) {
		WWSharedPreferences ww = new WWSharedPreferences(context);
		Resources res= context.getResources();
		fillCommonViews(context, remoteView, appWidgetManager, appWidgetIds);
		
		Date date = new Date();
		if (loadWeatherInfo || date.getMinutes() % 10 == 0) {
			String[] woeids = res.getStringArray(R.array.woeid);			
			
			int selectedLocationId = ww.getSelectedLocationId();
			int lastProvinceId = ww.getLastProvinceId();
			
			// Index 0 of the id settings means none chosen: a selected location wins, then the
			// last province, then the WOEID kept in WeatherPreferences. For example, selected 0
			// and province 5 gives woeids[5].
			String strWOEID = null;
			if (selectedLocationId > 0) {
				strWOEID = woeids[selectedLocationId];
			} 
			else if (lastProvinceId > 0) {
				strWOEID =  woeids[lastProvinceId];
			} 
			else {
				strWOEID = WeatherPreferences.getInstance(context).getLocation();
			}
			
			if (strWOEID == null) {
				Log.e(TAG, "Can not get WOEID");
			}
			else {
				// The thread reports back only through preferences and the refresh_finish
				// broadcast, so nothing is drawn here.
				new WeatherConditionThread(context, strWOEID).start();
			}
			
		}
		else {
			WeatherInfo weatherInfo = ww.getLastWeatherInfo();
			if (null != weatherInfo) {
				String strCode = weatherInfo.getCode();
				String strTemp = weatherInfo.getTemperature(1);
				viewCondtion(context, remoteView, strCode, strTemp);
				
				int nCode = getImageByCode(strCode, ww.getIconStyle());
				String condition = getConditionByCode(context, strCode);
				
				remoteView.setTextViewText(R.id.temp, strTemp + context.getString(R.string.doC) + "C");
				remoteView.setImageViewResource(R.id.condition_image, nCode);
				remoteView.setTextViewText(R.id.condition_text, condition);
				
				updateWidgetLocation(context, remoteView);
				appWidgetManager.updateAppWidget(appWidgetIds, remoteView);	
			}
		}
	}
	
	
	/**
	 * Sets the weekday, year/month, clock digits, era year, colours and location, wires the click
	 * targets, and pushes the views to every id. Tapping the province opens LocationPicker,
	 * tapping the content zone opens ForecastDetails, and the four weather views send the refresh
	 * broadcast that onReceive handles.
	 */
	public static void fillCommonViews(Context context, RemoteViews remoteView, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
		Resources res = context.getResources();
		String[] day_of_week = res.getStringArray(R.array.DayofWeek);
		String[] Festival = res.getStringArray(R.array.festival);
		String[] FestivalLunal = res.getStringArray(R.array.festivalLunal);
		
		remoteView.setTextViewText(R.id.day_of_week, getDayCalendar(day_of_week));
		remoteView.setTextViewText(R.id.month_year, getDayMonthCalendar(context));
		remoteView.setTextViewText(R.id.time_separator, ":");
		
		setTextViewsColor(context, remoteView);
		getTimeCalendar(remoteView);
		getLunarDay(context, remoteView, Festival, FestivalLunal);
		
		// Listener for city location change
		Intent selectIntent = new Intent(context, LocationPicker.class);
		// Both activity PendingIntents use request code 0 but name different activity classes, so
		// the system keeps them as separate intents.
		PendingIntent selectPIntent = PendingIntent.getActivity(context, 0, selectIntent, 0);
		remoteView.setOnClickPendingIntent(R.id.province, selectPIntent);
		
		// Listener for display detail weather forecast
		Intent forecastIntent = new Intent(context, ForecastDetails.class);
		PendingIntent forecastPIntent = PendingIntent.getActivity(context, 0, forecastIntent, 0);
		remoteView.setOnClickPendingIntent(R.id.widget_content_zone, forecastPIntent);
		
		// Listener for Reload weather condition
		PendingIntent refreshItent = PendingIntent.getBroadcast(context, 0, new Intent("com.quasavio.weatherjp.refresh"), 0);
		remoteView.setOnClickPendingIntent(R.id.refresh_image, refreshItent);
		remoteView.setOnClickPendingIntent(R.id.condition_image, refreshItent);
		remoteView.setOnClickPendingIntent(R.id.condition_text, refreshItent);
		remoteView.setOnClickPendingIntent(R.id.temp, refreshItent);
		
		updateWidgetLocation(context, remoteView);
		appWidgetManager.updateAppWidget(appWidgetIds, remoteView);
	}
	
	
	/**
	 * Redraws the common views, then the weather from the last stored WeatherInfo. Without stored
	 * info the weather views keep whatever the new RemoteViews holds.
	 */
	public static void onGetWeatherInfo(Context context, RemoteViews remoteView, AppWidgetManager appWidgetManager, int[] ids) {
		WWSharedPreferences ww = new WWSharedPreferences(context);
		WeatherInfo weatherInfo = ww.getLastWeatherInfo();
		fillCommonViews(context, remoteView, appWidgetManager, ids);
		if (null != weatherInfo) {
			String strCode = weatherInfo.getCode();
			String strTemp = weatherInfo.getTemperature(1);
			viewCondtion(context, remoteView, strCode, strTemp);
			
			int nCode = getImageByCode(strCode, ww.getIconStyle());
			String condition = getConditionByCode(context, strCode);
			
			remoteView.setTextViewText(R.id.temp, strTemp + context.getString(R.string.doC) + "C");
			remoteView.setImageViewResource(R.id.condition_image, nCode);
			remoteView.setTextViewText(R.id.condition_text, condition);
			
			updateWidgetLocation(context, remoteView);
			appWidgetManager.updateAppWidget(ids, remoteView);	
			
		}
	}
	
	// Update location
	public static void updateWidgetLocation(Context context, RemoteViews remoteView) {
		WWSharedPreferences ww = new WWSharedPreferences(context);
		String address = ww.getLastLocation();
	    String[] cityDisplay =context.getResources().getStringArray(R.array.City);
		
	    if (ww.getSelectedLocationId() > 0) {
	    	remoteView.setTextViewText(R.id.province, cityDisplay[ww.getSelectedLocationId()]); 
	    } 
	    else if (!TextUtils.isEmpty(address)) {
			remoteView.setTextViewText(R.id.province, address);
		}
		else {
			int position = ww.getLastProvinceId();
			String myCity = cityDisplay[position];
			remoteView.setTextViewText(R.id.province, myCity); 			
		}
	}
	
	
	/**
	 * Fills the temperature as the temperature text plus the doC string plus "C", and the
	 * condition text looked up from the numeric code.
	 */
	private static void viewCondtion(Context context, RemoteViews rv, String strCode, String temp) {
		String condition = getConditionByCode(context, strCode);
		rv.setTextViewText(R.id.temp, temp + context.getString(R.string.doC) + "C");
		rv.setTextViewText(R.id.condition_text, condition);
	}
	
	private static void setTextViewsColor(Context context, RemoteViews remoteView) {
		WWSharedPreferences ww = new WWSharedPreferences(context);
		int color = ww.getTextColor();
		
		remoteView.setTextColor(R.id.hour_ten, color);
		remoteView.setTextColor(R.id.hour_unit, color);
		remoteView.setTextColor(R.id.minute_ten, color);
		remoteView.setTextColor(R.id.minute_unit, color);
		remoteView.setTextColor(R.id.time_separator, color);
		remoteView.setTextColor(R.id.month_year, color);
		remoteView.setTextColor(R.id.day_of_week, color);
		remoteView.setTextColor(R.id.daySolar, color);
		remoteView.setTextColor(R.id.lunar_month, color);
		remoteView.setTextColor(R.id.condition_text, color);
		remoteView.setTextColor(R.id.temp, color);
		remoteView.setTextColor(R.id.province, color);
		
		// Theme 1 selects the holo background; every other value falls to the shadow drawable.
		switch (ww.getTheme()) {
			case 1:
				// RemoteViews calls setBackgroundResource by name on the remote view, since it has
				// no direct setter for backgrounds.
				remoteView.setInt(R.id.widget_content_zone, "setBackgroundResource", R.drawable.appwidget_bg_holo);
				break;
			
			default:
				remoteView.setInt(R.id.widget_content_zone, "setBackgroundResource", R.drawable.poweramp_widget_shadow);
		}
	}

	
	/*
	 * Get condition string by code
	 */
	static String getConditionByCode(Context context, int code) {
		String[] weather = context.getResources().getStringArray(R.array.weather);
		// Codes 0 to 47 index the weather array directly, and any higher code, such as 3200,
		// shares the entry at 48, so the array needs at least 49 entries.
		return code <= 47 ? weather[code] : weather[48];
	}
	
	static String getConditionByCode(Context context, String strCode) {
		// Throws NumberFormatException when the stored code is not an integer.
		int nCode = Integer.parseInt(strCode);
		return getConditionByCode(context, nCode);
	}
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	public static void getTimeCalendar(RemoteViews remoteView) {
		Calendar cl = Calendar.getInstance();
		int hour = cl.get(Calendar.HOUR_OF_DAY);
		int minute = cl.get(Calendar.MINUTE);

		// Splits the 24-hour time into single digits, so 09:45 gives "0", "9", "4", "5" in the
		// four views.
		remoteView.setTextViewText(R.id.hour_ten, "" + hour / 10);
		remoteView.setTextViewText(R.id.hour_unit, "" + hour % 10);

		remoteView.setTextViewText(R.id.minute_ten, "" + minute / 10);
		remoteView.setTextViewText(R.id.minute_unit, "" + minute % 10);

	}

	public static void getLunarDay(Context context, RemoteViews remoteView, String[] Festival, String[] FestivalLunal) {
		Date date = new Date();
		int dd, mm, yy;
		dd = date.getDate();
		mm = date.getMonth() + 1;
		yy = date.getYear() + 1900;

		Utils.getLunarDate(dd, mm, yy);

		// Heisei counts from 1 in 1989 until April 2019, Reiwa from 1 in 2019 from May 2019 on,
		// e.g. 2024 gives Reiwa 6.
		boolean reiwa = yy * 100 + mm >= 201905;
		remoteView.setTextViewText(R.id.lunar_month, context.getString(reiwa ? R.string.str_year_of_reiwa : R.string.str_year_of_king) + (yy - (reiwa ? 2019 : 1989) + 1) + context.getString(R.string.year_suffix));
		// Shows the day of the month, taken from the same Date as the era year so both agree
		// across midnight.
		remoteView.setTextViewText(R.id.daySolar, "" + date.getDate());
	}

	private static String getDayCalendar(String[] daysOfWeek) {
		Calendar calendar = Calendar.getInstance();
		int dayWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so DayofWeek must start with
		// Sunday at index 0.
		return daysOfWeek[dayWeek - 1];
	}

	private static String print2Character(int i) {
		// Pads to two digits: 7 gives "07", 12 gives "12".
		return i < 10 ? "0" + String.valueOf(i) : String.valueOf(i);
	}

	/**
	 * Returns false and logs if either singleton is null.
	 */
	public boolean initializeData(Context context) {
		boolean bResult = true;
		weatherData = WeatherDataModel.getInstance();
		if (null == weatherData) {
			bResult = false;
			Log.e(TAG, "Init data failed");
		} else {
			weatherPrefs = WeatherPreferences.getInstance(context);
			if (null == weatherPrefs) {
				Log.e(TAG, "Can not get preference");
				bResult = false;
			} 
		}

		return bResult;
	}

	/**
	 * A null code keeps the condition_3200 drawable; a code that is not an integer throws
	 * NumberFormatException.
	 */
	public static int getImageByCode(String strCode, int iconStyle) {
		int nImageCode = R.drawable.condition_3200;
		if (null != strCode) {
			int conditionCode = Integer.parseInt(strCode);
			nImageCode = getImageByCode(conditionCode, iconStyle);
		}
		return nImageCode;
	}

	/**
	 * Each table row pairs a drawable in column 0 with a condition code in column 1. Icon style 1
	 * searches m_ImageArr, any other style m_ImageArr1, and the first matching row wins; no match
	 * keeps condition_3200.
	 */
	public static int getImageByCode(int code, int iconStyle) {
		int nImageCode = R.drawable.condition_3200;
		int nNumber = YahooWeatherHelper.m_ImageArr.length;
		for (int i = 0; i < nNumber; i++) {
			if (iconStyle == 1) {
				if (code == YahooWeatherHelper.m_ImageArr[i][1]) {
					nImageCode = YahooWeatherHelper.m_ImageArr[i][0];
					break;
				}
			}
			else {
				if (code == YahooWeatherHelper.m_ImageArr1[i][1]) {
					nImageCode = YahooWeatherHelper.m_ImageArr1[i][0];
					break;
				}
			}
		}
		return nImageCode;
	}

	/**
	 * Lowercases and removes spaces, then maps each listed accented letter, or one inside the
	 * listed character ranges, to its plain base letter a, d, e, i, o, u or y. Every other
	 * character is copied unchanged.
	 */
	public static String getVNString(String str) {
		str = str.toLowerCase().replace(" ", "");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
		    if (c == 'â' || c == 'ă' || c == 'à' || c == 'á' || c == 'ã')
		        sb.append('a');
		    else if (c == 'Đ' || c == 'đ')
		        sb.append('d');
		    else if (c == 'ê' || c == 'è' || c == 'é')
		        sb.append('e');
		    else if (c == 'ì' || c == 'í' || c == 'ĩ')
		        sb.append('i');
		    else if (c == 'ơ' || c == 'ô' || c == 'ò' || c == 'ó' || c == 'õ')
		        sb.append('o');
		    else if (c == 'ư' || c == 'ũ' || c == 'ù' || c == 'ú')
		        sb.append('u');
		    else if (c <= 'ặ' && c >= 'Ạ')
		        sb.append('a');
		    else if (c <= 'ệ' && c >= 'ẹ')
		        sb.append('e');
		    else if (c <= 'ị' && c >= 'ỉ')
		        sb.append('i');
		    else if (c <= 'ợ' && c >= 'ọ')
		        sb.append('o');
		    else if (c <= 'ự' && c >= 'ụ')
		        sb.append('u');
		    else if (c <= 'ỹ' && c >= 'ỳ' || c == 'ý')
		        sb.append('y');
		    else
		        sb.append(c);           
		}
		return sb.toString();
	}
	
	private static String getDayMonthCalendar(Context ctx) {
		Resources res = ctx.getResources();
		Date date = new Date();
		// getYear counts from 1900 and getMonth from 0. The year addition runs before string
		// concatenation because + evaluates left to right, so 2024 in March gives "2024" +
		// year_suffix + " 3" + month_suffix.
		return date.getYear() + 1900 + res.getString(R.string.year_suffix) + " " + (date.getMonth() + 1) + res.getString(R.string.month_suffix);
	}
	
	/**
	 * Runs the weather lookup and the reverse geocode off the thread that delivers broadcasts,
	 * holding the context it was built with.
	 */
	private static class WeatherConditionThread extends Thread {
		private String woid;
		private Context context;
		
		public WeatherConditionThread(Context context, String woid) { 
			this.woid = woid;
			this.context = context;
		}
		
		@Override
		public void run() {
			super.run();
			WWSharedPreferences ww = new WWSharedPreferences(context);
			Gson gson = new Gson();
			
			WeatherInfo weatherInfo = WeatherDataModel.getInstance().getWeatherData(woid);
			// A failed lookup leaves the previously stored WeatherInfo, so the display keeps
			// showing the older weather.
			if (null != weatherInfo) {
				String json = gson.toJson(weatherInfo);
				ww.setLastWeatherInfo(json);
			}
			
			String address = GeoCoder.geoCodeReverse(context);
			String oldLocation = ww.getLastLocation();
			// A new address always replaces the stored one. Without one, a stored non-empty
			// location is kept, and an empty one becomes the selected city name or an empty
			// string.
			if (address != null) {
				ww.setLastLocation(address);
			}
			else if (TextUtils.isEmpty(oldLocation)){
				String[] cityDisplay = context.getResources().getStringArray(R.array.City);
				if (ww.getSelectedLocationId() > 0) {
					ww.setLastLocation(cityDisplay[ww.getSelectedLocationId()]);
				}
				else {
					ww.setLastLocation("");
				}
			}
			// Sent on every path, including a failed lookup, so onReceive always hides
			// refresh_image and redraws from preferences.
			context.sendBroadcast(new Intent("com.quasavio.weatherjp.refresh_finish"));
		}
		
	}
}

/*
 * Drives a home-screen weather widget. onReceive and onUpdate each build a fresh RemoteViews for
 * R.layout.main and go through refresh or onGetWeatherInfo. Both of those call fillCommonViews for
 * the clock, date, era year, colors and click targets. Then they either start a background fetch
 * or paint the last cached WeatherInfo. A fetch runs in WeatherConditionThread, which stores the
 * result as JSON in WWSharedPreferences and broadcasts refresh_finish. onReceive answers that
 * broadcast by repainting from the cache, so painting never waits on the network.
 * WWSharedPreferences is the only state the thread and the painting methods share.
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

public class WeatherWidgetJP52 extends AppWidgetProvider {
	public final static String PROVINCE = "province";
	private static final String TAG = "WeatherWidget52";
	private WeatherDataModel weatherData;
	private WeatherPreferences weatherPrefs;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Lets AppWidgetProvider dispatch the standard widget broadcasts, such as the update
		// action to onUpdate, before the custom actions below are checked. An update broadcast
		// therefore also falls through to the final else branch.
		super.onReceive(context, intent);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Collects the ids of every placed instance of this provider, so each branch below updates
		// them all together.
		int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidgetJP52.class));
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.main);
		String strAction = intent.getAction();
		// WeatherConditionThread sends this when its run ends, whether or not data arrived. The
		// cache is already written at that point, so the widget repaints from it instead of
		// fetching again.
		if("com.quasavio.weatherjp.refresh_finish".equals(strAction)){
			// Hides refresh_image, which the refresh branch made visible, and pushes that change
			// before the full repaint.
			updateViews.setViewVisibility(R.id.refresh_image, View.GONE);
			appWidgetManager.updateAppWidget(ids, updateViews);
			onGetWeatherInfo(context, updateViews, appWidgetManager, ids);
			//Refresh weather on screen's ON/OFF
			context.startService(new Intent(context.getApplicationContext(), WidgetObserver.class));
		} else if("com.quasavio.weatherjp.refresh".equals(strAction)) {
			// Shows refresh_image as a busy mark until refresh_finish hides it. The forced refresh
			// starts a fetch whenever a WOEID is found.
			updateViews.setViewVisibility(R.id.refresh_image, View.VISIBLE);
			appWidgetManager.updateAppWidget(ids, updateViews);
			refresh(context, updateViews, appWidgetManager, ids, true);
		} else if("com.quasavio.weatherjp.change_province".equals(strAction)) {
			// A province change is not forced, so it fetches only on a minute divisible by ten and
			// otherwise repaints from the cache.
			refresh(context, updateViews, appWidgetManager, ids, false);
		} else if(Intent.ACTION_BOOT_COMPLETED.equals(strAction)) {
			refresh(context, updateViews, appWidgetManager, ids, true);
			//Refresh weather on screen's ON/OFF
			context.startService(new Intent(context.getApplicationContext(), WidgetObserver.class));
		} else {
			// Any other action, including the system widget update, takes the same unforced path.
			refresh(context, updateViews, appWidgetManager, ids, false);
		}
		
		initializeData(context);
	}	

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] ids) {
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.main);
		// Forced, so a newly placed or periodically updated widget begins a fetch rather than
		// waiting for a minute divisible by ten.
		refresh(context, updateViews, appWidgetManager, ids, true);
		//Refresh weather on screen's ON/OFF
		context.startService(new Intent(context.getApplicationContext(), WidgetObserver.class));
		
		initializeData(context);		
	} 

	// Fetches new weather when forced or every 10 minutes, otherwise shows the cached data
	public static void refresh(Context context, RemoteViews updateViews, AppWidgetManager appWidgetManager, int[] ids, boolean bForce){
		WWSharedPreferences ww = new WWSharedPreferences(context);
		Resources res = context.getResources();
		fillCommonViews(context, updateViews, appWidgetManager, ids);
		Date dt = new Date();
		// Date.getMinutes is the local minute. An unforced call at 12:30 fetches, while one at
		// 12:31 uses the cached branch below.
		if(bForce || (dt.getMinutes() % 10 == 0)){
			String[] woeids = res.getStringArray(R.array.woeid);
			int nSelectedLocationID = ww.getSelectedLocationId();
			int nLastProvinceID = ww.getLastProvinceId();
			String strWOEID = null;
			// A chosen location outranks the last province, and both are indices into
			// R.array.woeid. The stored WeatherPreferences location is used only when neither is
			// above 0.
			if(nSelectedLocationID > 0){
				strWOEID = woeids[nSelectedLocationID];
			} else if (nLastProvinceID > 0){
				strWOEID = woeids[nLastProvinceID];
			} else {
				strWOEID = WeatherPreferences.getInstance(context).getLocation();
			}
			
			if(strWOEID == null){
				Log.e(TAG, "Can not get WOEID");
			} else {
				// The network call runs off the caller's thread. Its result reaches the widget
				// only through the cache and the refresh_finish broadcast.
				new WeatherConditionThread(context, strWOEID).start();
			}
		}
		else
		{
			// With no cached WeatherInfo, nothing beyond what fillCommonViews set is painted.
			WeatherInfo wi = ww.getLastWeatherInfo();
			if(wi != null)
			{
				String strCode = wi.getCode();
				String strTemperature = wi.getTemperature(1);
				viewCondtion(context, updateViews, strCode, strTemperature);
				int nResCode = getImageByCode(strCode, ww.getIconStyle());
				String strCondition = getConditionByCode(context, strCode);
				updateViews.setTextViewText(R.id.temp,strTemperature + context.getString(R.string.doC)+"C");
				updateViews.setImageViewResource(R.id.condition_image, nResCode);
				updateViews.setTextViewText(R.id.condition_text, strCondition);

				updateWidgetLocation(context, updateViews);
				appWidgetManager.updateAppWidget(ids, updateViews);
			}
			
		}
	}
	
	//Set common values
	public static void fillCommonViews(Context context, RemoteViews updateViews,
			AppWidgetManager appWidgetManager, int[] ids) {
		Resources res = context.getResources();
		// getDayCalendar indexes this array from 0 for Sunday, so R.array.DayofWeek needs seven
		// entries starting with Sunday.
		String vDayOfWeek[] = res.getStringArray(R.array.DayofWeek);
		String vFetival[] = res.getStringArray(R.array.festival);
		String vFestivalLunal[] = res.getStringArray(R.array.festivalLunal);
		updateViews.setTextViewText(R.id.day_of_week, getDayCalendar(vDayOfWeek));
		updateViews.setTextViewText(R.id.month_year, getDayMonthCalendar(context));
		updateViews.setTextViewText(R.id.time_separator, ":");

		setTextViewsColor(context, updateViews);
				
		getTimeCalendar(updateViews);
		getLunarDay(context, updateViews, vFetival, vFestivalLunal);
		Intent selectIntent = new Intent(context, LocationPicker.class);
		// Request code 0 and flags 0 mean a later call with an equal Intent reuses the existing
		// PendingIntent rather than creating a new one.
		PendingIntent selectPIntent = PendingIntent.getActivity(context, 0, selectIntent, 0);
		updateViews.setOnClickPendingIntent(R.id.province, selectPIntent);
		Intent forecastIntent = new Intent(context, ForecastDetails.class);
		PendingIntent forecastPIntent = PendingIntent.getActivity(context, 0, forecastIntent, 0);
		updateViews.setOnClickPendingIntent(R.id.widget_content_zone, forecastPIntent);
		// This implicit broadcast with the refresh action is handled by onReceive as a forced
		// fetch. Four views share it, so tapping any part of the weather area refreshes.
		PendingIntent refreshItent = PendingIntent.getBroadcast(context, 0, new Intent("com.quasavio.weatherjp.refresh"), 0);
		updateViews.setOnClickPendingIntent(R.id.refresh_image, refreshItent);
		updateViews.setOnClickPendingIntent(R.id.condition_image, refreshItent);
		updateViews.setOnClickPendingIntent(R.id.condition_text, refreshItent);
		updateViews.setOnClickPendingIntent(R.id.temp, refreshItent);
		updateWidgetLocation(context, updateViews);
		// update
		appWidgetManager.updateAppWidget(ids, updateViews);
	}
	/**
	 * Repaints the common views and, when a cached WeatherInfo exists, the icon, condition text,
	 * temperature and place name. It reads only preferences and resources, with no network access.
	 */
	public static void onGetWeatherInfo(Context context, RemoteViews updateViews,
			AppWidgetManager appWidgetManager, int[] ids){
		
		WWSharedPreferences ww = new WWSharedPreferences(context);
		WeatherInfo info = ww.getLastWeatherInfo();
		fillCommonViews(context, updateViews, appWidgetManager, ids);
		if (info != null) {
			String strCode = info.getCode();
			String strTemperature = info.getTemperature(1);
			viewCondtion(context, updateViews, strCode,
					strTemperature);
			// getIconStyle chooses which drawable table getImageByCode searches.
			int nResCode = getImageByCode(strCode, ww.getIconStyle());
			String strCondition = getConditionByCode(context,	strCode);
			updateViews.setTextViewText(R.id.temp,	strTemperature + context.getString(R.string.doC) + "C");
			updateViews.setImageViewResource(R.id.condition_image, nResCode);
			updateViews.setTextViewText(R.id.condition_text,strCondition);

			updateWidgetLocation(context, updateViews);
			appWidgetManager.updateAppWidget(ids, updateViews);
		}		
	}
	/**
	 * Picks the label for R.id.province in this order: the chosen city from R.array.City, then the
	 * last stored address, then the city at the last province index.
	 */
	public static void updateWidgetLocation(Context context, RemoteViews updateViews){
		WWSharedPreferences ww = new WWSharedPreferences(context);
		String strAddress = ww.getLastLocation();
		String vCities[] = context.getResources().getStringArray(R.array.City);
		if (ww.getSelectedLocationId()  > 0)
			updateViews.setTextViewText(R.id.province, vCities[ww.getSelectedLocationId() ]);
		else if(!TextUtils.isEmpty(strAddress))
		{
			updateViews.setTextViewText(R.id.province, strAddress);
		}
		else {
			int provinceID = ww.getLastProvinceId();
			// The same ids index R.array.City here and R.array.woeid in refresh.
			String provinceName = vCities[provinceID];
			updateViews.setTextViewText(R.id.province, provinceName);
		}

	}
	private static class WeatherConditionThread extends Thread{
		
		private String woid;
		private Context context;
		public WeatherConditionThread(Context context, String woid){
			this.woid = woid;
			this.context = context;
		}

		@Override
		public void run() {
			super.run();
			WWSharedPreferences ww = new WWSharedPreferences(context);
			Gson gson = new Gson();
			// A null result leaves the previously cached JSON in place, so the widget keeps
			// showing the older weather.
			WeatherInfo wi = WeatherDataModel.getInstance().getWeatherData(woid);
			if(wi != null){
				String json = gson.toJson(wi);
				ww.setLastWeatherInfo(json);					
			}
			// A fresh reverse-geocoded address always replaces the stored one. Without one, an
			// existing address is kept, and only an empty stored address is replaced by the chosen
			// city name or by an empty string.
			String address = GeoCoder.geoCodeReverse(context);
			String strAddress = ww.getLastLocation();
			if(address != null){
				ww.setLastLocation(address);
			} else if(TextUtils.isEmpty(strAddress)){
				String vCities[] = context.getResources().getStringArray(R.array.City);
				if(ww.getSelectedLocationId() > 0)
					ww.setLastLocation(vCities[ww.getSelectedLocationId()]);
				else
					ww.setLastLocation("");
			}
			// Sent even when the fetch or geocoding returned nothing, so onReceive hides the
			// refresh image and repaints in every case.
			context.sendBroadcast(new Intent("com.quasavio.weatherjp.refresh_finish"));
		}
	}
	
	/**
	 * Writes only the temperature and condition text; callers set the icon themselves.
	 */
	private static void viewCondtion(Context context, RemoteViews updateViews, String strCode, String strTemperature) {
		String strCondition = getConditionByCode(context, strCode);
		updateViews.setTextViewText(R.id.temp,	strTemperature + context.getString(R.string.doC) + "C");
		updateViews.setTextViewText(R.id.condition_text,strCondition);
	}

	private static void setTextViewsColor(Context context, RemoteViews updateViews) {
		WWSharedPreferences ww = new WWSharedPreferences(context);
		int nColor = ww.getTextColor();
		updateViews.setTextColor(R.id.hour_ten, nColor);
		updateViews.setTextColor(R.id.hour_unit, nColor);
		updateViews.setTextColor(R.id.minute_ten, nColor);
		updateViews.setTextColor(R.id.minute_unit, nColor);
		updateViews.setTextColor(R.id.time_separator, nColor);
		updateViews.setTextColor(R.id.month_year, nColor);
		updateViews.setTextColor(R.id.day_of_week, nColor);
		updateViews.setTextColor(R.id.daySolar, nColor);
		updateViews.setTextColor(R.id.lunar_month, nColor);
		updateViews.setTextColor(R.id.condition_text, nColor);
		updateViews.setTextColor(R.id.temp, nColor);
		updateViews.setTextColor(R.id.province, nColor);

		// Theme 1 selects the holo background; any other value uses the shadow background.
		int nTheme = ww.getTheme();
		switch(nTheme){
		case 1:
			// The background is changed by invoking the view's setBackgroundResource by name
			// through setInt.
			updateViews.setInt(R.id.widget_content_zone, "setBackgroundResource", R.drawable.appwidget_bg_holo);
			break;
		default:
			updateViews.setInt(R.id.widget_content_zone, "setBackgroundResource", R.drawable.poweramp_widget_shadow);			
		}
	}
	
	/**
	 * Maps a numeric condition code to its text in R.array.weather. Codes up to 47 index directly,
	 * and any larger code, for example 3200, reads the fallback at index 48, so the array needs at
	 * least 49 entries.
	 */
	static String getConditionByCode(Context context, int nCode){
		String strCondition;
		String vWeather[] = context.getResources().getStringArray(R.array.weather);
		if(nCode <= 47){
			strCondition = vWeather[nCode];
		} else{
			strCondition = vWeather[48];
		}
		return strCondition;
	}
	
	static String getConditionByCode(Context context, String strCode){
		// Integer.parseInt throws NumberFormatException on a null or non-numeric code.
		int nCode = Integer.parseInt(strCode);
		return getConditionByCode(context, nCode);
	}
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);

	}
	
	/**
	 * Splits the 24-hour local time into four single digits, one per text view; 14:07 becomes 1,
	 * 4, 0 and 7.
	 */
	public static void getTimeCalendar(RemoteViews updateViews){
		Calendar cl = Calendar.getInstance();
		int hour = cl.get(Calendar.HOUR_OF_DAY);
		int minute = cl.get(Calendar.MINUTE);
		
		updateViews.setTextViewText(R.id.hour_ten, "" + hour/10);
		updateViews.setTextViewText(R.id.hour_unit, "" + hour%10);
		updateViews.setTextViewText(R.id.minute_ten, "" + minute/10);
		updateViews.setTextViewText(R.id.minute_unit, "" + minute%10);
	}
	
	public static void getLunarDay(Context context, RemoteViews updateViews, String vFetival[], String vFestivalLunal[]){
		Date dt = new Date();
		// Date months are 0-based and years count from 1900, hence the +1 and +1900 here and
		// below.
		Utils.getLunarDate(dt.getDate(), dt.getMonth() + 1, dt.getYear()+ 1900);
		// Heisei counts from 1 in 1989 until April 2019; from May 2019 Reiwa counts from 1 in 2019.
		// For example, 2024 - 2019 + 1 = 6.
		boolean bReiwa = (dt.getYear() + 1900) * 100 + dt.getMonth() >= 201904;
		updateViews.setTextViewText(R.id.lunar_month, context.getString(bReiwa ? R.string.str_year_of_reiwa : R.string.str_year_of_king) + (dt.getYear()+ 1900 - (bReiwa ? 2019 : 1989) + 1) + context.getString(R.string.year_suffix));
		updateViews.setTextViewText(R.id.daySolar, "" + dt.getDate());
	}
	private static String getDayCalendar(String vDays[]){
		Calendar cl = Calendar.getInstance();
		int nDay = cl.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives a 0-based
		// index.
		return vDays[nDay - 1];
	}
	
	private static String getDayMonthCalendar(Context context){
		Resources res = context.getResources();
		Date dt = new Date();
		// Builds the year, the year suffix, a space, then the 1-based month and the month suffix;
		// June 2024 gives 2024, suffix, space, 6, suffix.
		return (dt.getYear() + 1900) + res.getString(R.string.year_suffix) + " " + (dt.getMonth() + 1) + res.getString(R.string.month_suffix);
	}
	private static String getDayMonthCalendar(){
		Date dt = new Date();
		return print2Character(dt.getDate()) + "/" + 
				print2Character(dt.getMonth() + 1) + "/"+ (dt.getYear()+ 1900);
	}
	
	/**
	 * Left-pads values below 10 with a zero, so 7 becomes 07 and 12 stays 12.
	 */
	private static String print2Character(int nData){
		if(nData < 10)
			return "0" + nData;
		return "" + nData;
	}
	/**
	 * Returns false and logs which lookup failed when either singleton is missing.
	 * WeatherPreferences is looked up only once the data model exists.
	 */
	public boolean initializeData(Context context){
		boolean bRet = true;
		weatherData = WeatherDataModel.getInstance();
		if(weatherData  == null){
			Log.e(TAG, "Init data failed");
			bRet = false;
		} else {
			weatherPrefs = WeatherPreferences.getInstance(context);
			if(weatherPrefs == null){
				Log.e(TAG, "Can not get preference");
				bRet = false;
			}
		}
		return bRet;
	}
	/**
	 * A null code gives the condition_3200 drawable without parsing; otherwise the parsed number
	 * goes to the int overload.
	 */
	public static int getImageByCode(String strCode, int nTheme){
		int nImageID = R.drawable.condition_3200;
		if(strCode != null){
			int nCode = Integer.parseInt(strCode);
			nImageID = getImageByCode(nCode, nTheme);
		}
		return nImageID;
	}
	/**
	 * Scans rows whose column 1 holds a condition code and column 0 a drawable id, using
	 * m_ImageArr when nTheme is 1 and m_ImageArr1 otherwise. The first matching row wins, and no
	 * match keeps condition_3200.
	 */
	public static int getImageByCode(int nCode, int nTheme){
		int nImageID = R.drawable.condition_3200;
		int nNumber = YahooWeatherHelper.m_ImageArr.length;
		for(int i = 0; i < nNumber; i++){
			if(nTheme == 1){
				if(nCode == YahooWeatherHelper.m_ImageArr[i][1]){
					nImageID = YahooWeatherHelper.m_ImageArr[i][0];
					break;
				}
			}
			else if (nCode == YahooWeatherHelper.m_ImageArr1[i][1]){
				nImageID = YahooWeatherHelper.m_ImageArr1[i][0];
				break;
			}
		}
		return nImageID;
	}

	// Lowercases, removes spaces and strips Vietnamese diacritics
	public static String getVNString(String sVNString) {
		// Lowercasing and space removal happen before the character mapping, so Hà Nội becomes
		// hanoi: à maps to a and ộ falls in the o range below. Characters not listed are appended
		// unchanged.
		String result = sVNString.toLowerCase().replace(" ", "");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < result.length(); i++) {
			char c = result.charAt(i);
			if (c == '\u00e2' || c == '\u0103' || c == '\u00e0' || c == '\u00e1' || c == '\u00e3')
				sb.append('a');
			else if (c == '\u0111' || c == '\u0110')
				sb.append('d');
			else if (c == '\u00ea' || c == '\u00e8' || c == '\u00e9')
				sb.append('e');
			else if (c == '\u00ec' || c == '\u00ed' || c == '\u0129')
				sb.append('i');
			else if (c == '\u01a1' || c == '\u00f4' || c == '\u00f2' || c == '\u00f3' || c == '\u00f5')
				sb.append('o');
			else if (c == '\u01b0' || c == '\u0169' || c == '\u00f9' || c == '\u00fa')
				sb.append('u');
			else if (c <= '\u1eb7' && c >= '\u1ea0')
				sb.append('a');
			else if (c <= '\u1ec7' && c >= '\u1eb8')
				sb.append('e');
			else if (c <= '\u1ecb' && c >= '\u1ec8')
				sb.append('i');
			else if (c <= '\u1ee3' && c >= '\u1ecc')
				sb.append('o');
			else if (c <= '\u1ef1' && c >= '\u1ee4')
				sb.append('u');
			else if (c <= '\u1ef9' && c >= '\u1ef2' || c == '\u00fd')
				sb.append('y');
			else
				sb.append(c);
		}
		return sb.toString();

	}

}

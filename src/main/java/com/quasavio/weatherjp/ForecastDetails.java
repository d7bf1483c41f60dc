/*
 * Shows the current weather and a four-day forecast from the last weather info stored in
 * WWSharedPreferences, and fetches it again when nothing is stored or the refresh button is
 * pressed. onResume either draws the stored data through displayInfo or calls getData, which shows
 * a progress dialog and fetches on a background thread. That thread picks a WOEID, asks
 * WeatherDataModel for the data, saves it as JSON and posts a message to handler. The handler then
 * dismisses the dialog and redraws on the main thread. A banner ad is loaded on every resume, and
 * the tuluApps panel is shown whenever the ad fails to load.
 */
package com.quasavio.weatherjp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.quasavio.weatherjp.yahoo.WeatherDataModel;
import com.quasavio.weatherjp.yahoo.WeatherInfo;
import com.quasavio.weatherjp.yahoo.WeatherPreferences;

import java.util.Calendar;

public class ForecastDetails extends Activity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forecast_details);
		// ww is shared by onResume, getData's thread and displayInfo, so it has to exist before
		// onResume runs, which onCreate guarantees.
		ww = new WWSharedPreferences(
				ForecastDetails.this);
		// initViews must come first: setupListenners attaches to the views it looks up, including
		// the adView it creates.
		initViews();
		setupListenners();
	}

	/**
	 * Message codes that getData's thread posts to handler to report the outcome of a fetch.
	 */
	public static final int GET_INFO_FAIL = 1688;
	public static final int GET_INFO_SUCESS = 1689;

	/**
	 * Holds only the most recent dialog; each getData call replaces it, so hideProgressDialog
	 * dismisses only the last one shown.
	 */
	ProgressDialog pd;

	private void setupListenners() {
		btnLocationSetting.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		btnThemeSetting.setOnClickListener(this);
		tuluApps.setOnClickListener(this);
		// onResume hides the ad zone and shows tuluApps; these callbacks reveal the banner once it
		// loads, or keep tuluApps visible when it fails.
		adView.setAdListener(new AdListener() {


			@Override
			public void onAdLoaded() {
				adMobAdzone.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAdFailedToLoad(int errorcode) {
				tuluApps.setVisibility(View.VISIBLE);
			}
		});
	}

	private void initViews() {
		imgCurrentWeather = (ImageView) findViewById(R.id.weather_current);
		imgDay1Weather = (ImageView) findViewById(R.id.weather_day1);
		imgDay2Weather = (ImageView) findViewById(R.id.weather_day2);
		imgDay3Weather = (ImageView) findViewById(R.id.weather_day3);
		imgDay4Weather = (ImageView) findViewById(R.id.weather_day4);

		txtCurrentCodition = (TextView) findViewById(R.id.text_current);
		txtDay1Condtion = (TextView) findViewById(R.id.text_day1);
		txtDay2Condtion = (TextView) findViewById(R.id.text_day2);
		txtDay3Condtion = (TextView) findViewById(R.id.text_day3);
		txtDay4Condtion = (TextView) findViewById(R.id.text_day4);

		txtTemperatureCurrent = (TextView) findViewById(R.id.text2_current);
		txtDay1Temp = (TextView) findViewById(R.id.temp_day1);
		txtDay2Temp = (TextView) findViewById(R.id.temp_day2);
		txtDay3Temp = (TextView) findViewById(R.id.temp_day3);
		txtDay4Temp = (TextView) findViewById(R.id.temp_day4);

		txtDayofWeek1 = (TextView) findViewById(R.id.title_day1);
		txtDayofWeek2 = (TextView) findViewById(R.id.title_day2);
		txtDayofWeek3 = (TextView) findViewById(R.id.title_day3);
		txtDayofWeek4 = (TextView) findViewById(R.id.title_day4);

		btnLocationSetting = (ImageView) findViewById(R.id.btn_location);
		btnThemeSetting = (ImageView) findViewById(R.id.btn_settings);
		btnRefresh = (ImageView) findViewById(R.id.btn_refresh);
		tuluApps = (LinearLayout) findViewById(R.id.more_tulu_app);
		adMobAdzone =(LinearLayout)findViewById(R.id.adzone);
		//Create adMob view
		adView=new AdView(this);
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		adView.setAdSize(AdSize.BANNER);
		adMobAdzone.addView(adView);
	}

	private void showProgressDialog() {
		pd = new ProgressDialog(ForecastDetails.this);
		pd.setTitle(R.string.app_name);
		pd.setMessage(getString(R.string.weatherInfoLoading));
		// A cancelled dialog does not stop the fetch thread; its result still reaches handler and
		// is displayed.
		pd.setCancelable(true);
		pd.setIndeterminate(true);
		pd.show();
	}

	private void hideProgressDialog() {
		if (pd != null) {
			pd.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Stored data is drawn without a network call; a fetch happens here only when nothing is
		// stored, otherwise only through btn_refresh.
		WeatherInfo weatherInfo = ww.getLastWeatherInfo();
		if (weatherInfo == null) {
			getData();
		} else {
			displayInfo();
		}
		// Each resume starts with tuluApps shown and the banner hidden, before the new ad request
		// decides which one stays visible.
		tuluApps.setVisibility(View.VISIBLE);
		adMobAdzone.setVisibility(View.INVISIBLE);
		adView.loadAd(new AdRequest.Builder().build());
	}

	private void getData() {
		showProgressDialog();

		// The network fetch runs on a plain thread, and all view updates go through handler
		// because views may only be touched on the main thread.
		new Thread() {
			@Override
			public void run() {
				super.run();
				String[] woeids = getResources().getStringArray(R.array.woeid);

				String strWOEID = null;
				int selectedLocationId = ww.getSelectedLocationId();
				int lastProvinceId = ww.getLastProvinceId();
				// Priority is the user-selected location, then the province id stored by GeoCoder,
				// then the WeatherPreferences location. Both ids index R.array.woeid, and 0 counts
				// as unset, so these two branches never use index 0.
				if (selectedLocationId > 0) {
					strWOEID = woeids[selectedLocationId];
				} else if (lastProvinceId > 0) {
					strWOEID = woeids[lastProvinceId];
				} else {
					strWOEID = WeatherPreferences.getInstance(
							ForecastDetails.this).getLocation();
				}
				// Only the WeatherPreferences branch can leave strWOEID null; the array lookups
				// always return an entry.
				if (strWOEID == null) {
					Log.e("ForecastDetails", "Can not get WOEID");
					handler.sendEmptyMessage(GET_INFO_FAIL);
				} else {
					WeatherInfo weatherInfo = WeatherDataModel.getInstance()
							.getWeatherData(strWOEID);

					if (weatherInfo == null) {
						Log.e("ForecastDetails", "Can not get WOEID");
						handler.sendEmptyMessage(GET_INFO_FAIL);
					} else {
						//convert object to json
						Gson gson = new Gson();
						String json = gson.toJson(weatherInfo);
						ww.setLastWeatherInfo(json);
						handler.sendEmptyMessage(GET_INFO_SUCESS);
					}
				}
			}
		}.start();
	}

	/**
	 * Built during activity construction with the no-argument constructor, so it is bound to the
	 * main thread's looper. It overrides dispatchMessage, and the super call still runs the
	 * default dispatch first.
	 */
	Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			switch (msg.what) {
			case GET_INFO_SUCESS:
				hideProgressDialog();
				displayInfo();
				// Tells any receiver registered for this action that new weather info has been
				// stored.
				Intent intentReceiver = new Intent("com.quasavio.weatherjp.change_province");
				sendBroadcast(intentReceiver);
				break;
			case GET_INFO_FAIL:
				hideProgressDialog();
				Toast.makeText(ForecastDetails.this,
						R.string.weatherInfoLoadingFail, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		};
	};

	/**
	 * dayofWeek must be a Calendar day constant from 1 to 7; any other value leaves the text
	 * unchanged.
	 */
	private void setDayOfWeek(TextView tv, int dayofWeek) {
		switch (dayofWeek) {
		case Calendar.SUNDAY:
			tv.setText(R.string.sunday);
			break;
		case Calendar.MONDAY:
			tv.setText(R.string.monday);
			break;
		case Calendar.TUESDAY:
			tv.setText(R.string.tuesday);
			break;
		case Calendar.WEDNESDAY:
			tv.setText(R.string.wednesday);
			break;
		case Calendar.THURSDAY:
			tv.setText(R.string.thursday);
			break;
		case Calendar.FRIDAY:
			tv.setText(R.string.friday);
			break;
		case Calendar.SATURDAY:
			tv.setText(R.string.saturday);
			break;
		}
	}
	ImageView imgCurrentWeather;
	ImageView imgDay1Weather;
	ImageView imgDay2Weather;
	ImageView imgDay3Weather;
	ImageView imgDay4Weather;
	TextView txtCurrentCodition;
	TextView txtDay1Condtion;
	TextView txtDay2Condtion;
	TextView txtDay3Condtion;
	TextView txtDay4Condtion;
	ImageView btnLocationSetting;
	ImageView btnThemeSetting;
	ImageView btnRefresh;
	LinearLayout tuluApps;
	LinearLayout adMobAdzone;
	AdView adView;
	int internalAds;

	TextView txtTemperatureCurrent;
	TextView txtDay1Temp;
	TextView txtDay2Temp;
	TextView txtDay3Temp;
	TextView txtDay4Temp;

	TextView txtDayofWeek1;
	TextView txtDayofWeek2;
	TextView txtDayofWeek3;
	TextView txtDayofWeek4;

	WWSharedPreferences ww;

	private void displayInfo() {
		// Reads the stored info. The getForcastInfo calls with indexes 0 through 3 require at
		// least four forecast entries.
		WeatherInfo weatherInfo = ww.getLastWeatherInfo();
		if (weatherInfo != null) {
			setConditionTexts(txtCurrentCodition, weatherInfo.getCode());
			setConditionTexts(txtDay1Condtion, weatherInfo.getForcastInfo(0)
					.getConditionCode());
			setConditionTexts(txtDay2Condtion, weatherInfo.getForcastInfo(1)
					.getConditionCode());
			setConditionTexts(txtDay3Condtion, weatherInfo.getForcastInfo(2)
					.getConditionCode());
			setConditionTexts(txtDay4Condtion, weatherInfo.getForcastInfo(3)
					.getConditionCode());

			setConditionImage(imgCurrentWeather, weatherInfo.getCode());
			setConditionImage(imgDay1Weather, weatherInfo.getForcastInfo(0)
					.getConditionCode());
			setConditionImage(imgDay2Weather, weatherInfo.getForcastInfo(1)
					.getConditionCode());
			setConditionImage(imgDay3Weather, weatherInfo.getForcastInfo(2)
					.getConditionCode());
			setConditionImage(imgDay4Weather, weatherInfo.getForcastInfo(3)
					.getConditionCode());

			// Both helpers read the stored info from ww again instead of using weatherInfo.
			txtTemperatureCurrent.setText(getCurrentTempString(ww) + getHumidityString(ww));
			setTempRange(txtDay1Temp, weatherInfo.getForcastInfo(0)
					.getLowTemp(), weatherInfo.getForcastInfo(0).getHighTemp());
			setTempRange(txtDay2Temp, weatherInfo.getForcastInfo(1)
					.getLowTemp(), weatherInfo.getForcastInfo(1).getHighTemp());
			setTempRange(txtDay3Temp, weatherInfo.getForcastInfo(2)
					.getLowTemp(), weatherInfo.getForcastInfo(2).getHighTemp());
			setTempRange(txtDay4Temp, weatherInfo.getForcastInfo(3)
					.getLowTemp(), weatherInfo.getForcastInfo(3).getHighTemp());

			// The first forecast row is today and the next rows wrap around. For example, Friday
			// (6) gives 6, 7, then 8 which becomes 1 (Sunday), then 9 which becomes 2 (Monday).
			int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			setDayOfWeek(txtDayofWeek1, day);
			setDayOfWeek(txtDayofWeek2, cycleDayofWeek(day + 1));
			setDayOfWeek(txtDayofWeek3, cycleDayofWeek(day + 2));
			setDayOfWeek(txtDayofWeek4, cycleDayofWeek(day + 3));

			//set background for forecast details activity
			int backgroundResource = getBackgroundResource(Integer.parseInt(weatherInfo.getCode()));
			findViewById(R.id.ForecastDetails).setBackgroundResource(backgroundResource);
		}
	}

	private String getCurrentTempString(WWSharedPreferences ww) {
		String degreeSign = getString(R.string.doC);
		String curTempStr = "?\n";
		// A null or empty temperature shows "?" instead of a number and unit.
		String lastTemp = ww.getLastWeatherInfo().getTemperature(1);
		if (!TextUtils.isEmpty(lastTemp)) {
			curTempStr = lastTemp + degreeSign + "C\n";
		}
		return getString(R.string.temperature)
				+ ": " + curTempStr;
	}

	private String getHumidityString(WWSharedPreferences ww) {
		String humidityStr = getString(R.string.malform_condition);
		WeatherInfo weatherInfo = ww.getLastWeatherInfo();
		try {
			// A humidity that is null or not a number is caught below, and a negative value fails
			// the check; in both cases malform_condition text is shown. For example, "65" gives
			// "65%".
			int humidity = Integer.parseInt(weatherInfo.getHumidity());
			if (humidity >= 0) {
				humidityStr = humidity + "%";
			}
		} catch (Exception e) {
			Log.e("ForecastDetails", e.toString());
		}
		return getString(R.string.humidity)
				+ ": " + humidityStr;
	}

	private void setTempRange(TextView textView, int lowTemp, int highTemp) {
		String degreeSign = getString(R.string.doC);
		String low = " ? ";
		String high = " ? ";
		// Values of -273 or below show " ? ". For example, low 12 and high 20 give ": 12" + doC +
		// "C - 20" + doC + "C ".
		if (lowTemp > -273) {
			low = " " + lowTemp + degreeSign + "C ";
		}
		if (highTemp > -273) {
			high =" " + highTemp + degreeSign + "C ";
		}
		textView.setText(getString(R.string.temperature)
				+ ":" + low + "-" + high);
	}

	private void setConditionImage(ImageView imgView, int conditionCode) {
		// Each call builds its own WWSharedPreferences to read the icon style. The two overloads
		// differ only in whether the code passed to getImageByCode is an int or a String.
		WWSharedPreferences ww = new WWSharedPreferences(ForecastDetails.this);
		int imageResource = WeatherWidgetJP.getImageByCode(conditionCode, ww.getIconStyle());
		imgView.setImageResource(imageResource);
	}

	private void setConditionImage(ImageView imgView, String conditionCode) {
		WWSharedPreferences ww = new WWSharedPreferences(ForecastDetails.this);
		int imageResource = WeatherWidgetJP.getImageByCode(conditionCode, ww.getIconStyle());
		imgView.setImageResource(imageResource);
	}

	private void setConditionTexts(TextView textView, int conditionCode) {
		String condition = WeatherWidgetJP.getConditionByCode(
				ForecastDetails.this, conditionCode);
		textView.setText(condition);
	}

	private void setConditionTexts(TextView textView, String conditionCode) {
		// The String overload receives the current condition code, while the forecast entries
		// supply codes through the int overload.
		String condition = WeatherWidgetJP.getConditionByCode(
				ForecastDetails.this, conditionCode);
		textView.setText(condition);
	}

	private int cycleDayofWeek(int day) {
		// Maps 1 to 13 onto 1 to 7: 8 gives 1, 10 gives 3, and 14 gives 7 because a remainder of 0
		// becomes Saturday (7).
		return day % 7 == 0 ? 7 : day % 7;
	}

	@Override
	public void onClick(View v) {
		// Settings and location open their own activities; refresh fetches again even when data is
		// already stored.
		switch (v.getId()) {
		case R.id.btn_settings:
			Intent i = new Intent(ForecastDetails.this, WidgetThemeSetting.class);
			startActivity(i);
			break;
		case R.id.btn_location:
			i = new Intent(ForecastDetails.this, LocationPicker.class);
			startActivity(i);
			break;
		case R.id.btn_refresh:
			getData();
			break;
		case R.id.more_tulu_app:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.example.moreapps"));
			startActivity(intent);
			break;
		}
	}

	public static int getBackgroundResource(int weatherCondition) {
		// Any code not listed below, including those outside 18 to 36, keeps the rain gradient.
		// For example, 32 gives sunny and 5 gives rain. The method is public static so it can be
		// used without an activity instance.
		int result = R.drawable.rain_gradient;
		switch (weatherCondition) {
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
			result = R.drawable.foggy_gradient;
			break;
		case 23:
		case 24:
		case 25:
		case 28:
		case 31:
		case 33:
		case 34:
			result = R.drawable.clear_gradient;
			break;
		case 26:
		case 30:
			result = R.drawable.cloudy_gradient;
			break;
		case 27:
		case 29:
			result = R.drawable.night_gradient;
			break;
		case 32:
		case 36:
			result = R.drawable.sunny_gradient;
			break;
		}
		return result;
	}
}

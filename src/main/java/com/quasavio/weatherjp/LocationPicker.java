/*
 * Lets the user switch the forecast city. A tap stores the row index through WWSharedPreferences
 * and posts a Handler message that starts getData. A worker thread then resolves a WOEID, fetches
 * the weather, and posts the outcome back to the same Handler, which closes the screen either way.
 * Because the list position is also the index into R.array.woeid, the City and woeid arrays must
 * stay in the same order. A banner ad sits below the list, and the store link is shown on resume
 * and whenever no ad loads.
 */
package com.quasavio.weatherjp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.quasavio.weatherjp.yahoo.WeatherDataModel;
import com.quasavio.weatherjp.yahoo.WeatherInfo;
import com.quasavio.weatherjp.yahoo.WeatherPreferences;

import java.util.ArrayList;

/**
 * Shows the cities from R.array.City. Tapping one saves its list position, fetches that city's
 * weather on a worker thread, stores it, broadcasts "com.quasavio.weatherjp.change_province" on
 * success, and then closes.
 */
public class LocationPicker extends Activity{

	/**
	 * Created in onCreate and given a new ad request on every onResume.
	 */
	AdView adView;
	/**
	 * Null until the first fetch, and replaced rather than reused on each fetch.
	 */
	ProgressDialog pd;
	/**
	 * Handler code that starts a fetch. It must stay distinct from ForecastDetails.GET_INFO_FAIL and
	 * GET_INFO_SUCESS, which the worker thread posts.
	 */
	private static final int UPDATE_WEATHER_INFO =230314;
	
	/**
	 * City names in R.array.City order; a row's position is used as the index into R.array.woeid.
	 */
	ArrayList<String> array = new ArrayList<String>();
	ListWorkAdapter arrayAdapter;
    LinearLayout tuluApps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_local);

		// Must be set before any tap, since both the click listener and the worker thread read and
		// write through it.
		ww= new WWSharedPreferences(this);
		String [] City= getResources().getStringArray(R.array.City);
		String [] woeid= getResources().getStringArray(R.array.woeid);
		for (int i=0; i<City.length;i++){
			array.add(City[i]);
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();

		// apply change
        editor.commit();
        
		arrayAdapter = new ListWorkAdapter(this,
				android.R.layout.simple_list_item_1,  
				array);
		final ListView list = (ListView)findViewById(R.id.result);
		list.setAdapter(arrayAdapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The committed write finishes before the message is sent, so the worker reads
				// this position back from preferences.
				ww.setSelectedLocationId(position);
				handler.sendEmptyMessage(UPDATE_WEATHER_INFO);
			}
		});
		
		 tuluApps=(LinearLayout) findViewById(R.id.more_tulu_app);
	      tuluApps.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW); 
				intent.setData(Uri.parse("market://details?id=com.quasavio.guestaccess")); 
				startActivity(intent); 
				
			}

			
	      });
		FrameLayout layout = (FrameLayout) findViewById(R.id.adzone);
		adView = new AdView(this);

		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		adView.setAdSize(AdSize.BANNER);
		layout.addView(adView);
		adView.setAdListener(new AdListener(){

			@Override
			public void onAdLoaded() {
				
			}
			@Override
			public void onAdFailedToLoad(int errorcode) {
				// no ad available: show the link to more apps instead
				tuluApps.setVisibility(View.VISIBLE);
				
			}
			});
		
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// A fresh ad request is made each time the screen returns to the foreground.
		adView.loadAd(new AdRequest.Builder().build());
		tuluApps.setVisibility(View.VISIBLE);
	}
	
	WWSharedPreferences ww;
	
	private void showProgressDialog(){
		pd = new ProgressDialog(this);
		pd.setTitle(R.string.app_name);
		pd.setMessage(getString(R.string.locationChangeApplying));
		// Cancelling only closes the dialog; the fetch still runs and the handler still finishes
		// the activity.
		pd.setCancelable(true);
		pd.setIndeterminate(true);

		pd.show();
	}

	private void hideProgressDialog(){
		if (pd != null)
			pd.dismiss();
	}


	/**
	 * Created with the activity on the main thread, so messages the worker posts are handled on
	 * the UI thread, where the dialog, toast and finish calls must run. Both outcomes close the
	 * picker.
	 */
	Handler handler = new Handler(){

		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case ForecastDetails.GET_INFO_FAIL:
				hideProgressDialog();
				Toast.makeText(LocationPicker.this, R.string.weatherInfoLoadingFail, Toast.LENGTH_SHORT).show();
				finish();
				break;

			case ForecastDetails.GET_INFO_SUCESS:
				hideProgressDialog();
				// Sent only after the JSON is committed, so receivers of this action can read the
				// new forecast.
				Intent intentReceiver = new Intent("com.quasavio.weatherjp.change_province");
				sendBroadcast(intentReceiver);
				finish();
				break;

			case UPDATE_WEATHER_INFO:
				getData();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Shows the dialog on the calling thread, then does the lookup and network fetch on a new
	 * thread. The outcome is reported only through handler messages GET_INFO_FAIL and
	 * GET_INFO_SUCESS.
	 */
	private void getData() {
		showProgressDialog();
		new Thread(){
			public void run() {
				super.run();
				String [] woeids= getResources().getStringArray(R.array.woeid);
				String strWOEID=null;
				int locationId = ww.getSelectedLocationId();
				int lastProvinceId=ww.getLastProvinceId();
				// Row 0 is treated as no choice. For example, tapping the first row with no saved
				// province gives locationId 0 and lastProvinceId defaults to 1, so woeids[1] is
				// fetched. WeatherPreferences is consulted only when both are 0 or less.
				if(locationId>0)	//user's location selected
					strWOEID = woeids[locationId];
				else if(lastProvinceId>0) //saved location
					strWOEID=woeids[lastProvinceId];
				else	//default location
					strWOEID = WeatherPreferences.getInstance(LocationPicker.this).getLocation();	

				// A missing WOEID fails without any network request.
				if (strWOEID == null) {
					Log.e("ForecastDetails", "Can not get WOEID");
					handler.sendEmptyMessage(ForecastDetails.GET_INFO_FAIL);
				}else{
					WeatherInfo weatherInfo = WeatherDataModel.getInstance().getWeatherData(strWOEID);
					if (weatherInfo == null) {
						Log.e("ForecastDetails", "Can not get WOEID");
						handler.sendEmptyMessage(ForecastDetails.GET_INFO_FAIL);
					}else{
						// Stored as Gson JSON, which WWSharedPreferences.getLastWeatherInfo parses
						// back into a WeatherInfo.
						Gson gson = new Gson();
						String json=gson.toJson(weatherInfo);
						ww.setLastWeatherInfo(json);

						handler.sendEmptyMessage(ForecastDetails.GET_INFO_SUCESS);
					}
				}
			};
		}.start();
	}
	
}

/*
 * Background service that keeps the widgets current. It registers a receiver for screen on, screen
 * off and minute-tick broadcasts, and on each one calls WeatherWidgetJP.refresh with the widget
 * ids of both providers. A repeating alarm restarts the service every minute while the screen is
 * on and every ten minutes while it is off. START_STICKY and the restart in onDestroy keep it
 * running. Network location fixes are written to WWSharedPreferences as latitude and longitude.
 */
package com.quasavio.weatherjp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;

public class WidgetObserver extends Service implements LocationListener{
	KeepAliveAlarm keepAliveAlarm;
	ScreenOffReceiver so;
	LocationManager locationManager;

	/**
	 * Alarm interval while the screen is off: 600 000 ms, or ten minutes.
	 */
	private final static int SLEEP_TIME = 600*1000;
	/**
	 * Serves both as the alarm interval while the screen is on and as the minimum time between
	 * location updates: 60 000 ms, or one minute.
	 */
	private final static int REFRESH_TIME = 60*1000;
	/**
	 * Minimum distance in metres between location updates.
	 */
	private final static int UPDATE_DISTANCE = 10;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on every start, including each alarm firing. The manager is looked
		// up only if missing, and updates are requested again with this same listener.
		if(locationManager == null){
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}
		if(locationManager != null){
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, REFRESH_TIME, UPDATE_DISTANCE, this);
		}
		// START_STICKY asks the system to recreate the service after killing it.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		keepAliveAlarm = new KeepAliveAlarm();
		so = new ScreenOffReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
        // Registered in code because these three actions reach only receivers registered at run
        // time. onDestroy unregisters it.
        registerReceiver(so, intentFilter);
        
        locationManager = (LocationManager) 
				getSystemService(Context.LOCATION_SERVICE);
		if(locationManager != null){
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, REFRESH_TIME, UPDATE_DISTANCE, this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(so != null){
			unregisterReceiver(so);
		}
		if(locationManager != null){
			locationManager.removeUpdates(this);
		}
		// Starting itself again from onDestroy keeps the observer running after it is stopped.
		WidgetObserver.this.startService(new Intent(WidgetObserver.this,
				WidgetObserver.class));
	}	
	
	/**
	 * Constructing it schedules the first repeating alarm right away. FLAG_CANCEL_CURRENT replaces
	 * any earlier PendingIntent with the same request code.
	 */
	private class KeepAliveAlarm {
		AlarmManager alm;
		PendingIntent pi;
		int refreshTime;
		
		public KeepAliveAlarm() {
			refreshTime = REFRESH_TIME;
			alm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			Intent i = new Intent(WidgetObserver.this, WidgetObserver.class);
			pi = PendingIntent.getService(WidgetObserver.this, 0, i,
					PendingIntent.FLAG_CANCEL_CURRENT);
			// RTC_WAKEUP wakes the device at wall-clock times. The first alarm fires now, then
			// again every refreshTime ms.
			alm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
					refreshTime, pi);

		}

		/**
		 * Cancelling first drops the one-minute schedule before the same PendingIntent is
		 * rescheduled at the ten-minute interval.
		 */
		private void pause() {
			alm.cancel(pi);
			refreshTime = SLEEP_TIME;
			alm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
					refreshTime, pi);
		}

		/**
		 * Restores the one-minute interval when the screen turns on.
		 */
		private void resume() {
			alm.cancel(pi);
			refreshTime = REFRESH_TIME;
			alm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
					refreshTime, pi);
		}
	}
	private class ScreenOffReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppWidgetManager appWidgetManager = AppWidgetManager
			.getInstance(context);
			// Collects ids for both providers, so each set gets its own refresh call.
			int[] ids = appWidgetManager
					.getAppWidgetIds(new ComponentName(context,
							WeatherWidgetJP.class));
			int[] ids25 = appWidgetManager
					.getAppWidgetIds(new ComponentName(context,
							WeatherWidgetJP52.class));
			
			String action = intent.getAction();
			RemoteViews updateViews = new RemoteViews(context.getPackageName(),
					R.layout.main);			
			// Screen on and screen off both force a refresh for both id sets and differ only in
			// the alarm rate they set.
			if (Intent.ACTION_SCREEN_ON.equals(action)) {				
				keepAliveAlarm.resume();
				
				WeatherWidgetJP.refresh(context, updateViews,
						appWidgetManager, ids, true);
				WeatherWidgetJP.refresh(context, updateViews,
					appWidgetManager, ids25, true);
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {			
				keepAliveAlarm.pause();
				
				WeatherWidgetJP.refresh(context, updateViews,
						appWidgetManager, ids, true);
				WeatherWidgetJP.refresh(context, updateViews,
						appWidgetManager, ids25, true);
			} else if (Intent.ACTION_TIME_TICK.equals(action)) {
				
				WeatherWidgetJP.refresh(context, updateViews,
															appWidgetManager, ids, false);
				WeatherWidgetJP.refresh(context, updateViews,
															appWidgetManager, ids25, true);
			}	

		}
	}
	@Override
	public void onLocationChanged(Location location) {
		WWSharedPreferences ww = new WWSharedPreferences(WidgetObserver.this);
		
		// Each fix overwrites the previous one and is stored as a float, which keeps only about
		// seven significant digits.
		ww.setLatitude((float) location.getLatitude());
		ww.setLongitude((float) location.getLongitude());
	}
	/**
	 * Required by LocationListener; provider and status changes are ignored.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
}

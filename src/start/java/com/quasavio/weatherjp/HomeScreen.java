package com.quasavio.weatherjp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The start: Robolectric hosts the app and this driver does the home screen's part. It places one
 * widget of each provider, which sends them the widget update, waits for both fetches to end
 * (refresh_finish), prints every text of each widget, then taps the small widget, which opens
 * ForecastDetails, and prints its texts. The README's start command runs it against the web
 * service stand-in; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final AtomicInteger finished = new AtomicInteger();
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				finished.incrementAndGet();
			}
		}, new IntentFilter("com.quasavio.weatherjp.refresh_finish"));

		ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
		int small = home.createWidget(WeatherWidgetJP.class, R.layout.main);
		int big = home.createWidget(WeatherWidgetJP52.class, R.layout.main);
		for (int i = 0; i < 300 && finished.get() < 2; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		print("WeatherWidgetJP", home.getViewFor(small));
		print("WeatherWidgetJP52 (5x2)", home.getViewFor(big));

		home.getViewFor(small).findViewById(R.id.widget_content_zone).performClick();
		Intent tap = shadowOf(app).getNextStartedActivity();
		Activity details = Robolectric.buildActivity(ForecastDetails.class, tap).setup().get();
		print("ForecastDetails", details.findViewById(R.id.ForecastDetails));
	}

	private static void print(String title, View root) {
		System.out.println("== " + title);
		texts(root);
	}

	private static void texts(View view) {
		if (view instanceof TextView && view.getId() != View.NO_ID) {
			System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + ": "
					+ ((TextView) view).getText().toString().replace("\n", " / "));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

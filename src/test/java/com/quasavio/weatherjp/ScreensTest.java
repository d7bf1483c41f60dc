/*
 * Drives the app's activities under Robolectric. It checks ForecastDetails' current weather, four
 * forecast days, background and buttons, and how condition codes map to backgrounds. It also
 * covers LocationPicker's 48 cities, the fetch a pick starts and its failure toast, which screens
 * show the more-apps link and the ad zone, and WeatherDataModel's null results.
 */
package com.quasavio.weatherjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.quasavio.weatherjp.yahoo.WeatherDataModel;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTestCase {

	@Test
	public void forecastShowsCurrentWeatherAndFourDaysAndItsButtonsWork() throws Exception {
		weather(WidgetTest.TOKYO);
		ww.setSelectedLocationId(13);
		ForecastDetails activity = Robolectric.setupActivity(ForecastDetails.class);
		// The fetch is asynchronous, so the test waits for the current condition text before it
		// reads any other field.
		waitFor(() -> text(activity.getWindow().getDecorView(), R.id.text_current).equals("晴れ"));
		View view = activity.getWindow().getDecorView();
		assertEquals("気温: 12°C\n湿度: 40%", text(view, R.id.text2_current));
		assertEquals(R.drawable.condition_32, icon(view, R.id.weather_current));
		assertEquals("晴れ時々くもり（昼）", text(view, R.id.text_day2));
		assertEquals("にわか雨", text(view, R.id.text_day4));
		assertEquals(R.drawable.condition_11, icon(view, R.id.weather_day4));
		// Forecast temperatures are written as low - high with a trailing space.
		assertEquals("気温: 4°C - 13°C ", text(view, R.id.temp_day1));
		assertEquals("気温: 7°C - 11°C ", text(view, R.id.temp_day4));
		String[] days = app.getResources().getStringArray(R.array.DayofWeek);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so today is days[today - 1] and the fourth day,
		// three days later, is days[(today + 2) % 7]; on a Friday (6) that is index 8 % 7 = 1.
		assertEquals(days[today - 1], text(view, R.id.title_day1));
		assertEquals(days[(today + 2) % 7], text(view, R.id.title_day4));
		assertEquals(R.drawable.sunny_gradient,
				shadowOf(view.findViewById(R.id.ForecastDetails).getBackground()).getCreatedFromResId());

		view.findViewById(R.id.btn_location).performClick();
		assertEquals(LocationPicker.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		view.findViewById(R.id.btn_settings).performClick();
		assertEquals(WidgetThemeSetting.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		view.findViewById(R.id.more_tulu_app).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market", store.getData().getScheme());

		// An empty weather.tsv leaves no row, so the refresh fails and shows the loading-failure
		// toast.
		weather();
		view.findViewById(R.id.btn_refresh).performClick();
		waitFor(() -> app.getString(R.string.weatherInfoLoadingFail).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void backgroundFollowsTheConditionGroup() {
		// 20 maps to fog, 34 to clear, 26 to cloudy, 27 to night, and 3200 (the code
		// WeatherDataModel uses for a missing code) to rain.
		assertEquals(R.drawable.foggy_gradient, ForecastDetails.getBackgroundResource(20));
		assertEquals(R.drawable.clear_gradient, ForecastDetails.getBackgroundResource(34));
		assertEquals(R.drawable.cloudy_gradient, ForecastDetails.getBackgroundResource(26));
		assertEquals(R.drawable.night_gradient, ForecastDetails.getBackgroundResource(27));
		assertEquals(R.drawable.rain_gradient, ForecastDetails.getBackgroundResource(3200));
	}

	@Test
	public void pickedCityIsFetchedAndShownOnTheWidgets() throws Exception {
		weather(PlaceTest.OSAKA);
		int small = addWidget(WeatherWidgetJP.class);
		int big = addWidget(WeatherWidgetJP52.class);
		LocationPicker picker = Robolectric.setupActivity(LocationPicker.class);
		ListView list = picker.findViewById(R.id.result);
		// 48 rows; row 27 is 大阪府, whose WOEID matches the OSAKA row, so the widgets then show 10°C
		// and くもり.
		assertEquals(48, list.getAdapter().getCount());
		assertEquals("大阪府", list.getAdapter().getItem(27));
		// With a null view, only position 27 and id 27 reach the list's item listener.
		list.performItemClick(null, 27, 27);
		// The picker finishes after its fetch, so waiting on isFinishing puts the widget checks
		// after that fetch.
		waitFor(picker::isFinishing);
		bothShow("10°C", small, big);
		assertEquals("大阪府", text(widget(small), R.id.province));
		assertEquals("くもり", text(widget(big), R.id.condition_text));
	}

	@Test
	public void pickerFailureShowsToastAndCloses() throws Exception {
		LocationPicker picker = Robolectric.setupActivity(LocationPicker.class);
		((ListView) picker.findViewById(R.id.result)).performItemClick(null, 5, 5);
		waitFor(picker::isFinishing);
		assertEquals(app.getString(R.string.weatherInfoLoadingFail), ShadowToast.getTextOfLatestToast());
		assertNull(ww.getLastWeatherInfo());
	}

	@Test
	public void withNoAdEachScreenShowsTheMoreAppsLink() {
		// Each screen shows the more-apps link, and only LocationPicker keeps its ad zone visible.
		for (Class<? extends Activity> screen : new Class[] { ForecastDetails.class, LocationPicker.class, WidgetThemeSetting.class }) {
			Activity activity = Robolectric.setupActivity(screen);
			assertEquals(View.VISIBLE, activity.findViewById(R.id.more_tulu_app).getVisibility());
			assertEquals(screen == LocationPicker.class ? View.VISIBLE : View.INVISIBLE,
					activity.findViewById(R.id.adzone).getVisibility());
		}
		ListView cities = Robolectric.setupActivity(LocationPicker.class).findViewById(R.id.result);
		// Idling lets the list lay out, so its height and children can be checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cities.getHeight() > 0 && cities.getChildCount() > 0);
	}

	@Test
	public void weatherIsNullWithoutAnswerOnErrorAndForAnUnreadableFeed() throws Exception {
		// Row 1 has the code x, which fails Integer.parseInt in getWeatherData; row 2's first
		// forecast, 32/4/, gives no high, so toInt falls back to -273.
		weather("1	x	3	40", "2	32	3	40	32/4/");
		WeatherDataModel model = WeatherDataModel.getInstance();
		// WOEID 9 has no row, so no feed is read and the result is null.
		assertNull(model.getWeatherData("9"));
		assertNull(model.getWeatherData("1"));
		// a forecast temperature the feed does not give is -273
		assertEquals(-273, model.getWeatherData("2").getForcastInfo(0).getHighTemp());
		// Port 1 on localhost is expected to refuse the connection, so execute throws and the
		// catch returns null.
		System.setProperty("weatherjp.server", "http://127.0.0.1:1");
		assertNull(model.getWeatherData("2"));
	}
}

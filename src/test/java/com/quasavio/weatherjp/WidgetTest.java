/*
 * Robolectric tests that drive the two home-screen widget providers against canned weather rows
 * and check what the widget views show. Each test first feeds a row through weather(), then adds a
 * widget and checks its views. Because the fetch completes asynchronously, the tests poll with
 * waitFor. Date fields are checked against the current Calendar. Later steps swap in a row with a
 * new temperature, so a changed reading proves that a tap, a change_province broadcast or boot
 * really fetched or redrew the widget.
 */
package com.quasavio.weatherjp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.quasavio.weatherjp.yahoo.WeatherInfo;

import java.util.Calendar;

import org.junit.Test;

public class WidgetTest extends AppTestCase {
	/**
	 * Tab-separated row whose second and third fields are the current condition code and
	 * temperature, as the assertions show: code 32 gives condition_32 and 晴れ, and 12 gives 12°C.
	 * The last five fields are days written as code/low/high.
	 */
	static final String TOKYO = "2345887	32	12	40	32/4/13	30/5/14	26/6/12	11/7/11	34/3/12";
	static final String HOKKAIDO = "2345858	16	-3	85	16/-8/-1	14/-9/-2	26/-7/0	32/-10/-3	46/-8/-1";

	@Test
	public void smallWidgetShowsDateAndFetchedWeather() throws Exception {
		weather(TOKYO);
		ww.setSelectedLocationId(13);
		Calendar now = Calendar.getInstance();
		int id = addWidget(WeatherWidgetJP.class);
		View view = widget(id);
		// The tens digit of the 24-hour clock, so at 14:05 the view shows 1.
		assertEquals("" + now.get(Calendar.HOUR_OF_DAY) / 10, text(view, R.id.hour_ten));
		assertEquals(":", text(view, R.id.time_separator));
		// DAY_OF_WEEK counts from 1, so subtracting one indexes the DayofWeek array from zero.
		assertEquals(app.getResources().getStringArray(R.array.DayofWeek)[now.get(Calendar.DAY_OF_WEEK) - 1],
				text(view, R.id.day_of_week));
		int year = now.get(Calendar.YEAR);
		assertEquals(year + "年 " + (now.get(Calendar.MONTH) + 1) + "月", text(view, R.id.month_year));
		// Reiwa year, for example 2024 minus 2018 gives 令和6年.
		assertEquals("令和" + (year - 2018) + "年", text(view, R.id.lunar_month));
		assertEquals("" + now.get(Calendar.DAY_OF_MONTH), text(view, R.id.daySolar));
		assertEquals("東京都", text(view, R.id.province));

		// The weather arrives asynchronously, so the test polls a freshly read widget view until
		// the temperature appears.
		waitFor(() -> text(widget(id), R.id.temp).equals("12°C"));
		assertEquals("晴れ", text(view, R.id.condition_text));
		assertEquals(R.drawable.condition_32, icon(view, R.id.condition_image));
		assertEquals("12", ww.getLastWeatherInfo().getTemperature(1));
	}

	@Test
	public void bigWidgetShowsFetchedWeatherThroughItsOwnProvider() throws Exception {
		weather(HOKKAIDO);
		int id = addWidget(WeatherWidgetJP52.class);
		waitFor(() -> text(widget(id), R.id.temp).equals("-3°C"));
		assertEquals("雪", text(widget(id), R.id.condition_text));
		assertEquals("令和" + (Calendar.getInstance().get(Calendar.YEAR) - 2018) + "年", text(widget(id), R.id.lunar_month));
		assertEquals(R.drawable.condition_16, icon(widget(id), R.id.condition_image));
		// no city chosen: the default province, 北海道
		assertEquals("北海道", text(widget(id), R.id.province));
	}

	@Test
	public void tapOnTemperatureRefreshesAndChangeProvinceRedrawsStoredWeather() throws Exception {
		weather(TOKYO);
		ww.setSelectedLocationId(13);
		int id = addWidget(WeatherWidgetJP.class);
		waitFor(() -> text(widget(id), R.id.temp).equals("12°C"));
		// Waiting for the first refresh to finish ensures that the VISIBLE check below comes from
		// the tap, not from the initial fetch.
		waitFor(() -> widget(id).findViewById(R.id.refresh_image).getVisibility() == View.GONE);

		// Only the current condition changes, to code 26, and the temperature, to 15, so reading
		// 15°C proves the tap fetched again.
		weather(TOKYO.replace("32	12	40", "26	15	40"));
		widget(id).findViewById(R.id.temp).performClick();
		// the refresh broadcast is delivered first and shows the refresh image
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(View.VISIBLE, widget(id).findViewById(R.id.refresh_image).getVisibility());
		waitFor(() -> text(widget(id), R.id.temp).equals("15°C"));
		waitFor(() -> widget(id).findViewById(R.id.refresh_image).getVisibility() == View.GONE);
		assertEquals("くもり", text(widget(id), R.id.condition_text));

		// with no data to fetch, change_province draws what is stored
		weather();
		// Stored reading with temperature 7, unlike the fetched 15, so 7°C can only come from what
		// is stored.
		ww.setLastWeatherInfo(new Gson().toJson(new WeatherInfo("26", "7", "40")));
		app.sendBroadcast(new Intent("com.quasavio.weatherjp.change_province"));
		waitFor(() -> text(widget(id), R.id.temp).equals("7°C"));
	}

	@Test
	public void bootFetchesAndStartsTheObserver() throws Exception {
		weather(TOKYO);
		ww.setSelectedLocationId(13);
		int id = addWidget(WeatherWidgetJP.class);
		// Clears the services started while adding the widget, so getNextStartedService below
		// returns only what boot started.
		shadowOf(app).clearStartedServices();
		// Temperature 20 differs from the first fetch, so reaching 20°C shows that boot triggered
		// a new fetch.
		weather(TOKYO.replace("32	12	40", "26	20	40"));
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitFor(() -> text(widget(id), R.id.temp).equals("20°C"));
		assertEquals(WidgetObserver.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}

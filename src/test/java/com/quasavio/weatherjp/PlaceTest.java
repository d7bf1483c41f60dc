/*
 * Exercises the location side of the app. It covers WidgetObserver redrawing both widgets and
 * changing the alarm interval on screen off, screen on and time tick, and a simulated network
 * position that is reverse geocoded through gazetteer.tsv into a widget name and a prefecture id.
 * It also checks GeoCoder's fallback to the area field and ReverseGeocode's null result when
 * nothing answers. ScreensTest reuses the UMEDA and OSAKA rows.
 */
package com.quasavio.weatherjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class PlaceTest extends AppTestCase {
	/**
	 * Gazetteer row of latitude, longitude, prefecture, area and sublocality; the widget shows the
	 * sublocality 梅田 as its province.
	 */
	static final String UMEDA = "34.7025	135.4959	大阪府	大阪市北区	梅田";
	/**
	 * Weather row for WOEID 2345879: code 26, 10 degrees, humidity 55, then five code/low/high
	 * days.
	 */
	static final String OSAKA = "2345879	26	10	55	26/5/11	11/6/10	12/4/9	30/3/11	32/2/12";

	@Test
	public void observerRedrawsBothWidgetsAndSetsTheAlarm() throws Exception {
		weather(WidgetTest.TOKYO);
		ww.setSelectedLocationId(13);
		int small = addWidget(WeatherWidgetJP.class);
		int big = addWidget(WeatherWidgetJP52.class);
		bothShow("12°C", small, big);
		// Creating and starting the observer lets it receive the screen and time broadcasts sent
		// below.
		Robolectric.buildService(WidgetObserver.class).create().startCommand(0, 1);
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

		// Changing the temperature column from 12 to 18 makes the redraw visible as new text.
		weather(WidgetTest.TOKYO.replace("	12	", "	18	"));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		bothShow("18°C", small, big);
		// With the screen off the repeating interval is ten minutes (600000 ms); after screen on
		// it is one minute.
		assertEquals(10 * 60 * 1000, alarms.peekNextScheduledAlarm().getIntervalMs());

		weather(WidgetTest.TOKYO.replace("	12	", "	21	"));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		bothShow("21°C", small, big);
		assertEquals(60 * 1000, alarms.peekNextScheduledAlarm().getIntervalMs());

		weather(WidgetTest.TOKYO.replace("	12	", "	25	"));
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		bothShow("25°C", small, big);
	}

	@Test
	public void positionNamesTheWidgetAndPicksThePrefectureUntilNoPlaceIsFound() throws Exception {
		weather(OSAKA);
		places(UMEDA);
		Robolectric.buildService(WidgetObserver.class).create();
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(34.7);
		location.setLongitude(135.5);
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
		// The floats are compared exactly with the floats 34.7f and 135.5f taken from the
		// simulated location.
		waitFor(() -> ww.getLatitude() == 34.7f && ww.getLongitude() == 135.5f);
		int id = addWidget(WeatherWidgetJP.class);
		waitFor(() -> text(widget(id), R.id.province).equals("梅田"));
		// 27 is the row of 大阪府 in the LocationPicker list, as ScreensTest also checks.
		assertEquals(27, ww.getLastProvinceId());
		// the next fetch is for the prefecture found
		app.sendBroadcast(new Intent("com.quasavio.weatherjp.refresh"));
		// 10°C comes from the OSAKA row, so this fetch used the WOEID of the prefecture that was
		// found.
		waitFor(() -> text(widget(id), R.id.temp).equals("10°C"));

		// no place found: the position is reset and the place shown stays
		places();
		app.sendBroadcast(new Intent("com.quasavio.weatherjp.refresh"));
		// An empty gazetteer makes the lookup fail, and the wait ends when the latitude holds its
		// reset value.
		waitFor(() -> ww.getLatitude() == 161988f);
		// The hidden refresh image marks the end of the refresh, after which the province text
		// must still be 梅田.
		waitFor(() -> widget(id).findViewById(R.id.refresh_image).getVisibility() == View.GONE);
		assertEquals("梅田", text(widget(id), R.id.province));
	}

	@Test
	public void geoCoderFallsBackToTheAreaAndToNoPrefecture() throws Exception {
		places("37.5665	126.9780	ソウル特別市	中区	");
		ww.setLatitude(37.56f);
		ww.setLongitude(126.97f);
		// With an empty sublocality the area 中区 is returned; ソウル特別市 matches no prefecture, so the
		// id is 0 and the position is kept.
		assertEquals("中区", GeoCoder.geoCodeReverse(app));
		assertEquals(0, ww.getLastProvinceId());
		assertEquals(37.56f, ww.getLatitude(), 0);

		// the unset position gives no result
		ww.resetLatitudeValue();
		ww.resetLongitudeValue();
		assertNull(GeoCoder.geoCodeReverse(app));
	}

	@Test
	public void reverseGeocodeReturnsTheAddressPiece() throws Exception {
		places(UMEDA, "35.6938	139.7034	東京都	新宿区	西新宿");
		// The result for the 新宿区 point is its prefecture with a leading space.
		assertEquals(" 東京都", ReverseGeocode.getFromLocation(35.69, 139.70, 1));

		// no answer: an error value, not a crash
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("weatherjp.server", "http://127.0.0.1:" + closed.getLocalPort());
		assertNull(ReverseGeocode.getFromLocation(35.69, 139.70, 1));
	}
}

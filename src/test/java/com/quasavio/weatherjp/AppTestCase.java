/*
 * Gives each test a fresh application, its WWSharedPreferences and a local WebServiceStub server
 * that answers from files in a temporary folder, and sets weatherjp.server so that
 * WeatherDataModel.withServer sends requests there. Tests write weather.tsv and gazetteer.tsv
 * through weather() and places(), place widgets with addWidget, then poll with waitFor, because
 * fetches run on the app's own threads while Robolectric's main looper only advances when it is
 * idled.
 */
package com.quasavio.weatherjp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.WebServiceStub;

/**
 * Runs the app under Robolectric against the web service stand-in, which answers from data files
 * that each test writes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	protected Application app;
	protected WWSharedPreferences ww;
	private HttpServer server;

	@Before
	public void startServer() throws IOException {
		app = RuntimeEnvironment.getApplication();
		ww = new WWSharedPreferences(app);
		server = WebServiceStub.start(data.getRoot(), 0);
		// The URL is built from the port the server actually bound, and withServer puts it in
		// place of the scheme and host of each feed URL.
		System.setProperty("weatherjp.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		server.stop(0);
		// Clearing the property sends withServer back to the feed's own URL, so a later test does
		// not reach this test's stopped server.
		System.clearProperty("weatherjp.server");
	}

	/** Rows of weather.tsv: woeid, code, temperature, humidity, five days of code/low/high. */
	protected void weather(String... rows) throws IOException {
		write("weather.tsv", rows);
	}

	/** Rows of gazetteer.tsv: latitude, longitude, prefecture, area, sublocality. */
	protected void places(String... rows) throws IOException {
		write("gazetteer.tsv", rows);
	}

	private void write(String file, String... rows) throws IOException {
		// Rows are joined by newlines with none at the end; with no rows the file is written
		// empty, which tests use to take all data away.
		Files.write(new File(data.getRoot(), file).toPath(), String.join("\n", rows).getBytes(StandardCharsets.UTF_8));
	}

	/** Runs the main looper until the condition holds, while the app's threads fetch. */
	protected static void waitFor(BooleanSupplier condition) {
		// At most 500 rounds of idling plus a 20 ms sleep, which is about ten seconds before the
		// test fails.
		for (int i = 0; i < 500; i++) {
			// Idling first runs posted work, such as widget redraws after a fetch, so the
			// condition sees its effect.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("condition not reached");
	}

	protected int addWidget(Class<? extends AppWidgetProvider> provider) {
		return shadowOf(AppWidgetManager.getInstance(app)).createWidget(provider, R.layout.main);
	}

	protected View widget(int id) {
		return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
	}

	protected void bothShow(String temp, int small, int big) {
		// Both widgets must show the same text, for example "12°C", before the wait ends.
		waitFor(() -> text(widget(small), R.id.temp).equals(temp) && text(widget(big), R.id.temp).equals(temp));
	}

	protected static int icon(View root, int id) {
		// Gives the resource id the drawable was created from, so icons can be compared with
		// R.drawable constants.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}

package com.quasavio.weatherjp.yahoo;

import android.util.Log;

import com.quasavio.weatherjp.yahoo.WeatherInfo.ForecastInfo;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fetches the Yahoo Weather RSS feed of a WOEID in Celsius and reads it into a WeatherInfo.
 */
public class WeatherDataModel {
	private static final String TAG = "WeatherDataModel";
	private static final String YAHOO_WEATHER_URL = "http://weather.yahooapis.com/forecastrss?w=";
	private static final String YWEATHER_NS = "http://xml.weather.yahoo.com/ns/rss/1.0";
	private static final int NO_TEMP = -273;
	private static final int NOT_AVAILABLE = 3200;

	private static WeatherDataModel mInstance;

	public static WeatherDataModel getInstance() {
		if (mInstance == null) {
			mInstance = new WeatherDataModel();
		}
		return mInstance;
	}

	/**
	 * With the system property weatherjp.server set (for example http://127.0.0.1:8089), the
	 * request goes to that server instead of the url's own scheme and host; path and query stay.
	 */
	public static String withServer(String url) {
		String server = System.getProperty("weatherjp.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		return server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
	}

	/**
	 * Returns null when there is no answer, an error answer, or a feed without a current condition
	 * code.
	 */
	public WeatherInfo getWeatherData(String woeid) {
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(withServer(YAHOO_WEATHER_URL + woeid + "&u=c"));
		try {
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.e(TAG, "Weather request failed: " + response.getStatusLine());
				return null;
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(response.getEntity().getContent());

			Element condition = (Element) doc.getElementsByTagNameNS(YWEATHER_NS, "condition").item(0);
			Element atmosphere = (Element) doc.getElementsByTagNameNS(YWEATHER_NS, "atmosphere").item(0);
			String code = condition.getAttribute("code");
			// the widgets parse the code: a feed whose code is no number is one we cannot read
			Integer.parseInt(code);
			WeatherInfo info = new WeatherInfo(code, condition.getAttribute("temp"),
					atmosphere == null ? "" : atmosphere.getAttribute("humidity"));

			NodeList forecasts = doc.getElementsByTagNameNS(YWEATHER_NS, "forecast");
			for (int i = 0; i < forecasts.getLength(); i++) {
				Element day = (Element) forecasts.item(i);
				info.addForecast(new ForecastInfo(toInt(day.getAttribute("code"), NOT_AVAILABLE),
						toInt(day.getAttribute("low"), NO_TEMP), toInt(day.getAttribute("high"), NO_TEMP)));
			}
			return info;
		} catch (Exception e) {
			Log.e(TAG, "Can not read weather of " + woeid + ": " + e);
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	private static int toInt(String value, int fallback) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}

package com.quasavio.weatherjp;

import android.util.Log;

import com.quasavio.weatherjp.yahoo.WeatherDataModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ReverseGeocode {

	/**
	 * Fetches the response as text and returns the third-to-last comma-separated piece between
	 * "address" and "AddressDetails". With five pieces, it returns address[2], including any
	 * leading space. A failed request returns null.
	 */
	public static String getFromLocation(double latitude, double longitude,
			int maxResults) {
		String url = "http://maps.google.com/maps/geo?q=" + latitude + ","
				+ longitude + "&output=json&sensor=false";

		String result = "";
		BufferedReader br;
		String buff;

		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(WeatherDataModel.withServer(url));
		HttpResponse response;
		Log.d("ReverseGeocode", url);

		try {
			response = client.execute(get);
			HttpEntity entity = response.getEntity();

			br = new BufferedReader(new InputStreamReader(entity.getContent()));

			while ((buff = br.readLine()) != null) {
				result += buff;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}

		// take the third-to-last comma-separated part of the "address" field
		int start=result.indexOf("\"address\"");
		int end=result.indexOf("\"AddressDetails\"");
		// The "address" marker must be present and come before "AddressDetails". Otherwise,
		// substring throws.
		result=result.substring(start,end);
		String [] address= result.split(",");
		return address[address.length - 3];
	}
}

/*
 * Reverse-geocodes the stored latitude and longitude through an HTTP geocoding request that asks
 * for Japanese names, and returns a place name. The request is a blocking network call. While
 * reading the reply, it stores in WWSharedPreferences the index of the R.array.City entry that
 * matches the province, and ForecastDetails uses that index into R.array.woeid. On any exception,
 * or when no usable place name is found, the stored coordinates are reset, and exceptions also
 * make it return null.
 */
package com.quasavio.weatherjp;

import android.content.Context;
import android.text.TextUtils;

import com.json.parsers.JSONParser;
import com.json.parsers.JsonParserFactory;
import com.quasavio.weatherjp.yahoo.WeatherDataModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GeoCoder {
	private static final String GOOGLE_GEOCODE_API = "http://maps.googleapis.com/maps/api/geocode/json?language=ja&latlng="; 
	private static final String SENSOR_PARAM = "&sensor=true";

	public static String geoCodeReverse(Context context) {
		WWSharedPreferences ww = new WWSharedPreferences(context);
		float lat = ww.getLatitude();
		float lng = ww.getLongitude();
		// For example, lat 35.68 and lng 139.76 give "...&latlng=35.68,139.76&sensor=true".
		String CURRENT_LOCATION = GOOGLE_GEOCODE_API + lat + "," + lng + SENSOR_PARAM;
		//                         "http://maps.googleapis.com/maps/api/geocode/json?language=ja&latlng=lat,lng&sensor=true"
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGetRequest = new HttpGet(WeatherDataModel.withServer(CURRENT_LOCATION));
		HttpResponse httpResponse;
		String subLocal = null;
		String subAdmin = null;
		String province = null;
		try {
			//get address information for the current location here
			httpResponse = httpClient.execute(httpGetRequest);
			HttpEntity httpEntity = httpResponse.getEntity();
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(
					httpEntity.getContent(), "UTF-8"));

			String line;
			String backLine = "";// for saving the data read from the response
				// Lines are joined without separators, which is enough for parsing JSON.
				while ((line = bufReader.readLine()) != null) {
					backLine += line;
				}
				JSONParser parser = JsonParserFactory.getInstance().newJsonParser();
				Map jsonMap = parser.parseJson(backLine); 
				List<Map> array = (List<Map>) jsonMap.get("results");
				// An empty results list makes get(0) throw, which the generic catch turns into a
				// reset and a null return.
				Map result = array.get(0);
				List<Map> addressComponents = (List<Map>) result.get("address_components");
				int i = 0;
				for(i = 0; i < addressComponents.size(); i++) {
					Map longName = addressComponents.get(i);
					// The types list is matched as text, so any type containing "sublocality" also
					// matches. A later component of the same kind overwrites an earlier one.
					String type = longName.get("types").toString();
					if (type.contains("sublocality")) {
						subLocal = longName.get("long_name").toString();
					} else if (type.contains("administrative_area_level_2")) {
						subAdmin = longName.get("long_name").toString();
					} else if (type.contains("administrative_area_level_1")) {
						province = (String) longName.get("long_name");
					}
				}

				if (!TextUtils.isEmpty(province)) {
					String[] cityDisplay = context.getResources().getStringArray(R.array.City);
					// Entry 2 is replaced with a fixed name before matching, so province names are
					// compared against that name at index 2.
					cityDisplay[2] = "Hochiminh";//special case province
					for (i = 0; i < cityDisplay.length; i++) {
						String shortedCityStr = WeatherWidgetJP.getVNString(
								cityDisplay[i].toLowerCase());
						if (WeatherWidgetJP.getVNString(province).contains(
								shortedCityStr)) {
							ww.setLastProvinceId(i);
							break;
						}
					}
					// not found location
					if (i == cityDisplay.length) {
						ww.setLastProvinceId(0);
					}
				}
			}
		catch (ClientProtocolException e) {
			e.printStackTrace();
			//reset invalid location
			resetLocationInfo(ww);
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			resetLocationInfo(ww);
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			resetLocationInfo(ww);
			return null;
		} finally {
			// Runs on the success path and on every failure return, so the client's connections
			// are always released.
			httpClient.getConnectionManager().shutdown();
		}
		// Falls back to the level-2 area name when there is no sublocality. An empty area name, or
		// one containing "District", yields null and clears the stored coordinates.
		if (TextUtils.isEmpty(subLocal)) {
			// filer invalid address information
			if (TextUtils.isEmpty(subAdmin) || subAdmin.contains("District")) {
				subAdmin = null;
				resetLocationInfo(ww);
			}
			subLocal = subAdmin;
		}
		return subLocal;
	}

	private static void resetLocationInfo(WWSharedPreferences ww) {
		ww.resetLatitudeValue();
		ww.resetLongitudeValue();
	}
}

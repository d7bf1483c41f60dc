/*
 * Stand-in for the web services WeatherJP calls, which cannot be reached here: Yahoo Weather RSS
 * (/forecastrss), Google geocoding (/maps/api/geocode/json) and the older Google maps geo API
 * (/maps/geo). It answers from data files that a user writes, read again on every request:
 *   weather.tsv    woeid, condition code, temperature (°C), humidity, then five days as code/low/high
 *                  (a temperature left empty is not given)
 *   gazetteer.tsv  latitude, longitude, prefecture, area, sublocality (Japanese; area and
 *                  sublocality may be left empty)
 * Run: java -Dfile.encoding=UTF-8 stubs/server/stubserver/WebServiceStub.java [data folder] [port]
 * (defaults stubs/data and 8089), then point the app at it with -Dweatherjp.server=http://127.0.0.1:8089
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebServiceStub {
	private final File dataDir;

	private WebServiceStub(File dataDir) {
		this.dataDir = dataDir;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args.length > 0 ? args[0] : "stubs/data"),
				args.length > 1 ? Integer.parseInt(args[1]) : 8089);
		System.out.println("WebServiceStub on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts the server on 127.0.0.1 at port (0 picks a free one). */
	public static HttpServer start(File dataDir, int port) throws IOException {
		WebServiceStub stub = new WebServiceStub(dataDir);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				stub.handle(exchange);
			} catch (Exception e) {
				stub.send(exchange, 500, "text/plain", e.toString());
			}
		});
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		if (path.equals("/forecastrss")) {
			String[] row = find("weather.tsv", query.get("w"));
			if (row == null) {
				send(exchange, 404, "text/plain", "City not found");
			} else {
				send(exchange, 200, "application/rss+xml", rss(row));
			}
		} else if (path.equals("/maps/api/geocode/json")) {
			String[] place = nearest(query.get("latlng"));
			send(exchange, 200, "application/json", place == null
					? "{\"results\": [], \"status\": \"ZERO_RESULTS\"}" : geocodeJson(place));
		} else if (path.equals("/maps/geo")) {
			String[] place = nearest(query.get("q"));
			send(exchange, 200, "application/json", place == null
					? "{\"Status\": {\"code\": 602}}" : geoJson(place));
		} else {
			send(exchange, 404, "text/plain", "Not found");
		}
	}

	/** The feed in Celsius, the unit the app asks for; a temperature left empty is not given. */
	private String rss(String[] row) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
				.append("<rss version=\"2.0\" xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\">\n<channel>\n")
				.append("<yweather:units temperature=\"C\"/>\n")
				.append("<yweather:atmosphere humidity=\"").append(row[3]).append("\"/>\n<item>\n")
				.append("<yweather:condition code=\"").append(row[1]).append("\" temp=\"").append(row[2]).append("\"/>\n");
		for (int i = 4; i < row.length; i++) {
			String[] day = row[i].split("/", -1);
			sb.append("<yweather:forecast code=\"").append(day[0]).append("\" low=\"").append(day[1])
					.append("\" high=\"").append(day[2]).append("\"/>\n");
		}
		return sb.append("</item>\n</channel>\n</rss>\n").toString();
	}

	private String geocodeJson(String[] place) {
		List<String> parts = new ArrayList<>();
		if (!place[4].isEmpty()) {
			parts.add(component(place[4], "\"sublocality\", \"sublocality_level_1\", \"political\""));
		}
		if (!place[3].isEmpty()) {
			parts.add(component(place[3], "\"administrative_area_level_2\", \"political\""));
		}
		parts.add(component(place[2], "\"administrative_area_level_1\", \"political\""));
		parts.add(component("日本", "\"country\", \"political\""));
		return "{\"results\": [{\"address_components\": [" + String.join(", ", parts)
				+ "]}], \"status\": \"OK\"}";
	}

	private static String component(String name, String types) {
		return "{\"long_name\": \"" + name + "\", \"short_name\": \"" + name + "\", \"types\": [" + types + "]}";
	}

	/** The older API's placemark: the address lists the place from the smallest part to the country. */
	private String geoJson(String[] place) {
		List<String> parts = new ArrayList<>();
		for (int i = 4; i >= 2; i--) {
			if (!place[i].isEmpty()) {
				parts.add(place[i]);
			}
		}
		parts.add("日本");
		return "{\n  \"Status\": {\"code\": 200},\n  \"Placemark\": [ {\n    \"address\": \""
				+ String.join(", ", parts) + "\",\n    \"AddressDetails\": {\"Country\": {\"CountryNameCode\": \"JP\"}},\n"
				+ "    \"Point\": {\"coordinates\": [" + place[1] + ", " + place[0] + ", 0]}\n  } ]\n}\n";
	}

	/** The gazetteer row nearest to "lat,lng", or null for no valid position or no places. */
	private String[] nearest(String latLng) throws IOException {
		String[] pair = latLng == null ? new String[0] : latLng.split(",");
		if (pair.length != 2) {
			return null;
		}
		double lat = Double.parseDouble(pair[0]);
		double lng = Double.parseDouble(pair[1]);
		if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
			return null;
		}
		String[] best = null;
		double bestDistance = Double.MAX_VALUE;
		for (String[] row : rows("gazetteer.tsv")) {
			double dLat = Double.parseDouble(row[0]) - lat;
			double dLng = (Double.parseDouble(row[1]) - lng) * Math.cos(Math.toRadians(lat));
			double distance = dLat * dLat + dLng * dLng;
			if (distance < bestDistance) {
				bestDistance = distance;
				best = row;
			}
		}
		return best;
	}

	private String[] find(String file, String key) throws IOException {
		for (String[] row : rows(file)) {
			if (row[0].equals(key)) {
				return row;
			}
		}
		return null;
	}

	/** Tab-separated rows, skipping blank lines and lines that start with # */
	private List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		File f = new File(dataDir, file);
		if (!f.exists()) {
			return rows;
		}
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				String[] row = line.split("\t", -1);
				for (int i = 0; i < row.length; i++) {
					row[i] = row[i].trim();
				}
				rows.add(row);
			}
		}
		return rows;
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> map = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	private void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

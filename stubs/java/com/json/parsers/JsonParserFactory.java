/*
 * Stand-in for the com.json.parsers library, which no registry here serves; parsing is handed on
 * to Gson (see JSONParser).
 */
package com.json.parsers;

public class JsonParserFactory {
	private static JsonParserFactory instance;

	public static JsonParserFactory getInstance() {
		if (instance == null) {
			instance = new JsonParserFactory();
		}
		return instance;
	}

	public JSONParser newJsonParser() {
		return new JSONParser();
	}
}

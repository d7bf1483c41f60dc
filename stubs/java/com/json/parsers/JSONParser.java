/*
 * Stand-in for the com.json.parsers JSON parser: Gson reads the text into nested Map, List and
 * String values (numbers as Double, which no caller reads).
 */
package com.json.parsers;

import com.google.gson.Gson;

import java.util.Map;

public class JSONParser {
	public Map parseJson(String json) {
		return new Gson().fromJson(json, Map.class);
	}
}

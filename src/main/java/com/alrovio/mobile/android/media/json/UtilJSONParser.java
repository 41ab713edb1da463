package com.alrovio.mobile.android.media.json;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads the JSON of an app:// command of the web pages.
 */
public class UtilJSONParser {
	private String json;

	public UtilJSONParser(String json) {
		this.json = json;
	}

	// objects as nested HashMaps, every other value as its text
	public HashMap<String, Object> parserLevelDData() throws Exception {
		return toMap(new JSONObject(json));
	}

	private HashMap<String, Object> toMap(JSONObject object) throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = object.get(key);
			map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : String.valueOf(value));
		}
		return map;
	}
}

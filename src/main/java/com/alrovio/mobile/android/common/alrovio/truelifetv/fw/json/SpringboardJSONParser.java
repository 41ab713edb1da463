/*
 * Converts a JSON object text into plain Java collections, all at once in the constructor. toMap
 * and toValue call each other, so any depth of nesting is walked.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.json;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The springboard menu reply as nested maps: objects become HashMap<String, Object>, arrays
 * List<Object>, other values String.
 */
public class SpringboardJSONParser {
	private HashMap<String, Object> result;

	/**
	 * Malformed text throws JSONException here, and no parser is made.
	 */
	public SpringboardJSONParser(String json) throws JSONException {
		result = toMap(new JSONObject(json));
	}

	public HashMap<String, Object> getResult() {
		return result;
	}

	private static HashMap<String, Object> toMap(JSONObject o) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONArray names = o.names();
		// names() gives null for an empty object, so "{}" yields an empty map.
		for (int i = 0; names != null && i < names.length(); i++) {
			map.put(names.getString(i), toValue(o.get(names.getString(i))));
		}
		return map;
	}

	private static Object toValue(Object v) throws JSONException {
		if (v instanceof JSONObject) {
			return toMap((JSONObject) v);
		}
		if (v instanceof JSONArray) {
			List<Object> list = new Vector<Object>();
			for (int i = 0; i < ((JSONArray) v).length(); i++) {
				list.add(toValue(((JSONArray) v).get(i)));
			}
			return list;
		}
		// Scalars keep only their text: 3 becomes "3", true becomes "true", and JSON null becomes
		// "null".
		return String.valueOf(v);
	}
}

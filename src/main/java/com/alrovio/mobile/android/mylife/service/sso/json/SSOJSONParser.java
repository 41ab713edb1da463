package com.alrovio.mobile.android.mylife.service.sso.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an SSO reply: objects become HashMaps, arrays ArrayLists and every other value its text.
 */
public class SSOJSONParser {
	private JSONObject jObject = null;

	public SSOJSONParser(String json) throws JSONException {
		if (json == null)
			throw new JSONException("no data");
		jObject = new JSONObject(json);
	}

	public HashMap<String, Object> parserData() {
		return toMap(jObject);
	}

	// value of a top-level key as text, "" when the key is absent
	public String getStringValueFromNodeName(String name) {
		return jObject.optString(name);
	}

	private static HashMap<String, Object> toMap(JSONObject object) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toValue(object.opt(key)));
		}
		return map;
	}

	private static Object toValue(Object value) {
		if (value instanceof JSONObject)
			return toMap((JSONObject) value);
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++)
				list.add(toValue(array.opt(i)));
			return list;
		}
		return String.valueOf(value);
	}
}

/*
 * Parses the JSON reply once in the constructor, which throws JSONException on invalid text;
 * getResult copies each top-level key into a string map.
 */
package com.alrovio.mobile.android.service.socialhub.json;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A reply {"code":..., "data":..., "description":...} as strings. */
public class SocialHubConnectResultParser {
	private JSONObject jObject = null;

	public SocialHubConnectResultParser(String data) throws JSONException {
		jObject = new JSONObject(data);
	}

	public HashMap<String, String> getResult() {
		HashMap<String, String> map = new HashMap<String, String>();
		JSONArray names = jObject.names();
		// names() is null for an empty object, which gives an empty map; nested values become
		// their JSON text.
		for (int i = 0; names != null && i < names.length(); i++) {
			map.put(names.optString(i), jObject.optString(names.optString(i)));
		}
		return map;
	}
}

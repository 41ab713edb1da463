package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.parser;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A getinfo reply {"content":{"entry":{...}, "suggestion":{...}, ...}}: each field of "content"
 * as a string (objects as their JSON text). Empty when the reply does not parse.
 */
public class ParserMovieDetail {
	private HashMap<String, String> hash = new HashMap<String, String>();

	public ParserMovieDetail(String json) {
		try {
			JSONObject content = new JSONObject(json).getJSONObject("content");
			JSONArray names = content.names();
			for (int i = 0; names != null && i < names.length(); i++) {
				hash.put(names.getString(i), content.getString(names.getString(i)));
			}
		} catch (JSONException e) {
			hash.clear();
		}
	}

	public HashMap<String, String> getHash() {
		return hash;
	}
}

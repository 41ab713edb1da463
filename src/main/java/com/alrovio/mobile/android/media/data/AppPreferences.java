/*
 * Keeps a single text log under one key of a private preference file; appendLog reads it, adds a
 * line break and the new text, and writes it back.
 */
package com.alrovio.mobile.android.media.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The log of the last streaming request, kept in the preferences.
 */
public class AppPreferences {
	private static final String KEY_LAST_LOG = "last_log";
	private SharedPreferences preferences;

	public AppPreferences(Context context) {
		preferences = context.getSharedPreferences("media_streaming", Context.MODE_PRIVATE);
	}

	public void setLastLog(String log) {
		// commit() writes synchronously and returns only after the value is stored.
		preferences.edit().putString(KEY_LAST_LOG, log).commit();
	}

	public void appendLog(String log) {
		setLastLog(getLastLog() + "\n" + log);
	}

	public String getLastLog() {
		return preferences.getString(KEY_LAST_LOG, "");
	}
}

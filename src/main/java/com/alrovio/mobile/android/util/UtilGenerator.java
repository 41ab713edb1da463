/*
 * Static helpers for device and time values: the system Android ID, the current wall-clock time, a
 * random transaction id, and timestamps formatted with a caller's pattern.
 */
package com.alrovio.mobile.android.util;

import android.content.Context;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class UtilGenerator {

	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static long getMilisec() {
		return System.currentTimeMillis();
	}

	public static String genTransactionId() {
		// A random UUID with its hyphens removed, giving 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String getDateTime(String pattern) {
		return millisec2Date(pattern, getMilisec());
	}

	public static String millisec2Date(String pattern, long millisec) {
		// Uses the default time zone and the US locale, so the digits stay Western whatever the
		// device language.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(millisec));
	}
}

/*
 * Wraps android.util.Log behind one static switch that covers the whole process: every level
 * writes nothing until setIsLoggable(true), and each message goes through String.valueOf first.
 */
package com.alrovio.mobile.android.media.util;

import android.util.Log;

/**
 * Log of the streaming library: silent until setIsLoggable(true). A null message is logged as "null".
 */
public class LOG_Streaming {
	private static boolean isLoggable = false;

	public static void setIsLoggable(boolean loggable) {
		isLoggable = loggable;
	}

	public static boolean isLoggable() {
		return isLoggable;
	}

	public static void v(String tag, String msg) {
		if (isLoggable) Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (isLoggable) Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (isLoggable) Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (isLoggable) Log.w(tag, String.valueOf(msg));
	}

	/**
	 * The throwable's stack trace is logged after the message.
	 */
	public static void w(String tag, String msg, Throwable tr) {
		if (isLoggable) Log.w(tag, String.valueOf(msg), tr);
	}

	public static void e(String tag, String msg) {
		if (isLoggable) Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (isLoggable) Log.e(tag, String.valueOf(msg), tr);
	}
}

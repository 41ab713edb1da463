package com.alrovio.mobile.android.media.util;

public class TimeProgress {

	// milliseconds as "m:ss", or "h:mm:ss" from one hour on
	public static String milliSecondsToTimer(long milliseconds) {
		long seconds = milliseconds / 1000;
		long h = seconds / 3600;
		long m = seconds % 3600 / 60;
		long s = seconds % 60;
		if (h > 0)
			return String.format("%d:%02d:%02d", h, m, s);
		return String.format("%d:%02d", m, s);
	}
}

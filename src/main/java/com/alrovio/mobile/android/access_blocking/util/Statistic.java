package com.alrovio.mobile.android.access_blocking.util;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class Statistic {

	/** Counts a hit on the page, with its extra part appended. */
	public static void tracking(String page, String extra) {
		GoogleAnalyticsTracker.getInstance().trackPageView(page + extra);
	}
}

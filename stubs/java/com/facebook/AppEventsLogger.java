/*
 * Stand-in for the Facebook SDK's app events logger (served only as an AAR with its own
 * services): accepts the app's call and sends nothing anywhere.
 */
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

	public static void activateApp(Context context, String applicationId) {
	}
}

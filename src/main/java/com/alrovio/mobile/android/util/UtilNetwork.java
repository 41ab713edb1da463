/*
 * Reads connectivity and telephony state through system services and reduces it to plain values:
 * connected or not, a country code, the operator name and a coarse network type label. When a
 * service or its data is missing, each method returns a fallback ("", false or "none") rather than
 * null.
 */
package com.alrovio.mobile.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class UtilNetwork {

	private static NetworkInfo getActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no ConnectivityManager this returns null, which both callers treat as not
		// connected.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean chkNetworkConnect(Context context) {
		NetworkInfo info = getActive(context);
		return info != null && info.isConnected();
	}

	// SIM country, else the network's, else ""
	public static String getCountryCode(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String code = tm == null ? null : tm.getSimCountryIso();
		if ((code == null || code.length() == 0) && tm != null) code = tm.getNetworkCountryIso();
		return code == null ? "" : code;
	}

	public static String getNetworkOperatorName(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm == null ? null : tm.getNetworkOperatorName();
		return name == null ? "" : name;
	}

	// wifi, 2g, 3g, 4g, 5g, other or none
	public static String getNetworkType(Context context) {
		NetworkInfo info = getActive(context);
		if (info == null || !info.isConnected()) return "none";
		if (info.getType() == ConnectivityManager.TYPE_WIFI) return "wifi";
		// Any connected type that is neither wifi nor mobile, such as ethernet, is reported as
		// "other".
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) return "other";
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2g";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4g";
		case TelephonyManager.NETWORK_TYPE_NR:
			return "5g";
		default:
			// Any mobile subtype not listed, such as UMTS or HSPA, and any unknown subtype, is
			// reported as 3g.
			return "3g";
		}
	}
}

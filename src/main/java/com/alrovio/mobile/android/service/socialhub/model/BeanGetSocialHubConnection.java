/*
 * Collects user_id, format and service in a map that getParamObj returns as the same instance; no
 * method key is added, so the map starts empty.
 */
package com.alrovio.mobile.android.service.socialhub.model;

import java.util.HashMap;

/** Asks whether a user has connected a social network service (facebook, twitter). */
public class BeanGetSocialHubConnection {
	public static final String USER_ID = "user_id";
	public static final String FORMAT = "format";
	public static final String SERVICE = "service";

	private HashMap<String, String> model = new HashMap<String, String>();

	public void setUSER_ID(String val) {
		model.put(USER_ID, val);
	}

	public void setFORMAT(String val) {
		model.put(FORMAT, val);
	}

	public void setSERVICE(String val) {
		model.put(SERVICE, val);
	}

	public HashMap<String, String> getParamObj() {
		return model;
	}
}

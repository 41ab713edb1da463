/*
 * Builds the parameter map of an SSO reAccessToken request: the method is fixed at construction,
 * and the setter adds the access token.
 */
package com.alrovio.mobile.android.mylife.service.sso.model;

import java.util.HashMap;

public class BeanReAccessToken {
	private HashMap<String, String> model = null;
	public static final String METHOD_VALUE = "reAccessToken";
	// request parameter keys
	public static final String METHOD = "method";
	public static final String ACCESS_TOKEN = "access_token";

	public BeanReAccessToken() {
		model = new HashMap<String, String>();
		model.put(METHOD, METHOD_VALUE);
	}

	/**
	 * Calling it again replaces the earlier token.
	 */
	public void setACCESS_TOKEN(String accessToken) {
		this.model.put(ACCESS_TOKEN, accessToken);
	}

	/**
	 * Returns the map itself, so a token set later still shows in it.
	 */
	public HashMap<String, String> getParamObj() {
		return model;
	}
}

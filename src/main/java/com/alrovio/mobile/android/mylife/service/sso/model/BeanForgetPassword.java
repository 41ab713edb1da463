/*
 * Builds the parameter map of an SSO forgotPasswordAll request: the method is fixed at
 * construction, and each setter adds or replaces one entry.
 */
package com.alrovio.mobile.android.mylife.service.sso.model;

import java.util.HashMap;

public class BeanForgetPassword {
	private HashMap<String, String> model = null;
	public static final String METHOD_VALUE = "forgotPasswordAll";
	// request parameter keys
	public static final String METHOD = "method";
	public static final String APP_ID = "app_id";
	public static final String SECRET_KEY = "secret";
	public static final String USERNAME = "account";

	public BeanForgetPassword() {
		model = new HashMap<String, String>();
		model.put(METHOD, METHOD_VALUE);
	}

	public void setAPP_ID(String appId) {
		this.model.put(APP_ID, appId);
	}

	public void setSECRET_KEY(String secretKey) {
		this.model.put(SECRET_KEY, secretKey);
	}

	public void setUSERNAME(String username) {
		this.model.put(USERNAME, username);
	}

	/**
	 * Returns the map itself, so setter calls made later still show in it.
	 */
	public HashMap<String, String> getParamObj() {
		return model;
	}
}

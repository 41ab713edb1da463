/*
 * Holds the parameters of the resetPushUser call: a map seeded only with the method key and
 * returned as the same instance by getParamObj.
 */
package com.alrovio.mobile.android.mylife.service.sso.model;

import java.util.HashMap;

public class BeanResetPushUser {
	private HashMap<String, String> model = null;
	public static final String METHOD_VALUE = "resetPushUser";
	// request parameter keys
	public static final String METHOD = "method";

	public BeanResetPushUser() {
		model = new HashMap<String, String>();
		model.put(METHOD, METHOD_VALUE);
	}

	public HashMap<String, String> getParamObj() {
		return model;
	}
}

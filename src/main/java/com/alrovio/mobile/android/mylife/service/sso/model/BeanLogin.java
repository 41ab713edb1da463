/*
 * Builds the parameter map of an SSO login request; only the method entry is set, and callers add
 * the rest to the map.
 */
package com.alrovio.mobile.android.mylife.service.sso.model;

import java.util.HashMap;

public class BeanLogin {
	private HashMap<String, String> model = null;
	public static final String METHOD_VALUE = "login";
	// request parameter keys
	public static final String METHOD = "method";

	public BeanLogin() {
		model = new HashMap<String, String>();
		model.put(METHOD, METHOD_VALUE);
	}

	/**
	 * Returns the map itself, not a copy.
	 */
	public HashMap<String, String> getParamObj() {
		return model;
	}
}

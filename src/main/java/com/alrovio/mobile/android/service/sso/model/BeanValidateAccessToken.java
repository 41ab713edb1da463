/*
 * Gathers parameters for a "validate_accesstoken" request. The constructor stores only the method
 * name, so format, access token, token and device are sent only if their setters are called before
 * getParamObj is read.
 */
package com.alrovio.mobile.android.service.sso.model;

import java.util.HashMap;

public class BeanValidateAccessToken {
	public static final String METHOD = "method";
	public static final String METHOD_VALUE = "validate_accesstoken";
	public static final String ACCESS_TOKEN = "access_token";
	public static final String FORMAT = "format";
	public static final String TOKEN = "token";
	public static final String DEVICE = "device";

	/**
	 * These are values meant for setFORMAT; the class applies neither one by default.
	 */
	public static final String FORMAT_JSON = "json";
	public static final String FORMAT_XML = "xml";

	private HashMap<String, String> model = null;

	public BeanValidateAccessToken() {
		model = new HashMap<>();

		model.put(BeanValidateAccessToken.METHOD, METHOD_VALUE);
	}

	public void setFORMAT(String val) {
		model.put(FORMAT, val);
	}

	public void setACCESS_TOKEN(String val) {
		model.put(ACCESS_TOKEN, val);
	}

	public void setTOKEN(String val) {
		model.put(TOKEN, val);
	}

	public void setDEVICE(String val) {
		model.put(DEVICE, val);
	}

	public void removeParam(String param) {
		model.remove(param);
	}

	public HashMap<String, String> getParamObj() {
		return model;
	}
}

package com.alrovio.mobile.android.mylife.service.sso.model;

import java.util.HashMap;

public class BeanForgetPassword {
	private HashMap<String, String> model = null;
	public static final String METHOD_VALUE = "forgotPasswordAll";
	// request parameter keys
	public static final String METHOD = "method";

	public BeanForgetPassword() {
		model = new HashMap<String, String>();
		model.put(METHOD, METHOD_VALUE);
	}

	public HashMap<String, String> getParamObj() {
		return model;
	}
}

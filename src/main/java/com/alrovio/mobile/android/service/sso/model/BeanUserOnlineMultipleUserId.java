/*
 * Builds parameters for a "user_online_gets_by_type" request. The constructor fixes the method, a
 * json format, a type of "mobile", and the caller's uid and token. Setters add userid, country
 * code and carrier name, and getParamObj returns the same map they write to.
 */
package com.alrovio.mobile.android.service.sso.model;

import java.util.HashMap;

public class BeanUserOnlineMultipleUserId {
	public static final String METHOD = "method";
	public static final String METHOD_VALUE = "user_online_gets_by_type";
	public static final String TYPE = "type";
	public static final String USER_ID = "userid";
	public static final String TOKEN = "token";
	public static final String FORMAT = "format";
	public static final String COUNTRY_CODE = "country_code";
	public static final String CARRIER_NAME = "carrier_name";

	public static final String UID = "uid";

	private HashMap<String, String> model = null;

	public BeanUserOnlineMultipleUserId(String token, String uid) {
		model = new HashMap<>();

		model.put(BeanUserOnlineMultipleUserId.METHOD, METHOD_VALUE);
		model.put(BeanUserOnlineMultipleUserId.FORMAT, "json");

		// The type stays "mobile" unless removeParam or a write through the returned map changes
		// it.
		model.put(TYPE, "mobile");
		model.put(BeanUserOnlineMultipleUserId.UID, uid);
		model.put(BeanUserOnlineMultipleUserId.TOKEN, token);
	}

	public void setUSER_ID(String val) {
		model.put(USER_ID, val);
	}

	public void setCOUNTRY_CODE(String val) {
		model.put(COUNTRY_CODE, val);
	}

	public void setCARRIER_NAME(String val) {
		model.put(CARRIER_NAME, val);
	}

	public void removeParam(String param) {
		model.remove(param);
	}

	public HashMap<String, String> getParamObj() {
		return model;
	}
}

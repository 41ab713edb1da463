/*
 * Gathers the parameters of a friendGlobal lookup, which combines a search term with paging, in
 * one string map. Only apiKey and method are seeded by the constructor; no module entry is ever
 * added.
 */
package com.alrovio.mobile.android.service.theone.model.friend;

import java.util.HashMap;

/**
 * Filename : BeanGetGlobalFriendList.java
 * Description Bean of the class Friendship Show Global Friend List
 * 
 */

public class BeanGetGlobalFriendList {
	public final static String APIKEY = "apiKey";
	public final static String METHOD = "method";
	public final static String USER_ID = "user_id";
	public final static String SEARCH = "search";
	public final static String START = "start";
	public final static String LIMIT = "limit";
	public static final String FORMAT = "fmt";

	public static final String APIKEY_VALUE = "YOUR_API_KEY";
	public static final String METHOD_VALUE = "friendGlobal";

	public static final String FORMAT_JSON = "json";
	public static final String FORMAT_XML = "xml";

	private HashMap<String, String> model = null;

	public BeanGetGlobalFriendList() {
		model = new HashMap<String, String>();
		model.put(APIKEY, APIKEY_VALUE);
		model.put(METHOD, METHOD_VALUE);
	}

	public void setFORMAT(String val) {
		model.put(FORMAT, val);
	}

	public void setUSER_ID(String val) {
		model.put(USER_ID, val);
	}

	/**
	 * Overwrites any earlier search text, since the map holds one value per key.
	 */
	public void setSEARCH(String val) {
		model.put(SEARCH, val);
	}

	public void setSTART(String val) {
		model.put(START, val);
	}

	public void setLIMIT(String val) {
		model.put(LIMIT, val);
	}

	public void removeParam(String val) {
		model.remove(val);
	}

	/**
	 * Callers receive the bean's own map, so edits made through it and through the setters affect
	 * each other.
	 */
	public HashMap<String, String> getParamObj() {
		return model;
	}
}

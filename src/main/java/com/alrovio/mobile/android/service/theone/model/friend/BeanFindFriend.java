/*
 * Gathers the parameters of a findUsers search as a string map. Unlike the friends-module beans,
 * the constructor seeds only apiKey and method and never adds a module entry; the user, search
 * text and format come from the setters.
 */
package com.alrovio.mobile.android.service.theone.model.friend;

import java.util.HashMap;

/**
 * Filename : BeanFindFriend.java
 * Description Bean of the class Identity Find Friend
 * 
 */

public class BeanFindFriend {

	public final static String APIKEY = "apiKey";
	public final static String METHOD = "method";
	public final static String USER_ID = "user_id";
	public final static String SEARCH = "search";
	public static final String FORMAT = "fmt";

	public static final String APIKEY_VALUE = "YOUR_API_KEY";
	public static final String METHOD_VALUE = "findUsers";

	public static final String FORMAT_JSON = "json";
	public static final String FORMAT_XML = "xml";

	private HashMap<String, String> model = null;

	public BeanFindFriend() {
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
	 * Calling again overwrites the previous search value, since the map keeps one value per key.
	 */
	public void setSEARCH(String val) {
		model.put(SEARCH, val);
	}

	public void removeParam(String val) {
		model.remove(val);
	}

	public HashMap<String, String> getParamObj() {
		return model;
	}
}

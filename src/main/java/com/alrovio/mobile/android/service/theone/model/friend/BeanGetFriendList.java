/*
 * Prepares the parameter map for a getFriendList request in the friends module: construction seeds
 * module, apiKey and method, setUSER_ID and setFORMAT fill in the rest, and getParamObj returns
 * the map.
 */
package com.alrovio.mobile.android.service.theone.model.friend;

import java.util.HashMap;

/**
 * Filename : BeanGetFriendList.java
 * Description Bean of the class T1 Friendship Get Friend List
 * 
 */

public class BeanGetFriendList {

	public final static String MODULE = "module";
	public final static String APIKEY = "apiKey";
	public final static String METHOD = "method";
	public final static String USER_ID = "user_id";
	public static final String FORMAT = "fmt";

	public static final String MODULE_VALUE = "friends";
	public static final String APIKEY_VALUE = "YOUR_API_KEY";
	/**
	 * Named differently from the METHOD_VALUE constant of the sibling beans, but used the same
	 * way, as the value of the method entry.
	 */
	public static final String METHOD_GET_FRIEND_LIST = "getFriendList";

	public static final String FORMAT_JSON = "json";
	public static final String FORMAT_XML = "xml";

	private HashMap<String, String> model = null;

	public BeanGetFriendList() {
		model = new HashMap<String, String>();
		model.put(MODULE, MODULE_VALUE);
		model.put(APIKEY, APIKEY_VALUE);
		model.put(METHOD, METHOD_GET_FRIEND_LIST);
	}

	public void setFORMAT(String val) {
		model.put(FORMAT, val);
	}

	public void setUSER_ID(String val) {
		model.put(USER_ID, val);
	}

	/**
	 * Passing a key that is not present leaves the map unchanged.
	 */
	public void removeParam(String val) {
		model.remove(val);
	}

	public HashMap<String, String> getParamObj() {
		return model;
	}
}

/*
 * Builds the string parameter map for the friends-module method getFriendWaitingList. Construction
 * puts module, apiKey and method in place; setUSER_ID, setSTART, setLIMIT and setFORMAT each add
 * or overwrite one entry, and getParamObj exposes the result.
 */
package com.alrovio.mobile.android.service.theone.model.friend;

import java.util.HashMap;

/**
 * Filename : BeanGetFriendRequestList.java Description Bean of the class T1
 * Friendship Get Friend Request List
 * 
 */

public class BeanGetFriendRequestList {

	public final static String MODULE = "module";
	public final static String APIKEY = "apiKey";
	public final static String METHOD = "method";
	public final static String USER_ID = "user_id";
	public final static String START = "start";
	public final static String LIMIT = "limit";
	public static final String FORMAT = "fmt";

	public static final String MODULE_VALUE = "friends";
	public static final String APIKEY_VALUE = "YOUR_API_KEY";
	public static final String METHOD_GET_FRIEND_REQUEST_LIST = "getFriendWaitingList";

	public static final String FORMAT_JSON = "json";
	public static final String FORMAT_XML = "xml";

	/**
	 * Assigned in the constructor, so it is non-null for the bean's whole life and is shared with
	 * every caller of getParamObj.
	 */
	private HashMap<String, String> model = null;

	public BeanGetFriendRequestList() {
		model = new HashMap<String, String>();
		model.put(MODULE, MODULE_VALUE);
		model.put(APIKEY, APIKEY_VALUE);
		model.put(METHOD, METHOD_GET_FRIEND_REQUEST_LIST);
	}

	public void setFORMAT(String val) {
		model.put(FORMAT, val);
	}

	public void setUSER_ID(String val) {
		model.put(USER_ID, val);
	}

	public void setSTART(String val) {
		model.put(START, val);
	}

	/**
	 * A null argument is stored as a null value under limit rather than removing the key.
	 */
	public void setLIMIT(String val) {
		model.put(LIMIT, val);
	}

	public void removeParam(String val) {
		model.remove(val);
	}

	public HashMap<String, String> getParamObj() {
		return model;
	}
}

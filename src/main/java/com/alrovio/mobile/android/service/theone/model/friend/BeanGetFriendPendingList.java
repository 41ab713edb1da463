/*
 * Holds the parameters of a friends-module call whose method value is getFriendRequestList, as a
 * string map. The constructor seeds module, apiKey and method; the user, paging and format entries
 * are added by setters, and getParamObj returns the same map for sending.
 */
package com.alrovio.mobile.android.service.theone.model.friend;

import java.util.HashMap;

/**
 * Filename : BeanGetFriendPendingList.java Description Bean of the class T1
 * Friendship Get Friend Pending List
 * 
 */

public class BeanGetFriendPendingList {

	public final static String MODULE = "module";
	public final static String APIKEY = "apiKey";
	public final static String METHOD = "method";
	public final static String USER_ID = "user_id";
	public final static String START = "start";
	public final static String LIMIT = "limit";
	public static final String FORMAT = "fmt";

	public static final String MODULE_VALUE = "friends";
	public static final String APIKEY_VALUE = "YOUR_API_KEY";
	public static final String METHOD_GET_FRIEND_PENDING_LIST = "getFriendRequestList";

	public static final String FORMAT_JSON = "json";
	public static final String FORMAT_XML = "xml";

	private HashMap<String, String> model = null;

	public BeanGetFriendPendingList() {
		model = new HashMap<String, String>();
		model.put(MODULE, MODULE_VALUE);
		model.put(APIKEY, APIKEY_VALUE);
		model.put(METHOD, METHOD_GET_FRIEND_PENDING_LIST);
	}

	public void setFORMAT(String val) {
		model.put(FORMAT, val);
	}

	public void setUSER_ID(String val) {
		model.put(USER_ID, val);
	}

	/**
	 * Stored verbatim with no parsing, so a value such as "20" is passed on exactly as text.
	 */
	public void setSTART(String val) {
		model.put(START, val);
	}

	public void setLIMIT(String val) {
		model.put(LIMIT, val);
	}

	/**
	 * Can drop START or LIMIT again so that a reused bean sends no paging.
	 */
	public void removeParam(String val) {
		model.remove(val);
	}

	public HashMap<String, String> getParamObj() {
		return model;
	}
}

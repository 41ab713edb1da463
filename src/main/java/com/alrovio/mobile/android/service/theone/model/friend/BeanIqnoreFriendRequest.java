/*
 * Prepares the parameter map for an ignoreFriendRequest call in the friends module. The
 * constructor seeds module, apiKey and method; setUSER_ID, setFRIEND_ID and setFORMAT add the
 * remaining entries, and getParamObj returns the map.
 */
package com.alrovio.mobile.android.service.theone.model.friend;

import java.util.HashMap;

/**
 * Filename : BeanIqnoreFriendRequest.java Description Bean of the class T1
 * Friendship Ignore Friend Request
 * 
 */

public class BeanIqnoreFriendRequest {

	public final static String MODULE = "module";
	public final static String APIKEY = "apiKey";
	public final static String METHOD = "method";
	public final static String USER_ID = "friend_id";
	public final static String FRIEND_ID = "user_id";
	public static final String FORMAT = "fmt";

	public static final String MODULE_VALUE = "friends";
	public static final String APIKEY_VALUE = "YOUR_API_KEY";
	public static final String METHOD_VALUE = "ignoreFriendRequest";

	public static final String FORMAT_JSON = "json";
	public static final String FORMAT_XML = "xml";

	private HashMap<String, String> model = null;

	public BeanIqnoreFriendRequest() {
		model = new HashMap<String, String>();
		model.put(MODULE, MODULE_VALUE);
		model.put(APIKEY, APIKEY_VALUE);
		model.put(METHOD, METHOD_VALUE);
	}

	/**
	 * Accepts any string, with FORMAT_JSON and FORMAT_XML the two constants offered; leaving it
	 * unset sends no fmt key.
	 */
	public void setFORMAT(String val) {
		model.put(FORMAT, val);
	}

	public void setUSER_ID(String val) {
		model.put(USER_ID, val);
	}

	public void setFRIEND_ID(String val) {
		model.put(FRIEND_ID, val);
	}

	/**
	 * Removing an absent key leaves the map as it was, and the seeded keys can be removed too.
	 */
	public void removeParam(String val) {
		model.remove(val);
	}

	public HashMap<String, String> getParamObj() {
		return model;
	}
}

/*
 * Collects the parameters of a friends-module acceptFriend request in one string map: the
 * constructor seeds module, apiKey and method, each setter adds or replaces a single entry, and
 * getParamObj passes the map on.
 */
package com.alrovio.mobile.android.service.theone.model.friend;

import java.util.HashMap;

/**
 * Filename : BeanAcceptFriend.java
 * Description Bean of the class T1 Friendship Accept Friend
 * 
 */

public class BeanAcceptFriend {

	public final static String MODULE = "module";
	public final static String APIKEY = "apiKey";
	public final static String METHOD = "method";
	public final static String USER_ID = "friend_id";
	public final static String FRIEND_ID = "user_id";
	public final static String CHANNEL_ID = "channel_id";
	public static final String FORMAT = "fmt";

	public static final String MODULE_VALUE = "friends";
	public static final String APIKEY_VALUE = "YOUR_API_KEY";
	public static final String METHOD_VALUE = "acceptFriend";

	public static final String FORMAT_JSON = "json";
	public static final String FORMAT_XML = "xml";

	private HashMap<String, String> model = null;

	public BeanAcceptFriend() {
		model = new HashMap<String, String>();
		model.put(MODULE, MODULE_VALUE);
		model.put(APIKEY, APIKEY_VALUE);
		model.put(METHOD, METHOD_VALUE);
	}

	/**
	 * Any string is stored, not only FORMAT_JSON or FORMAT_XML; until this runs, no fmt entry
	 * exists.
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

	public void setCHANNEL_ID(String val) {
		model.put(CHANNEL_ID, val);
	}

	public void removeParam(String val) {
		model.remove(val);
	}

	/**
	 * Returns the live map rather than a copy, so setters called afterwards still change it.
	 */
	public HashMap<String, String> getParamObj() {
		return model;
	}
}

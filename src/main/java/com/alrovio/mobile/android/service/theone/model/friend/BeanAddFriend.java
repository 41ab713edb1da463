/*
 * Assembles the parameter map for an addFriend call in the friends module, keyed by the name
 * constants above. Construction fills in module, apiKey and method; the caller then sets the user,
 * friend, channel and format entries before reading the map through getParamObj.
 */
package com.alrovio.mobile.android.service.theone.model.friend;

import java.util.HashMap;

/**
 * Filename : BeanAddFriend.java
 * Description : Bean of the class T1 Friendship Add Friend
 * 
 */

public class BeanAddFriend {

	public final static String MODULE = "module";
	public final static String APIKEY = "apiKey";
	public final static String METHOD = "method";
	public final static String USER_ID = "user_id";
	public static final String FORMAT = "fmt";
	public static final String FRIEND_ID = "friend_id";
	public static final String CHANNEL_ID = "channel_id";

	public static final String MODULE_VALUE = "friends";
	public static final String APIKEY_VALUE = "YOUR_API_KEY";
	public static final String METHOD_VALUE = "addFriend";

	public static final String FORMAT_JSON = "json";
	public static final String FORMAT_XML = "xml";

	/**
	 * Replaced by a fresh HashMap in the constructor, so no method ever sees it null.
	 */
	private HashMap<String, String> model = null;

	public BeanAddFriend() {
		model = new HashMap<String, String>();
		model.put(MODULE, MODULE_VALUE);
		model.put(APIKEY, APIKEY_VALUE);
		model.put(METHOD, METHOD_VALUE);
	}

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

	/**
	 * Also removes seeded entries such as METHOD; an absent key is simply ignored.
	 */
	public void removeParam(String val) {
		model.remove(val);
	}

	public HashMap<String, String> getParamObj() {
		return model;
	}
}

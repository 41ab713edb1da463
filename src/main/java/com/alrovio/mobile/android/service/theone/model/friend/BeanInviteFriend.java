/*
 * Collects the parameters of an addFriendInvite call in the friends module as a string map. The
 * constructor seeds module, apiKey and method; the inviting user, the email address, the channel
 * and the format are added through setters before getParamObj returns the map.
 */
package com.alrovio.mobile.android.service.theone.model.friend;

import java.util.HashMap;

/**
 * Filename : BeanInviteFriend.java Description Bean of the class
 * Friendship Invite Friend
 * 
 */

public class BeanInviteFriend {

	public final static String MODULE = "module";
	public final static String APIKEY = "apiKey";
	public final static String METHOD = "method";
	public final static String USER_ID = "user_id";
	public final static String EMAIL = "email";
	public final static String CHANNEL_ID = "channel_id";
	public final static String FORMAT = "fmt";

	public static final String MODULE_VALUE = "friends";
	public static final String APIKEY_VALUE = "YOUR_API_KEY";
	public static final String METHOD_VALUE = "addFriendInvite";

	public static final String FORMAT_JSON = "json";
	public static final String FORMAT_XML = "xml";

	private HashMap<String, String> model = null;

	public BeanInviteFriend() {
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

	/**
	 * Stored without any format check; a second call replaces the first address, so one bean
	 * carries one email.
	 */
	public void setEMAIL(String val) {
		model.put(EMAIL, val);
	}

	public void setCHANNEL_ID(String val) {
		model.put(CHANNEL_ID, val);
	}

	public void removeParam(String val) {
		model.remove(val);
	}

	/**
	 * Later setter calls still show up in a map that was already returned.
	 */
	public HashMap<String, String> getParamObj() {
		return model;
	}
}

/*
 * Builds the parameter map for a friendContent request, which pages through content by user and
 * category. The constructor seeds only apiKey and method, and the setters add the category, start,
 * limit and format entries as needed before getParamObj returns the map.
 */
package com.alrovio.mobile.android.service.theone.model.friend;

import java.util.HashMap;

/**
 * Filename : BeanGetContentFriendList.java
 * Description : Bean of the class Friendship Get '_my_ Friend
 * Contents Filtered By Category'
 * 
 */

public class BeanGetContentFriendList {

	public final static String APIKEY = "apiKey";
	public final static String METHOD = "method";
	public final static String USER_ID = "user_id";
	/**
	 * The category travels under the short key cate, not category_id.
	 */
	public final static String CATEGORY_ID = "cate";
	public final static String START = "start";
	public final static String LIMIT = "limit";
	public static final String FORMAT = "fmt";

	public static final String APIKEY_VALUE = "YOUR_API_KEY";
	public static final String METHOD_VALUE = "friendContent";

	public static final String FORMAT_JSON = "json";
	public static final String FORMAT_XML = "xml";

	private HashMap<String, String> model = null;

	public BeanGetContentFriendList() {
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

	public void setCATEGORY_ID(String val) {
		model.put(CATEGORY_ID, val);
	}

	/**
	 * Paging values are kept as strings exactly as given, with no numeric check; start and limit
	 * are left out entirely when never set.
	 */
	public void setSTART(String val) {
		model.put(START, val);
	}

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

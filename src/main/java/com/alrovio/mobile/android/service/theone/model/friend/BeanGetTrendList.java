/*
 * Builds the string parameter map for a friends-module request that filters by category and pages
 * through results. Construction seeds module, apiKey and method, the setters add the user, cate,
 * start, limit and format entries, and getParamObj returns the map for sending.
 */
package com.alrovio.mobile.android.service.theone.model.friend;

import java.util.HashMap;

/**
 * Filename : BeanGetTrendList.java Description Bean of the class
 * Friendship Get Trend List
 * 
 */

public class BeanGetTrendList {

	public final static String MODULE = "module";
	public final static String APIKEY = "apiKey";
	public final static String METHOD = "method";
	public final static String USER_ID = "user_id";
	/**
	 * Shares the key cate with the category setting of the friendContent bean.
	 */
	public final static String CATEGORY_ID = "cate";
	public final static String START = "start";
	public final static String LIMIT = "limit";
	public static final String FORMAT = "fmt";

	public static final String MODULE_VALUE = "friends";
	public static final String APIKEY_VALUE = "YOUR_API_KEY";
	public static final String METHOD_VALUE = "guruUsers";

	public static final String FORMAT_JSON = "json";
	public static final String FORMAT_XML = "xml";

	private HashMap<String, String> model = null;

	public BeanGetTrendList() {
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

	public void setCATEGORY_ID(String val) {
		model.put(CATEGORY_ID, val);
	}

	/**
	 * Paging values are plain strings; leaving a setter uncalled omits that key rather than
	 * sending a default.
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

	/**
	 * Not copied, so the caller holds the live map.
	 */
	public HashMap<String, String> getParamObj() {
		return model;
	}
}

/*
 * Assembles the parameter map for a guruUsers request in the friends module, carrying a location
 * plus paging. The constructor seeds module, apiKey and method; setters add the user, lat, lon,
 * start, limit and format entries, and getParamObj hands over the map.
 */
package com.alrovio.mobile.android.service.theone.model.friend;

import java.util.HashMap;

/**
 * Filename : BeanGetNearestList.java Description Bean of the class T1
 * Friendship Show Nearest Guru List
 * 
 */

public class BeanGetNearestList {

	public final static String MODULE = "module";
	public final static String APIKEY = "apiKey";
	public final static String METHOD = "method";
	public final static String USER_ID = "user_id";
	/**
	 * Coordinates go under the short keys lat and lon.
	 */
	public final static String LATITUDE = "lat";
	public final static String LONGITUDE = "lon";
	public final static String START = "start";
	public final static String LIMIT = "limit";
	public final static String FORMAT = "fmt";

	public static final String MODULE_VALUE = "friends";
	public static final String APIKEY_VALUE = "YOUR_API_KEY";
	public static final String METHOD_VALUE = "guruUsers";

	public static final String FORMAT_JSON = "json";
	public static final String FORMAT_XML = "xml";

	private HashMap<String, String> model = null;

	public BeanGetNearestList() {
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
	 * Stored as text with no range check, so the caller must format the number itself.
	 */
	public void setLATITUDE(String val) {
		model.put(LATITUDE, val);
	}

	public void setLONGITUDE(String val) {
		model.put(LONGITUDE, val);
	}

	public void setSTART(String val) {
		model.put(START, val);
	}

	public void setLIMIT(String val) {
		model.put(LIMIT, val);
	}

	/**
	 * Removing LATITUDE and LONGITUDE makes the map carry no location at all.
	 */
	public void removeParam(String val) {
		model.remove(val);
	}

	public HashMap<String, String> getParamObj() {
		return model;
	}
}

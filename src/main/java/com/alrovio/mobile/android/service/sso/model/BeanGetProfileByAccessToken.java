package com.alrovio.mobile.android.service.sso.model;

import java.util.HashMap;

/**
 * The Class BeanGetProfileByAccessToken.
 */
public class BeanGetProfileByAccessToken {
	// SSO Parameter
	/** The Constant UID. */
	public final static String UID = "uid";
	
	/** The Constant TOKEN. */
	public final static String TOKEN = "token";
	
	/** The Constant FORMAT. */
	public final static String FORMAT = "format";
	
	/** The Constant METHOD. */
	public final static String METHOD = "method";
	
	/** The Constant METHOD_VALUE. */
	public final static String METHOD_VALUE = "get_profile_by_access_token";
	
	/** The Constant ACCESS_TOKEN. */
	public final static String ACCESS_TOKEN = "access_token";
	
	/** The Constant COUNTRY_CODE. */
	public final static String COUNTRY_CODE = "country_code";
	
	/** The Constant CARRIER_NAME. */
	public final static String CARRIER_NAME = "carrier_name";

	/** The model. */
	private HashMap<String, String> model = null;

	/**
	 * Instantiates a new bean get profile by access token.
	 *
	 * @param token the token value
	 * @param uid the uid value
	 */
	public BeanGetProfileByAccessToken(final String token,
			final String uid) {
		model = new HashMap<String, String>();
		model.put(METHOD, METHOD_VALUE);
		model.put(FORMAT, "json");
		model.put(TOKEN, token);
		model.put(UID, uid);
	}

	/**
	 * Sets the aCCES s_ token.
	 *
	 * @param aCCESSTOKEN
	 *            the new aCCES s_ token
	 */
	public void setACCESS_TOKEN(String aCCESSTOKEN) {
		model.put(ACCESS_TOKEN, aCCESSTOKEN);
	}

	/**
	 * Sets the cOUNTR y_ code.
	 *
	 * @param cOUNTRY_CODE
	 *            the new cOUNTR y_ code
	 */
	public void setCOUNTRY_CODE(String cOUNTRY_CODE) {
		model.put(COUNTRY_CODE, cOUNTRY_CODE);
	}

	/**
	 * Sets the cARRIE r_ name.
	 *
	 * @param cARRIER_NAME
	 *            the new cARRIE r_ name
	 */
	public void setCARRIER_NAME(String cARRIER_NAME) {
		model.put(CARRIER_NAME, cARRIER_NAME);
	}

	/**
	 * Removes the param.
	 *
	 * @param key the key
	 */
	public void removeParam(final String key) {
		model.remove(key);
	}

	/**
	 * Gets the param obj.
	 *
	 * @return the param obj
	 */
	public HashMap<String, String> getParamObj() {
		return model;
	}
}

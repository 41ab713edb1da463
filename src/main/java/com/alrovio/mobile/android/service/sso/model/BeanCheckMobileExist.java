package com.alrovio.mobile.android.service.sso.model;

import java.util.HashMap;

/**
 * The Class BeanCheckMobileExist.
 */
public class BeanCheckMobileExist {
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
	public final static String METHOD_VALUE = "check_mobile_exist";
	
	/** The Constant MOBILE. */
	public final static String MOBILE = "mobile_no";
	
	/** The Constant COUNTRY_CODE. */
	public final static String COUNTRY_CODE = "country_code";
	
	/** The Constant CARRIER_NAME. */
	public final static String CARRIER_NAME = "carrier_name";

	/** The model. */
	private HashMap<String, String> model = null;

	/**
	 * Instantiates a new bean check mobile exist.
	 *
	 * @param token the token value
	 * @param uid the uid value
	 */
	public BeanCheckMobileExist(final String token, final String uid) {
		model = new HashMap<String, String>();
		model.put(METHOD, METHOD_VALUE);
		model.put(FORMAT, "json");
		model.put(UID, uid);
		model.put(TOKEN, token);
	}

	/**
	 * Sets the mOBILE.
	 *
	 * @param mOBILE
	 *            the new mOBILE
	 */
	public void setMOBILE(String mOBILE) {
		model.put(MOBILE, mOBILE);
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

package com.alrovio.mobile.android.service.sso.model;

import java.util.HashMap;

/**
 * The Class BeanDisableUser.
 */
public class BeanDisableUser {

	// SSO parameter
	/** The Constant UID. */
	public static final String UID = "uid";
	
	/** The Constant FORMAT. */
	public static final String FORMAT = "format";
	
	/** The Constant FORMAT_JSON_VALUE. */
	public static final String FORMAT_JSON_VALUE = "json";
	
	/** The Constant FORMAT_XML_VALUE. */
	public static final String FORMAT_XML_VALUE = "xml";
	
	/** The Constant METHOD. */
	public static final String METHOD = "method";
	
	/** The Constant METHOD_VALUE. */
	public static final String METHOD_VALUE = "disable_user";
	
	/** The Constant SECRET. */
	public static final String SECRET = "secret";
	
	/** The Constant SECRET_VALUE. */
	public static final String SECRET_VALUE = "YOUR_SSO_SECRET";

	/** The Constant USER_ID. */
	public static final String USER_ID = "userid";
	
	/** The Constant EMAIL. */
	public static final String EMAIL = "email";
	
	/** The Constant MOBILE. */
	public static final String MOBILE = "mobile";
	
	/** The Constant MODIFIED. */
	public static final String MODIFIED = "modified";
	
	/** The Constant APP_ID. */
	public static final String APP_ID = "app_id";

	/** The model. */
	private HashMap<String, String> model = null;

	/**
	 * Instantiates a new bean disable user.
	 *
	 * @param uidValue the uid value
	 */
	public BeanDisableUser(final String uidValue) {
		model = new HashMap<String, String>();
		model.put(UID, uidValue);
		model.put(METHOD, METHOD_VALUE);
		model.put(SECRET, SECRET_VALUE);
	}

	/**
	 * Sets the aPP_ the.
	 *
	 * @param aPP_ID
	 *            the new aPP_ the
	 */
	public void setAPP_ID(String aPP_ID) {
		model.put(APP_ID, aPP_ID);
	}

	/**
	 * Sets the eMAIL.
	 *
	 * @param eMAIL
	 *            the new eMAIL
	 */
	public void setEMAIL(String eMAIL) {
		model.put(EMAIL, eMAIL);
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
	 * Sets the mODIFIED.
	 *
	 * @param yyyy_mm_dd_HH_mm_ss
	 *            the new mODIFIED
	 */
	public void setMODIFIED(String yyyy_mm_dd_HH_mm_ss) {
		model.put(MODIFIED, yyyy_mm_dd_HH_mm_ss);
	}

	/**
	 * Sets the uSE r_ id.
	 *
	 * @param uSER_ID
	 *            the new uSE r_ id
	 */
	public void setUSER_ID(String uSER_ID) {
		model.put(USER_ID, uSER_ID);
	}

	/**
	 * Sets the fORMAT.
	 *
	 * @param fORMAT
	 *            the new fORMAT
	 */
	public void setFORMAT(String fORMAT) {
		model.put(FORMAT, fORMAT);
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

package com.alrovio.mobile.android.service.sso.model;

import com.alrovio.mobile.android.util.encryption.UtilAESEncryption;

import java.util.HashMap;

/**
 * The Class BeanUpdatePasswordByUserId.
 */
public class BeanUpdatePasswordByUserId {

	// SSO Parameter
	/** The Constant UID. */
	public final static String UID = "uid";
	
	/** The Constant TOKEN. */
	public final static String TOKEN = "token";
	
	/** The Constant FORMAT. */
	public final static String FORMAT = "format";
	
	/** The Constant METHOD. */
	public final static String METHOD = "method";

	// SSO method Parameter
	/** The Constant METHOD_VALUE. */
	public final static String METHOD_VALUE = "update_password_by_userid";
	
	/** The Constant USER_ID. */
	public final static String USER_ID = "userid";
	
	/** The Constant EMAIL. */
	public final static String EMAIL = "email";
	
	/** The Constant MOBILE. */
	public final static String MOBILE = "mobile";
	
	/** The Constant OLD_PASSWORD. */
	public final static String OLD_PASSWORD = "old_password";
	
	/** The Constant NEW_PASSWORD. */
	public final static String NEW_PASSWORD = "new_password";
	
	/** The Constant COUNTRY_CODE. */
	public final static String COUNTRY_CODE = "country_code";
	
	/** The Constant CARRIER_NAME. */
	public final static String CARRIER_NAME = "carrier_name";

	/** The model. */
	private HashMap<String, String> model = null;

	/**
	 * Instantiates a new bean update password by user id.
	 *
	 * @param token the token value
	 * @param uid the uid value
	 */
	public BeanUpdatePasswordByUserId(final String token, final String uid) {
		model = new HashMap<String, String>();
		model.put(METHOD, METHOD_VALUE);
		model.put(FORMAT, "json");
		model.put(UID, uid);
		model.put(TOKEN, token);
		
	}

	/**
	 * Sets the uSE r_ id.
	 *
	 * @param uSERID
	 *            the new uSE r_ id
	 */
	public void setUSER_ID(String uSERID) {
		model.put(USER_ID, uSERID);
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
	 * Sets the oLD_ password, AES-encrypted.
	 *
	 * @param oLD_PASSWORD
	 *            the new oLD_ password
	 */
	public void setOLD_PASSWORD(String oLD_PASSWORD) throws Exception {
		String OLD_PASSWORDEn = UtilAESEncryption.getEncrypt(UtilAESEncryption.SECRET_KEY, UtilAESEncryption.IV,  oLD_PASSWORD);
		model.put(OLD_PASSWORD, OLD_PASSWORDEn);
	}

	/**
	 * Sets the nEW_ password, AES-encrypted.
	 *
	 * @param nEW_PASSWORD
	 *            the new nEW_ password
	 */
	public void setNEW_PASSWORD(String nEW_PASSWORD) throws Exception {
		String NEW_PASSWORDEn = UtilAESEncryption.getEncrypt(UtilAESEncryption.SECRET_KEY,  UtilAESEncryption.IV, nEW_PASSWORD);
		
		model.put(NEW_PASSWORD, NEW_PASSWORDEn);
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

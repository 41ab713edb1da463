package com.alrovio.mobile.android.service.sso.model;

import com.alrovio.mobile.android.util.encryption.UtilAESEncryption;

import java.util.HashMap;

/**
 * The Class BeanRegisterMobilePassword.
 */
public class BeanRegisterMobilePassword {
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
	public final static String METHOD_VALUE = "register_mobile_password";
	
	/** The Constant MOBILE_NO. */
	public final static String MOBILE_NO = "mobile_no";
	
	/** The Constant PASSWORD. */
	public final static String PASSWORD = "password";
	
	/** The Constant COUNTRY_CODE. */
	public final static String COUNTRY_CODE = "country_code";
	
	/** The Constant CARRIER_NAME. */
	public final static String CARRIER_NAME = "carrier_name";

	/** The model. */
	private HashMap<String, String> model = null;

	/**
	 * Instantiates a new bean register mobile password.
	 *
	 * @param token the token value
	 * @param uid the uid value
	 */
	public BeanRegisterMobilePassword(final String token, final String uid) {
		model = new HashMap<String, String>();
		model.put(METHOD, METHOD_VALUE);
		model.put(FORMAT, "json");
		model.put(UID, uid);
		model.put(TOKEN, token);
		
	}

	/**
	 * Sets the mOBILE_ no.
	 *
	 * @param mOBILE_NO
	 *            the new mOBILE_ no
	 */
	public void setMOBILE_NO(String mOBILE_NO) {
		model.put(MOBILE_NO, mOBILE_NO);
	}

	/**
	 * Sets the pASSWORD, AES-encrypted.
	 *
	 * @param pASSWORD
	 *            the new pASSWORD
	 */
	public void setPASSWORD(String pASSWORD) throws Exception
	{
		String passwordEn = UtilAESEncryption.getEncrypt(UtilAESEncryption.SECRET_KEY,  UtilAESEncryption.IV, pASSWORD);
		model.put(PASSWORD, passwordEn);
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

package com.alrovio.mobile.android.service.sso.model;

import com.alrovio.mobile.android.util.encryption.UtilAESEncryption;

import java.util.HashMap;

/**
 * The Class BeanRegisterGlobal.
 */
public class BeanRegisterGlobal {

	// SSO Parameter
	/** The Constant UID. */
	public final static String UID = "uid";
	/** The Constant TOKEN. */
	public final static String TOKEN = "token";
	/** The Constant FORMAT. */
	public final static String FORMAT = "format";
	/** The Constant METHOD. */
	public final static String METHOD = "method";

	// SSO Method Parameter
	/** The Constant METHOD_VALUE. */
	public final static String METHOD_VALUE = "register_global";
	/** The Constant EMAIL. */
	public final static String EMAIL = "email";
	/** The Constant FIRST_NAME. */
	public final static String FIRST_NAME = "first_name";
	/** The Constant LAST_NAME. */
	public final static String LAST_NAME = "last_name";
	/** The Constant DISPLAY_NAME. */
	public final static String DISPLAY_NAME = "display_name";
	/** The Constant PASSWORD. */
	public final static String PASSWORD = "password";
	/** The Constant GENDER. */
	public final static String GENDER = "gender";
	/** The Constant BIRTHDATE. */
	public final static String BIRTHDATE = "birthday";
	/** The Constant DEVICE. */
	public final static String DEVICE = "device";
	/** The Constant LATITUDE. */
	public final static String LATITUDE = "register_latitude";
	/** The Constant LONGTITUDE. */
	public final static String LONGTITUDE = "register_longitude";
	/** The Constant COUNTRY_CODE. */
	public final static String COUNTRY_CODE = "country_code";
	/** The Constant CARRIER_NAME. */
	public final static String CARRIER_NAME = "carrier_name";
	/** The model. */
	private HashMap<String, String> model = null;

	/**
	 * Instantiates a new bean register global.
	 *
	 * @param token
	 *            the token value
	 * @param uid
	 *            the uid value
	 */
	public BeanRegisterGlobal(final String token, final String uid) {
		model = new HashMap<String, String>();
		model.put(METHOD, METHOD_VALUE);
		model.put(FORMAT, "json");
		model.put(UID, uid);
		model.put(TOKEN, token);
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
	 * Sets the fIRS t_ name.
	 *
	 * @param fIRST_NAME
	 *            the new fIRS t_ name
	 */
	public void setFIRST_NAME(String fIRST_NAME) {
		model.put(FIRST_NAME, fIRST_NAME);
	}

	/**
	 * Sets the lAS t_ name.
	 *
	 * @param lAST_NAME
	 *            the new lAS t_ name
	 */
	public void setLAST_NAME(String lAST_NAME) {
		model.put(LAST_NAME, lAST_NAME);
	}

	/**
	 * Sets the dISPLA y_ name.
	 *
	 * @param dISPLAY_NAME
	 *            the new dISPLA y_ name
	 */
	public void setDISPLAY_NAME(String dISPLAY_NAME) {
		model.put(DISPLAY_NAME, dISPLAY_NAME);
	}

	/**
	 * Sets the pASSWORD, AES-encrypted.
	 *
	 * @param pASSWORD
	 *            the new pASSWORD
	 */
	public void setPASSWORD(String pASSWORD) throws Exception {
		String passwordEn = UtilAESEncryption.getEncrypt(
				UtilAESEncryption.SECRET_KEY, UtilAESEncryption.IV, pASSWORD);
		model.put(PASSWORD, passwordEn);

	}

	/**
	 * Sets the gENDER.
	 *
	 * @param gENDER
	 *            the new gENDER
	 */
	public void setGENDER(String gENDER) {
		model.put(GENDER, gENDER);
	}

	/**
	 * Sets the bIRTHDATE.
	 *
	 * @param bIRTHDATE
	 *            the new bIRTHDATE
	 */
	public void setBIRTHDATE(String bIRTHDATE) {
		model.put(BIRTHDATE, bIRTHDATE);
	}

	/**
	 * Sets the dEVICE.
	 *
	 * @param dEVICE
	 *            the new dEVICE
	 */
	public void setDEVICE(String dEVICE) {
		model.put(DEVICE, dEVICE);
	}

	/**
	 * Sets the lATITUDE.
	 *
	 * @param lATITUDE
	 *            the new lATITUDE
	 */
	public void setLATITUDE(String lATITUDE) {
		model.put(LATITUDE, lATITUDE);
	}

	/**
	 * Sets the lONGTITUDE.
	 *
	 * @param lONGTITUDE
	 *            the new lONGTITUDE
	 */
	public void setLONGTITUDE(String lONGTITUDE) {
		model.put(LONGTITUDE, lONGTITUDE);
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

/*
 * Builds the parameter map of an SSO register request. The method is fixed at construction, and
 * each setter adds or replaces one entry under its key constant. Only the password is transformed
 * before it is stored; every other value goes in as given.
 */
package com.alrovio.mobile.android.mylife.service.sso.model;

import com.alrovio.mobile.android.util.encryption.Base64;

import java.util.HashMap;

public class BeanRegisterGlobal {
	private HashMap<String, String> model = null;
	public static final String METHOD_VALUE = "register";
	// request parameter keys
	public static final String METHOD = "method";
	public static final String APP_ID = "app_id";
	public static final String SECRET_KEY = "secret";
	public static final String EMAIL = "email";
	public static final String DISPLAY_NAME = "display_name";
	public static final String PASSWORD = "password";
	public static final String UID = "uid";
	public static final String TOKEN = "token";

	public BeanRegisterGlobal() {
		model = new HashMap<String, String>();
		model.put(METHOD, METHOD_VALUE);
	}

	public void setAPP_ID(String appId) {
		this.model.put(APP_ID, appId);
	}

	public void setSECRET_KEY(String secretKey) {
		this.model.put(SECRET_KEY, secretKey);
	}

	public void setEMAIL(String email) {
		this.model.put(EMAIL, email);
	}

	public void setDISPLAY_NAME(String displayName) {
		this.model.put(DISPLAY_NAME, displayName);
	}

	// the password is sent Base64-encoded
	public void setPASSWORD(String password) {
		// getBytes() uses the platform default charset, and a null password throws
		// NullPointerException here, before anything is stored.
		this.model.put(PASSWORD, Base64.encodeBytes(password.getBytes()));
	}

	public void setUID(String uid) {
		this.model.put(UID, uid);
	}

	public void setTOKEN(String token) {
		this.model.put(TOKEN, token);
	}

	/**
	 * Returns the map itself, not a copy, so setter calls made after this call still change what
	 * the caller holds.
	 */
	public HashMap<String, String> getParamObj() {
		return model;
	}
}

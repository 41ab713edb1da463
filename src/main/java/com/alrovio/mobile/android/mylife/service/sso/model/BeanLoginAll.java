/*
 * Collects the parameters of a loginAll request in a map keyed by the constant names below. The
 * constructor seeds method=loginAll, each setter adds or overwrites one entry, and removeParam
 * drops one. getParamObj hands out the map itself, so later setter calls, or the caller's own
 * edits, show up on both sides. A key that was never set is simply absent.
 */
package com.alrovio.mobile.android.mylife.service.sso.model;

import com.alrovio.mobile.android.util.encryption.Base64;

import java.util.HashMap;

public class BeanLoginAll {
	/**
	 * Backed by a HashMap, so the order of the parameters is not kept.
	 */
	private HashMap<String, String> model = null;
	public static final String FORMAT_JSON = "json";
	public static final String FORMAT_XML = "xml";
	// service type
	public static final String TYPE_MOBILE = "mobile";
	public static final String TYPE_WEB = "web";
	public static final String METHOD_VALUE = "loginAll";
	// language
	public static final String LANGUAGE_EN_VALUE = "en";
	public static final String LANGUAGE_TH_VALUE = "th";
	// request parameter keys
	public static final String FORMAT = "format";
	public static final String DEVICE = "device";
	public static final String PASSWORD = "password";
	public static final String METHOD = "method";
	public static final String APP_ID = "app_id";
	public static final String SECRET_KEY = "secret";
	public static final String USERNAME = "account";
	public static final String TYPE = "type";
	public static final String LANGUAGE = "l";

	public BeanLoginAll() {
		model = new HashMap<String, String>();
		model.put(METHOD, METHOD_VALUE);
	}

	public void setAPP_ID(String appId) {
		this.model.put(APP_ID, appId);
	}

	public void setSECRET_KEY(String secretKey) {
		this.model.put(SECRET_KEY, secretKey);
	}

	public void setUSERNAME(String username) {
		this.model.put(USERNAME, username);
	}
        
        // the password is sent Base64-encoded
	public void setPASSWORD(String password) {
                byte[] pass_byte = password.getBytes();
                String base64 = Base64.encodeBytes(pass_byte);
		this.model.put(PASSWORD, base64);
	}

	public void setDEVICE(String device) {
		this.model.put(DEVICE, device);
	}
	
    public void setFORMAT(String format) {
		this.model.put(FORMAT, format);
	}
	
	public void setLANGUAGE(String language){
		this.model.put(LANGUAGE, language);
	}
	
	public void setTYPE(String type){
		this.model.put(TYPE, type);
	}
	

	/**
	 * Removing METHOD also drops the loginAll value the constructor seeded, and nothing puts it
	 * back.
	 */
	public void removeParam(String _key) {
		model.remove(_key);
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public HashMap<String, String> getParamObj() {
		return model;
	}

}

/*
 * Collects parameters for an "upload_avatar" request. Only the method name is set at construction;
 * format, uid, source and file name stay absent until their setters run, and getParamObj returns
 * the live map the setters write to.
 */
package com.alrovio.mobile.android.service.sso.model;

import java.util.HashMap;

public class BeanUploadAvatar {
	public static final String METHOD = "method";
	public static final String METHOD_VALUE = "upload_avatar";
	/**
	 * Here USER_ID maps to "uid", not "userid".
	 */
	public static final String USER_ID = "uid";
	public static final String FILENAME = "file_name";
	public static final String SOURCE = "source";
	public static final String FORMAT = "format";

	public static final String FORMAT_JSON = "json";
	public static final String FORMAT_XML = "xml";

	private HashMap<String, String> model = null;

	public BeanUploadAvatar() {
		model = new HashMap<>();

		model.put(BeanUploadAvatar.METHOD, METHOD_VALUE);
	}

	public void setFORMAT(String val) {
		model.put(FORMAT, val);
	}

	public void setUSER_ID(String val) {
		model.put(USER_ID, val);
	}

	public void setSOURCE(String val) {
		model.put(SOURCE, val);
	}

	public void setFILENAME(String val) {
		model.put(FILENAME, val);
	}

	public void removeParam(String param) {
		model.remove(param);
	}

	public HashMap<String, String> getParamObj() {
		return model;
	}
}

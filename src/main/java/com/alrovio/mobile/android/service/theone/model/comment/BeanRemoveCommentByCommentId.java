/*
 * Builds the request parameters for the comment module's setDisableComment call as a string map.
 * The constructor seeds module, apiKey and method, setters add fmt and id, and getParamObj hands
 * out the map for sending.
 */
package com.alrovio.mobile.android.service.theone.model.comment;

import java.util.HashMap;

public class BeanRemoveCommentByCommentId {

	private HashMap<String, String> model = null;
	public static final String FORMAT = "fmt";

	public static final String FORMAT_JSON = "json";
	public static final String FORMAT_XML = "xml";
	public static final String APIKEY = "apiKey";
	public static final String APIKEY_VALUE = "YOUR_API_KEY";
	public static final String MODULE = "module";
	public static final String MODULE_VALUE = "comment";
	public static final String METHOD = "method";
	public static final String METHOD_VALUE = "setDisableComment";
	public static final String COMMENT_ID = "id";

	/**
	 * parameter to disable comment through service
	 */
	public BeanRemoveCommentByCommentId() {
		if (model == null) {
			model = new HashMap<String, String>();
		}
		model.put(MODULE, MODULE_VALUE);
		model.put(APIKEY, APIKEY_VALUE);
		model.put(METHOD, METHOD_VALUE);

	}
	

	public void setFORMAT(String FORMAT) {
		model.put(this.FORMAT, FORMAT);
	}
	

	/**
	 * Despite its name, this stores the value under the "id" key, not "ref_id".
	 */
	public void setREF_ID(String COMMENT_ID) {
		model.put(this.COMMENT_ID, COMMENT_ID);
	}

	
	
	public void removeParam(String param) {
		this.model.remove(param);
	}

	/**
	 * Returns the live map itself, so later setter or removeParam calls change what callers
	 * already hold.
	 */
	public HashMap<String, String> getParamObj() {
		return model;
	}
	
	
}

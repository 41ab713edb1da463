package com.alrovio.mobile.android.service.theone.model.comment;

import java.util.HashMap;

/**
 * Parameters for getTotalCommentByRef, asking for the comment count of one ref_id and ref_type
 * pair.
 */
public class BeanGetTotalCommentByRefId {
	private HashMap<String, String> model = null;
	public static final String FORMAT = "fmt";

	public static final String FORMAT_JSON = "json";
	public static final String FORMAT_XML = "xml";
	public static final String APIKEY = "apiKey";
	public static final String APIKEY_VALUE = "YOUR_API_KEY";
	public static final String MODULE = "module";
	public static final String MODULE_VALUE = "comment";
	public static final String METHOD = "method";
	public static final String METHOD_VALUE = "getTotalCommentByRef";
	public static final String REF_ID = "ref_id";
	public static final String REF_TYPE = "ref_type";
	
	// default ref_type type comment for comment relied
	public static final String REF_TYPE_COMMENT = "comment";
	// default ref_type type status for comment relied
	public static final String REF_TYPE_STATUS = "status";
	// default ref_type type artical for comment relied
	public static final String REF_TYPE_ARTICAL = "article";
	// default ref_type type photo for comment relied
	public static final String REF_TYPE_PHOTO = "photo";
	// default ref_type type photo album for comment relied
	public static final String REF_TYPE_PHOTO_ALBUM = "photo_album";
	// default ref_type type video for comment relied
	public static final String REF_TYPE_VIDEO = "video";
	

	/**
	 * parameter to get total comment count from service
	 */
	public BeanGetTotalCommentByRefId() {
		if (model == null) {
			model = new HashMap<String, String>();
		}
		// Module, apiKey and method are preset. No setter overwrites them, because each setter
		// uses its own key.
		model.put(MODULE, MODULE_VALUE);
		model.put(APIKEY, APIKEY_VALUE);
		model.put(METHOD, METHOD_VALUE);

	}
	

	public void setFORMAT(String FORMAT) {
		// this.FORMAT means the static key "fmt"; the bare name is the argument.
		model.put(this.FORMAT, FORMAT);
	}
	

	public void setREF_ID(String REF_ID) {
		model.put(this.REF_ID, REF_ID);
	}

	public void setREF_TYPE(String REF_TYPE) {
		// The expected values are the REF_TYPE_* constants, and they are not checked here.
		model.put(this.REF_TYPE, REF_TYPE);
	}

	
	
	
	public void removeParam(String param) {
		this.model.remove(param);
	}

	public HashMap<String, String> getParamObj() {
		// Returns the live map, so edits the caller makes persist in this bean.
		return model;
	}
	
	
}

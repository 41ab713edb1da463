package com.alrovio.mobile.android.service.theone.model.comment;

import java.util.HashMap;

/**
 * Parameters for getCommentListExtContentByRef. Content is picked by ext_content_key alone, and no
 * ref_type key is set.
 */
public class BeanGetCommentListExtContentByRefId {
	private HashMap<String, String> model = null;
	public static final String FORMAT = "fmt";

	public static final String FORMAT_JSON = "json";
	public static final String FORMAT_XML = "xml";
	public static final String APIKEY = "apiKey";
	public static final String APIKEY_VALUE = "YOUR_API_KEY";
	public static final String MODULE = "module";
	public static final String MODULE_VALUE = "comment";
	public static final String METHOD = "method";
	public static final String METHOD_VALUE = "getCommentListExtContentByRef";
	public static final String LIMIT = "limit";
	public static final String REF_ID = "ext_content_key";
	
	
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
	 * parameter to get comment from service
	 */
	public BeanGetCommentListExtContentByRefId() {
		if (model == null) {
			model = new HashMap<String, String>();
		}
		// These three keys are on every instance before any setter runs.
		model.put(MODULE, MODULE_VALUE);
		model.put(APIKEY, APIKEY_VALUE);
		model.put(METHOD, METHOD_VALUE);

	}
	

	public void setFORMAT(String FORMAT) {
		// this.FORMAT is the static key "fmt", which the argument shadows.
		model.put(this.FORMAT, FORMAT);
	}
	

	public void setREF_ID(String REF_ID) {
		// Writes under "ext_content_key", not "ref_id".
		model.put(this.REF_ID, REF_ID);
	}


	public void setLIMIT(String LIMIT) {
		// Stored as a string without checks. Calling again replaces the earlier value.
		model.put(this.LIMIT, LIMIT);
	}
	
	
	public void removeParam(String param) {
		this.model.remove(param);
	}

	public HashMap<String, String> getParamObj() {
		// Returns the live map, not a copy.
		return model;
	}
	
	
}

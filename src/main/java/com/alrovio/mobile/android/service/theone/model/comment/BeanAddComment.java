package com.alrovio.mobile.android.service.theone.model.comment;

import java.util.HashMap;

/**
 * Parameters for the setComment call, kept as key/value strings in one map.
 */
public class BeanAddComment {

	private HashMap<String, String> model = null;
	public static final String FORMAT = "fmt";

	public static final String FORMAT_JSON = "json";
	public static final String FORMAT_XML = "xml";
	public static final String APIKEY = "apiKey";
	public static final String APIKEY_VALUE = "YOUR_API_KEY";
	public static final String MODULE = "module";
	public static final String MODULE_VALUE = "comment";
	public static final String METHOD = "method";
	public static final String METHOD_VALUE = "setComment";
	public static final String REF_ID = "ref_id";
	public static final String REF_TYPE = "ref_type";
	public static final String USER_ID = "user_id";
	public static final String MSG = "msg";
	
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
	 * parameter to add comment through service
	 */
	public BeanAddComment() {
		if (model == null) {
			model = new HashMap<String, String>();
		}
		// Every request starts with module, apiKey and method. removeParam can still drop them.
		model.put(MODULE, MODULE_VALUE);
		model.put(APIKEY, APIKEY_VALUE);
		model.put(METHOD, METHOD_VALUE);

	}
	

	public void setFORMAT(String FORMAT) {
		// this.FORMAT is the static key "fmt" and the bare name is the argument. Swapping them
		// would store the value under the wrong key.
		model.put(this.FORMAT, FORMAT);
	}
	

	public void setUSER_ID(String USER_ID) {
		model.put(this.USER_ID, USER_ID);
	}

	public void setREF_ID(String REF_ID) {
		model.put(this.REF_ID, REF_ID);
	}

	public void setREF_TYPE(String REF_TYPE) {
		// Pass one of the REF_TYPE_* values. A second call replaces the first.
		model.put(this.REF_TYPE, REF_TYPE);
	}

	public void setMSG(String MSG) {
		model.put(this.MSG, MSG);
	}
	
	
	public void removeParam(String param) {
		this.model.remove(param);
	}

	/**
	 * Returns the live map, not a copy, so changes the caller makes affect this bean.
	 */
	public HashMap<String, String> getParamObj() {
		return model;
	}
	
	
}

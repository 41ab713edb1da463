package com.alrovio.mobile.android.service.theone.model.comment;

import java.util.HashMap;

/**
 * Parameters for getCommentListByRef, which selects comments by ref_id and ref_type.
 */
public class BeanGetCommentListByRefId {
	private HashMap<String, String> model = null;
	public static final String FORMAT = "fmt";

	public static final String FORMAT_JSON = "json";
	public static final String FORMAT_XML = "xml";
	public static final String APIKEY = "apiKey";
	public static final String APIKEY_VALUE = "YOUR_API_KEY";
	public static final String MODULE = "module";
	public static final String MODULE_VALUE = "comment";
	public static final String METHOD = "method";
	public static final String METHOD_VALUE = "getCommentListByRef";
	public static final String LIMIT = "limit";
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
	 * parameter to get comment from service
	 */
	public BeanGetCommentListByRefId() {
		if (model == null) {
			model = new HashMap<String, String>();
		}
		// The preset keys go in first. Calling removeParam on module, apiKey or method leaves the
		// request without them.
		model.put(MODULE, MODULE_VALUE);
		model.put(APIKEY, APIKEY_VALUE);
		model.put(METHOD, METHOD_VALUE);

	}
	

	public void setFORMAT(String FORMAT) {
		// this.FORMAT refers to the static key "fmt", because the argument shadows the constant.
		model.put(this.FORMAT, FORMAT);
	}
	

	public void setREF_ID(String REF_ID) {
		model.put(this.REF_ID, REF_ID);
	}

	public void setREF_TYPE(String REF_TYPE) {
		model.put(this.REF_TYPE, REF_TYPE);
	}

	public void setLIMIT(String LIMIT) {
		// The limit is stored as given, with no numeric check. A null value still keeps the key,
		// mapped to null.
		model.put(this.LIMIT, LIMIT);
	}
	
	
	public void removeParam(String param) {
		this.model.remove(param);
	}

	public HashMap<String, String> getParamObj() {
		// Returns the live map rather than a copy.
		return model;
	}
	
	
}

package com.alrovio.mobile.android.service.theone.model.comment;

import java.util.HashMap;

/**
 * Parameters for setCommentExtContent, which targets content by ext_content_key and cate_id
 * instead of ref_id and ref_type.
 */
public class BeanAddCommentExtContent {

	private HashMap<String, String> model = null;
	public static final String FORMAT = "fmt";

	public static final String FORMAT_JSON = "json";
	public static final String FORMAT_XML = "xml";
	public static final String APIKEY = "apiKey";
	public static final String APIKEY_VALUE = "YOUR_API_KEY";
	public static final String MODULE = "module";
	public static final String MODULE_VALUE = "comment";
	public static final String METHOD = "method";
	public static final String METHOD_VALUE = "setCommentExtContent";
	public static final String REF_ID = "ext_content_key";
	public static final String CATEGORY_ID = "cate_id";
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
	 * parameter to add comment on external content through service
	 */
	public BeanAddCommentExtContent() {
		if (model == null) {
			model = new HashMap<String, String>();
		}
		// Module, apiKey and method are set once here. The setters use other keys, so they never
		// replace these.
		model.put(MODULE, MODULE_VALUE);
		model.put(APIKEY, APIKEY_VALUE);
		model.put(METHOD, METHOD_VALUE);

	}
	

	public void setFORMAT(String FORMAT) {
		// this.FORMAT names the static key "fmt", which the argument shadows.
		model.put(this.FORMAT, FORMAT);
	}
	

	public void setUSER_ID(String USER_ID) {
		model.put(this.USER_ID, USER_ID);
	}

	public void setREF_ID(String REF_ID) {
		// Despite its name, this writes under "ext_content_key", not "ref_id".
		model.put(this.REF_ID, REF_ID);
	}

	public void setCATEGORY_ID(String CATEGORY_ID) {
		model.put(this.CATEGORY_ID, CATEGORY_ID);
	}

	public void setMSG(String MSG) {
		model.put(this.MSG, MSG);
	}
	
	
	public void removeParam(String param) {
		this.model.remove(param);
	}

	public HashMap<String, String> getParamObj() {
		// The live map is returned, so edits the caller makes change this bean.
		return model;
	}
	
	
}

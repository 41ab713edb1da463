/*
 * Builds the parameter map for an "update_profile_by_userid" request. The constructor seeds the
 * method name, a json format and the caller's uid and token. Each setter then stores one profile
 * field under its wire key, and getParamObj hands the map to whatever sends it. Setters can run in
 * any order; calling one twice keeps only the later value, since both calls write the same key.
 * removeParam drops a key so it is not sent at all.
 */
package com.alrovio.mobile.android.service.sso.model;

import java.util.HashMap;

public class BeanUpdateProfileByUserId {
	public static final String METHOD = "method";
	public static final String METHOD_VALUE = "update_profile_by_userid";

	/**
	 * USER_ID ("userid") is a separate key from UID ("uid") that the constructor fills, so both
	 * can be present at once; "userid" appears only after setUSER_ID runs.
	 */
	public static final String USER_ID = "userid";

	public static final String FIRST_NAME = "first_name";
	public static final String LAST_NAME = "last_name";
	public static final String DISPLAY_NAME = "display_name";
	public static final String ABOUT = "about";
	public static final String BIRTHDAY = "birthday";
	public static final String WORK = "work";
	public static final String EDUCATION = "education";
	public static final String WEB_SITE = "website";
	public static final String HOME_TOWN = "hometown";
	public static final String LOCATION = "location";
	public static final String BIO = "bio";
	/**
	 * The key is sent exactly as spelled here; changing the string changes the request parameter
	 * name.
	 */
	public static final String QUOTES = "qoutes";
	public static final String GENDER = "gender";
	public static final String INTERESTED_ID = "interested_id";
	public static final String MEETING_FOR = "meeting_for";
	public static final String RELATIONSHIP_STATUS = "relationship_status";
	public static final String RELIGION = "religion";
	public static final String POLITICAL = "political";
	public static final String DEVICE = "device";
	public static final String MOBILE = "mobile_no";
	public static final String REGISTER_LONGITUDE = "register_longitude";
	public static final String REGISTER_LATITUDE = "register_latitude";
	public static final String ACCESS_TOKEN = "access_token";
	public static final String PREFERENCE = "preference";
	public static final String FORMAT = "format";
	public static final String COUNTRY_CODE = "country_code";
	public static final String CARRIER_NAME = "carrier_name";

	public static final String UID = "uid";
	public static final String TOKEN = "token";

	/**
	 * The single map that every setter writes into; it is created once in the constructor and
	 * never replaced.
	 */
	private HashMap<String, String> model = null;

	/**
	 * uid and token are stored as given, so a null argument is kept as a null value under its key
	 * rather than leaving the key out.
	 */
	public BeanUpdateProfileByUserId(String token, String uid) {
		model = new HashMap<>();

		model.put(BeanUpdateProfileByUserId.METHOD, METHOD_VALUE);
		model.put(BeanUpdateProfileByUserId.FORMAT, "json");

		model.put(BeanUpdateProfileByUserId.UID, uid);
		model.put(BeanUpdateProfileByUserId.TOKEN, token);
	}

	/**
	 * Every setter is a plain put: it overwrites any earlier value, and passing null stores a null
	 * value instead of removing the key.
	 */
	public void setFIRST_NAME(String val) {
		model.put(FIRST_NAME, val);
	}

	public void setLAST_NAME(String val) {
		model.put(LAST_NAME, val);
	}

	public void setDISPLAY_NAME(String val) {
		model.put(DISPLAY_NAME, val);
	}

	public void setABOUT(String val) {
		model.put(ABOUT, val);
	}

	public void setBIRTHDAY(String val) {
		model.put(BIRTHDAY, val);
	}

	public void setWORK(String val) {
		model.put(WORK, val);
	}

	public void setEDUCATION(String val) {
		model.put(EDUCATION, val);
	}

	public void setWEB_SITE(String val) {
		model.put(WEB_SITE, val);
	}

	public void setHOME_TOWN(String val) {
		model.put(HOME_TOWN, val);
	}

	public void setLOCATION(String val) {
		model.put(LOCATION, val);
	}

	public void setBIO(String val) {
		model.put(BIO, val);
	}

	public void setQUOTES(String val) {
		model.put(QUOTES, val);
	}

	public void setGENDER(String val) {
		model.put(GENDER, val);
	}

	public void setINTERESTED_ID(String val) {
		model.put(INTERESTED_ID, val);
	}

	public void setMEETING_FOR(String val) {
		model.put(MEETING_FOR, val);
	}

	public void setRELATIONSHIP_STATUS(String val) {
		model.put(RELATIONSHIP_STATUS, val);
	}

	public void setRELIGION(String val) {
		model.put(RELIGION, val);
	}

	public void setPOLITICAL(String val) {
		model.put(POLITICAL, val);
	}

	public void setMOBILE(String val) {
		model.put(MOBILE, val);
	}

	public void setDEVICE(String val) {
		model.put(DEVICE, val);
	}

	public void setREGISTER_LONGITUDE(String val) {
		model.put(REGISTER_LONGITUDE, val);
	}

	public void setREGISTER_LATITUDE(String val) {
		model.put(REGISTER_LATITUDE, val);
	}

	public void setPREFERENCE(String val) {
		model.put(PREFERENCE, val);
	}

	public void setUSER_ID(String val) {
		model.put(USER_ID, val);
	}

	public void setACCESS_TOKEN(String val) {
		model.put(ACCESS_TOKEN, val);
	}

	public void setCOUNTRY_CODE(String val) {
		model.put(COUNTRY_CODE, val);
	}

	public void setCARRIER_NAME(String val) {
		model.put(CARRIER_NAME, val);
	}

	/**
	 * Any key can be removed, including method, format, uid and token set by the constructor;
	 * removing a key that is absent does nothing.
	 */
	public void removeParam(String param) {
		model.remove(param);
	}

	/**
	 * Returns the field itself, not a copy, so later setter calls and caller edits both show up in
	 * the same map.
	 */
	public HashMap<String, String> getParamObj() {
		return model;
	}
}

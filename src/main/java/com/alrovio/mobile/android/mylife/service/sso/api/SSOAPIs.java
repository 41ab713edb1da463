/*
 * Builds request URLs for one-time PIN and sign-on services and produces encrypted request tokens.
 * Each method is static and keeps no state: it appends query parameters to a fixed endpoint
 * constant. The methods do not depend on each other, so they can be called in any order.
 */
package com.alrovio.mobile.android.mylife.service.sso.api;

import com.alrovio.mobile.android.util.encryption.UtilAESEncryption;

public class SSOAPIs {
	// API
	private static final String OTP_API = "https://widgets-a.example/mapping_msisdn/rest.php";
        public static final String OTP_NEW_API = "http://widgets-b.example/msisdn_service/rest/";
        public static final String SSO_API = "https://members.example/api/proxyAPI.php";       
	public static final String SSO_API_RE_ACCESS_TOKEN = "https://members.example/api/proxyAPI.php";
	public static final String SSO_SET_PROFILE = "https://sso-adapter.example/rest/";
	public static final String SSO_GET_PROFILE = "https://profiles.example/me";
	public static final String SSO_API_CHECK_AUTHORIZE = "https://signin.example/checkAuthorize.php";
	public static final String SSO_ALROVIO_API = "https://members.example/api/proxyAPI.php";
	public static final String GET_MSISDN_API = "http://widgets-b.example/service/mtv/getTime.php?format=json";

	/**
	 * Appends every argument as given, with no encoding, so uid "u1", msisdn "0812", project "p"
	 * and true_only "1" give OTP_API +
	 * "?service=request_pin&type=s&project=p&uid=u1&msisdn=0812&device=android&format=json&true_only=1".
	 */
	public static String getRequestPin(String uid, String msisdn, String project_name, String true_only) {
		return OTP_API + "?service=" + "request_pin" + "&type=s" + "&project="
				+ project_name + "&uid=" + uid + "&msisdn=" + msisdn + "&device=android" + "&format=json" + "&true_only=" + true_only;

	}
	
	/**
	 * Uses the same endpoint with service=validate_pin, and adds the pin after the device value.
	 */
	public static String getValidatePin(String uid, String msisdn, String pin, String project_name) {
		return OTP_API + "?service=" + "validate_pin" + "&&type=s" + "&project="
				+ project_name + "&uid=" + uid + "&msisdn=" + msisdn + "&device=android" + "&pin=" + pin + "&format=json";

	}
	
	/**
	 * Here the caller chooses method, type, channel and format. OTP_NEW_API already ends in "/",
	 * so the query starts right after it.
	 */
	public static String getRequestPin_VERSION2(String method, String project, String type, String msisdn, String channel, String true_only, String format) {
		return OTP_NEW_API + "?method=" + method + "&project=" 
				+ project + "&type=" + type + "&msisdn=" + msisdn + "&channel=" + channel + "&true_only=" + true_only + "&format=" + format;
	}
	
	public static String getValidatePin_VERSION2(String method, String project, String type, String msisdn, 
			String otp, String channel, String format) {
		return OTP_NEW_API + "?method=" + method + "&project=" + project + "&type=" + type 
				+ "&msisdn=" + msisdn + "&otp=" + otp + "&channel=" + channel + "&format=" + format;
	}
	
    public static final String GET_UNIX_TIME = "http://widgets-b.example/service/mtv/getTime.php";
	

	/**
	 * Joins the three values with "|", so "u1", "login" and "12345" give "u1|login|12345". That
	 * text is encrypted with the key and IV from UtilAESEncryption, and any exception from the
	 * encryption reaches the caller.
	 */
	public static String generateToken(String uid,
			String method, String unix_time) throws Exception {
		String token = uid + "|" + method + "|" + unix_time;
		return UtilAESEncryption.getEncrypt(UtilAESEncryption.SECRET_KEY,
				UtilAESEncryption.IV, token);
	}
}

/*
 * Builds PIN request URLs and encrypted tokens for sign-on calls through static methods that share
 * no state. The PIN request here has no true_only parameter, and there is a single SSO_API
 * endpoint.
 */
package com.alrovio.mobile.android.service.sso.api;

import com.alrovio.mobile.android.util.encryption.UtilAESEncryption;

public class SSOAPIs {
	// API
	private static final String OTP_API = "https://widgets-a.example/mapping_msisdn/rest.php";
	public static final String SSO_API = "https://sso-adapter.example/rest/";
	public static final String GET_MSISDN_API = "http://widgets-b.example/service/mtv/getTime.php?format=json";

	/**
	 * The URL always ends with format=json, and arguments are appended without encoding.
	 */
	public static String getRequestPin(String uid, String msisdn, String project_name) {
		return OTP_API + "?service=" + "request_pin" + "&type=s" + "&project="
				+ project_name + "&uid=" + uid + "&msisdn=" + msisdn + "&device=android" + "&format=json";

	}
	
	public static String getValidatePin(String uid, String msisdn, String pin, String project_name) {
		return OTP_API + "?service=" + "validate_pin" + "&&type=s" + "&project="
				+ project_name + "&uid=" + uid + "&msisdn=" + msisdn + "&device=android" + "&pin=" + pin + "&format=json";

	}
	
    public static final String GET_UNIX_TIME = "http://widgets-b.example/service/mtv/getTime.php";
	

	/**
	 * Joins uid, method and time as "a|b|c" and encrypts the result with the UtilAESEncryption key
	 * and IV. Any exception from the encryption propagates to the caller.
	 */
	public static String generateToken(String uid,
			String method, String unix_time) throws Exception {
		String token = uid + "|" + method + "|" + unix_time;
		return UtilAESEncryption.getEncrypt(UtilAESEncryption.SECRET_KEY,
				UtilAESEncryption.IV, token);
	}
}

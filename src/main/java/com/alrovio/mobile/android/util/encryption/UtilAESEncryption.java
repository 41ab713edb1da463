package com.alrovio.mobile.android.util.encryption;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*-----------------------------------------------------------------------------------------
 *@desc AES/CBC with PKCS5 padding, Base64 output. SECRET_KEY is a placeholder (16, 24 or
 *      32 characters): put the key shared with the server there.
 *-----------------------------------------------------------------------------------------
 **/
public class UtilAESEncryption {

	public static final String SECRET_KEY = "YOUR_SECRET_KEY_";
	public static final String IV = "fedcba9876543210";

	public static String getEncrypt(String key, String iv, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(iv.getBytes("UTF-8")));
		return Base64.encodeBytes(cipher.doFinal(text.getBytes("UTF-8")));
	}

	public static String getPLToken(String text) throws Exception {
		return getEncrypt(SECRET_KEY, IV, text);
	}
}

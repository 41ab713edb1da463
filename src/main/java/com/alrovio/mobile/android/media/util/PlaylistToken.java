package com.alrovio.mobile.android.media.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Playlist tokens for the stream request, URL-safe Base64 on one line.
 */
public class PlaylistToken {

	public static String genBase64(String text) {
		return Base64.encodeToString(text.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
	}

	// the pre-token encrypted with AES under the MD5 of the project key
	public static String genBase64New(String preToken, String key) throws Exception {
		byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
		return Base64.encodeToString(cipher.doFinal(preToken.getBytes("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP);
	}
}

/*
 * Encodes bytes as standard Base64 on a single line, because NO_WRAP adds no line breaks.
 */
package com.alrovio.mobile.android.util.encryption;

public class Base64 {

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}

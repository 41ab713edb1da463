package com.alrovio.mobile.android.util;

public class UtilString {

	// literal replace of every occurrence (no regular expression)
	public static String replaceAll(String src, String find, String replacement) {
		return src.replace(find, replacement);
	}
}

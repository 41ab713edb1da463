/*
 * Constants for the access check; Blocking appends its validate query to access_url.
 */
package com.alrovio.mobile.android.access_blocking.util;

public class Param {
	public final static String access_url="http://widget.example/accessblocking/rest/";
	public final static String error_1="Not Connect Network";
}

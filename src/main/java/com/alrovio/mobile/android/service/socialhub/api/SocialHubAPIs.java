/*
 * Holds the base address of the social hub REST service as one constant.
 */
package com.alrovio.mobile.android.service.socialhub.api;

public class SocialHubAPIs {
	public static final String SOCIALHUB_REST = "http://profile.service.example/socialhub/rest/";
}

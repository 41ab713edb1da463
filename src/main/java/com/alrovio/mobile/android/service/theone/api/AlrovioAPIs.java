/*
 * Holds base URLs for the REST services as constants. Album, comment, import, like, photo, status
 * and wall all share one feature base, while friend and profile each have their own path on a
 * second host.
 */
package com.alrovio.mobile.android.service.theone.api;

public class AlrovioAPIs {
	public static final String ALBUM_API = "http://feature.service.example/sfeature/rest/";
	public static final String COMMENT_API = "http://feature.service.example/sfeature/rest/";
	public static final String FRIEND_API = "http://profile.service.example/friend/rest/";
	public static final String IMPORT_API = "http://feature.service.example/sfeature/rest/";
	public static final String LIKE_API = "http://feature.service.example/sfeature/rest/";
	public static final String PHOTO_API = "http://feature.service.example/sfeature/rest/";
	public static final String PROFILE_API = "http://profile.service.example/user/rest/";

	public static final String STATUS_API = "http://feature.service.example/sfeature/rest/";
	public static final String WALL_API = "http://feature.service.example/sfeature/rest/";

}

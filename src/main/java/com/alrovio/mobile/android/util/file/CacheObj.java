package com.alrovio.mobile.android.util.file;

import android.content.Context;

/*-----------------------------------------------------------------------------------------
 *@desc The app's cache: its id is the folder name under external storage, and under the app's own files for the settings
 *-----------------------------------------------------------------------------------------
 **/
public class CacheObj {

	private String cacheId;

	public CacheObj(Context context, String cacheName) {
		this.cacheId = cacheName;
	}

	public String getcacheId() {
		return cacheId;
	}
}

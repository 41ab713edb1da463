/*
 * Keeps one shared object that reads a string-to-string map from a file in a settings folder under
 * the app's files directory, named by the cache id, and hands out that map, the cache and the file
 * handle; getInstance returns null until createInstance has run.
 */
package com.alrovio.mobile.android.truelifelogin.utils;

import android.content.Context;

import com.alrovio.mobile.android.util.file.CacheObj;
import com.alrovio.mobile.android.util.file.UtilFileObject;

import java.util.HashMap;

public class LoginConfig {

	private static LoginConfig _instance = null;

	private CacheObj cache = null;
	private String fObject_config_name = "";
	private String fObject_config_path = "";
	private UtilFileObject file = null;
	private HashMap<String, String> login_config = null;
	public Context context = null;

	public LoginConfig(Context _context, final String CACHE_NAME,
			final String FOBJECT_CONFIG_NAME) {

		context = _context;
		cache = new CacheObj(context, CACHE_NAME);
		fObject_config_name = FOBJECT_CONFIG_NAME;
		// The resulting folder is filesDir/<cache id>/cache/setting, and the config file sits
		// directly inside it.
		fObject_config_path = context.getFilesDir() + "/"
				+ cache.getcacheId() + "/cache" + "/setting";
		UtilFileObject.chkDir(fObject_config_path);
		file = new UtilFileObject(fObject_config_path + "/"
				+ fObject_config_name);
		// The map is read once here and cast without a check, so a file holding another type fails
		// at this cast.
		login_config = (HashMap<String, String>) file.read();

	}

	public static LoginConfig createInstance(Context _context,
			final String CACHE_NAME, final String FOBJECT_CONFIG_NAME) {

		// Later calls ignore their arguments and return the first object until removeInstance
		// clears it.
		if (LoginConfig._instance == null) {
			LoginConfig._instance = new LoginConfig(_context, CACHE_NAME,
					FOBJECT_CONFIG_NAME);
		}
		return LoginConfig._instance;
	}

	public static void removeInstance() {

		// Clearing lets the next createInstance build a new object and read the file again.
		LoginConfig._instance = null;
	}

	public static LoginConfig getInstance() {
		return LoginConfig._instance;
	}

	public HashMap<String, String> getLoginConfig() {
		// Returns the held map itself, so changes by callers show in later calls.
		return login_config;
	}

	public CacheObj getCache() {
		return this.cache;
	}

	public UtilFileObject getFile() {
		return this.file;
	}
}

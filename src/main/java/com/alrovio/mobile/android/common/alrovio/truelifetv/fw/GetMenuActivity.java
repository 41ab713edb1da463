/*
 * Acts as a launch gate: it shows a splash screen, seeds the cached side menu, then asks the
 * server whether the logged-in user's subscription allows entry. onCreate reads the saved login
 * map and writes a fixed menu list to menu.dat before calling checkSub. Every server reply comes
 * back through rendercallback, which branches on the connection key. An allowed user goes on to
 * MainActivity; anyone else sees a dialog that either starts the payment flow in the browser or
 * deletes the saved login and returns to LoginActivity. The handler field is shared state and is
 * cleared in onDestroy.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alrovio.mobile.android.callback.ResponseCallback;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.db.adapter.DatabasePoolAdapter;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.json.SpringboardJSONParser;
import com.alrovio.mobile.android.util.file.CacheObj;
import com.alrovio.mobile.android.util.file.UtilFileObject;
import com.alrovio.mobile.android.util.http.UtilHttpConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.json.JSONObject;

public class GetMenuActivity extends Activity implements ResponseCallback {
	AlertDialog.Builder alert;
	FrameLayout splash_content_frame;
	Handler handler = new Handler();
	private CacheObj cache =null;
	private String fObject_config_name = "";
	private String fObject_config_path = "";
	private UtilFileObject file = null;
	/**
	 * Map read from the login config file in onCreate. checkSub, startPayment and initSideMenu
	 * read userid, access_token and role_id from it, so it must be loaded before any of them run.
	 */
	private HashMap<String, String> login_config = null;
	
	private UtilFileObject menu_file = null;
	
	private List<Object> pageList = null;
	private List<Object> menuList = null;
	
	private SpringboardJSONParser json =null;
	
	/**
	 * Genre names turned into native menu entries in onCreate, each used as both template and
	 * title, in this order ahead of About and Logout.
	 */
	String[] menu = new String[]{"Action", "Adventure", "Animation", "Comedy", "Crime", "Documentary", "Drama", "Horror", "Musicals", "Romance", "SciFi", "Suspence", "Thriller"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setWindowAnimations(0);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			setTheme(android.R.style.Theme_Holo_Light);
		}
		
		setContentView(R.layout.splash2);
		
		
		// Phones stay in portrait; tablets, as judged by isTablet, follow the sensor.
		if (!isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}
		
		
		splash_content_frame = (FrameLayout) findViewById(R.id.splash_content_frame);
		int orientation = this.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			splash_content_frame.setBackgroundResource(R.drawable.new_splash_i5);
		} else {
			splash_content_frame.setBackgroundResource(R.drawable.new_splash_pad);
		}
		
		
		// Called for its side effect; the returned adapter isn't kept.
		DatabasePoolAdapter.getInstance(this);
		
		
		cache = new CacheObj(this, getString(R.string.cache_name));
		//=============== Login Config File Operation =================
		fObject_config_name = getString(R.string.fobject_login_config);
		// The login config and menu.dat both live in <files dir>/<cache id>/cache/setting, and
		// chkDir is called on that path before either file object is made.
		fObject_config_path = getFilesDir() + "/" + cache.getcacheId() + "/cache/setting";
		UtilFileObject.chkDir(fObject_config_path);
		file = new UtilFileObject(fObject_config_path + "/" + fObject_config_name);
		login_config = (HashMap<String, String>) file.read();

		
		//=============== Menu File Operation ================
		String menu_dir = getFilesDir() + "/" + cache.getcacheId() + "/cache/setting";
		menu_file = new UtilFileObject(menu_dir + "/" + "menu.dat");
		// The value read here is replaced on disk just below, because menu.dat is rewritten with
		// the fixed list on every launch.
		menuList = (List<Object>) menu_file.read();
		
		// Builds the default side menu: one native entry per genre, then About and Logout. Every
		// entry gets the same fourteen keys, with empty strings for fields that don't apply and
		// status "1".
		List<Object> lists = new Vector<Object>();
		HashMap<String, String> item;
		for(int i = 0 ; i < menu.length ; i++){
			item = new HashMap<String, String>();
			item.put("template", menu[i]);
			item.put("title_en", "");
			item.put("icon", "");
			item.put("status", "1");
			item.put("title_second", "");
			item.put("type", "native");
			item.put("url", "");
			item.put("title", menu[i]);
			item.put("is_employee", "0");
			item.put("title_second_en", "");
			item.put("icon_active", "");
			item.put("message_en", "");
			item.put("url_second", "");
			item.put("item_type", "");
			lists.add(item);
		}
		
		
		item = new HashMap<String, String>();
		item.put("template", "about");
		item.put("title_en", "");
		item.put("icon", "");
		item.put("status", "1");
		item.put("title_second", "");
		item.put("type", "native");
		item.put("url", "");
		item.put("title", "About");
		item.put("is_employee", "0");
		item.put("title_second_en", "");
		item.put("icon_active", "");
		item.put("message_en", "");
		item.put("url_second", "");
		item.put("item_type", "");
		lists.add(item);
		
		item = new HashMap<String, String>();
		item.put("template", "logout");
		item.put("title_en", "");
		item.put("icon", "");
		item.put("status", "1");
		item.put("title_second", "");
		// Logout differs from the other entries only in its type, user_logout instead of native.
		item.put("type", "user_logout");
		item.put("url", "");
		item.put("title", "Logout");
		item.put("is_employee", "0");
		item.put("title_second_en", "");
		item.put("icon_active", "");
		item.put("message_en", "");
		item.put("url_second", "");
		item.put("item_type", "");
		lists.add(item);
		
		// Written before checkSub starts, so the menu exists on disk whichever way the
		// subscription check ends.
		menu_file.write(lists);
		
		
		///check user sub
		checkSub();
		
	}
	
	
	
	/**
	 * Hands off to MainActivity and finishes, so Back from there doesn't return to the splash.
	 */
	public void startApp() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	
	/**
	 * Asks the subscription endpoint about the saved userid; the reply arrives in rendercallback
	 * under the key "checkSub". String.valueOf turns a missing userid into the text "null" rather
	 * than failing.
	 */
	public void checkSub() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("m_ssoid", String.valueOf(login_config.get("userid")));
		param.put("format", "json");
		UtilHttpConnection.get(this, getString(R.string.api_checksub2), param, "checkSub", null, 0, this, false, false);
	}
	
	/**
	 * Requests a payment URL for the saved user, with the access token URL-encoded before it is
	 * added. If UTF-8 encoding failed, the token parameter would be left out. The reply is handled
	 * under "startPayment".
	 */
	public void startPayment() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("m_ssoid", String.valueOf(login_config.get("userid")));
		param.put("device", "android");
		try {
			param.put("m_accesstoken", URLEncoder.encode(String.valueOf(login_config.get("access_token")), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		param.put("format", "json");
		UtilHttpConnection.get(this, getString(R.string.get_paymet_url), param, "startPayment", null, 0, this, false, false);
	}
	
	/**
	 * Appends device=android with & when the URL already has a query and with ? otherwise. For
	 * example, "pay?id=7" becomes "pay?id=7&device=android" and "pay" becomes
	 * "pay?device=android". The activity finishes once the browser intent is started.
	 */
	public void startWeb(String url) {
		String web_url = "";
		if (url.contains("?")) {
			web_url = url + "&device=android";
		} else {
			web_url = url + "?device=android";
		}
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(web_url));
		startActivity(browserIntent);
		finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reads the current orientation and swaps the splash art to match, as onCreate does; the
		// null check skips this when the frame hasn't been found.
		int orientation = this.getResources().getConfiguration().orientation;
		if (splash_content_frame != null) {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				splash_content_frame.setBackgroundResource(R.drawable.new_splash_i5);
			} else {
				splash_content_frame.setBackgroundResource(R.drawable.new_splash_pad);
			}
		}
	}
	
	@Override
	public void errorcallback(String connection_key) {
		// After onDestroy the handler is null, so a late network error shows nothing.
		if (handler != null) {
			showAlertDialog(getString(R.string.error_msg_002));
		}
	}
	
	@Override
	public void rendercallback(final String data, String connection_key) {
		// Dispatches on connection_key, ignoring case, to the branch for the request that produced
		// this data.
		if (connection_key.equalsIgnoreCase("API_KEY_SPRINGBOARD")) {
			try {
				json = new SpringboardJSONParser(data);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Posted to the handler so initSideMenu, which writes files and starts an
						// activity, runs on the thread that owns the handler.
						initSideMenu(json.getResult());
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				handler.post(new Runnable() {
					@Override
					public void run() {
						
					}
				});
			}
		} else if (connection_key.equalsIgnoreCase("checkSub")) {
			try {
				JSONObject json = new JSONObject(data);
				JSONObject response = json.getJSONObject("response");
				// A response lacking "allow" leaves this empty, which counts as not allowed; only
				// "yes", in any case, lets the user in. Malformed JSON is swallowed and nothing
				// happens.
				String allow = "";
				try {
					allow = response.getString("allow");
				} catch (Exception e) {
				}
				if (allow.equalsIgnoreCase("yes")) {
					startApp();
				} else {
					// The dialog is built on the handler's thread, because dialogs must be shown
					// from the UI thread.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							popup();
							
						}
					});
				}
			
			} catch (Exception e) {
			}
		} else if (connection_key.equalsIgnoreCase("startPayment")) {
			try {
				JSONObject json = new JSONObject(data);
				JSONObject response = json.getJSONObject("response");
				String url = "";
				try {
					url = response.getString("url");
				} catch (Exception e) {
				}
				// No url means no action, whereas a parse failure shows the generic error.
				if (!url.equals("")) {
					startWeb(url);
				}
			
			} catch (Exception e) {
				showAlertDialog(getString(R.string.error_msg_002));
			}
		}
	}
	

	
	
	/**
	 * Turns a parsed springboard result into the side menu, and stops unless code is "200" and a
	 * "pages" map is present. Page keys are sorted as strings, so "1", "10", "2" keep that order
	 * rather than numeric order. Items with status "1" or "0" are kept, and employee-only items
	 * are dropped when role_id is "user". The result replaces menu.dat and MainActivity starts.
	 */
	@SuppressWarnings("unchecked")
	public void initSideMenu(HashMap<String, Object> data) {
		if (data == null) {
			return;
		}
		if (!String.valueOf(data.get("code")).equalsIgnoreCase("200")) {
			return;
		}
		HashMap<String, Object> menu_hash = (HashMap<String, Object>) data.get("pages");
		if (menu_hash != null) {
			pageList = new ArrayList<Object>();
			Set<String> set = menu_hash.keySet();
			ArrayList<String> list = new ArrayList<String>(set);
			Collections.sort(list);
			for (int i = 0; i < list.size(); i++) {
				pageList.add((List<Object>) menu_hash.get(String.valueOf(list.get(i))));
			}
		}
		if (pageList != null) {
			if (menuList == null) {
				menuList = new Vector<Object>();
			}
			List<Object> lists = new Vector<Object>();
			for (int i = 0; i < pageList.size(); i++) {
				List<Object> listdata = (List) pageList.get(i);
				for (int j = 0; j < listdata.size(); j++) {
					HashMap<String, Object> menuhash = (HashMap<String, Object>) listdata.get(j);
					// Any other status, including a missing one (read as "null"), drops the item.
					if (String.valueOf(menuhash.get("status")).equalsIgnoreCase("1") || String.valueOf(menuhash.get("status")).equalsIgnoreCase("0")) {
						// employee-only items are hidden from plain users
						if (String.valueOf(menuhash.get("is_employee")).equalsIgnoreCase("1")) {
							// A missing role_id reads as "null", which isn't "user", so such a
							// login still sees employee items.
							if (!String.valueOf(login_config.get("role_id")).equalsIgnoreCase("user")) {
								lists.add(listdata.get(j));
							}
						} else {
							lists.add(listdata.get(j));
						}
					}
				}
			}
			
			if (!lists.isEmpty()) {
				Log.e("menuList2", String.valueOf(lists.get(0)));
			}
			menu_file.write(lists);
			
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the handler is what makes errorcallback and showAlertDialog do nothing once the
		// activity is gone.
		handler = null;
	}
	
	boolean isshow = false;
	/**
	 * Shows at most one alert at a time: isshow is set once shown and cleared by OK or cancel, so
	 * repeated errors while one alert is open are dropped rather than stacked.
	 */
	public void showAlertDialog(final String msg) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (alert == null || !isshow) {
						alert = new AlertDialog.Builder(GetMenuActivity.this);
						alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								isshow = false;
							}
						});
						alert.setMessage(msg);
						alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								isshow = false;
							}
						});
						alert.show();
						isshow = true;
					}
				}
			});
		}
	}
	
	
	 /**
	  * Shown when the subscription check doesn't allow entry. The negative button starts the
	  * payment request. Cancelling, or pressing the positive button, deletes the saved login file
	  * and opens LoginActivity with the app's identity and SSO settings, naming this activity as
	  * desc_classname and register_desc_classname, then finishes.
	  */
	 public  void popup(){
	    	Log.e("popup", "popup");
	    	 builder = new AlertDialog.Builder(GetMenuActivity.this);
				builder.setTitle(getString(R.string.app_name));
				builder.setMessage("คุณยังไม่ได้สมัครแพคเกจ TrueMovie กดสมัครเพื่อชมรายการต่อไป");
				builder.setIcon(R.drawable.ic_launcher2);
				builder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startPayment();
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						
						// Removes the saved login map that onCreate read, before going back to
						// login.
						file.delete();
						
						
						Intent intent = new Intent(GetMenuActivity.this, LoginActivity.class);
						intent.putExtra("app_name", getString(R.string.app_name));
						intent.putExtra("app_id", getString(R.string.app_id));
						intent.putExtra("app_version", getString(R.string.app_version));
						intent.putExtra("desc_classname", "com.alrovio.mobile.android.common.alrovio.truelifetv.fw.GetMenuActivity");
						intent.putExtra("sso_secret", getString(R.string.sso_secret));
						intent.putExtra("sso_api_key", getString(R.string.sso_api_key));
						intent.putExtra("cache_name", getString(R.string.cache_name));
						intent.putExtra("res_icon", R.drawable.ic_launcher2);
						intent.putExtra("register_native", false);
						intent.putExtra("register_desc_classname", "com.alrovio.mobile.android.common.alrovio.truelifetv.fw.GetMenuActivity");
						startActivity(intent);
						
						finish();

						
					}
				});
				builder.setPositiveButton("ยกเลิก", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						file.delete();
						
						Intent intent = new Intent(GetMenuActivity.this, LoginActivity.class);
						intent.putExtra("app_name", getString(R.string.app_name));
						intent.putExtra("app_id", getString(R.string.app_id));
						intent.putExtra("app_version", getString(R.string.app_version));
						intent.putExtra("desc_classname", "com.alrovio.mobile.android.common.alrovio.truelifetv.fw.GetMenuActivity");
						intent.putExtra("sso_secret", getString(R.string.sso_secret));
						intent.putExtra("sso_api_key", getString(R.string.sso_api_key));
						intent.putExtra("cache_name", getString(R.string.cache_name));
						intent.putExtra("res_icon", R.drawable.ic_launcher2);
						intent.putExtra("register_native", false);
						intent.putExtra("register_desc_classname", "com.alrovio.mobile.android.common.alrovio.truelifetv.fw.GetMenuActivity");
						startActivity(intent);
						
						finish();
						
					  
					}
				});
				builder.show();
		}
	
	
	  /**
	   * Shared by popup and showLogoutDialog; each call replaces it with a new builder.
	   */
	  AlertDialog.Builder builder;
	/**
	 * Either OK or dismissing the dialog finishes the activity.
	 */
	public void showLogoutDialog() {
		
		builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher2);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage("Logout Success");
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		builder.show();
	}
	
	
    /**
     * Masks the size bits of screenLayout and returns true when they equal 4 or the large size
     * constant, false otherwise.
     */
    public boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }
	
	
}

package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.alrovio.HMusic.MusicPlayer.MusicPlayer;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.MainActivity;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.R;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.adapter.DownloadAdapter;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.db.adapter.DatabasePoolAdapter;
import com.alrovio.mobile.android.composer.ComposeActivity;
import com.alrovio.mobile.android.media.VideoPlayerActivity;
import com.alrovio.mobile.android.media.json.UtilJSONParser;
import com.alrovio.mobile.android.qrcode.CaptureActivity;
import com.alrovio.mobile.android.util.UtilString;
import com.alrovio.mobile.android.util.file.CacheObj;
import com.alrovio.HMusic.MusicPlayer.Utilities.SerializerClass;
import com.alrovio.mobile.android.util.file.UtilFileObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.TimeZone;

public class LevelDView extends FrameLayout implements LocationListener{
	/**
	 * Assigned only in init, so onClose and every trackPageView call expect init to have run
	 * first.
	 */
	GoogleAnalyticsTracker tracker;

	FragmentActivity context;
	View main_view;
	/**
	 * Supplies the cache id that forms the settings and picture directory paths built in the
	 * constructor.
	 */
	private CacheObj cache = null;
	private String fObject_tempObj = "";

	private String fObject_config_name = "";
	private String fObject_config_path = "";
	private UtilFileObject file = null;
	/**
	 * Read once in the constructor; every credential append takes "userid" and "access_token" from
	 * this map, and a missing key turns into the text "null" through String.valueOf.
	 */
	private HashMap<String, String> login_config = null;
	private String fObject_config_imgpath = "";
	private boolean PAGE_FIRST_LEVEL = false;
	private String PRIMARY_TITLE = "";
	/**
	 * First page address with credentials appended; its host is the reference for isSameHost, and
	 * onCloseWindow reloads it.
	 */
	private String PRIMARY_URL = "";
	/**
	 * Holds "" when the stored value is absent, "null" or the lookup fails, so later code never
	 * sees the literal "null".
	 */
	private String MSISDN="";
	private UtilJSONParser json = null;
	private HashMap<String, Object> data = null;
	private HashMap<String, Object> paramsObj = null;

	private View include_header;
	private TextView leveld_textview_title;
	private WebView leveld_webview;
	/**
	 * Kept as text because it is spliced straight into the getCurrentLatLng JavaScript callback.
	 */
	private String latitude = "";
	private String longitude = "";
	private Location location = null;
	/**
	 * Registered in the constructor and unregistered in onClose; while registered,
	 * onLocationChanged keeps latitude and longitude current.
	 */
	private LocationManager lm = null;
	// the address of the page shown, which the getUserInfo command checks
	private String page_url = null;

	private ProgressBar leveld_progress_horizontal = null;
	AlertDialog.Builder builder;
	private String databasePath = "";
	/**
	 * Holds only the most recent download; each download command replaces it.
	 */
	private DownloadAdapter download_adapter = null;
	/**
	 * Order matters here: the cache must exist before the config paths can use its id, and the
	 * login map must be read before the suffix and MSISDN are derived from it.
	 */
	public LevelDView(FragmentActivity context) {
		super(context);
		this.context = context;
		cache = new CacheObj(this.context,this.context.getString(R.string.cache_name));
		fObject_tempObj = this.context.getString(R.string.fobject_temp_obj);
		fObject_config_name = this.context.getString(R.string.fobject_login_config);
		// Settings live under internal app storage, e.g.
		// <filesDir>/<cacheId>/cache/setting/<config name>.
		fObject_config_path = context.getFilesDir()+"/"+cache.getcacheId()+"/cache/setting";
		fObject_config_imgpath =  Environment.getExternalStorageDirectory()+"/"+cache.getcacheId()+"/cache/picture";
		file = new UtilFileObject(fObject_config_path + "/" + fObject_config_name);
		// Unchecked cast; the file is expected to hold a String-to-String map written elsewhere in
		// the app.
		login_config = (HashMap<String, String>) file.read();
		String role_id = "";
		try {
			// A null map throws here and role_id stays ""; a missing key gives the text "null",
			// which then appears in the suffix as role_id=null.
			role_id = String.valueOf(login_config.get("role_id"));
		} catch (Exception e) {
		}
		// Assigns the field declared at the end of the class; field initializers run before this
		// body, so the "" initializer there does not undo this value. Every credential append adds
		// this suffix right after the access token.
		optional = "&role_id="+role_id+"&emp=0&appname="+context.getString(R.string.app_name)+"&appversion="+context.getString(R.string.app_version)+"&appid=33&app_id=YOUR_APP_ID";
		try {
			MSISDN = String.valueOf(login_config.get("msisdn"));
		} catch (Exception e) {
			MSISDN = "";
		}
		// Folds the "null" text produced by String.valueOf on a missing key into the same empty
		// value as a failed lookup.
		if (MSISDN.equalsIgnoreCase("") || MSISDN.equalsIgnoreCase("null")) {
			MSISDN = "";
		}
		try {
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Asks for network fixes at most every 100 ms and after 1 m of movement; registration
			// happens before the last-known lookup, so updates still arrive even if that lookup
			// fails.
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 1, this);	
			// May return null when no fix is cached; the following getLatitude then throws and the
			// catch supplies the fixed coordinates.
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			latitude = String.valueOf(location.getLatitude());
			longitude = String.valueOf(location.getLongitude());	
		} catch (Exception e) {
			// fall back to a fixed default location
			latitude = "13.727118";
			longitude = "100.540792";
		}		
		// The whole view fills its parent; the inflated layout is then added as the single child
		// that init and webviewSetting search for their widgets.
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		main_view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.leveld_view, null);
		addView(main_view);
	}
	/**
	 * Reverses the setup: ends the analytics session, stops location updates and pauses and blanks
	 * the page. Calling it before init throws, since tracker is still null.
	 */
	public void onClose(){
		tracker.stopSession();
		if (lm != null) {
			lm.removeUpdates(this);
		}
		if (leveld_webview != null) {
			try {
				// WebView.onPause is invoked through reflection; if that lookup or call throws,
				// the catch also skips the about:blank load below.
				Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(leveld_webview,(Object[]) null);
				// Loading a blank page stops any script or media the previous page was still
				// running.
				leveld_webview.loadUrl("about:blank");
			} catch (Exception e) {
			}
		}		
	}
	/**
	 * data is the page description: either a top-level "url" and "title" or a "parameters" map
	 * holding them. Level_hasBackStack turns the left header button into a Back button that pops
	 * the fragment back stack.
	 */
	public void init(HashMap<String, Object> data,boolean first_level,boolean Level_hasBackStack) {
		tracker = GoogleAnalyticsTracker.getInstance();
        // Each init starts a fresh analytics session under the configured account string; onClose
        // stops it.
        tracker.startNewSession(context.getString(R.string.analytic), context);
        
		PRIMARY_URL = "";
		this.data = data;
		if (first_level) {
			PAGE_FIRST_LEVEL = true;
		} else {
			PAGE_FIRST_LEVEL = false;
		}
		this.data = data;
		// When "parameters" is present it takes precedence over the top-level fields for both the
		// title here and the URL in webviewSetting.
		if (this.data.get("parameters") != null) {
			paramsObj = (HashMap<String, Object>) this.data.get("parameters");
		}		
		include_header = findViewById(R.id.include_header);
		leveld_textview_title = (TextView) include_header.findViewById(R.id.def_header_title);
		Button def_header_bt_right = (Button) include_header.findViewById(R.id.def_header_bt_right);
		View def_header_bt_right1 = include_header.findViewById(R.id.def_header_bt_right1);
		final Button def_header_bt_left1 = (Button) include_header.findViewById(R.id.def_header_bt_left1);
		ImageView def_header_bt_left0 = (ImageView) include_header.findViewById(R.id.def_header_bt_left0);
		// Both right-hand header buttons are hidden on every page of this type.
		def_header_bt_right1.setVisibility(View.INVISIBLE);
		def_header_bt_right.setVisibility(View.INVISIBLE);
		if (Level_hasBackStack) {
			def_header_bt_left0.setVisibility(View.VISIBLE);
			// Trailing spaces widen the text so the button sits clear of the arrow image beside
			// it.
			def_header_bt_left1.setText("Back    ");
			def_header_bt_left1.setBackgroundResource(R.color.transparent);
			try {
				// Builds the pressed and normal text colours from an XML colour state list; a
				// parse failure only leaves the default text colour.
				def_header_bt_left1.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.new_button_1_text1)));		
			} catch (Exception e) {
				e.printStackTrace();
			}
			LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        def_header_bt_left1.setLayoutParams(p1);
			// Pops one entry, returning to the screen that stacked this page.
			def_header_bt_left1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
			 		FragmentManager fragmentManager = context.getSupportFragmentManager();
					fragmentManager.popBackStack();
				}
			});		
			// The arrow image forwards its tap to the text button so both share one back action.
			def_header_bt_left0.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					def_header_bt_left1.performClick();
				}
			});	
		}
		leveld_progress_horizontal = (ProgressBar) main_view.findViewById(R.id.leveld_progress_horizontal);
		// Shown until onPageFinished or onProgressChanged at 100 hides it.
		leveld_progress_horizontal.setVisibility(View.VISIBLE);
		if (paramsObj != null) {
			try {
				// Single-argument decode uses the platform default charset; any exception,
				// including a malformed percent sequence, leaves an empty title.
				PRIMARY_TITLE = URLDecoder.decode(String.valueOf(paramsObj.get("title")));
				leveld_textview_title.setText(PRIMARY_TITLE);
				tracker.trackPageView(PRIMARY_TITLE);
			} catch (Exception e) {
				leveld_textview_title.setText("");
			}
		} else {
			// Not guarded: an IllegalArgumentException from a malformed percent sequence in the
			// title propagates out of init.
			PRIMARY_TITLE = URLDecoder.decode(String.valueOf(data.get("title")));
			leveld_textview_title.setText(PRIMARY_TITLE);
			tracker.trackPageView(PRIMARY_TITLE);
			if (String.valueOf(data.get("type")).equalsIgnoreCase("webview_fullscreen")) {
			}
		}
		// Must come last because it reads paramsObj and data, both set above, to choose the first
		// URL.
		webviewSetting();
	}
	@Override
	public void onLocationChanged(Location location) {
		latitude = String.valueOf(location.getLatitude());
		longitude = String.valueOf(location.getLongitude());	
	}
	@Override
	public void onProviderDisabled(String arg0) {
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	/**
	 * setLayerType exists only from API 11, which this annotation acknowledges.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
private void webviewSetting(){
	leveld_webview = (WebView) main_view.findViewById(R.id.leveld_webview);
        // On devices whose brand contains "htc", the page is drawn with software layers rather
        // than hardware acceleration.
        if (Build.BRAND.toLowerCase().contains("htc")) {
        	leveld_webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);		
		}
		// Passing true also clears cached files on disk, so each page of this kind starts without
		// stale resources.
		leveld_webview.clearCache(true);
        // Web SQL databases go into the app-private "database" directory, which must be set before
        // database storage is enabled.
        databasePath = context.getApplicationContext().getDir("database",Context.MODE_PRIVATE).getPath();
        leveld_webview.getSettings().setDatabasePath(databasePath);
        leveld_webview.getSettings().setJavaScriptEnabled(true);
        leveld_webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        leveld_webview.getSettings().setGeolocationEnabled(true);
        leveld_webview.getSettings().setDomStorageEnabled(true);
        leveld_webview.getSettings().setDatabaseEnabled(true);
        leveld_webview.getSettings().setAllowFileAccess(true);
        leveld_webview.getSettings().setDefaultTextEncodingName("UTF-8");
        leveld_webview.getSettings().setDomStorageEnabled(true);
        leveld_webview.getSettings().setLoadWithOverviewMode(true);
        leveld_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Combined with clearCache above, every resource is fetched from the network each time.
        leveld_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        leveld_webview.setVerticalScrollBarEnabled(true);
        leveld_webview.setVerticalScrollbarOverlay(true);
        leveld_webview.setScrollContainer(true);
		leveld_webview.setBackgroundResource(R.color.WHITE2);
		// Every navigation passes through shouldOverrideUrlLoading, which always returns true, so
		// the WebView never follows a link on its own; allowed pages are reloaded explicitly with
		// loadUrl.
		WebViewClient webClient = new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Tracks the page actually shown, which getUserInfo compares against the host of
                // PRIMARY_URL.
                page_url = url;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the WebView this class owns is handled; for any other view the method still
                // returns true and the link goes nowhere.
                if (view.getId() == leveld_webview.getId()) {
                	String url_pattern = url;
                    if (url_pattern.indexOf("app://") > -1) {
                        url_pattern = url_pattern.substring("app://".length(), url_pattern.length());
                        try {
                            url_pattern = URLDecoder.decode(url_pattern);
                            json = new UtilJSONParser(url_pattern);
                            // The returned map is read for "method", "parameters", "url" and
                            // "callback"; the method name is trimmed and compared ignoring case
                            // throughout.
                            HashMap<String, Object> data = json.parserLevelDData();
                            // Opens the target as a new stacked page. The URL comes from
                            // parameters.url or top-level url and gets credentials: "X" becomes
                            // "X?m_ssoid=U&m_accesstoken=T" plus the suffix, while "X?a=1" becomes
                            // "X?a=1&m_ssoid=U..." so the query stays well formed.
                            if (String.valueOf(data.get("method")).trim().equalsIgnoreCase("newPage") || String.valueOf(data.get("method")).trim().equalsIgnoreCase("_newPage")) {
                                if (data.get("parameters") != null) {
                                    HashMap<String, Object> paramsObj = (HashMap<String, Object>) data.get("parameters");
                                    //set routine for add parameters into url
                                    String re_url = String.valueOf(paramsObj.get("url"));
                                    // url without '?' yet
                                    if (re_url.indexOf("?") == -1) {
                                        re_url = re_url + "?m_ssoid=" + String.valueOf(login_config.get("userid"))
                                                + "&m_accesstoken=" + URLEncoder.encode(String.valueOf(login_config.get("access_token")), "UTF-8")
                                                + optional;
                                    } else {// url already has '?'
                                        re_url = re_url + "&m_ssoid=" + String.valueOf(login_config.get("userid"))
                                                + "&m_accesstoken=" + URLEncoder.encode(String.valueOf(login_config.get("access_token")), "UTF-8")
                                                + optional;
                                    }
                                    // The rewritten URL is written back into the same map that the
                                    // new fragment receives.
                                    paramsObj.put("url", re_url);
                                    data.put("parameters", paramsObj);
                                } else {
                                    String re_url = String.valueOf(data.get("url"));
                                    if (re_url.indexOf("?") == -1) {
                                        re_url = re_url + "?m_ssoid=" + String.valueOf(login_config.get("userid"))
                                                + "&m_accesstoken=" + URLEncoder.encode(String.valueOf(login_config.get("access_token")), "UTF-8")
                                                + optional;
                                    } else {
                                        re_url = re_url + "&m_ssoid=" + String.valueOf(login_config.get("userid"))
                                                + "&m_accesstoken=" + URLEncoder.encode(String.valueOf(login_config.get("access_token")), "UTF-8")
                                                + optional;
                                    }
                                    data.put("url", re_url);
                                }
                                // The second argument is passed as true, so the new page is built
                                // with the Back button that pops it again.
                                LevelDViewFragment lv = new LevelDViewFragment(data,true);
                                MainActivity m = ((MainActivity)context);
                                m.stackFragment(lv,"");
                            } else {
                                // Loads the target in this same WebView instead of stacking a
                                // page; a missing parameters map throws and the catch at the end
                                // drops the command.
                                if (String.valueOf(data.get("method")).trim().equalsIgnoreCase("self") || String.valueOf(data.get("method")).trim().equalsIgnoreCase("_self")) {
                                    HashMap<String, Object> paramsObj = (HashMap<String, Object>) data.get("parameters");
                                    String re_url = String.valueOf(paramsObj.get("url"));
                                    if (re_url.indexOf("?") == -1) {
                                        re_url = re_url + "?m_ssoid=" + String.valueOf(login_config.get("userid"))
                                                + "&m_accesstoken=" + URLEncoder.encode(String.valueOf(login_config.get("access_token")), "UTF-8")
                                                + optional;
                                    } else {
                                        re_url = re_url + "&m_ssoid=" + String.valueOf(login_config.get("userid"))
                                                + "&m_accesstoken=" + URLEncoder.encode(String.valueOf(login_config.get("access_token")), "UTF-8")
                                                + optional;
                                    }
                                    // Collapses a doubled "////" in the assembled URL to "//"
                                    // before loading.
                                    leveld_webview.loadUrl(UtilString.replaceAll(re_url,"////","//"));
                                    // The header title follows the newly loaded page; unlike init,
                                    // this decode names UTF-8 explicitly.
                                    leveld_textview_title.setText(URLDecoder.decode(String.valueOf(paramsObj.get("title")), "UTF-8"));
                                } else {
                                    if (String.valueOf(data.get("method")).trim().equalsIgnoreCase("externalLink")) {
                                        HashMap<String, Object> params = (HashMap<String, Object>) data.get("parameters");
                                        // With no message the URL opens straight in an external
                                        // viewer; with a message the user must confirm first
                                        // through showAlertDialog.
                                        if (String.valueOf(params.get("msg")).equalsIgnoreCase("") || String.valueOf(params.get("msg")).equalsIgnoreCase("null")) {
                                            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(String.valueOf(params.get("url")))));   
                                        } else {
                                        	showAlertDialog(String.valueOf(params.get("msg")),String.valueOf(params.get("url")));
                                        }
                                    } else {
                                        if (String.valueOf(data.get("method")).trim().equalsIgnoreCase("getCurrentLatLng")) {
                                            // Answers through the page's named callback with
                                            // success, an empty second argument, then latitude and
                                            // longitude, e.g. cb('true', '', '<lat>', '<lng>').
                                            leveld_webview.loadUrl("javascript:" + data.get("callback") + "('true', '', '" + latitude + "', '" + longitude + "');");
                                        }else{
                                        	if (String.valueOf(data.get("method")).trim().equalsIgnoreCase("getCamera")) {
                                        		HashMap<String, Object> map = (HashMap<String, Object>) data.get("parameters");
                                    		}else{
                                    			if (String.valueOf(data.get("method")).trim().equalsIgnoreCase("download")) {
                                    				// Maps media_type onto the "type" key the download
                                    				// code reads: "clip" becomes "video", any other
                                    				// value is copied as is, and an absent media_type
                                    				// leaves "type" untouched.
                                    				HashMap<String, Object> params = (HashMap<String, Object>) data.get("parameters");
                                    				if (params.get("media_type") != null) {
														if (String.valueOf(params.get("media_type")).equalsIgnoreCase("clip")) {
															params.put("type", "video");
														}else{
															params.put("type", String.valueOf(params.get("media_type")));
														}
													}
                                    				// The whole command map and its parameters both go
                                    				// to the adapter, along with the user id, title and
                                    				// URL.
                                    				download_adapter = new DownloadAdapter(context, String.valueOf(login_config.get("userid")), String.valueOf(params.get("title")), String.valueOf(params.get("url")), data, params);
                                    				download_adapter.start2Download();
                                    				// The toast appears as soon as the download is
                                    				// started, before any result is known.
                                    				Toast.makeText(context, R.string.alert_msg_003, Toast.LENGTH_SHORT).show();
                                    			}else{
                                    				if (String.valueOf(data.get("method")).trim().equalsIgnoreCase("getUserInfo")) {
                                    					// Three outcomes: an access-token request from a
                                    					// page whose host differs from PRIMARY_URL's gets
                                    					// ('false','',''); the same request from the same
                                    					// host gets the token; any other type gets the user
                                    					// id. Before the first page start, page_url is null
                                    					// and PRIMARY_URL stands in, which matches itself.
                                    					if (String.valueOf(((HashMap<String, Object>) data.get("parameters")).get("type")).trim().equalsIgnoreCase("accesstoken") && !isSameHost(page_url != null ? page_url : PRIMARY_URL)) {
                                    						leveld_webview.loadUrl("javascript:" + data.get("callback") + "('false', '', '');");
                                    					}else if (String.valueOf(((HashMap<String, Object>) data.get("parameters")).get("type")).trim().equalsIgnoreCase("accesstoken")) {
                                    						leveld_webview.loadUrl("javascript:" + data.get("callback") + "('true', '', '" + String.valueOf(login_config.get("access_token")) + "');");    										
                                    					}else{
                                    						leveld_webview.loadUrl("javascript:" + data.get("callback") + "('true', '', '" + String.valueOf(login_config.get("userid")) + "');");    											
                                    					}
							    					}else{
							    						if (String.valueOf(data.get("method")).trim().equalsIgnoreCase("composer")) {
							    							// Opens the composer with the page's tab as "type";
							    							// tags and lifestyle are passed only when present
							    							// and not the text "null".
							    							HashMap<String, Object> o = data;
															HashMap<String, Object> paramsObj = (HashMap<String, Object>) o.get("parameters");
															Intent intent = new Intent();
															intent.setClass(context, ComposeActivity.class);
															intent.putExtra("cache_name", context.getString(R.string.cache_name));
															intent.putExtra("type", String.valueOf(paramsObj.get("tab")));
															if (!String.valueOf(paramsObj.get("tags")).equalsIgnoreCase("null") && !String.valueOf(paramsObj.get("tags")).equalsIgnoreCase("")) {	
																intent.putExtra("tags", String.valueOf(paramsObj.get("tags")));
															}													
															if (!String.valueOf(paramsObj.get("lifestyle")).equalsIgnoreCase("null") && !String.valueOf(paramsObj.get("lifestyle")).equalsIgnoreCase("")) {	
																intent.putExtra("lifestyle", String.valueOf(paramsObj.get("lifestyle")));
															}	
															context.startActivity(intent);													
														}else{
															// Uses the same composer but maps differently named
															// keys: tag to tags, cat_id to lifestyle, lat/lon to
															// latitude/longitude, plus place_id and
															// province_name, each only when non-empty; no "type"
															// extra is set.
															if (String.valueOf(data.get("method")).trim().equalsIgnoreCase("get_province")) {
																HashMap<String, Object> o = data;
																HashMap<String, Object> paramsObj = (HashMap<String, Object>) o.get("parameters");
																Intent intent = new Intent();
																intent.setClass(context, ComposeActivity.class);
																intent.putExtra("cache_name", context.getString(R.string.cache_name));
																if (!String.valueOf(paramsObj.get("tag")).equalsIgnoreCase("null") && !String.valueOf(paramsObj.get("tag")).equalsIgnoreCase("")) {	
																	intent.putExtra("tags", String.valueOf(paramsObj.get("tag")));
																}	
																if (!String.valueOf(paramsObj.get("cat_id")).equalsIgnoreCase("null") && !String.valueOf(paramsObj.get("cat_id")).equalsIgnoreCase("")) {
																	intent.putExtra("lifestyle", String.valueOf(paramsObj.get("cat_id")));
																}	
																if (!String.valueOf(paramsObj.get("lat")).equalsIgnoreCase("null") && !String.valueOf(paramsObj.get("lat")).equalsIgnoreCase("")) {
																	intent.putExtra("latitude", String.valueOf(paramsObj.get("lat")));
																}	
																if (!String.valueOf(paramsObj.get("lon")).equalsIgnoreCase("null") && !String.valueOf(paramsObj.get("lon")).equalsIgnoreCase("")) {
																	intent.putExtra("longitude", String.valueOf(paramsObj.get("lon")));
																}
																if (!String.valueOf(paramsObj.get("place_id")).equalsIgnoreCase("null") && !String.valueOf(paramsObj.get("place_id")).equalsIgnoreCase("")) {
																	intent.putExtra("place_id", String.valueOf(paramsObj.get("place_id")));
																}	
																if (!String.valueOf(paramsObj.get("province_name")).equalsIgnoreCase("null") && !String.valueOf(paramsObj.get("province_name")).equalsIgnoreCase("")) {
																	intent.putExtra("province_name", String.valueOf(paramsObj.get("province_name")));
																}	
																context.startActivity(intent);													
															}else{
																if (String.valueOf(data.get("method")).trim().equalsIgnoreCase("campaign")) {
																	HashMap<String, Object> o = data;
																	HashMap<String, Object> paramsObj = (HashMap<String, Object>) o.get("parameters");
																	// The nested "button" map must exist; when it is
																	// missing, the first read of it throws and the catch
																	// at the end drops the command, so no composer
																	// opens.
																	HashMap<String, Object> buttonObj = (HashMap<String, Object>) paramsObj.get("button");
																	Intent intent = new Intent();
																	intent.setClass(context, ComposeActivity.class);
																	intent.putExtra("cache_name", context.getString(R.string.cache_name));
																	intent.putExtra("type", String.valueOf(paramsObj.get("tab")));
																	// Passed as the text "false", not a boolean, so the
																	// receiver must read it as a string.
																	intent.putExtra("button_selling", "false");
																	if (!String.valueOf(paramsObj.get("tags")).equalsIgnoreCase("null") && !String.valueOf(paramsObj.get("tags")).equalsIgnoreCase("")) {	
																		intent.putExtra("tags", String.valueOf(paramsObj.get("tags")));
																	}													
																	if (!String.valueOf(paramsObj.get("lifestyle")).equalsIgnoreCase("null") && !String.valueOf(paramsObj.get("lifestyle")).equalsIgnoreCase("")) {	
																		intent.putExtra("lifestyle", String.valueOf(paramsObj.get("lifestyle")));
																	}	
																	if (!String.valueOf(paramsObj.get("campaign_id")).equalsIgnoreCase("null") && !String.valueOf(paramsObj.get("campaign_id")).equalsIgnoreCase("")) {	
																		intent.putExtra("campaign_id", String.valueOf(paramsObj.get("campaign_id")));
																	}	
																	if (!String.valueOf(buttonObj.get("text")).equalsIgnoreCase("null") && !String.valueOf(buttonObj.get("text")).equalsIgnoreCase("")) {
																		intent.putExtra("button_text", String.valueOf(buttonObj.get("text")));
																	}
																	if (!String.valueOf(buttonObj.get("photo")).equalsIgnoreCase("null") && !String.valueOf(buttonObj.get("photo")).equalsIgnoreCase("")) {
																		intent.putExtra("button_photo", String.valueOf(buttonObj.get("photo")));
																	}
																	if (!String.valueOf(buttonObj.get("video")).equalsIgnoreCase("null") && !String.valueOf(buttonObj.get("video")).equalsIgnoreCase("")) {
																		intent.putExtra("button_video", String.valueOf(buttonObj.get("video")));
																	}
																	if (!String.valueOf(buttonObj.get("location")).equalsIgnoreCase("null") && !String.valueOf(buttonObj.get("location")).equalsIgnoreCase("")) {
																		intent.putExtra("button_location", String.valueOf(buttonObj.get("location")));
																	}
																	context.startActivity(intent);
																}else{
																	if (String.valueOf(data.get("method")).trim().equalsIgnoreCase("openModalView")) {
																		HashMap<String, Object> o = data;
																		// With parameters, only a title of exactly "compose"
																		// (ignoring case) does anything; without parameters,
																		// the top-level url is credentialed and stacked as a
																		// new page like newPage.
																		if (o.get("parameters") != null) {
																			HashMap<String, Object> paramsObj = (HashMap<String, Object>) o.get("parameters");
																			if (String.valueOf(paramsObj.get("title")).equalsIgnoreCase("compose")) {
																				Intent intent = new Intent();
																				intent.setClass(context, ComposeActivity.class);
																				intent.putExtra("cache_name", context.getString(R.string.cache_name));
																				intent.putExtra("type", String.valueOf(paramsObj.get("tab")));
																				if (!String.valueOf(paramsObj.get("tags")).equalsIgnoreCase("null") && !String.valueOf(paramsObj.get("tags")).equalsIgnoreCase("")) {	
																					intent.putExtra("tags", String.valueOf(paramsObj.get("tags")));
																				}	
																				if (!String.valueOf(paramsObj.get("lifestyle")).equalsIgnoreCase("null") && !String.valueOf(paramsObj.get("lifestyle")).equalsIgnoreCase("")) {	
																					intent.putExtra("lifestyle", String.valueOf(paramsObj.get("lifestyle")));
																				}	
																				context.startActivity(intent);
																			}
																		}else{
																			String re_url = String.valueOf(o.get("url"));
																	        if (re_url.indexOf("?") == -1) {
																	            re_url = re_url + "?m_ssoid=" + String.valueOf(login_config.get("userid"))
																	                    + "&m_accesstoken=" + URLEncoder.encode(String.valueOf(login_config.get("access_token")), "UTF-8")
																	                    + optional;
																	        } else {
																	            re_url = re_url + "&m_ssoid=" + String.valueOf(login_config.get("userid"))
																	                    + "&m_accesstoken=" + URLEncoder.encode(String.valueOf(login_config.get("access_token")), "UTF-8")
																	                    + optional;
																	        }
																	        o.put("url", re_url);
																			LevelDViewFragment lv = new LevelDViewFragment(o,true);
																			MainActivity m = ((MainActivity)context);
																			m.stackFragment(lv,"");
																		}
																	}else{
																		if (String.valueOf(data.get("method")).trim().equalsIgnoreCase("closeModalView")) {
																		}else{
																			if (String.valueOf(data.get("method")).trim().equalsIgnoreCase("mediaPlayer")) {
																	    		HashMap<String, Object> o = data;
																	    		HashMap<String, Object> paramsObj = (HashMap<String, Object>) o.get("parameters");																		
																				// PlaylistPlayer goes to the music player,
																				// VideoPlayback to the video player with security
																				// off and the URL as data; other types are ignored.
																				if (String.valueOf(paramsObj.get("type")).trim().equalsIgnoreCase("PlaylistPlayer")) {
																					Intent intent = new Intent(context,MusicPlayer.class);
																					intent.putExtra("content_id", String.valueOf(paramsObj.get("content_id")));
																					intent.putExtra("url", String.valueOf(paramsObj.get("url")));
																					intent.putExtra("title", String.valueOf(paramsObj.get("title")));
																					intent.putExtra("desc", String.valueOf(paramsObj.get("desc")));
																					intent.putExtra("thumbnail", String.valueOf(paramsObj.get("thumbnail")));
																					// Shortens the flag text for the player, e.g. "yes"
																					// becomes "y" and "no" becomes "n".
																					intent.putExtra("can_download", String.valueOf(paramsObj.get("can_download")).replace("yes", "y").replace("no", "n"));
																					intent.putExtra("share_url", String.valueOf(paramsObj.get("share_url")));
																					context.startActivity(intent);
																				}else{
																					if (String.valueOf(paramsObj.get("type")).trim().equalsIgnoreCase("VideoPlayback")) {
																						Intent intent = new Intent();
																						intent.setClass(context, VideoPlayerActivity.class);
																						intent.putExtra("security", false);
																						intent.putExtra("sso_id", String.valueOf(login_config.get("userid")));
																						intent.putExtra("access_token", String.valueOf(login_config.get("access_token")));
																						intent.putExtra("data", String.valueOf(paramsObj.get("url")));
																						context.startActivity(intent);
																					}else{
																						if (String.valueOf(paramsObj.get("type")).trim().equalsIgnoreCase("AudioPlayback")) {																																			
																						}
																					}
																				}
																			}else{
																				// Unlike VideoPlayback, this turns security on and
																				// hands over the whole parameters map, serialized,
																				// instead of a single URL.
																				if (String.valueOf(data.get("method")).trim().equalsIgnoreCase("streamingPlayer")) {
																					HashMap<String, Object> o = data;
																					HashMap<String, Object> paramsObj = (HashMap<String, Object>) o.get("parameters");
																					Intent intent = new Intent();										
																					intent.setClass(context, VideoPlayerActivity.class);
																					intent.putExtra("security", true);
																					intent.putExtra("sso_id", String.valueOf(login_config.get("userid")));
																					intent.putExtra("access_token", String.valueOf(login_config.get("access_token")));
																					intent.putExtra("data", SerializerClass.serializeObject(paramsObj));
																					context.startActivity(intent);
																				}else{
																					if (String.valueOf(data.get("method")).trim().equalsIgnoreCase("closefullscreen")) {
																						// Runs the same teardown as the page closing:
																						// analytics stopped, location updates removed, page
																						// blanked.
																						onClose();
																					}else{
																						if (String.valueOf(data.get("method")).trim().equalsIgnoreCase("setting")) {
																							
																						}else{
																							if (String.valueOf(data.get("method")).trim().equalsIgnoreCase("qrcode")) {
																								// Opens the QR code scanner screen with no extras.
																								Intent i = new Intent();
																								i.setClass(context,CaptureActivity.class);
																								context.startActivity(i);
																							}else{
																								if (String.valueOf(data.get("method")).trim().equalsIgnoreCase("add_favorite")){
																									HashMap<String, Object> o = data;
																									HashMap<String, Object> paramsObj = (HashMap<String, Object>) o.get("parameters");
																									// Built from the current millis, so the formatter
																									// below still sees the full time of day, e.g. "05
																									// Mar, 14:30" in GMT+7.
																									Date date = new Date(System.currentTimeMillis());
																									SimpleDateFormat formatter = new SimpleDateFormat("dd MMM, HH:mm");
																									formatter.setTimeZone(TimeZone.getTimeZone("GMT+7"));
																									// user_id and date are added to the page's
																									// parameters before the whole map is inserted as one
																									// row.
																									paramsObj.put("user_id",String.valueOf(login_config.get("userid")));
																									paramsObj.put("date", formatter.format(date));
																									String title = String.valueOf(paramsObj.get("title"));
																									paramsObj.remove("title");
																									paramsObj.put("title", title);
																									// The confirmation dialog appears only when
																									// insertOBJ reports success; a failed insert gives
																									// no feedback.
																									if(DatabasePoolAdapter.getInstance(context).insertOBJ("tbl_myfavorite",paramsObj)){
																										builder = new AlertDialog.Builder(context);
																										builder.setIcon(R.drawable.ic_launcher2);
																										builder.setTitle(context.getString(R.string.app_name));
																										builder.setMessage("Add to favorite");
																										builder.setNegativeButton(R.string.button_ok, null);
																										builder.show();
																									}
																								}else{
																									if (String.valueOf(data.get("method")).trim().equalsIgnoreCase("audio_player")) {
																										HashMap<String, Object> o = data;
																										HashMap<String, Object> paramsObj = (HashMap<String, Object>) o.get("parameters");																		
																										try {
																											// Marks the item as audio and copies thumbnail into
																											// "thumb", then starts the music player with the
																											// same extras as PlaylistPlayer.
																											paramsObj.put("type", "audio");
																											paramsObj.put("thumb", String.valueOf(paramsObj.get("thumbnail")));																			
																										} catch (Exception e) {

																										}																		
																										Intent intent = new Intent(context,MusicPlayer.class);
																										intent.putExtra("content_id", String.valueOf(paramsObj.get("content_id")));
																										intent.putExtra("url", String.valueOf(paramsObj.get("url")));
																										intent.putExtra("title", String.valueOf(paramsObj.get("title")));
																										intent.putExtra("desc", String.valueOf(paramsObj.get("desc")));
																										intent.putExtra("thumbnail", String.valueOf(paramsObj.get("thumbnail")));
																										intent.putExtra("can_download", String.valueOf(paramsObj.get("can_download")).replace("yes", "y").replace("no", "n"));
																										intent.putExtra("share_url", String.valueOf(paramsObj.get("share_url")));
																										context.startActivity(intent);
																									}else{
																										if (String.valueOf(data.get("method")).trim().equalsIgnoreCase("audio_download")) {
																											// Same download path as "download" but always typed
																											// "audio", with no media_type mapping and no toast.
																											HashMap<String, Object> params = (HashMap<String, Object>) data.get("parameters");  
																											try {
																												params.put("type", "audio");
																												params.put("thumb", String.valueOf(params.get("thumbnail")));																			
																											} catch (Exception e) {

																											}		
																											download_adapter = new DownloadAdapter(context, String.valueOf(login_config.get("userid")), String.valueOf(params.get("title")), String.valueOf(params.get("url")), data, params);
																											download_adapter.start2Download();																			
																										}else{
																											if (String.valueOf(data.get("method")).trim().equalsIgnoreCase("redeem_success")) {
																												// Handed to MainActivity only when the host activity
																												// is one; otherwise the command is ignored.
																												if (context instanceof MainActivity) {
																													((MainActivity)context).inToggle(null);
																												}
																											}else{
																												if (String.valueOf(data.get("method")).trim().equalsIgnoreCase("payment_success")) {
																													FragmentManager fm = context.getSupportFragmentManager();
																													// popBackStack only queues a pop, so the count stays
																													// the same during the loop and one pop is queued per
																													// entry, emptying the stack.
																													for(int i=0;i<fm.getBackStackEntryCount();i++){
																														fm.popBackStack();
																													}
																													MainActivity m = ((MainActivity)context);
																													Fragment fragment = new PackageFragment("My Package",false,true);
																													Fragment f = fm.findFragmentByTag("package");
																													// The package page is stacked under the tag
																													// "package" only if no fragment with that tag is
																													// found.
																													if (f==null) {
																														m.stackFragment(fragment,"package"); 
																													}	
																													// Returns at once; the result is the same true as
																													// the shared return at the end.
																													return true;
																												}else{
																													if(String.valueOf(data.get("method")).trim().equalsIgnoreCase("backtoroot")){
																														if (context instanceof MainActivity) {
																															(((MainActivity)context)).backToRoot();
																														}
																													}else{
																														// Any method name not matched above is treated as
																														// navigation: the URL from parameters or top level
																														// gets credentials and loads in this WebView.
																														String re_url;
																														if (data.get("parameters") != null) {
																															re_url = String.valueOf(((HashMap<String, Object>) data.get("parameters")).get("url"));
																															if (re_url.indexOf("?") == -1) {
																																re_url = re_url + "?m_ssoid=" + String.valueOf(login_config.get("userid"))
																																		+ "&m_accesstoken=" + URLEncoder.encode(String.valueOf(login_config.get("access_token")), "UTF-8")
																																		+ optional;
																															} else {
																																re_url = re_url + "&m_ssoid=" + String.valueOf(login_config.get("userid"))
																																		+ "&m_accesstoken=" + URLEncoder.encode(String.valueOf(login_config.get("access_token")), "UTF-8")
																																		+ optional;
																															}																		
																														} else {
																															re_url = String.valueOf(data.get("url"));
																															if (re_url.indexOf("?") == -1) {
																																re_url = re_url + "?m_ssoid=" + String.valueOf(login_config.get("userid"))
																																		+ "&m_accesstoken=" + URLEncoder.encode(String.valueOf(login_config.get("access_token")), "UTF-8")
																																		+ optional;
																															} else {
																																re_url = re_url + "&m_ssoid=" + String.valueOf(login_config.get("userid"))
																																		+ "&m_accesstoken=" + URLEncoder.encode(String.valueOf(login_config.get("access_token")), "UTF-8")
																																		+ optional;
																															}
																														}
																														leveld_webview.loadUrl(UtilString.replaceAll(re_url,"////","//"));
																													}
																												}
																											}
																										}
																									}
																								}
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
                                    			}
                                    		}
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // This exact address is a close signal rather than a page; it runs the
                        // same teardown as closefullscreen.
                        if (url_pattern.equalsIgnoreCase("http://action=springbroad")) {
                        	onClose();
                        } else {
                            if (url_pattern.startsWith("rtsp://")) {
                            	
                                // Streaming addresses go to whatever installed app handles rtsp,
                                // outside this WebView.
                                Uri uri = Uri.parse(url_pattern);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                context.startActivity(intent);
							}else{
								if (url_pattern.startsWith("redeem_success")) {									
									if (context instanceof MainActivity) {
										((MainActivity)context).inToggle(null);
	       							}
								}else{
									if (url_pattern.startsWith("payment_success")) {
										FragmentManager fm = context.getSupportFragmentManager();
										for(int i=0;i<fm.getBackStackEntryCount();i++){
											fm.popBackStack();
										}
										MainActivity m = ((MainActivity)context);
										Fragment fragment = new PackageFragment("My Package",false,true);
										    Fragment f = fm.findFragmentByTag("package");
											if (f==null) {	
										    	m.stackFragment(fragment,"package"); 
											}										
										return true;
									}else{
	                                    // Resets and shows the bar because loadUrl below starts a
	                                    // fresh load that onProgressChanged will track.
	                                    leveld_progress_horizontal.setProgress(0);
                                        leveld_progress_horizontal.setVisibility(View.VISIBLE);
	                                    try {
		                                	// Credentials go only to links on the host of
		                                	// PRIMARY_URL: a same-host "X" becomes
		                                	// "X?m_ssoid=U...", a same-host "X?a=1" gets
		                                	// "&m_ssoid=U...", and links to other hosts load
		                                	// unchanged.
		                                	if (isSameHost(url_pattern) && url_pattern.indexOf("?") == -1) {
		                                		url_pattern = url_pattern + "?m_ssoid=" + String.valueOf(login_config.get("userid"))
		                                            + "&m_accesstoken=" + URLEncoder.encode(String.valueOf(login_config.get("access_token")), "UTF-8")
		                                            + optional;

	                                        } else if (isSameHost(url_pattern)) {
	                                        	url_pattern = url_pattern + "&m_ssoid=" + String.valueOf(login_config.get("userid"))
	                                        		+ "&m_accesstoken=" + URLEncoder.encode(String.valueOf(login_config.get("access_token")), "UTF-8")
	                                        		+ optional;
	                                     	}
	            						} catch (Exception e) {
	            						}
	                                    // Reissues the load ourselves because returning true stops
	                                    // the WebView from following the link.
	                                    leveld_webview.loadUrl(url_pattern);
									}
								}
                            }
                        }
                    }
                }
                // Every link is either handled above or reloaded explicitly, so the WebView is
                // never allowed to navigate by itself.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // WebViewClient reports negative ERROR_ constants, so this test passes for every
                // reported error and the page is replaced by the asset root.
                if (errorCode != 200) {
                	leveld_webview.loadUrl("file:///android_asset/");
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs only for the owned WebView; hides the progress bar, then signals the page
                // through two script calls.
                if (view.getId() == leveld_webview.getId()) {
                    leveld_progress_horizontal.setVisibility(View.GONE);
                    // Fires an "onloaded" event through the page's myLife object so the page can
                    // react once it is fully shown.
                    leveld_webview.loadUrl("javascript:myLife.createEvent('onloaded');");
                    // Passes the content attribute of the element with id mylife_ext_content_key
                    // to window.HTMLOUT.showHTML; if the page lacks either, the script fails
                    // inside the page only.
                    leveld_webview.loadUrl("javascript:window.HTMLOUT.showHTML(document.getElementById('mylife_ext_content_key').getAttribute('content'));");
                }
            }
        };
        leveld_webview.setWebViewClient(webClient);
        WebChromeClient webChomeClient = new WebChromeClient() {
            // Decoded lazily on first request and reused after that, so the play icon is loaded
            // only once per client.
            private Bitmap mDefaultVideoPoster;
            
            @Override
            public void onCloseWindow(WebView window) {
              super.onCloseWindow(window);
              // When a page closes its window and there is history, the original page address is
              // reloaded instead of leaving a blank view.
              if (leveld_webview.canGoBack()) {
            	  leveld_progress_horizontal.setProgress(0);
            	  leveld_progress_horizontal.setVisibility(View.VISIBLE);
            	    try {
            	    	// Credentials are added again before the reload, with '?' or '&' chosen by
            	    	// whether the URL already has a query.
            	    	if (PRIMARY_URL.indexOf("?") == -1) {
            	    		PRIMARY_URL = PRIMARY_URL + "?m_ssoid=" + String.valueOf(login_config.get("userid"))
                                + "&m_accesstoken=" + URLEncoder.encode(String.valueOf(login_config.get("access_token")), "UTF-8")
                                + optional;

                        } else {
                        	PRIMARY_URL = PRIMARY_URL + "&m_ssoid=" + String.valueOf(login_config.get("userid"))
                        		+ "&m_accesstoken=" + URLEncoder.encode(String.valueOf(login_config.get("access_token")), "UTF-8")
                        		+ optional;
                     	}
                	} catch (Exception e) {
                	}
            	  leveld_webview.loadUrl(PRIMARY_URL);
              }
            }
            
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
            }

            @Override
            public void onHideCustomView() {
            }
            
            @Override
            public Bitmap getDefaultVideoPoster() {
                // The platform play icon serves as the placeholder shown before a video starts.
                if (mDefaultVideoPoster == null) {
                    mDefaultVideoPoster = BitmapFactory.decodeResource(
                            context.getResources(), android.R.drawable.ic_media_play);
                }
                return mDefaultVideoPoster;
            }
            
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // hide the progress bar once loading reaches 100%
            	leveld_progress_horizontal.setProgress(progress);
                if (progress == 100) {
                	leveld_progress_horizontal.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                // Shows the message in a native dialog instead of the default JavaScript alert.
                onJSAlert(message);
                // Cancelling at once lets the page's script continue without waiting for the
                // dialog; returning true stops the default alert from appearing as well.
                result.cancel();
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // the user decides, each time a site asks, whether it gets the position
                new AlertDialog.Builder(context)
                        .setMessage(context.getString(R.string.leveld_location_prompt, origin))
                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The third argument, false, means the answer is not remembered,
                                // so the prompt returns on the next request.
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            }

            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                                long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                // Always grants 5 * 1024 * 1024 = 5,242,880 bytes, whatever size or usage the page
                // reports.
                quotaUpdater.updateQuota(5 * 1024 * 1024);
            }
        };
        leveld_webview.setWebChromeClient(webChomeClient);
        // Chooses the first page: parameters.url when init found a parameters map, otherwise the
        // top-level url; the result, with credentials, becomes PRIMARY_URL and the reference host
        // for isSameHost.
        if (paramsObj != null) {
        	// "////" is collapsed to "//" before credentials are added, so the '?' check sees the
        	// cleaned address.
        	PRIMARY_URL = UtilString.replaceAll(String.valueOf(paramsObj.get("url")),"////","//");
        	try {
            	if (PRIMARY_URL.indexOf("?") == -1) {
            		PRIMARY_URL = PRIMARY_URL + "?m_ssoid=" + String.valueOf(login_config.get("userid"))
                        + "&m_accesstoken=" + URLEncoder.encode(String.valueOf(login_config.get("access_token")), "UTF-8")
                        + optional;
                } else {
                	PRIMARY_URL = PRIMARY_URL + "&m_ssoid=" + String.valueOf(login_config.get("userid"))
                		+ "&m_accesstoken=" + URLEncoder.encode(String.valueOf(login_config.get("access_token")), "UTF-8")
                		+ optional;
             	}
        	} catch (Exception e) {
        	}
            leveld_webview.loadUrl(UtilString.replaceAll(PRIMARY_URL,"////","//"));	
        } else {
        	// This branch applies no "////" cleanup, unlike the parameters branch.
        	PRIMARY_URL = String.valueOf(data.get("url"));
        	try {
            	if (PRIMARY_URL.indexOf("?") == -1) {
            		PRIMARY_URL = PRIMARY_URL + "?m_ssoid=" + String.valueOf(login_config.get("userid"))
                        + "&m_accesstoken=" + URLEncoder.encode(String.valueOf(login_config.get("access_token")), "UTF-8")
                        + optional;
                } else {
                	PRIMARY_URL = PRIMARY_URL + "&m_ssoid=" + String.valueOf(login_config.get("userid"))
                		+ "&m_accesstoken=" + URLEncoder.encode(String.valueOf(login_config.get("access_token")), "UTF-8")
                		+ optional;
             	}
        	} catch (Exception e) {
        	}        	
            leveld_webview.loadUrl(PRIMARY_URL);        
        }
    }
	/**
	 * Not cancelable by back or outside taps: the page's alert closes only through OK.
	 */
	private void onJSAlert(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", null);
        AlertDialog alertbox;
        alertbox = alert.create();
        alertbox.show();
    }
	/**
	 * Confirmation step for externalLink: OK opens the URL in an external viewer, Cancel just
	 * closes the dialog.
	 */
	private void showAlertDialog(String txt,final String url){
		builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.ic_launcher2);
		builder.setTitle(context.getString(R.string.app_name));
		builder.setMessage(txt);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));   
			}
		});
		builder.setNegativeButton(R.string.button_cancel, null);
		builder.show();
	}
	/**
	 * Compares hosts ignoring case, e.g. "A" and "a" match. Returns false when PRIMARY_URL has no
	 * host, when url is null, or when url has no host, so links without a host never get
	 * credentials.
	 */
	private boolean isSameHost(String url) {
		String host = Uri.parse(PRIMARY_URL).getHost();
		return host != null && url != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
	}
	/**
	 * Query suffix set in the constructor and appended after the access token in every credential
	 * append.
	 */
	String optional = "";

}

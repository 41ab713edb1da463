/*
 * Shows one news item in a retained support fragment, with a header bar, a WebView body, a share
 * dialog and a quick-action popup. onCreateView either requests the item from the news info API
 * or, when the passed map already holds an "entry", sends that entry straight into rendercallback.
 * rendercallback parses the reply into main_data, and the header title, renders, the share dialog,
 * the popup and onActivityResult all read it afterwards. renders turns embedded YouTube iframes
 * into tappable thumbnails, merges the body into the bundled theme.html asset and sends video
 * links to MainActivity. createSSO loads the stored login config, and it runs again when
 * LoginActivity returns.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrovio.mobile.android.access_blocking.util.Statistic;
import com.alrovio.mobile.android.callback.ResponseCallback;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.LoginActivity;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.MainActivity;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.R;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.db.adapter.DatabasePoolAdapter;
import com.alrovio.mobile.android.util.file.CacheObj;
import com.alrovio.mobile.android.util.file.UtilFileObject;
import com.alrovio.mobile.android.util.http.UtilHttpConnection;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailFragment extends Fragment implements View.OnClickListener ,ResponseCallback{
	/**
	 * These hold the same values as View.VISIBLE, INVISIBLE and GONE (0, 4 and 8), and the code
	 * passes them straight to setVisibility.
	 */
	public static int VISIBLE 	= 0x00000000;  
	public static int INVISIBLE = 0x00000004;  
	public static int GONE 		= 0x00000008; 
	/**
	 * This builder is reused by showErrortDialog. Together with isshow it decides whether a new
	 * error dialog may be built.
	 */
	AlertDialog.Builder alert;
	private CacheObj cache 							=   null;
	private String fObject_config_name  			=   "";
	private String fObject_config_path     		    =   "";	
	/**
	 * USER_ID and ACCESS_TOKEN are filled by createSSO, and the token is stored URL-encoded.
	 */
	private String USER_ID     						=   "";
    private String ACCESS_TOKEN     				=   "";
	private UtilFileObject file 					=   null;
	/**
	 * This holds whatever the login config file read returns, which may be null. The popup's share
	 * button tests its string form against "null".
	 */
	private HashMap<String, String> login_config 	=   null;
	/**
	 * The handler is bound to the thread that constructs the fragment. onDestroy sets it to null,
	 * so any callback that arrives after destruction skips its UI work.
	 */
	private Handler handler							=	new Handler();
	private Button def_header_bt_right;
	private TextView def_header_title;
	private LinearLayout fragment_loading;
	private LinearLayout linearlaout_buttom;
	private LinearLayout linearlaout_share;
	private View include_header;
	private WebView news_detail_fragment_web_content;
	DisplayMetrics metrics;
	
	/**
	 * isshow is true while an error dialog from showErrortDialog is on screen. Its OK button or a
	 * cancel clears it.
	 */
	boolean isshow = false;
	/**
	 * This is the caller's map. It must hold either "content_id" for the API request or "entry" as
	 * JSON object text.
	 */
	private HashMap<String, String> news_data; 
	/**
	 * rendercallback builds this map, and it stays null until a "get_news" reply parses
	 * successfully.
	 */
	private HashMap<String, String> main_data; 
	
	/**
	 * setRetainInstance keeps this instance across configuration changes, so the news_data passed
	 * here is not lost when the activity is re-created.
	 */
	public NewsDetailFragment(HashMap<String, String> news_data) {
		this.news_data = news_data;
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// createSSO needs getActivity(), so it can only run once the fragment is attached, which
		// is the case by onCreateView.
		createSSO();
		Statistic.tracking("MovieTV_NEWS_APP_Android_Free_D", "");
		View v =  inflater.inflate(R.layout.news_detail_fragment, null);
		include_header = v.findViewById(R.id.include_header);
		def_header_title = (TextView) include_header.findViewById(R.id.def_header_title);
		def_header_title.setText("Loading...");
		final Button def_header_bt_left1 = (Button) include_header.findViewById(R.id.def_header_bt_left1);
		def_header_bt_right = (Button) include_header.findViewById(R.id.def_header_bt_right);
		Button def_header_bt_right1 = (Button) include_header.findViewById(R.id.def_header_bt_right1);
		ImageView def_header_bt_left0 = (ImageView) include_header.findViewById(R.id.def_header_bt_left0);
		// Both right-hand header buttons start hidden. The right button still gets its text,
		// colour and a listener, and renders later replaces that listener.
		def_header_bt_right1.setVisibility(INVISIBLE);
		def_header_bt_right.setVisibility(INVISIBLE);
		def_header_bt_left0.setVisibility(VISIBLE);
		def_header_bt_left1.setText("Back    ");
		def_header_bt_right.setText("  Action");
		def_header_bt_right.setBackgroundResource(R.color.transparent);
		def_header_bt_left1.setBackgroundResource(R.color.transparent);
		// The text colour comes from a colour state list in XML. If loading it fails, the error is
		// only logged and the button keeps its default colour.
		try {
			def_header_bt_right.setTextColor(ColorStateList.createFromXml(NewsDetailFragment.this.getResources(), getResources().getXml(R.drawable.new_button_1_text1)));
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		def_header_bt_right.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		try {
			def_header_bt_left1.setTextColor(ColorStateList.createFromXml(NewsDetailFragment.this.getResources(), getResources().getXml(R.drawable.new_button_1_text1)));
		} catch (Exception e) {
			e.printStackTrace();
		} 
		def_header_bt_left1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		def_header_bt_left1.setOnClickListener(this);
		def_header_bt_right.setOnClickListener(this);
		
		// The back arrow icon forwards to the Back text button, so both go through onClick and pop
		// the back stack.
		def_header_bt_left0.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				def_header_bt_left1.performClick();
			}
		});

		
		linearlaout_buttom = (LinearLayout) v.findViewById(R.id.linearlaout_buttom);
		// The bottom share bar stays hidden until the posted render step finds a usable share_url.
		linearlaout_buttom.setVisibility(GONE);
		fragment_loading = (LinearLayout) v.findViewById(R.id.fragment_loading);
		news_detail_fragment_web_content = (WebView) v.findViewById(R.id.news_detail_fragment_web_content);
		// JavaScript is on, and overview mode plus wide viewport make the page zoom out to fit the
		// screen width.
		news_detail_fragment_web_content.getSettings().setJavaScriptEnabled(true);
		news_detail_fragment_web_content.getSettings().setLoadWithOverviewMode(true);
		news_detail_fragment_web_content.getSettings().setUseWideViewPort(true);
		
		linearlaout_share = (LinearLayout) v.findViewById(R.id.linearlaout_share);
		linearlaout_share.setOnClickListener(this);
		// The share row cannot be tapped until the render step enables it together with the bottom
		// bar.
		linearlaout_share.setEnabled(false);
		
		// For example, news_data {content_id=123} sends a GET with method=getinfo, content_id=123
		// and format=json. The reply comes back to rendercallback with "get_news" as its second
		// argument.
		if (!news_data.containsKey("entry")) {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("method", 	"getinfo");
			param.put("content_id", news_data.get("content_id"));
			param.put("format", 	"json");
			UtilHttpConnection.get(getActivity(), 
					this.getString(R.string.api_news_info), 
					param, 
					"get_news", null, 0, this, false,true);
		} else {
			// the entry came whole: it is shown as the server's reply would be
			rendercallback("{\"content\":{\"entry\":" + news_data.get("entry") + "}}", "get_news");
		}
		return v;
	}
	
	
	/**
	 * Reads the login config from filesDir/<cacheId>/cache/setting/<config name>. A missing userid
	 * becomes the text "null" through String.valueOf, and the catch covers a null config map. The
	 * access token is UTF-8 URL-encoded, and any failure leaves it empty.
	 */
	public void createSSO(){
		cache = new CacheObj(getActivity(), this.getString(R.string.cache_name));
		fObject_config_name = this.getString(R.string.fobject_login_config);
		fObject_config_path = getActivity().getFilesDir() + "/" + cache.getcacheId() + "/cache/setting";
		file = new UtilFileObject((fObject_config_path + "/" + fObject_config_name));
		login_config = (HashMap<String, String>) file.read();
		try {
			USER_ID = String.valueOf(login_config.get("userid"));
		} catch (Exception e) {
			USER_ID 			=	"";
		}
		try {
			ACCESS_TOKEN = URLEncoder.encode(String.valueOf(login_config.get("access_token")),"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			ACCESS_TOKEN = "";
		}	
	}
	
	/**
	 * After a successful login, reloads the config and, when the "template" extra is "share",
	 * opens ShareFragment with main_data. String.valueOf turns a missing extra into "null", which
	 * matches neither template.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		MainActivity m = (MainActivity) getActivity();
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case MainActivity.REQCODE_LOGIN:                              
					createSSO();
				if (String.valueOf(data.getStringExtra("template")).equalsIgnoreCase("share")) {
					Fragment fragment = new ShareFragment(main_data);
					((MainActivity)getActivity()).stackFragment(fragment, "share");
				}else if(String.valueOf(data.getStringExtra("template")).equalsIgnoreCase("comment")){

				}
				break;
			default:
				break;
			}
		}
		// Every result is forwarded to the hosting MainActivity, including non-OK results and
		// other request codes.
		m.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	}
	 
	@Override
	public void onClick(View v) {
		// The header Back button pops the fragment back stack, and the share row opens the share
		// dialog.
		int id = v.getId();
		if (id == R.id.def_header_bt_left1) {
			FragmentManager fragmentManager = (FragmentManager) getActivity().getSupportFragmentManager();
			fragmentManager.popBackStack();
		}else if (id == R.id.linearlaout_share) {
			showShareDialog();
		}
	}


	@Override
	public void errorcallback(String arg0) {
		if (handler!=null) {
			showErrortDialog(this.getString(R.string.error_msg_002));
		}
		
	}


	/**
	 * arg0 is the JSON reply and arg1 is the request tag. The loading panel is hidden first, so it
	 * disappears even when parsing fails.
	 */
	@Override
	public void rendercallback(String arg0, String arg1) {
		
		if (handler!=null) {
			
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					fragment_loading.setVisibility(NewsDetailFragment.GONE);
				}
			});
			
			if (arg1.equals("get_news")) {
				try {
					// For example,
					// {"content":{"entry":{"id":"5","title":"T","description":"<p>x</p>","thumbnail":"t.jpg"}}}
					// fills main_data with those four fields and an empty share_url. If any field
					// is missing, getString throws, the exception is only printed and nothing
					// renders.
					JSONObject entry = new JSONObject(arg0).getJSONObject("content").getJSONObject("entry");
					main_data = new HashMap<String, String>();
					main_data.put("id", 		entry.getString("id"));
					main_data.put("title", 		entry.getString("title"));
					main_data.put("description",entry.getString("description"));
					main_data.put("thumbnail", 	entry.getString("thumbnail"));
					main_data.put("share_url",  "");
					
					// The view updates are posted to the handler, so they run on the thread the
					// handler was created on rather than the thread that delivered the callback.
					handler.post(new Runnable() {
						
						@Override
						public void run() {

							try {
								// JSONObject.put drops a key whose value is null, and then j.get
								// throws. The catch keeps the title and body rendering in that
								// case.
								JSONObject j = new JSONObject();
								j.put("id", 			main_data.get("id"));
								j.put("title", 			main_data.get("title"));
								j.put("description",	main_data.get("description"));
								j.put("thumbnail", 		main_data.get("thumbnail"));
								j.put("share_url",  	main_data.get("share_url"));
								// The bar and share row are enabled only when share_url is neither
								// empty nor the text "null".
								if(String.valueOf(j.get("share_url")).equalsIgnoreCase("null")||
										String.valueOf(j.get("share_url")).equalsIgnoreCase("")){

								}else{
									linearlaout_buttom.setVisibility(NewsDetailFragment.VISIBLE);
									linearlaout_share.setEnabled(true);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							def_header_title.setText(String.valueOf(main_data.get("title")));
							
							// String.valueOf makes a missing description render as the text "null"
							// instead of failing.
							String bodys 	= String.valueOf(main_data.get("description"));
							renders(bodys);
						}
					});
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Rewrites video iframes in the HTML body, installs link handling, wraps the body in the theme
	 * asset and loads it into the WebView. It must run on the UI thread and expects
	 * def_header_bt_right to be set already.
	 */
	public void renders(String bodys){
		news_detail_fragment_web_content.setBackgroundColor(getResources().getColor(R.color.WHITE2));
		getActivity().getWindowManager().getDefaultDisplay(); 
		// These fixed sizes are the pixel width and height of the cell each video thumbnail is
		// drawn in.
		int width 	= 480;
		int height 	= 315;
		// Replace each embedded YouTube iframe with a thumbnail link that opens the video natively
		String[] bodys2 = bodys.split("</iframe>");
		for (int i = 0; i < bodys2.length; i++) {
			if(bodys2[i].contains("<iframe")){
				String s = bodys2[i]+"</iframe>";
				String sty	 			= s.substring(s.indexOf("<iframe"), s.indexOf("</iframe>") + "</iframe>".length());
				Pattern p = Pattern.compile("((?:v|embed))\\/?[a-zA-Z0-9_-]+");
				Matcher m = p.matcher(sty.substring(sty.indexOf("src=")));
				if (m.find()) {
					MatchResult mr = m.toMatchResult();
					// The iframe becomes a vnd.youtube:<id> link around a table cell with the
					// video's YouTube thumbnail as background and a play icon on top. replace
					// swaps every identical copy of that iframe, and an iframe with no match is
					// left as it is.
					bodys = bodys.replace(sty, "<a href='vnd.youtube:" +mr.group().replace("embed/", "") +"'> <TABLE BORDER='0' cellpadding='0' CELLSPACING='0' align='center'><TR><TD width='"+width+"' height='"+height+"' background=http://img.youtube.com/vi/"+ mr.group().replace("embed/", "") +"/0.jpg ALIGN='center'><img class='zoom-icon'>" +
					"<img src='play_load_white.png' width='100' height='100' ></img></TD></TR></TABLE></a>");
				}
			}
		}
		
		
		news_detail_fragment_web_content.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http://www.youtube.com") || url.startsWith("vnd.youtube")) {					
						if (url.startsWith("vnd.youtube")) {
							MainActivity m = (MainActivity) getActivity();
	                		m.addYoutube(url.replace("vnd.youtube:", ""));
	                		return true;
						}else if(url.startsWith("http://www.youtube.com")){
							UrlQuerySanitizer uq =	new UrlQuerySanitizer(url);
							MainActivity m = (MainActivity) getActivity();
	                		m.addYoutube(String.valueOf(uq.getValue("v")));
	                		return true;
						}
					return true;
				}
				return false;
			}
		});
		
		String html_body = bodys;
		try {
			// The whole theme asset is read using available() as its size in a single read call.
			InputStream input = getActivity().getAssets().open("www/theme.html");
			int size = input.available();
			byte[] buffer = new byte[size];
			input.read(buffer);
			input.close();
			String htmlData 	= new String(buffer);
			// Every double-quoted width and height attribute is forced to 100% and auto so
			// embedded media fits the screen. The thumbnail cells use single quotes, so their 480
			// by 315 sizes are untouched.
			html_body			= html_body.replaceAll("(width=\").*?(\")", "width=100%");
			html_body 			= html_body.replaceAll("(height=\").*?(\")","height=auto");
			// Every "17px" in the theme becomes the bare number from dpToPx(10), for example 20 on
			// a density 2.0 screen, with no unit.
			htmlData			= htmlData.replace("17px", String.valueOf(this.dpToPx(10)));
			// The body, wrapped in a black font tag, takes the place of the client_generated
			// marker comment in the theme.
			htmlData 			= htmlData.replace("<!--client_generated-->", "<font color=#000000>"+html_body+"</font>");
			// The asset base URL lets relative names such as play_load_white.png load from the
			// app's assets folder.
			news_detail_fragment_web_content.loadDataWithBaseURL("file:///android_asset/", htmlData, "text/html", "UTF-8", "");
		} catch (Exception e) {
		}
		
		// This replaces the listener set in onCreateView, so from now on the right header button
		// opens the quick-action popup.
		def_header_bt_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HintQuickAction quickAction = new HintQuickAction(v);
				quickAction.showLikePopDownMenuRight(0, 20);
			}
		});
		
		
	}
	
	/**
	 * Scales by screen density and rounds to the nearest pixel. For example, density 1.5 and value
	 * 10 give 1.5*10+0.5=15.5, which truncates to 15.
	 */
	public int dpToPx(int value) {
		metrics 		=	getResources().getDisplayMetrics(); 
		return (int) (metrics.density * value + 0.5f);
	}
	
	/**
	 * Shows a single-button message dialog and keeps no reference to it.
	 */
	public void showAlertDialog(String msg){
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setMessage(msg);
		alert.setPositiveButton("OK", null);
		alert.show();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		handler = null;
	}
	
	/**
	 * Asks the user to log in, and only the positive button goes on to callLoginActivity with the
	 * same template and params.
	 */
	public void callLogin(final String platform ,final HashMap<String, String> param){	
		AlertDialog.Builder builder 		= new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.ic_launcher2);
		builder.setTitle(R.string.app_name);
		builder.setMessage(this.getString(R.string.not_login));
		builder.setNegativeButton(R.string.truelifelogin_button_cancel, null);
		builder.setPositiveButton(R.string.truelifelogin_button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callLoginActivity(platform,param);
			}
		});
		builder.show();
	}
	
	/**
	 * The login screen gets the app's identity strings from resources, the template and every
	 * extra param. Starting it with REQCODE_LOGIN from this fragment brings the result back to
	 * onActivityResult here.
	 */
	public void callLoginActivity(String template,HashMap<String, String> params){ 
		Intent intent = new Intent(getActivity(),LoginActivity.class);
		intent.putExtra("app_name", 	this.getString(R.string.app_name));
		intent.putExtra("app_id", 		this.getString(R.string.app_id));
		intent.putExtra("app_version", 	this.getString(R.string.app_version));
		intent.putExtra("sso_secret", 	this.getString(R.string.sso_secret));
		intent.putExtra("sso_api_key", 	this.getString(R.string.sso_api_key));
		intent.putExtra("cache_name", 	this.getString(R.string.cache_name));
		intent.putExtra("res_icon", 	R.drawable.ic_launcher2); 
		intent.putExtra("register_native", false);
		intent.putExtra("template", 	template);
		if (params != null) {
			for (String key : params.keySet()) {
				intent.putExtra(key, params.get(key));
			}
		}
		startActivityForResult(intent,MainActivity.REQCODE_LOGIN);
		getActivity().overridePendingTransition(R.anim.slide_in_right, android.R.anim.slide_out_right);

	}
	
	/**
	 * Posts the dialog through the handler, and only builds a new one when none was built yet or
	 * the last one was closed. Repeated request errors therefore stack at most one dialog.
	 */
	public void showErrortDialog(final String msg){
		if (handler!=null) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if (alert == null || !isshow) {
						alert = new AlertDialog.Builder(getActivity());
						alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								isshow = false;
							}
						});
						alert.setMessage(msg);
						alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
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
	 * Builds the share dialog in code as three tappable rows, each an icon and a label. Every row
	 * dismisses the dialog before acting.
	 */
	public void showShareDialog(){
		final Dialog d 				= new Dialog(getActivity());
		d.setTitle("Sharewith");
		
		final LinearLayout l 		= new LinearLayout(getActivity());
		final TextView tml 			= new TextView(getActivity());
		final TextView tfb 			= new TextView(getActivity());
		final TextView ttw 			= new TextView(getActivity());
		tml.setPadding(10, 0, 0, 0);
		tfb.setPadding(10, 0, 0, 0);
		ttw.setPadding(10, 0, 0, 0);
		
		final ImageView iml 		= new ImageView(getActivity());
		final ImageView ifb 		= new ImageView(getActivity());
		final ImageView itw 		= new ImageView(getActivity());
		iml.setBackgroundResource(R.drawable.btn_life);
		ifb.setBackgroundResource(R.drawable.btn_facebook);
		itw.setBackgroundResource(R.drawable.btn_tw);
		final LinearLayout lml 		= new LinearLayout(getActivity());
		final LinearLayout lfb 		= new LinearLayout(getActivity());
		final LinearLayout ltw 		= new LinearLayout(getActivity());
		lml.setPadding(10, 10, 10, 10);
		lml.setGravity(Gravity.CENTER_VERTICAL);
		lfb.setPadding(10, 10, 10, 10);
		lfb.setGravity(Gravity.CENTER_VERTICAL);
		ltw.setPadding(10, 10, 10, 10);
		ltw.setGravity(Gravity.CENTER_VERTICAL);
		
		tml.setText("MyLife");
		tfb.setText("Facebook");
		ttw.setText("Twitter");
		l 					.setOrientation(LinearLayout.VERTICAL);
		lml 				.setOrientation(LinearLayout.HORIZONTAL);
		lfb 				.setOrientation(LinearLayout.HORIZONTAL);
		ltw 				.setOrientation(LinearLayout.HORIZONTAL);
		lml 				.addView(iml);
		lml 				.addView(tml);
		lfb 				.addView(ifb);
		lfb 				.addView(tfb);
		ltw 				.addView(itw);
		ltw 				.addView(ttw);
		l 					.addView(lml);
		l 					.addView(lfb);
		l 					.addView(ltw);
		d 					.setContentView(l);
		lml.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				d.dismiss();
				// The login check uses MainActivity's config, and a null config prints as "null",
				// which routes to the login prompt.
				if(String.valueOf(((MainActivity) getActivity()).getLoginConfig()).equalsIgnoreCase("null")){
					callLogin("share", null);
				}else{
					Fragment fragment = new ShareFragment(main_data);
					((MainActivity)getActivity()).stackFragment(fragment, "share");
				}
			}
		});
		
		lfb.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				d.dismiss();
				// No code shown puts "entry" into main_data, so the JSON is rebuilt from the
				// stored fields whenever parsing it fails.
				JSONObject entry = null;
				try {
					entry = new JSONObject(main_data.get("entry"));
				} catch (Exception e) {
				}
				if (entry ==null) {
					entry = new JSONObject();
					try {
						entry.put("id", 			main_data.get("id"));
						entry.put("title", 			main_data.get("title"));
						entry.put("description",	main_data.get("description"));
						entry.put("thumbnail", 		main_data.get("thumbnail"));
						entry.put("share_url",  	main_data.get("share_url"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// If a Facebook app can receive plain-text shares, share_url is sent as EXTRA_TEXT
				// through a chooser. Otherwise the dialog offers to open the app's Play Store
				// page.
				Intent shareIntent 		= findFacebookClient();
				if (shareIntent != null) {
					try {
						shareIntent.putExtra(Intent.EXTRA_TEXT, String.valueOf(entry.get("share_url")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivity(Intent.createChooser(shareIntent, "Share"));
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setIcon(R.drawable.ic_launcher2);
					builder.setTitle(R.string.app_name);
					builder.setMessage("ไม่มีโปรแกรม Facebook ต้องการติดตั้งหรือไม่?");
					builder.setNegativeButton(R.string.truelifelogin_button_cancel, null);
					builder.setPositiveButton(R.string.truelifelogin_button_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent shareIntent = new Intent(Intent.ACTION_VIEW);
							shareIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.katana"));
							startActivity(shareIntent);
						}
					});
					builder.show();
				}
				
			}
		});
		
		ltw.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				d.dismiss();
				JSONObject entry = null;
				try {
					entry = new JSONObject(main_data.get("entry"));
				} catch (Exception e) {
				}
				if (entry ==null) {
					entry = new JSONObject();
					try {
						entry.put("id", 			main_data.get("id"));
						entry.put("title", 			main_data.get("title"));
						entry.put("description",	main_data.get("description"));
						entry.put("thumbnail", 		main_data.get("thumbnail"));
						entry.put("share_url",  	main_data.get("share_url"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Intent shareIntent = findTwitterClient();
				if (shareIntent != null) {

					// The share only goes ahead when an account of the Twitter login type exists.
					// Otherwise the user is offered the Twitter app's start screen to sign in.
					AccountManager mgr = AccountManager.get(getActivity());
					Account[] accts = mgr.getAccountsByType("com.twitter.android.auth.login");
					if(accts.length > 0){
						try {
							shareIntent.putExtra(Intent.EXTRA_TEXT, String.valueOf(entry.get("share_url")));
						} catch (Exception e) {
							e.printStackTrace();
						}
						startActivity(Intent.createChooser(shareIntent, "Share"));
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setIcon(R.drawable.ic_launcher2);
						builder.setTitle(R.string.app_name);
						builder.setMessage("ยังไม่ได้ Login Twitter ต้องการ Login หรือไม่?");
						builder.setNegativeButton(R.string.truelifelogin_button_cancel, null);
						builder.setPositiveButton(R.string.truelifelogin_button_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent sharingIntent = new Intent(Intent.ACTION_SEND);
								sharingIntent.setClassName("com.twitter.android", "com.twitter.android.StartActivity");
								startActivity(sharingIntent);
							}
						});
						builder.show();
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setIcon(R.drawable.ic_launcher2);
					builder.setTitle(R.string.app_name);
					builder.setMessage("ไม่มีโปรแกรม Twitter ต้องการติดตั้งหรือไม่?");
					builder.setNegativeButton(R.string.truelifelogin_button_cancel, null);
					builder.setPositiveButton(R.string.truelifelogin_button_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent shareIntent = new Intent(Intent.ACTION_VIEW);
							shareIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.twitter.android"));
							startActivity(shareIntent);
						}
					});
					builder.show();
				}
				
			}
		});
		d.show();
	}
	
	/**
	 * Queries for activities that accept plain text and returns the intent pinned to the first
	 * package whose name starts with a listed prefix. The outer loop makes prefix order the
	 * priority, and the method returns null when nothing matches.
	 */
	public Intent findTwitterClient() {
		final String[] twitterApps = {
				"com.twitter.android"
		};
		Intent tweetIntent = new Intent();
		tweetIntent.setType("text/plain");
		final PackageManager packageManager = getActivity().getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

		for (int i = 0; i < twitterApps.length; i++) {
			for (ResolveInfo resolveInfo : list) {
				String p = resolveInfo.activityInfo.packageName;
				if (p != null && p.startsWith(twitterApps[i])) {
					tweetIntent.setPackage(p);
					return tweetIntent;
				}
			}          
		}
		return null;
	}

	/**
	 * Works the same way as findTwitterClient, but with an ACTION_SEND intent so the matched
	 * activity receives EXTRA_TEXT as a share.
	 */
	public Intent findFacebookClient() {
		final String[] facebookApps = {
				"com.facebook.katana"
		};
		Intent facebookIntent = new Intent(Intent.ACTION_SEND);
		facebookIntent.setType("text/plain");
		final PackageManager packageManager = getActivity().getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(facebookIntent, PackageManager.MATCH_DEFAULT_ONLY);

		for (int i = 0; i < facebookApps.length; i++) {
			for (ResolveInfo resolveInfo : list) {
				String p = resolveInfo.activityInfo.packageName;
				if (p != null && p.startsWith(facebookApps[i])) {
					facebookIntent.setPackage(p);
					return facebookIntent;
				}
			}          
		}
		return null;
	}
	
	
	/**
	 * A popup anchored to the header's right button. Its actions read main_data and login_config
	 * from the enclosing fragment.
	 */
	private class HintQuickAction extends QuickAction{

		public HintQuickAction(View anchor) {
			super(anchor);
		}

		@Override
		protected void onCreate() {
			LayoutInflater inflater=(LayoutInflater)anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup root=(ViewGroup)inflater.inflate(R.layout.action_view2, null);
			
			Button btn_addfav = (Button) root.findViewById(R.id.btn_addfav);
			Button btn_share = (Button) root.findViewById(R.id.btn_share);
			Button btn_like = (Button) root.findViewById(R.id.btn_like);
			Button btn_cancel = (Button) root.findViewById(R.id.btn_cancel);
			try {
				// The favourite label turns grey when a favourites row already exists for this
				// content_id. Any failure, such as main_data still being null, is ignored.
				if (DatabasePoolAdapter.getInstance(anchor.getContext()).getMyDownloadList("", "", "tbl_myfavorite2", "content_id="+main_data.get("id")).size()>0) {
					btn_addfav.setTextColor(Color.GRAY);
				}
			}catch (Exception e) {
			}
			
			// Favourite and Comment are hidden, so only Share and Cancel can be tapped in this
			// popup.
			btn_addfav.setVisibility(GONE);
			btn_addfav.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						HashMap<String, String> data = new HashMap<String, String>();
						JSONObject j = new JSONObject();
						j.put("id", 		main_data.get("id"));
						j.put("title", 			main_data.get("title"));
						j.put("description",	main_data.get("description"));
						j.put("thumbnail", 		main_data.get("thumbnail"));
						j.put("share_url",  	main_data.get("share_url"));
						data.put("data", String.valueOf(j));
						data.put("type", "news");
						data.put("content_id", String.valueOf(main_data.get("id")));
						
						// The item is stored as JSON text with type "news", and the message shown
						// follows the boolean that insert returns.
						if (DatabasePoolAdapter.getInstance(anchor.getContext()).insert("tbl_myfavorite2", data)) {
							showAlertDialog("เพิ่มรายการโปรดของคุณเรียบร้อยแล้วค่ะ");
						}else {
							showAlertDialog("มี content นี้ในรายการโปรดของคุณแล้วค่ะ ");
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
					dismiss();
				}
			});
			btn_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					// This checks the fragment's own login_config from createSSO, whereas the
					// dialog's share row asks MainActivity.
					if(String.valueOf(login_config).equalsIgnoreCase("null")){
						callLogin("share", null);
					}else{
						Fragment fragment = new ShareFragment(main_data);
						((MainActivity)getActivity()).stackFragment(fragment, "share");
					}
				}
			});
			btn_like.setText("Comment");
			btn_like.setVisibility(GONE);
			btn_like.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			
			// The inflated menu is handed to QuickAction only after every listener is attached.
			setContentView(root);
		}

	}

}

/*
 * Loads one title's details and plays it. createSSO reads the saved login map for the user id and
 * token, then getMore asks the content API for the entry described by mdata. rendercallback picks
 * the playback path from the reply. An anime entry, or one with no stream, becomes a parameter map
 * for GenerateUrlStreaming, whose message on streamUrlHandler swaps this fragment for a
 * VideoPlayerFragment. A YouTube embed becomes a video id for MainActivity.addYoutube, and any
 * other stream HTML is shown in the WebView. The handle field doubles as a liveness flag:
 * onDestroy nulls it, and the callbacks check it before touching the UI.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrovio.mobile.android.callback.ResponseCallback;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.MainActivity;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.R;
import com.alrovio.mobile.android.media.util.GenerateUrlStreaming;
import com.alrovio.mobile.android.util.file.CacheObj;
import com.alrovio.mobile.android.util.file.UtilFileObject;
import com.alrovio.mobile.android.util.http.UtilHttpConnection;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class HtmlFragment extends Fragment implements View.OnClickListener, ResponseCallback {
	private View include_header;
	private TextView def_header_title;
	private WebView html_fragment_web;
	private Button def_header_bt_right;
	private CacheObj cache = null;
	private UtilFileObject file = null;
	private String fObject_config_name = "";
	private String fObject_config_path = "";
	private String USER_ID = "";
	private String ACCESS_TOKEN = "";
	/**
	 * Map read from the saved settings file in createSSO; USER_ID and ACCESS_TOKEN are taken from
	 * its userid and access_token keys.
	 */
	private HashMap<String, String> login_config = null;
	/**
	 * movie_data supplies only content_type; mdata supplies the ids sent to the API and the title
	 * used to pick one episode out of a list.
	 */
	private HashMap<String, String> movie_data, mdata;
	private MyWebChromeClient mWebChromeClient = null;
	/**
	 * mContentView and mCustomViewContainer are swapped in and out of sight by MyWebChromeClient;
	 * mCustomView is non-null exactly while a full-screen view is shown.
	 */
	private LinearLayout mContentView;
	private FrameLayout mCustomViewContainer;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private View mCustomView;
	/**
	 * Posts UI work back to the thread the fragment was created on; once onDestroy nulls it, late
	 * network callbacks do nothing.
	 */
	private Handler handle = new Handler();
	private String video_id = "";
	public static final int VISIBLE = 0x00000000;
	public static final int INVISIBLE = 0x00000004;
	public static final int GONE = 0x00000008;
	private boolean isalacart = false;
	
	public HtmlFragment(HashMap<String,String> movie_data,HashMap<String, String> mdata){
		this.movie_data = movie_data;
		this.mdata = mdata;
		// Retained so the two maps and the pending request survive a configuration change instead
		// of being rebuilt.
		this.setRetainInstance(true);
	}

	public void setAlacart(boolean isalacart){
		this.isalacart = isalacart;
	}
	
	public void startAlacart(HashMap<String, String> job){
		String url = "http://api.example/services/subscription/alacarteStartView";
		HashMap<String, String> params = new HashMap<String, String>();
		String content_id = "";
	try{
		// String.valueOf turns a missing key into the text "null" without throwing, so the
		// fallback to id runs only when reading content_id itself throws.
		content_id = String.valueOf(job.get("content_id"));
	}catch(Exception e){
		content_id = String.valueOf(job.get("id"));
	}
	
	params.put("apiID", "YOUR_API_ID");
		params.put("apiKey", "YOUR_API_KEY");
		params.put("sso_id", this.USER_ID);
		params.put("content_id", content_id);
		params.put("format", "json");
		
		// The reply reaches rendercallback under the key "startAlacart", where nothing acts on it,
		// since only "createVideoView" is handled there.
		UtilHttpConnection.get(getActivity(), url, params, "startAlacart", null,
		0, this, false, false);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs before the request is sent so USER_ID is already set when rendercallback builds the
		// streaming parameters.
		createSSO();
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.html_fragment, null);
		include_header = v.findViewById(R.id.include_header);
		def_header_title = (TextView) include_header
				.findViewById(R.id.def_header_title);
		// Nothing shown here replaces this text, so the title stays on it.
		def_header_title.setText("Loading...");
		final Button def_header_bt_left1 = (Button) include_header
				.findViewById(R.id.def_header_bt_left1);
		final ImageView def_header_bt_left0 = (ImageView) include_header
				.findViewById(R.id.def_header_bt_left0);
		def_header_bt_right = (Button) include_header
				.findViewById(R.id.def_header_bt_right);
		Button def_header_bt_right1 = (Button) include_header
				.findViewById(R.id.def_header_bt_right1);
		def_header_bt_right1.setVisibility(View.INVISIBLE);
		def_header_bt_right.setVisibility(View.INVISIBLE);
		def_header_bt_left0
				.setVisibility(View.VISIBLE);
		def_header_bt_left1.setText("Back  ");
		def_header_bt_left1.setBackgroundResource(R.color.transparent);
		// If the color list cannot be loaded from XML, the button keeps its default text color and
		// the error is only logged.
		try {
			def_header_bt_left1
					.setTextColor(ColorStateList.createFromXml(
							getResources(),
							getResources()
									.getXml(R.drawable.new_button_1_text1)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		def_header_bt_left1.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		def_header_bt_left1.setOnClickListener(this);
		// The arrow image forwards to the text button, so both reach onClick with the text
		// button's id.
		def_header_bt_left0.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				def_header_bt_left1.performClick();
			}
		});
		mContentView = (LinearLayout) v.findViewById(R.id.html_frame);
		mCustomViewContainer = (FrameLayout) v.findViewById(R.id.customview);

		html_fragment_web = (WebView) v.findViewById(R.id.html_fragment_web);
		html_fragment_web.getSettings().setJavaScriptEnabled(true);
		html_fragment_web.getSettings().setLoadWithOverviewMode(true);
		html_fragment_web.getSettings().setUseWideViewPort(true);
		html_fragment_web.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebChromeClient = new MyWebChromeClient();
		html_fragment_web.setWebChromeClient(mWebChromeClient);
		// Every link followed inside the page is loaded in this same WebView; returning true tells
		// the WebView the load was handled here.
		html_fragment_web.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				html_fragment_web.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

			}
		});
		html_fragment_web.setBackgroundColor(Color.TRANSPARENT);

		// Started only after the WebView is set up, because the reply may load HTML into it.
		getMore();

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handle = null;
	}

	/**
	 * The settings path is filesDir/<cacheId>/cache/setting/<config name>. A null map makes both
	 * reads throw, leaving empty strings, but a missing key gives the text "null". The token is
	 * URL-encoded, so "a+b/c" becomes "a%2Bb%2Fc".
	 */
	public void createSSO() {
		cache = new CacheObj(getActivity(), getString(R.string.cache_name));
		fObject_config_name = getString(R.string.fobject_login_config);
		fObject_config_path = getActivity().getFilesDir() + "/"
				+ cache.getcacheId() + "/cache/setting";
		file = new UtilFileObject(fObject_config_path + "/"
				+ fObject_config_name);
		login_config = (HashMap<String, String>) file.read();
		try {
			USER_ID = String.valueOf(login_config.get("userid"));
		} catch (Exception e) {
			USER_ID = "";
		}
		try {
			ACCESS_TOKEN = URLEncoder.encode(
					String.valueOf(login_config.get("access_token")), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			ACCESS_TOKEN = "";
		}

	}

	public void getMore() {
		String url = "";
		String content_type = "";
		try {
			content_type = ((HashMap<String, String>) movie_data)
					.get("content_type");
		} catch (Exception e) {

		}
		// A null from the map becomes "null" through valueOf and is cleared here; equalsIgnoreCase
		// also clears a literal "NULL".
		if (String.valueOf(content_type).equalsIgnoreCase("null"))
			content_type = "";
		// Order matters: "anime" must match exactly, then any type containing "tv" wins before
		// "free". For example, "tvseries" and "freetv" both go to api_serieinfo, while "freezone"
		// goes to api_freezoneinfo and "movie" falls through to api_getep.
		if (content_type.equals("anime"))
			url = getString(R.string.api_getep_anime);
		else if (content_type.contains("tv"))
			url = getString(R.string.api_serieinfo);
		else if (content_type.contains("free"))
			url = getString(R.string.api_freezoneinfo);
		else
			url = getString(R.string.api_getep);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "getinfo");
		params.put("parent_id",
				String.valueOf(((HashMap<String, String>) mdata).get("parent_id")));
		params.put("ref_id",
				String.valueOf(((HashMap<String, String>) mdata).get("ref_id")));
		params.put("format", "json");
		try {
			// The id key is preferred; content_id is used only when id is absent.
			params.put("content_id",
					String.valueOf(((HashMap<String, String>) mdata).get("id") != null ? ((HashMap<String, String>) mdata).get("id") : ((HashMap<String, String>) mdata).get("content_id")));
		} catch (Exception e) {
			params.put(
					"content_id",
					String.valueOf(((HashMap<String, String>) mdata)
							.get("content_id")));
		}

		// The key "createVideoView" is what routes the reply into the main branch of
		// rendercallback.
		UtilHttpConnection.get(getActivity(), url, params, "createVideoView",
				null, 0, this, false, true);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		// Going back pops this fragment off the back stack.
		if (v.getId() == R.id.def_header_bt_left1) {
			android.support.v4.app.FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();
			fragmentManager.popBackStack();
		}
	}

	@Override
	public void errorcallback(String arg0) {

	}

	/**
	 * Receives GenerateUrlStreaming's result. Its data holds "url" and "arg0", and msg.obj holds
	 * the map passed on to the player. This fragment is popped before the player is added through
	 * MainActivity, so Back does not return here.
	 */
	private Handler streamUrlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages arriving after onDestroy are dropped so getActivity is not used on a
			// destroyed fragment.
			if (handle != null) {
				switch (msg.what) {
				// streaming url generated
				case 9852:
					String url = msg.getData().getString("url");
					
					android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					fragmentManager.popBackStack();
			        VideoPlayerFragment vp= new VideoPlayerFragment((String) mdata.get("title") 
						      ,(HashMap<String, String>) msg.obj,  url,msg.getData().getString("arg0"),true);
					MainActivity m = (MainActivity)getActivity();
					m.addViedoView(vp);
					break;
				}
				super.handleMessage(msg);
			}
		}
	};

	@Override
	public void rendercallback(String datas, String key) {
		// This unbraced if governs the whole key check below, so nothing runs once handle is null.
		if(handle !=null)
		if (key.equals("createVideoView")) {
			String content_type = "";
			JSONObject entry, anime_episode;
			JSONObject jsons;
			Object jsonObject;
			try {
				try {
					content_type = ((HashMap<String, String>) movie_data)
							.get("content_type");
				} catch (Exception e) {

				}
				if (String.valueOf(content_type).equalsIgnoreCase("null"))
					content_type = "";
				// The reply must have content.entry; if it does not, the JSONException lands in
				// the outer catch and nothing is shown.
				entry = new JSONObject(datas).getJSONObject("content")
						.getJSONObject("entry");
				String streams = "";
				try {
					// entry.get throws when stream is absent, leaving streams empty, which sends
					// the reply down the episode branch below.
					streams = String.valueOf(entry.get("stream"));
					
				} catch (Exception e) {
					
				}
				
				final JSONObject jentry = entry;
				if (content_type.equals("anime") || streams.equals("")) {
					anime_episode = entry.getJSONObject("anime_episode");
					// "item" is either a single object or an array of episodes
					try {
						jsonObject = anime_episode.getJSONObject("item");
					} catch (Exception e1) {
						jsonObject = anime_episode.getJSONArray("item");
					}
					jsons = null;
					if (jsonObject instanceof JSONArray) {
						// The loop does not stop at the first match, so the last child whose title
						// equals mdata's title is the one used. If none match, item stays null.
						for (int i = 0; i < ((JSONArray) jsonObject).length(); i++) {
							JSONObject child = ((JSONArray) jsonObject).getJSONObject(i);
							try {
								if (String.valueOf(child.getString("title"))
										.equals(String.valueOf(mdata.get("title")))) { // equals the clicked episode
									jsons = child;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					} else if (jsonObject instanceof JSONObject) {
						jsons = (JSONObject) jsonObject;
					}
					final JSONObject item = jsons;
					// Posted so the parameter building and the alert run on the handler's thread
					// rather than in the network callback.
					handle.post(new Runnable() {
						
						@Override
						public void run() {
							HashMap<String, String> maps = new HashMap<String, String>();
							maps.put("sso_id", USER_ID);
							try {
								// content_id is read first and id only if content_id is missing.
								// With a null item both reads fail and the outer catch logs it,
								// leaving only sso_id plus the fixed fields below.
								try {
									maps.put("content_id",
											String.valueOf(item.getString("content_id")));
								} catch (Exception e) {
									maps.put("content_id",
											String.valueOf(item.getString("id")));
								}
								maps.put("ref_id",
										String.valueOf(item.getString("ref_id")));
								maps.put("product_id",
										String.valueOf(item.getString("product_id")));
								maps.put("project_id",
										String.valueOf(item.getString("project_id")));
								maps.put("scope",
										String.valueOf(item.getString("scope")));
								maps.put("content_type",
										String.valueOf(item.getString("content_type")));
								maps.put("lifestyle",
										String.valueOf(item.getString("lifestyle")));
							} catch (Exception e) {
								e.printStackTrace();
							}
							try{
								maps.put("ref", "MODTV");
							}catch (Exception e) {
								maps.put("ref", "");
							}
							maps.put("channel", "app");
							maps.put("eplisode", "");
							maps.put("sample_flag", "");
							maps.put("device", "android");

								// À la carte titles also report a view start with the same map
								// before the stream URL is requested.
								if(isalacart)startAlacart(maps);
							
							
							// streamUrlHandler is handed over so the generated URL arrives as a
							// message there.
							final GenerateUrlStreaming gen = new GenerateUrlStreaming(
									getActivity(), streamUrlHandler, maps,
									"YOUR_APP_ID");
							// getUrl runs on a new thread so the call stays off the thread that
							// handle posts to.
							new Thread(new Runnable() {
								public void run() {
									// a stream refused (a title not bought) gets the app's message
									if (gen.getUrl().equals("error://network") && handle != null) {
										// The dialog is built back on handle's thread, and only
										// while the fragment is still alive.
										handle.post(new Runnable() {
											public void run() {
												new AlertDialog.Builder(getActivity()).setMessage(R.string.error_msg_002).setPositiveButton(R.string.button_ok, null).show();
											}
										});
									}
								}
							}).start();
						
						}
					});
				} else {
					if(!key.equals("startAlacart")){
					handle.post(new Runnable() {
						@Override
						public void run() {
						
							try {
								// YouTube embeds are opened in the app's YouTube player instead of
								// the WebView.
								if (String.valueOf(jentry.get("stream")).contains(
										"youtube")) {
									// Splitting on spaces makes each HTML attribute its own token.
									String[] ss = String.valueOf(jentry.get("stream"))
											.split(" ");
									for (int i = 0; i < ss.length; i++) {
										if (ss[i].contains("src=\"")) {
											String url = ss[i].replace("src=\"", "")
													.replace("\"", "")
													.replace("?", "&")
													.replace("embed/", "watch?v=");
											Uri uri = Uri.parse(url);
											video_id = uri.getQueryParameter("v");
											// Each token carrying a src or data URL repeats the
											// pop and addYoutube call.
											android.support.v4.app.FragmentManager fragmentManager = getActivity()
													.getSupportFragmentManager();
											fragmentManager.popBackStack();
											MainActivity m = (MainActivity) getActivity();
											m.addYoutube(video_id);

										} else if (ss[i].contains("data=\"")) {
											// Same rewrite for an object tag's data URL, where the
											// id follows v/ instead of embed/.
											String url = ss[i].replace("data=\"", "")
													.replace("\"", "")
													.replace("?", "&")
													.replace("v/", "watch?v=");
											Uri uri = Uri.parse(url);
											video_id = uri.getQueryParameter("v");
											android.support.v4.app.FragmentManager fragmentManager = getActivity()
													.getSupportFragmentManager();
											fragmentManager.popBackStack();
											MainActivity m = (MainActivity) getActivity();
											m.addYoutube(video_id);

										}
									}
									// Skips loading the raw stream HTML once YouTube handling is
									// done.
									return;
								}
						
								html_fragment_web.setVisibility(View.VISIBLE);
								html_fragment_web
										.setWebChromeClient(mWebChromeClient);
								// Any other stream is treated as an HTML fragment with no base
								// URL, so relative links in it have nothing to resolve against.
								html_fragment_web.loadDataWithBaseURL(null,
										String.valueOf(jentry.get("stream")),
										"text/html", "UTF-8", null);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					}
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Lets page video go full screen by hiding mContentView and showing the player's view in
	 * mCustomViewContainer, then restores the layout when the page hides it.
	 */
	private class MyWebChromeClient extends WebChromeClient {
		/**
		 * Shared params that make the container and the custom view fill the available space.
		 */
		FrameLayout.LayoutParams LayoutParameters = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		@Override
		public void onShowCustomView(View view, int requestedOrientation,
				CustomViewCallback callback) {
			// if a view already exists then immediately terminate the new one
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}

			// The page layout is hidden and the container is shown with a black background behind
			// the video.
			mContentView.setVisibility(View.GONE);
			mCustomViewContainer.setLayoutParams(LayoutParameters);
			mCustomViewContainer.setBackgroundResource(android.R.color.black);
			view.setLayoutParams(LayoutParameters);
			mCustomViewContainer.addView(view);
			// Kept so onHideCustomView can remove this exact view and notify the WebView through
			// its callback.
			mCustomView = view;
			mCustomViewCallback = callback;
			mCustomViewContainer.setVisibility(View.VISIBLE);
			super.onShowCustomView(view, requestedOrientation, callback);
		}

		@Override
		public void onHideCustomView() {
			// A hide request with no custom view on screen is ignored.
			if (mCustomView == null) {
				return;
			} else {
				// Hide the custom view.
				mCustomView.setVisibility(View.GONE);

				// Remove the custom view from its container.
				mCustomViewContainer.removeView(mCustomView);
				mCustomView = null;
				mCustomViewContainer.setVisibility(View.GONE);
				// Tells the WebView the custom view is gone, so it can resume normal page display.
				mCustomViewCallback.onCustomViewHidden();

				// Show the content view.
				mContentView.setVisibility(View.VISIBLE);
				mCustomViewContainer
						.setVisibility(android.view.View.GONE);
			}
		}

	}
}

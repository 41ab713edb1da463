/*
 * Builds the on-demand browse screen: a list of sections, each with a horizontal grid of posters,
 * a footer grid of recently viewed items, a web-view banner, a search popup and a genre popup.
 * onCreateView inflates the views and starts three requests whose answers come back through
 * rendercallback, told apart by the key string given to UtilHttpConnection.get ("getOther",
 * "getSearch", "getCATLIST"). The section list is drawn first from a copy cached in tbl_mycache
 * under the encoded request URL held in URLs, and that row is replaced after each fresh answer.
 * rendercallback2 parses sections into other_list and the HEADER_* maps keyed by section index,
 * which ListAdapter reads when it binds rows. Work started from callbacks is posted through
 * handle.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jess.ui.TwoWayGridView;
import com.alrovio.mobile.android.access_blocking.util.Statistic;
import com.alrovio.mobile.android.callback.ResponseCallback;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.CommonUtilities;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.MainActivity;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.R;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.db.adapter.DatabasePoolAdapter;
import com.alrovio.mobile.android.util.http.UtilHttpConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment on demand of AlroVio Application
 */
public class NavigateOnDemandViewFragment extends Fragment implements
		ResponseCallback, OnClickListener {
	/**
	 * Set in onCreateView; hideKeyboard and showKeyboard skip their work while it is still null.
	 */
	private InputMethodManager imm;

	/* Field variable */
	public static final String BANNER_URL = "http://ads.example/test_openx/banner.php";
	/** Title of fragment */
	String Title = "";
	/** variable for store URL */
	HashMap<String, String> URLs = new HashMap<String, String>();
	/** Show dialog on loading data from URLs */
	ProgressDialog loadingdialog;
	/** Interface that delay process on view */
	Handler handle = new Handler();
	/** Layout for include header */
	private View include_header;
	/** Button for show genre menu */
	private Button def_search_btn_genre;
	/** Search text field of the search popup */
	private EditText def_search_etxt_search;

	// List of on Demand other
	List<List<HashMap<String, String>>> other_list;

	/* Field for store header in on demand other */
	HashMap<String, String> HEADER_TITLE = new HashMap<String, String>();
	/**
	 * Section "total" keyed by section index as text ("0", "1", ...); ListAdapter compares it with
	 * 10 to decide whether a section gets a "more" button and a load-more tile.
	 */
	HashMap<String, Integer> HEADER_TOTAL = new HashMap<String, Integer>();
	/**
	 * Section "category" keyed by section index; used as the row title when the title is empty,
	 * and passed to MoreFragment.
	 */
	HashMap<String, String> HEADER_CAT = new HashMap<String, String>();

	/* Layout */
	// ListView layout for On Demand
	private ListView ondemand_fragment_all;

	// FrameLayout for advertising banner
	private FrameLayout ondemand_fragment_banner;

	// Include layout for On Demand history
	private View ondemand_history_view;

	/* Object variable */
	AlertDialog.Builder builder;

	/* Constant */
	public static final int VISIBLE = 0x00000000;

	/**
	 * Same numeric values as Android's View.VISIBLE, View.INVISIBLE and View.GONE; the code below
	 * calls the View constants directly.
	 */
	public static final int INVISIBLE = 0x00000004;

	public static final int GONE = 0x00000008;

	/**
	 * Constructor
	 * 
	 * @param title
	 *            for set title of header.
	 */
	public NavigateOnDemandViewFragment(String title) {
		// Kept so the header title can be set each time the view is rebuilt.
		Title = title;
		// Retaining the instance keeps fields such as URLs, other_list and the HEADER_* maps
		// across configuration changes, while onCreateView still rebuilds every view.
		this.setRetainInstance(true);
	}

	/**
	 * Method that will create/setting component layout NavigateOnDemand view
	 * and var(s)
	 * 
	 * @param inflater
	 *            <code>inflate</code> that is useful class for object layout
	 * @param container
	 *            <code>container</code> layout
	 * @param savedInstanceState
	 *            <code>Bundle</code> instance
	 * 
	 * @return the created view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Needed by hideKeyboard and showKeyboard, which run after the search popup closes.
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.ondemand_fragment, null);
		// Inflated on its own because it becomes the list footer below, so the history grid
		// scrolls after the sections.
		ondemand_history_view = LayoutInflater.from(getActivity()).inflate(
				R.layout.ondemand_history_view, null);
		include_header = v.findViewById(R.id.include_header);

		// Setting title header and hide both button right
		TextView def_header_title = (TextView) include_header
				.findViewById(R.id.def_header_title);
		def_header_title.setText(Title);

		View def_header_bt_right = include_header
				.findViewById(R.id.def_header_bt_right);
		View def_header_bt_right1 = include_header
				.findViewById(R.id.def_header_bt_right1);
		View def_header_bt_search1 = include_header
				.findViewById(R.id.def_header_bt_search1);
		// Search button shown and second right button hidden; the tablet branch later turns the
		// second button into a genre-menu button. INVISIBLE on the first right button keeps its
		// space in the header.
		def_header_bt_right1.setVisibility(View.GONE);
		def_header_bt_search1.setVisibility(View.VISIBLE);
		def_header_bt_right.setVisibility(View.INVISIBLE);

		// The popup is anchored at the search button. Its onCreate creates def_search_etxt_search,
		// which the search result handler later reads, so a search can only start once this popup
		// has opened.
		def_header_bt_search1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Popup QuickAction and setting view as popup view
				HintQuickAction hq = new HintQuickAction(v);
				// Full-width drop-down placement, as defined by QuickAction.
				hq.showLikePopDownMenuRightFull(); // Show popup
			}
		});

		/* Get view from main layout */
		ondemand_fragment_all = (ListView) v
				.findViewById(R.id.ondemand_fragment_all);
		ondemand_fragment_banner = (FrameLayout) v
				.findViewById(R.id.ondemand_fragment_banner);

		/* Setting advertising banner */
		View def_banner = LayoutInflater.from(getActivity()).inflate(
				R.layout.def_banner, null);
		WebView def_banner_web = (WebView) def_banner
				.findViewById(R.id.def_banner_web);
		// JavaScript is enabled for the banner page. Links it opens are sent to an external viewer
		// by bannerWebviewClient.
		def_banner_web.getSettings().setJavaScriptEnabled(true);
		def_banner_web.loadUrl(BANNER_URL);
		def_banner_web.setBackgroundColor(Color.TRANSPARENT);
		// Register webview callback
		def_banner_web.setWebViewClient(bannerWebviewClient);

		// Genre button (hidden on tablet)
		def_search_btn_genre = (Button) v
				.findViewById(R.id.def_search_btn_genre);

		// The footer is added before setAdapter because older Android versions reject
		// addFooterView on a list that already has an adapter. Passing false makes the footer not
		// selectable as a list item.
		ondemand_fragment_all.addFooterView(ondemand_history_view, null, false);
		// An empty section list is installed at first so the footer shows at once; rendercallback2
		// replaces this adapter when section data arrives.
		ondemand_fragment_all
				.setAdapter(new ListAdapter(getActivity(),
						R.layout.ondemand_othergrid_view,
						new Vector<List<HashMap<String, String>>>()));
		ondemand_fragment_all.setSmoothScrollbarEnabled(true);

		// The fragment's own onClick handles this button and opens the genre popup.
		def_search_btn_genre.setOnClickListener(this);

		// On tablets the genre button and its divider are hidden, the search box is narrowed, and
		// the header's second right button takes over the genre menu.
		if (((MainActivity) getActivity()).isTablet(getActivity())) {
			View def_line_view = v.findViewById(R.id.def_line_view);
			def_line_view.setVisibility(View.GONE);
			def_search_btn_genre.setVisibility(View.GONE);
			LinearLayout def_search_layout = (LinearLayout) v
					.findViewById(R.id.def_search_layout);

			// The search layout gets a third of the shorter screen side. For example, a 1280x800
			// landscape screen gives 800 / 3 = 266 px.
			int display_width = 0;
			int display_hight = 0;
			Display display = getActivity().getWindowManager()
					.getDefaultDisplay();
			// Display.getSize exists from API 13; older releases fall back to getWidth and
			// getHeight.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				// Display in Android HC
				// (HoneyComb)(Android 3.2+)
				Point size = new Point();
				display.getSize(size);
				display_width = size.x;
				display_hight = size.y;
			} else {
				display_width = display.getWidth();
				display_hight = display.getHeight();
			}
			int w_h = 0;
			if (display_hight > display_width) {
				w_h = display_width / 3;
			} else {
				w_h = display_hight / 3;
			}
			def_search_layout.setLayoutParams(new LinearLayout.LayoutParams(
					w_h, LinearLayout.LayoutParams.WRAP_CONTENT));

			// 45 dp square submenu button. dpToPx turns it into pixels for this device's density.
			def_header_bt_right1.setVisibility(View.VISIBLE);
			def_header_bt_right1.setLayoutParams(new LinearLayout.LayoutParams(
					dpToPx(45), dpToPx(45)));
			def_header_bt_right1.setBackgroundResource(R.drawable.btn_submenu);
			def_header_bt_right1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// performClick runs the hidden genre button's listener even while it is GONE,
					// so the popup logic lives in one place (onClick below).
					NavigateOnDemandViewFragment.this.def_search_btn_genre
							.performClick();
				}
			});
		}

		// History is filled before the requests start; getOther may render cached sections right
		// away.
		addHistory();

		/* Get Services */
		getOther();
		// The genre list is not shown here; its answer is stored through CommonUtilities and read
		// when the genre popup opens.
		getGenre();
		return v;
	}

	/**
	 * Refresh the history section when the fragment becomes visible again
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The history view exists only after onCreateView; re-reading it here shows items viewed
		// on screens opened from this one.
		if (ondemand_history_view != null) {
			addHistory();
		}
	}

	/**
	 * Get result search On Demand service to server
	 * 
	 * @param key
	 *            <code>key</code> that is variable search for parameters search
	 *            On Demand
	 */
	public void getSearch(String key) {
		// Any dialog still showing is closed first, so loadingdialog always refers to the one on
		// screen. The new dialog is indeterminate and cannot be cancelled by the user.
		if (loadingdialog != null) {
			loadingdialog.dismiss();
		}
		loadingdialog = ProgressDialog.show(getActivity(), "", "Loading...",
				true, false);
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("method", "search_all");
		param.put("format", "json");
		try {
			// The term is URL-encoded as UTF-8 before being handed on. If encoding throws, the
			// request goes out without a "search" parameter.
			param.put("search", URLEncoder.encode(key, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The answer arrives in rendercallback under the key "getSearch"; a failure arrives in
		// errorcallback, which only closes the dialog.
		UtilHttpConnection.get(getActivity(),
				getString(R.string.api_ondemand), param, "getSearch", null, 0,
				this, false, true);
	}

	/**
	 * Requests the first 10 items of each on-demand section, showing cached data first when there
	 * is any. The URL built here only serves as the cache key; the request itself passes param
	 * separately.
	 */
	public void getOther() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("method", "getlist");
		param.put("limit", "10");
		param.put("format", "json");
		String url = getString(R.string.api_ondemand);
		Set<String> key = param.keySet();
		Object[] obj = key.toArray();
		// Pairs are joined in HashMap iteration order: the first gets "?", the rest get "&". The
		// same three keys are inserted each call, so the same string results, matching the key
		// used in rendercallback.
		for (int i = 0; i < obj.length; i++) {
			if (i == 0) {
				url += "?" + String.valueOf(obj[i]) + "="
						+ String.valueOf(param.get(String.valueOf(obj[i])));
			} else {
				url += "&" + String.valueOf(obj[i]) + "="
						+ String.valueOf(param.get(String.valueOf(obj[i])));
			}
		}
		// The cache key is the URL-encoded URL with each '%' turned into '_'; for example "?"
		// becomes "%3F" and then "_3F".
		List<HashMap<String, String>> mylist = DatabasePoolAdapter
				.getInstance(getActivity()).getMyDownloadList(null, null,
						"tbl_mycache",
						URLEncoder.encode(url).replace("%", "_"));
		// On a cache hit the cached JSON is rendered at once and no dialog is shown. On a miss the
		// dialog stays up until rendercallback or errorcallback closes it.
		if (mylist.size() > 0) {
			rendercallback2((String) mylist.get(0).get("data"), "getOther");
		} else {
			loadingdialog = ProgressDialog.show(getActivity(), "", "Loading...",
					true, false);
		}
		// HOLD URL FOR DATABASE
		URLs.put("getOther", URLEncoder.encode(url).replace("%", "_"));
		// The request is sent even after a cache hit, so the cache row is refreshed for the next
		// visit.
		UtilHttpConnection.get(getActivity(),
				getString(R.string.api_ondemand), param, "getOther", null, 0,
				this, false, true);
	}

	/**
	 * Requests the genre/category tree. Nothing is read from tbl_mycache here; the URL is built
	 * only to fill URLs["getCATLIST"].
	 */
	public void getGenre() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("format", "json");
		String url = getString(R.string.api_ondemand_categorylist);
		Set<String> key = param.keySet();
		Object[] obj = key.toArray();
		for (int i = 0; i < obj.length; i++) {
			if (i == 0) {
				url += "?" + String.valueOf(obj[i]) + "="
						+ String.valueOf(param.get(String.valueOf(obj[i])));
			} else {
				url += "&" + String.valueOf(obj[i]) + "="
						+ String.valueOf(param.get(String.valueOf(obj[i])));
			}
		}
		URLs.put("getCATLIST", URLEncoder.encode(url).replace("%", "_"));
		UtilHttpConnection.get(getActivity(),
				getString(R.string.api_ondemand_categorylist), param,
				"getCATLIST", null, 0, this, false, true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Dismiss progress dialog when finished processing.
	 * 
	 * @param p
	 *            <code>progressdialog</code> is progress dialog that is variable
	 *            reference progress dialog
	 */
	public void dismiss(final ProgressDialog p) {
		// Dismissal is posted to handle, which was created with the fragment, so it runs on that
		// handler's thread even when the callback comes from elsewhere. After onDestroy sets
		// handle to null, the post throws and the exception is swallowed.
		try {
			handle.post(new Runnable() {

				@Override
				public void run() {
					if (p != null) {
						p.dismiss();
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Only closes the dialog; no message is shown, and any cached sections already drawn stay on
	 * screen.
	 */
	@Override
	public void errorcallback(String error) {
		dismiss(loadingdialog);
	}

	// Get data and set object to gridview on Screen OnDemand
	@Override
	public void rendercallback(String datas, String keys) {
		dismiss(loadingdialog);
		// The loop below only reads "items" from each section. A missing key throws and jumps to
		// the catch, so a malformed answer neither renders nor overwrites the cache.
		if (keys.equals("getOther")) {
			try {
				JSONObject json = new JSONObject(datas);

				// response obj
				JSONObject response = json.getJSONObject("response");
				// data child of response
				JSONObject data = response.getJSONObject("data");

				// item child of result
				JSONArray section = data.getJSONArray("section");
				for (int j = 0; j < section.length(); j++) {
					JSONObject def = section.getJSONObject(j);

					def.get("items");

				}
				// With no cached row, nothing has been drawn yet, so the fresh data is rendered
				// now. With a cached row, the screen keeps the cached sections and the fresh data
				// is only stored for the next visit.
				List<HashMap<String, String>> mylist = DatabasePoolAdapter
						.getInstance(getActivity()).getMyDownloadList(null,
								null, "tbl_mycache",
								URLs.get(keys).replace("%", "_"));
				if (mylist.size() <= 0) {
					rendercallback2(datas, keys);
				}
				// Delete then insert replaces the single row for this URL. The stored key already
				// uses '_', so the extra replace changes nothing.
				DatabasePoolAdapter.getInstance(getActivity()).delete(
						"tbl_mycache", null,
						URLs.get(keys).replace("%", "_"));
				HashMap<String, String> value = new HashMap<String, String>();
				value.put("url", URLs.get(keys).replace("%", "_"));
				value.put("data", datas);
				DatabasePoolAdapter.getInstance(getActivity()).insert(
						"tbl_mycache", value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(keys.equalsIgnoreCase("getSearch")){
			final List<HashMap<String, String>> search_data = new Vector<HashMap<String,String>>();
			try {
				JSONObject json = new JSONObject(datas);
				JSONObject response = json.getJSONObject("response");
				JSONObject data = response.getJSONObject("data");
				JSONObject section = data.getJSONObject("section");
				JSONObject items = section.getJSONObject("items");
				Object item = null;
				try {
					JSONArray item1 = items.getJSONArray("item");
					item = item1;
				} catch (Exception e) {
					JSONObject item1 = items.getJSONObject("item");
					item = item1;
				}
				if (item instanceof JSONArray) {
					JSONArray jobs = (JSONArray) item;
					for (int i = 0; i < jobs.length(); i++) {
						JSONObject js = jobs.getJSONObject(i);
						HashMap<String, String> h = new HashMap<String, String>();
						// Each hit is flattened into a map of field name to string value.
						for (int j = 0; j < js.names().length(); j++) {
							h.put(js.names().getString(j),
									js.getString(js.names().getString(j)));
						}
						search_data.add(h);
					}
				} else if (item instanceof JSONObject) {
					JSONObject js = (JSONObject) item;
					HashMap<String, String> h = new HashMap<String, String>();
					for (int j = 0; j < js.names().length(); j++) {
						h.put(js.names().getString(j),
								js.getString(js.names().getString(j)));
					}
					search_data.add(h);
				}
				/* check data search */
				handle.post(new Runnable() {

					@Override
					public void run() {
						if (search_data != null) {
							if (search_data.size() <= 0) {
								showAlertDialog("ไม่พบข้อมูล");
							} else {
								Fragment contents = new SearchMoreFragment(
										def_search_etxt_search.getText()
												.toString(), datas);
								((MainActivity)getActivity()).stackFragment(contents,"searchmore");
							}
						}
						
					}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
				// Any parse failure, such as a missing "section" object, shows the same alert as
				// an empty result.
				if (handle != null)
				handle.post(new Runnable() {

					@Override
					public void run() {
						showAlertDialog("ไม่พบข้อมูล");
					}
				});
			}

		} else if (keys.equals("getCATLIST")) {
			try {
				JSONObject json = new JSONObject(datas);
				JSONObject data = json.getJSONObject("data");
				data.get("item");
				// Written only when it differs from the stored text, which avoids needless
				// rewrites.
				if (!CommonUtilities.getMovieGenre(getActivity()).equals(datas)) {
					CommonUtilities.setMovieGenre(getActivity(), datas);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Data manage structure (2 model)
	public void rendercallback2(String datas, String keys) {

		dismiss(loadingdialog);
		if (keys.equals("getOther")) {
			try {
				JSONObject json = new JSONObject(datas);
				// response obj
				JSONObject response = json.getJSONObject("response");
				// data child of response
				JSONObject data = response.getJSONObject("data");
				// item child of result
				JSONArray section = data.getJSONArray("section");
				// A new outer list each call; the HEADER_* maps are not cleared, and entries for
				// indexes 0..n-1 are overwritten.
				other_list = new Vector<List<HashMap<String, String>>>();
				for (int k = 0; k < section.length(); k++) {
					JSONObject def = section.getJSONObject(k);
					// "items" may be an object holding "item" (an array or a single object) or
					// some other value for an empty section. The latter gets an empty row so
					// indexes still line up with the HEADER_* maps.
					Object jsf = def.get("items");
					if (jsf instanceof JSONObject) {
						JSONObject items = (JSONObject) jsf;
						Object jsi = items.get("item");
						List<HashMap<String, String>> ondemand_other_data = new Vector<HashMap<String, String>>();
						// "total" defaults to 0 and "category" to "" when absent. If "title" is
						// absent, no entry is written for this index.
						int total = 0;
						try {
							total = def.getInt("total");
						} catch (Exception e) {
						}
						HEADER_TOTAL.put(String.valueOf(k), total);
						String cats = "";
						try {
							cats = def.getString("category");
						} catch (Exception e) {
						}
						HEADER_CAT.put(String.valueOf(k), cats);
						try {
							HEADER_TITLE.put(String.valueOf(k),
									def.getString("title"));
						} catch (Exception e) {
						}
						if (jsi instanceof JSONArray) {
							JSONArray item = (JSONArray) jsi;
							for (int i = 0; i < item.length(); i++) {
								JSONObject js = item.getJSONObject(i);
								HashMap<String, String> h = new HashMap<String, String>();
								for (int j = 0; j < js.names().length(); j++) {
									h.put(js.names().getString(j),
											js.getString(js.names()
													.getString(j)));
								}
								ondemand_other_data.add(h);
							}
						} else {
							JSONObject js = (JSONObject) jsi;
							HashMap<String, String> h = new HashMap<String, String>();
							for (int j = 0; j < js.names().length(); j++) {
								h.put(js.names().getString(j),
										js.getString(js.names().getString(j)));
							}
							ondemand_other_data.add(h);
						}
						other_list.add(ondemand_other_data);
					} else {
						List<HashMap<String, String>> ondemand_other_data = new Vector<HashMap<String, String>>();
						other_list.add(ondemand_other_data);
						int total = 0;
						try {
							total = def.getInt("total");
						} catch (Exception e) {
						}
						HEADER_TOTAL.put(String.valueOf(k), total);
						String cats = "";
						try {
							cats = def.getString("category");
						} catch (Exception e) {
						}
						HEADER_CAT.put(String.valueOf(k), cats);

						// An empty title makes ListAdapter show the category instead.
						HEADER_TITLE.put(String.valueOf(k), ""); 
					}
				}

				// The adapter swap is posted so the ListView is changed on the handler's thread.
				handle.post(new Runnable() {

					@Override
					public void run() {
						ondemand_fragment_all.setAdapter(new ListAdapter(
								getActivity(), R.layout.ondemand_othergrid_view,
								other_list));
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Add history
	public void addHistory() {
		// Recently viewed items come from MainActivity. An empty list hides the whole history
		// block and leaves an empty adapter behind it.
		MainActivity m = (MainActivity) getActivity();
		List<HashMap<String, String>> datas = m.getRecently();

		if (datas.size() <= 0) {
			ondemand_history_view.findViewById(
					R.id.ondemand_history_view_layout).setVisibility(View.GONE);
			TwoWayGridView gridview = (TwoWayGridView) ondemand_history_view
					.findViewById(R.id.gridview);
			gridview.setVisibility(View.GONE);
			gridview.setAdapter(new ListAdapter3(getActivity(),
					R.layout.ondemand_items2,
					new Vector<HashMap<String, String>>()));
		} else {
			ondemand_history_view.findViewById(
					R.id.ondemand_history_view_layout)
					.setVisibility(View.VISIBLE);
			TwoWayGridView gridview = (TwoWayGridView) ondemand_history_view
					.findViewById(R.id.gridview);
			gridview.setVisibility(View.VISIBLE);
			gridview.setAdapter(new ListAdapter3(getActivity(),
					R.layout.ondemand_items2, datas));
		}
	}

	/**
	 * Show alert Dialog in compatiable android structure should be create
	 * Builder then design attribute and show
	 * 
	 * @param text
	 *            <code>text</code> that is content in dialog
	 */
	private void showAlertDialog(String text) {

		// The builder is kept in a field. The OK button has no listener, so it only closes the
		// dialog.
		builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.ic_launcher2);
		builder.setTitle(R.string.app_name);
		builder.setMessage(text);
		builder.setPositiveButton(R.string.truelifelogin_button_ok, null);
		builder.show();
	}

	// Class listener for register
	private TextView.OnEditorActionListener editActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// A soft-keyboard action passes a null event, so getAction throws and keyEvent stays
			// -2. Only IME_NULL with ACTION_UP, the hardware Enter key, uses the event.
			int keyEvent = -2;
			try {
				keyEvent = (event.getAction());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (actionId == EditorInfo.IME_ACTION_GO
					|| actionId == EditorInfo.IME_ACTION_NEXT
					|| actionId == EditorInfo.IME_ACTION_SEARCH
					|| actionId == EditorInfo.IME_ACTION_DONE
					|| actionId == EditorInfo.IME_ACTION_SEND
					|| (actionId == EditorInfo.IME_NULL && keyEvent == KeyEvent.ACTION_UP)) {

				// Unlike the popup's button, this path searches even on empty text and leaves the
				// popup open. Exceptions are ignored.
				try {
					String text = def_search_etxt_search.getText().toString();
					getSearch(text);
				} catch (Exception e) {
				}
			}
			// Every editor action is reported as handled, including ones that started no search.
			return true;
		}
	};

	/**
	 * Convert number into dp follow resolution metrics in device
	 * 
	 * @param value
	 *            <code>value</code> that is original number
	 * 
	 * @return the number that convert by metrics value follow device
	 */
	public int dpToPx(int value) {
		// Adds 0.5 before truncating to round. For 45 dp at density 1.5: 67.5 + 0.5 = 68 px; at
		// density 2.0: 90.5 truncates to 90 px.
		metrics = getResources().getDisplayMetrics();
		return (int) ((value * metrics.density) + 0.5f);
	}

	/* Track the change of display style */
	DisplayMetrics metrics;

	/** Register webview client for interception */
	private WebViewClient bannerWebviewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Any navigation inside the banner is handed to an external browsable activity.
			// Returning true stops the WebView from loading it itself.
			Uri uri = Uri.parse(url);
			Intent myWebLink = new Intent(Intent.ACTION_VIEW, uri);
			myWebLink.addCategory(Intent.CATEGORY_BROWSABLE);
			getActivity().startActivity(myWebLink);
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			// URLs containing ".png" or ".jpg" are rewritten with the image-resizing prefix before
			// being passed to the superclass; other resources pass through unchanged.
			super.onLoadResource(view,
					url.contains(".png") || url.contains(".jpg") ? "http://images.example/file.php?size=55x88&image="
							+ url
							: url);
		}
	};

	/**
	 * Caches the title, "more" button and poster grid of a section row, so recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder {
		public TwoWayGridView gridview;
		public TextView ondemand_views_other_title;
		public Button ondemand_views_other_more;
	}

	/**
	 * Caches one poster cell's views; shared by ListAdapter2 (section grids) and ListAdapter3
	 * (history grid).
	 */
	static class ViewHolder2 {
		public ImageView ondemand_item_img;
		public ImageView ondemand_item_img_hd;
		public ImageView ondemand_item_img_syncs;
		public TextView ondemand_item_txt;
	}

	/**
	 * Adapter for display other section in on demand screen
	 * 
	 * 
	 */
	class ListAdapter extends ArrayAdapter<List<HashMap<String, String>>> {

		int resId = 0;
		/**
		 * The same list handed to the superclass, read directly by the overrides below.
		 */
		private List<List<HashMap<String, String>>> items; // json Array
		Context context;

		/**
		 * Constructor ListAdapter
		 * 
		 * @param context
		 *            <code>context</code> that is variable context of activity
		 * @param textViewResourceId
		 *            <code>textViewResourceId</code> that is variable id layout
		 *            in ListView
		 * @param items
		 *            <code>items</code> that is list items be reference content
		 *            detail in list menu
		 */

		public ListAdapter(Context context, int textViewResourceId,
				List<List<HashMap<String, String>>> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.context = context;
			this.resId = textViewResourceId;
		}

		@Override
		public int getCount() {
			// Reads the field directly, so items added to the list later are counted on the next
			// layout pass.
			return items.size();
		}

		@Override
		public List<HashMap<String, String>> getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// A new row is inflated only when nothing is recycled; otherwise its holder is taken
			// from the tag.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(resId, null);
				holder = new ViewHolder();

				holder.ondemand_views_other_title = (TextView) v
						.findViewById(R.id.ondemand_views_other_title);
				holder.ondemand_views_other_more = (Button) v
						.findViewById(R.id.ondemand_views_other_more);
				holder.gridview = (TwoWayGridView) v.findViewById(R.id.gridview);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			final List<HashMap<String, String>> o = items.get(position);

			// Reset on every bind because a recycled row may carry INVISIBLE from a short section.
			holder.ondemand_views_other_more.setVisibility(View.VISIBLE);
			if (o != null) {
				// setting title
				holder.ondemand_views_other_title.setText(String
						.valueOf(HEADER_TITLE.get(String.valueOf(position))));

				if (String.valueOf(holder.ondemand_views_other_title.getText())
						.equals("")) {
					holder.ondemand_views_other_title.setText(String
							.valueOf(HEADER_CAT.get(String.valueOf(position))));
				}

				// 10 matches the "limit" sent by getOther, so sections with fewer items than one
				// page get no "more" button. INVISIBLE keeps the row layout unchanged.
				if (HEADER_TOTAL.get(String.valueOf(position)) < 10) {
					holder.ondemand_views_other_more
							.setVisibility(View.INVISIBLE);
				} else {
					// Appends a sentinel map titled "moremovie", which ListAdapter2 draws as a
					// load-more tile. o is the list held in other_list, so checking the last
					// element stops a second tile on rebind. For example, total 25 with 10 items
					// gives 11 cells.
					if (!String.valueOf(o.get(o.size() - 1).get("title"))
							.equals("moremovie")) {
						HashMap<String, String> os = new HashMap<String, String>();
						os.put("title", "moremovie");
						o.add(os);
					}

					final View vs = holder.ondemand_views_other_title;
					// A tag on the title view acts as a one-second debounce: the first tap sets
					// it, a post clears it 1000 ms later, and taps in between are ignored.
					// Clearing it on bind keeps a recycled row from carrying a stale tag.
					vs.setTag(null);
					holder.ondemand_views_other_more
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									if (vs.getTag() == null) {
										vs.setTag("click");
										handle.postDelayed(
												new Runnable() {

													@Override
													public void run() {
														vs.setTag(null);
													}
												}, 1000);

										// Tracking: View Morre
										Statistic
												.tracking("MovieTV_ODANIME_APP_Android_Paid_C",
														"");
										// MoreFragment gets the section title and category; the
										// same pair is given to ListAdapter2 for its load-more
										// tile.
										Fragment newContent = new MoreFragment(
												HEADER_TITLE.get(String
														.valueOf(position)), HEADER_CAT.get(String
														.valueOf(position)));
										if (getActivity() instanceof MainActivity) {
											MainActivity fca = (MainActivity) getActivity();
											fca.stackFragment(newContent, "more");
										}
									}
								}
							});
				}

				// A new grid adapter is built on each bind with this section's list, title and
				// category.
				holder.gridview.setAdapter(new ListAdapter2(context,
						R.layout.ondemand_items2, o, HEADER_TITLE.get(String
								.valueOf(position)), HEADER_CAT.get(String
						.valueOf(position))));

			}
			return v;
		}

	}

	/**
	 * Binds the poster cells of one section. The list may end with the "moremovie" sentinel added
	 * by ListAdapter.
	 */
	class ListAdapter2 extends ArrayAdapter<HashMap<String, String>> {
		int resId = 0;
		String title = "";
		String category = "";
		private List<HashMap<String, String>> items; // json Array
		Context context;

		public ListAdapter2(Context context, int textViewResourceId,
				List<HashMap<String, String>> items, String title,
				String category) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.context = context;
			this.resId = textViewResourceId;
			this.title = title;
			this.category = category;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public HashMap<String, String> getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			final int positions = position;
			ViewHolder2 holder;
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(resId, null);
				holder = new ViewHolder2();
				holder.ondemand_item_img = (ImageView) v
						.findViewById(R.id.ondemand_item_img);
				holder.ondemand_item_img_hd = (ImageView) v
						.findViewById(R.id.ondemand_item_img_hd);
				holder.ondemand_item_img_syncs = (ImageView) v
						.findViewById(R.id.ondemand_item_img_syncs);
				holder.ondemand_item_txt = (TextView) v
						.findViewById(R.id.ondemand_item_txt);
				v.setTag(holder);
			} else {
				holder = (ViewHolder2) v.getTag();
			}

			// Image loading goes through AQuery, which shows the syncs view as progress while a
			// poster downloads.
			AQuery aq = new AQuery(context);

			// Hidden by default on each bind so a recycled cell does not keep another item's
			// badge.
			holder.ondemand_item_img_hd.setVisibility(View.GONE);
			final HashMap<String, String> o = items.get(positions);
			if (o != null) {
				if (!String.valueOf(o.get("title")).equals("moremovie")) {
					holder.ondemand_item_txt.setText(String.valueOf(o
							.get("title")));

					boolean ishd = false;
					String badge = "";

					// hd counts only when "hd" exists and is neither "null" nor empty. A missing
					// key throws inside the try and leaves ishd false.
					try {
						String s = o.get("hd");
						if (!s.equals("null") && !s.equals("")) {
							ishd = true;
						}
					} catch (Exception e) {
					}

					try {
						badge = o.get("badge");
					} catch (Exception e) {
					}

					// A JSON null arrives as the text "null" and is turned into "" so it counts as
					// no badge.
					try {
						if (String.valueOf(badge).equalsIgnoreCase("null")) {
							badge = "";
						}
					} catch (Exception e) {
					}

					// No badge shows the plain HD icon when hd is set. A known badge shows its HD
					// or non-HD icon (hd set with "hot" gives hdhot). An unknown badge leaves the
					// icon hidden.
					if (String.valueOf(badge).equalsIgnoreCase("null")
							|| String.valueOf(badge).equals("")) {
						if (ishd) {
							holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.hd);
						}
					} else {
						if (ishd) {
							if (badge.equalsIgnoreCase("best_seller")) {
								holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
								holder.ondemand_item_img_hd
										.setBackgroundResource(R.drawable.hdbs);
							} else if (badge.equalsIgnoreCase("dont_miss")) {
								holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
								holder.ondemand_item_img_hd
										.setBackgroundResource(R.drawable.hddm);
							} else if (badge.equalsIgnoreCase("new")) {
								holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
								holder.ondemand_item_img_hd
										.setBackgroundResource(R.drawable.hdnews);
							} else if (badge.equalsIgnoreCase("hot")) {
								holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
								holder.ondemand_item_img_hd
										.setBackgroundResource(R.drawable.hdhot);
							} else if (badge.equalsIgnoreCase("free")) {
								holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
								holder.ondemand_item_img_hd
										.setBackgroundResource(R.drawable.hdfree);
							} else if (badge.equalsIgnoreCase("editor_pick")) {
								holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
								holder.ondemand_item_img_hd
										.setBackgroundResource(R.drawable.hdep);
							}
						} else {
							if (badge.equalsIgnoreCase("best_seller")) {
								holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
								holder.ondemand_item_img_hd
										.setBackgroundResource(R.drawable.bs);
							} else if (badge.equalsIgnoreCase("dont_miss")) {
								holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
								holder.ondemand_item_img_hd
										.setBackgroundResource(R.drawable.dm);
							} else if (badge.equalsIgnoreCase("new")) {
								holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
								holder.ondemand_item_img_hd
										.setBackgroundResource(R.drawable.news);
							} else if (badge.equalsIgnoreCase("hot")) {
								holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
								holder.ondemand_item_img_hd
										.setBackgroundResource(R.drawable.hot);
							} else if (badge.equalsIgnoreCase("free")) {
								holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
								holder.ondemand_item_img_hd
										.setBackgroundResource(R.drawable.free);
							} else if (badge.equalsIgnoreCase("editor_pick")) {
								holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
								holder.ondemand_item_img_hd
										.setBackgroundResource(R.drawable.ep);
							}
						}

					}
					// The poster URL is the resizing service plus the item's thumbnail; a missing
					// thumbnail becomes the text "null".
					String url = "http://images.example/file.php?size=375x500&image="
							+ String.valueOf(o.get("thumbnail"));
					aq.id(holder.ondemand_item_img)
							.progress(holder.ondemand_item_img_syncs)
							.image(url);

					final View vs = holder.ondemand_item_img;
					vs.setTag(null);
					// The debounce tag lives on the image view. The tap opens the tablet or phone
					// detail fragment with this item's map.
					v.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							if (vs.getTag() == null) {
								vs.setTag("click");
								handle.postDelayed(new Runnable() {

									@Override
									public void run() {
										vs.setTag(null);
									}
								}, 1000);

								MainActivity fca = (MainActivity) getActivity();

								Fragment newContent;
								if (fca
										.isTablet(NavigateOnDemandViewFragment.this
												.getActivity())) {
									newContent = new DetailsFragmentTab(o,
											false, false);
								} else {
									newContent = new DetailsFragment(o, false,
											false);
								}

								if (getActivity() instanceof MainActivity) {
									fca.stackFragment(newContent, "detail");
								}
							}
						}
					});
				} else {
					// The sentinel cell has no caption and a local load-more image. Its tap sends
					// the same tracking event as the row's "more" button and opens MoreFragment
					// for this grid's title and category.
					holder.ondemand_item_txt.setText("");
					aq.id(holder.ondemand_item_img).image(BitmapFactory
							.decodeResource(getResources(),
									R.drawable.loadmore));

					final View vs = holder.ondemand_item_img;
					vs.setTag(null);
					v.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							if (vs.getTag() == null) {
								vs.setTag("click");
								handle.postDelayed(new Runnable() {

									@Override
									public void run() {
										vs.setTag(null);
									}
								}, 1000);

								// Tracking: View Morre
								Statistic.tracking(
										"MovieTV_ODANIME_APP_Android_Paid_C",
										"");

								Fragment newContent = new MoreFragment(title,
										category);
								if (getActivity() instanceof MainActivity) {
									MainActivity fca = (MainActivity) getActivity();
									fca.stackFragment(newContent, "more");
								}
							}
						}
					});
				}

			}
			return v;
		}

	}

	/**
	 * Adapter for display history in on demand screen
	 * 
	 * 
	 */
	class ListAdapter3 extends ArrayAdapter<HashMap<String, String>> {
		/**
		 * Binds the history grid from MainActivity.getRecently(); no sentinel tiles are involved.
		 */
		int resId = 0;
		private List<HashMap<String, String>> items; // json Array
		Context context;

		/**
		 * Constructor ListAdapter
		 * 
		 * @param context
		 *            <code>context</code> that is variable context of activity
		 * @param textViewResourceId
		 *            <code>textViewResourceId</code> that is variable id layout
		 *            in ListView
		 * @param items
		 *            <code>items</code> that is list items be reference content
		 *            detail in list menu
		 */
		public ListAdapter3(Context context, int textViewResourceId,
				List<HashMap<String, String>> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.context = context;
			this.resId = textViewResourceId;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public HashMap<String, String> getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			final int positions = position;
			ViewHolder2 holder;
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(resId, null);
				holder = new ViewHolder2();
				holder.ondemand_item_img = (ImageView) v
						.findViewById(R.id.ondemand_item_img);
				holder.ondemand_item_img_hd = (ImageView) v
						.findViewById(R.id.ondemand_item_img_hd);
				holder.ondemand_item_img_syncs = (ImageView) v
						.findViewById(R.id.ondemand_item_img_syncs);
				holder.ondemand_item_txt = (TextView) v
						.findViewById(R.id.ondemand_item_txt);
				v.setTag(holder);
			} else {
				holder = (ViewHolder2) v.getTag();
			}
			AQuery aq = new AQuery(context);

			// Both overlays start hidden; the syncs view is then handed to AQuery as the progress
			// view while loading.
			holder.ondemand_item_img_syncs.setVisibility(View.GONE);
			holder.ondemand_item_img_hd.setVisibility(View.GONE);

			final HashMap<String, String> o = items.get(positions);
			if (o != null) {
				holder.ondemand_item_txt.setText(o.get("title"));

				boolean ishd = false;
				String badge = "";

				try {
					String s = o.get("hd");
					if (!s.equals("null") && !s.equals("")) {
						ishd = true;
					}
				} catch (Exception e) {
				}

				try {
					badge = o.get("badge");
				} catch (Exception e) {
				}

				try {
					if (String.valueOf(badge).equalsIgnoreCase("null")) {
						badge = "";
					}
				} catch (Exception e) {
				}

				// Same badge rules as ListAdapter2.
				if (String.valueOf(badge).equalsIgnoreCase("null")
						|| String.valueOf(badge).equals("")) {
					if (ishd) {
						holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
						holder.ondemand_item_img_hd
								.setBackgroundResource(R.drawable.hd);
					}
				} else {
					if (ishd) {
						if (badge.equalsIgnoreCase("best_seller")) {
							holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.hdbs);
						} else if (badge.equalsIgnoreCase("dont_miss")) {
							holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.hddm);
						} else if (badge.equalsIgnoreCase("new")) {
							holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.hdnews);
						} else if (badge.equalsIgnoreCase("hot")) {
							holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.hdhot);
						} else if (badge.equalsIgnoreCase("free")) {
							holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.hdfree);
						} else if (badge.equalsIgnoreCase("editor_pick")) {
							holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.hdep);
						}
					} else {
						if (badge.equalsIgnoreCase("best_seller")) {
							holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.bs);
						} else if (badge.equalsIgnoreCase("dont_miss")) {
							holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.dm);
						} else if (badge.equalsIgnoreCase("new")) {
							holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.news);
						} else if (badge.equalsIgnoreCase("hot")) {
							holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.hot);
						} else if (badge.equalsIgnoreCase("free")) {
							holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.free);
						} else if (badge.equalsIgnoreCase("editor_pick")) {
							holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.ep);
						}
					}

				}

				// History thumbnails are used as full image URLs, without the resizing prefix used
				// in section grids.
				aq.id(holder.ondemand_item_img)
						.progress(holder.ondemand_item_img_syncs)
						.image(o.get("thumbnail"));

				// Writes the thumbnail back as text, so a missing value becomes "null" in this
				// map, which is the same map later passed to the detail fragment.
				o.put("thumbnail", String.valueOf(o.get("thumbnail")));

				final View vs = holder.ondemand_item_img;
				vs.setTag(null);
				// Same one-second debounce and tablet/phone choice as ListAdapter2's item cells.
				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (vs.getTag() == null) {
							vs.setTag("click");
							handle.postDelayed(new Runnable() {

								@Override
								public void run() {
									vs.setTag(null);
								}
							}, 1000);

							MainActivity fca = (MainActivity) getActivity();

							Fragment newContent;
							if (fca
									.isTablet(NavigateOnDemandViewFragment.this
											.getActivity())) {
								newContent = new DetailsFragmentTab(o, false,
										false);
							} else {
								newContent = new DetailsFragment(o, false,
										false);
							}

							if (getActivity() instanceof MainActivity) {
								fca.stackFragment(newContent, "detail");
							}
						}
					}
				});
			}
			return v;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Later posts through dismiss, hideKeyboard and showKeyboard then throw and are swallowed;
		// the search error path checks for null before posting.
		handle = null;
	}

	/**
	 * Search popup anchored at the header's search button. It owns the text field that both search
	 * paths read.
	 */
	private class HintQuickAction extends QuickAction {

		public HintQuickAction(View anchor) {
			super(anchor);
		}

		@Override
		protected void onCreate() {
			LayoutInflater inflater = (LayoutInflater) anchor.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup root = (ViewGroup) inflater.inflate(R.layout.comment_row,
					null);

			// Replaces the fragment field each time a popup opens, so the search result handler
			// reads the latest popup's text.
			def_search_etxt_search = (EditText) root
					.findViewById(R.id.comment_row_edit);
			Button comment_row_btn = (Button) root
					.findViewById(R.id.comment_row_btn);

			comment_row_btn.setText("Search");
			def_search_etxt_search.setSingleLine(true);
			// Keyboard actions search through editActionListener; the button below searches and
			// also closes the popup.
			def_search_etxt_search.setOnEditorActionListener(editActionListener);
			comment_row_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					String text = def_search_etxt_search.getText().toString();
					// Empty text starts no search, but the popup still closes.
					if (!text.equals("")) {
						getSearch(text);
					}
					dismiss();
				}
			});

			// Closing the popup by any path hides the soft keyboard.
			setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					hideKeyboard();
				}
			});

			setContentView(root);

			// Simulate a tap on the search field so it gets focus
			handle.postDelayed(new Runnable() {

				@Override
				public void run() {
					def_search_etxt_search
							.dispatchTouchEvent(MotionEvent.obtain(
									SystemClock.uptimeMillis(),
									SystemClock.uptimeMillis(),
									MotionEvent.ACTION_DOWN, 0, 0, 0));
					def_search_etxt_search.dispatchTouchEvent(MotionEvent
							.obtain(SystemClock.uptimeMillis(),
									SystemClock.uptimeMillis(),
									MotionEvent.ACTION_UP, 0, 0, 0));
				}
			}, 250);

		}

	}

	/**
	 * Posted through handle and uses the decor view's window token, so it works whichever view has
	 * focus.
	 */
	public void hideKeyboard() {
		try {
			handle.post(new Runnable() {

				@Override
				public void run() {
					if (imm != null) {
						imm.hideSoftInputFromWindow(
								getActivity().getWindow().getDecorView()
										.getWindowToken(), 0);
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Forces the soft keyboard to show by toggling it.
	 */
	public void showKeyboard() {
		try {
			handle.post(new Runnable() {

				@Override
				public void run() {
					if (imm != null) {
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Asks the user to log in. OK delegates to MainActivity.callLogin with null arguments; Cancel
	 * only closes the dialog.
	 */
	public void callLogin() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.ic_launcher2);
		builder.setTitle(R.string.app_name);
		builder.setMessage(getString(R.string.not_login));
		builder.setNegativeButton(R.string.truelifelogin_button_cancel, null);
		builder.setPositiveButton(R.string.truelifelogin_button_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainActivity fca = (MainActivity) getActivity();
						fca.callLogin(null, null);
					}
				});
		builder.show();
	}

	/**
	 * Genre popup state, rebuilt in HintQuickAction2.onCreate each time the popup opens.
	 */
	private ExpandableListView exp_list;
	ExpandableListAdapter exAdapter;
	private List<String> listDataHeader;
	private HashMap<String, List<HashMap<String, String>>> listDataChild;
	/**
	 * Kept so a tapped genre child can close the popup that holds it.
	 */
	HintQuickAction2 hq2;

	/**
	 * Genre popup that reads the genre JSON saved by the "getCATLIST" branch of rendercallback. If
	 * nothing is stored yet or parsing fails, the exception is printed and the list gets no
	 * adapter.
	 */
	private class HintQuickAction2 extends QuickAction {

		public HintQuickAction2(View anchor) {
			super(anchor);
		}

		@Override
		protected void onCreate() {
			LayoutInflater inflater = (LayoutInflater) anchor.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup root = (ViewGroup) inflater.inflate(R.layout.popup2, null);

			exp_list = (ExpandableListView) root.findViewById(R.id.exp_list);

			// preparing list data

			listDataHeader = new Vector<String>();
			listDataChild = new HashMap<String, List<HashMap<String, String>>>();

			try {
				JSONObject json = new JSONObject(CommonUtilities.getMovieGenre(getActivity()));
				JSONObject data = json.getJSONObject("data");
				Object item = data.get("item");
				// Only an array under "item" yields groups; any other shape leaves the header list
				// empty.
				if(item instanceof JSONArray){
					JSONArray jobs = (JSONArray) item;
					for (int i = 0; i < jobs.length(); i++) {
						JSONObject js = jobs.getJSONObject(i);
						Object category;
						listDataHeader.add(js.getString("name"));

						// Each group's children sit under "categories.category", as an array or as
						// one object for a single child.
						JSONObject categories = js.getJSONObject("categories");
						category = categories.get("category");
						List<HashMap<String, String>> child = new Vector<HashMap<String, String>>();
						if(category instanceof JSONArray){
							JSONArray cjs = (JSONArray) category;
							for (int j = 0; j < cjs.length(); j++) {
								JSONObject js2 = cjs.getJSONObject(j);
								HashMap<String, String> h = new HashMap<String, String>();
								for (int k = 0; k < js2.names().length(); k++) {
									h.put(js2.names().getString(k),js2.getString(js2.names().getString(k)));
								}
								child.add(h);
							}
							// Children are keyed by group name. Two groups with the same name add
							// two headers that share the later child list.
							listDataChild.put(js.getString("name"),child);
						}else if(category instanceof JSONObject){
							JSONObject js2 = (JSONObject) category;
							HashMap<String, String> h = new HashMap<String, String>();
							for (int k = 0; k < js2.names().length(); k++) {
								h.put(js2.names().getString(k),js2.getString(js2.names().getString(k)));
							}
							child.add(h);
							listDataChild.put(js.getString("name"),child);
						}
						
					}
				}

				exAdapter = new ExpandableListAdapter(getActivity(),
						listDataHeader, listDataChild);

				exp_list.setAdapter(exAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}

			setContentView(root);

		}

	}

	@Override
	public void onClick(View v) {
		// Only the genre button is handled. On tablets it is reached through performClick from the
		// header's submenu button. The popup is anchored at the header.
		if (v.getId() == R.id.def_search_btn_genre) {
			hq2 = new HintQuickAction2(include_header);
			hq2.showLikePopDownMenuRightFullWH();
		}
	}

	/**
	 * Two-level genre list: group titles from the header list, children from the map keyed by
	 * those titles.
	 */
	public class ExpandableListAdapter extends BaseExpandableListAdapter {
		private Context _context;
        private List<String> _listDataHeader; // header titles
        // child data in format of header title, child title
        private HashMap<String, List<HashMap<String,String>>> _listDataChild;
        public ExpandableListAdapter(Context context, List<String> listDataHeader,
                HashMap<String, List<HashMap<String,String>>> listChildData) {
            this._context = context;
            this._listDataHeader = listDataHeader;
            this._listDataChild = listChildData;
        }
        
		@Override
		public Object getChild(int groupPosition, int childPosititon) {
			// Looks up the group's name first, then the child list stored under it.
			return this._listDataChild.get(this._listDataHeader.get(groupPosition))
	                .get(childPosititon);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.list_child_item, null);
            }

			// Each child map holds at least "title" and "id" from the category JSON.
			final HashMap<String,String> o = (HashMap<String, String>) getChild(groupPosition, childPosition);
			TextView txtListChild = (TextView) convertView
	                .findViewById(R.id.lblListItem);

			txtListChild.setText(o.get("title"));
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					
					hq2.dismiss();
					
					// The popup is closed before navigating. MoreFragment gets "Group:Child" as
					// its title, the group name lowercased without spaces, an empty string, and
					// the child id. For example, group "Action Movies" and child "Asian" give
					// "Action Movies:Asian" and "actionmovies".
					Fragment newContent = new MoreFragment(getGroup(groupPosition)+":"+o.get("title"), ((String) getGroup(groupPosition)).toLowerCase().replace(" ", ""),"",o.get("id"));
					
					if(getActivity() instanceof MainActivity)
					{
						((MainActivity) getActivity()).stackFragment(newContent,"more");
					}

				}
			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return this._listDataChild.get(this._listDataHeader.get(groupPosition))
	                .size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return this._listDataHeader.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return this._listDataHeader.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
	            LayoutInflater infalInflater = (LayoutInflater) this._context
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = infalInflater.inflate(R.layout.list_group, null);
	        }
	 
	        String headerTitle = (String) getGroup(groupPosition);
	        TextView lblListHeader = (TextView) convertView
	                .findViewById(R.id.lblListHeader);
	        // Group headers are bold to set them apart from child rows.
	        lblListHeader.setTypeface(null, Typeface.BOLD);
	        lblListHeader.setText(headerTitle);
	 
	        return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are only positions, so they are not stable across data changes.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children must be selectable for their click listeners to be reached.
			return true;
		}

	}
}

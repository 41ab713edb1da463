/*
 * Fragment that shows a catalogue screen: a header with a search popup and a genre popup, and a
 * ListView whose rows are horizontal grids of items, with one extra grid as the list header and
 * another as the footer. onCreateView builds the views and starts the section-list and genre
 * requests through UtilHttpConnection, and each reply comes back to rendercallback or
 * errorcallback under a string key that picks the parsing branch. The section list is cache-first:
 * a copy stored in tbl_mycache is drawn at once, a network reply is drawn only when no copy
 * existed, and the stored copy is then replaced. Parsed sections go into other_list and into the
 * HEADER_* maps keyed by section index, which ListAdapter reads by row position, while
 * ListAdapter2 and ListAdapter3 draw single tiles with badge overlays that open detail or "more"
 * fragments. Work coming from the network callbacks reaches the views through the handle Handler,
 * which onDestroy sets to null.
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
import android.util.Log;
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
import android.widget.PopupWindow.OnDismissListener;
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
import org.json.JSONException;
import org.json.JSONObject;

public class AlacartFragment extends Fragment implements ResponseCallback,
		OnClickListener {

	/**
	 * Loaded once into the banner WebView in onCreateView; link clicks inside it are routed by
	 * bannerWebviewClient.
	 */
	public static final String BANNER_URL = "http://ads1.adnetwork.example/test_openx/truemovie.php";
	private View ondemand_history_view, ondemand_alacart_view;
	private InputMethodManager imm;
	private ListView ondemand_fragment_all;
	private FrameLayout ondemand_fragment_banner;
	/**
	 * Single progress dialog shared by getSearch and getOther; every rendercallback,
	 * rendercallback2 and errorcallback call dismisses whatever dialog this field holds at that
	 * moment.
	 */
	ProgressDialog loadingdialog;
	/**
	 * These three constants hold the same values as View.VISIBLE, View.INVISIBLE and View.GONE (0,
	 * 4 and 8).
	 */
	public static final int VISIBLE = 0x00000000;

	public static final int INVISIBLE = 0x00000004;

	public static final int GONE = 0x00000008;
	private View include_header;
	private Button def_search_btn_genre;
	/**
	 * Header text, set by the constructor and written into def_header_title in onCreateView.
	 */
	String Title = "";
	/**
	 * Maps a request key such as "getOther" to its cache key, which is the request URL passed
	 * through URLEncoder.encode with every % turned into _; of these entries, only the "getOther"
	 * branch of rendercallback reads one back.
	 */
	HashMap<String, String> URLs = new HashMap<String, String>();
	/**
	 * Created when the fragment is constructed and used to move view work out of the network
	 * callbacks onto its thread; onDestroy sets it to null, so later posts either check for null
	 * or fail inside a try block.
	 */
	Handler handle = new Handler();

	/**
	 * One inner list per section of the getlist reply, in reply order, so index k here matches key
	 * String.valueOf(k) in the HEADER_* maps.
	 */
	List<List<HashMap<String, String>>> other_list;
	/**
	 * Stays null until the first "getAlacart" reply; each reply replaces it with a new list before
	 * parsing, so a failed parse leaves it empty and addAlacart hides the header grid.
	 */
	List<HashMap<String, String>> myalacarte = null;

	/**
	 * The four HEADER_* maps are filled by rendercallback2 with the section's title, item total,
	 * category and "more" API URL; HEADER_API only gets an entry when a section with an items
	 * object has a more_api field.
	 */
	HashMap<String, String> HEADER_TITLE = new HashMap<String, String>();
	HashMap<String, Integer> HEADER_TOTAL = new HashMap<String, Integer>();
	HashMap<String, String> HEADER_CAT = new HashMap<String, String>();
	HashMap<String, String> HEADER_API = new HashMap<String, String>();

	// Runs a search for the typed text on any IME action or a released key
	private TextView.OnEditorActionListener editActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// When the action comes from the soft keyboard, event can be null; getAction then
			// throws, and -2 is used, which equals no KeyEvent action.
			int keyEvent;
			try {
				keyEvent = event.getAction();
			} catch (Exception e) {
				e.printStackTrace();
				keyEvent = -2;
			}
			// Because && binds tighter than ||, the key-up test applies only to
			// IME_ACTION_UNSPECIFIED; NEXT, GO, SEARCH, SEND and DONE start a search whatever
			// keyEvent holds.
			if (actionId == EditorInfo.IME_ACTION_NEXT
					|| actionId == EditorInfo.IME_ACTION_GO
					|| actionId == EditorInfo.IME_ACTION_SEARCH
					|| actionId == EditorInfo.IME_ACTION_SEND
					|| actionId == EditorInfo.IME_ACTION_DONE
					|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED
					&& keyEvent == KeyEvent.ACTION_UP) {
				// The text is not checked for emptiness here, unlike the popup's Search button,
				// and any failure, such as the field not yet bound, is swallowed.
				try {
					String text = def_search_etxt_search.getText().toString();
					getSearch(text);
				} catch (Exception e) {
				}
			}
			// Returning true consumes every editor action, including those that start no search.
			return true;
		}
	};

	/**
	 * setRetainInstance(true) keeps this instance, and with it other_list, the HEADER_* maps and
	 * myalacarte, across configuration changes, while onCreateView still rebuilds the views.
	 */
	public AlacartFragment(String title) {
		Title = title;
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Cached here for hideKeyboard and showKeyboard, which check it for null.
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.ondemand_fragment, null);
		// Both extra views come from the same layout: ondemand_alacart_view becomes the list
		// header for the personal grid and ondemand_history_view becomes the footer.
		ondemand_history_view = LayoutInflater.from(getActivity()).inflate(
				R.layout.ondemand_history_view, null);
		ondemand_alacart_view = LayoutInflater.from(getActivity()).inflate(
				R.layout.ondemand_history_view, null);

		include_header = v.findViewById(R.id.include_header);
		TextView def_header_title = (TextView) include_header
				.findViewById(R.id.def_header_title);
		def_header_title.setText(Title);

		View def_header_bt_right = include_header
				.findViewById(R.id.def_header_bt_right);
		View def_header_bt_right1 = include_header
				.findViewById(R.id.def_header_bt_right1);
		View def_header_bt_search1 = include_header
				.findViewById(R.id.def_header_bt_search1);

		// Phones get only the search button; right1 is shown again in the tablet branch below, and
		// right is INVISIBLE, so it keeps its place in the layout.
		def_header_bt_right1.setVisibility(View.GONE);
		def_header_bt_search1.setVisibility(View.VISIBLE);
		def_header_bt_right.setVisibility(View.INVISIBLE);
		def_header_bt_search1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A new popup is built on every tap, and its onCreate rebinds
				// def_search_etxt_search to the new text field.
				HintQuickAction hq = new HintQuickAction(v);

				hq.showLikePopDownMenuRightFull();

			}
		});

		ondemand_fragment_all = (ListView) v
				.findViewById(R.id.ondemand_fragment_all);
		ondemand_fragment_banner = (FrameLayout) v
				.findViewById(R.id.ondemand_fragment_banner);

		View def_banner = LayoutInflater.from(getActivity()).inflate(
				R.layout.def_banner, null);
		WebView def_banner_web = (WebView) def_banner
				.findViewById(R.id.def_banner_web);
		// JavaScript is enabled so the banner page can run its own scripts; the page's link clicks
		// are handed to bannerWebviewClient.
		def_banner_web.getSettings().setJavaScriptEnabled(true);
		def_banner_web.loadUrl(BANNER_URL);
		def_banner_web.setBackgroundColor(Color.TRANSPARENT);
		def_banner_web.setWebViewClient(bannerWebviewClient);

		def_search_btn_genre = (Button) v
				.findViewById(R.id.def_search_btn_genre);

		// The header and footer are added before setAdapter, which older ListView versions
		// require; both are added as non-selectable.
		ondemand_fragment_all.addHeaderView(ondemand_alacart_view, null, false);

		ondemand_alacart_view.findViewById(R.id.ondemand_history_view_layout)
				.setVisibility(View.GONE);
		// The header grid starts hidden with an empty adapter until addAlacart fills it.
		TwoWayGridView gridview = (TwoWayGridView) ondemand_alacart_view
				.findViewById(R.id.gridview);
		gridview.setVisibility(View.GONE);
		gridview.setAdapter(new ListAdapter3(getActivity(),
				R.layout.ondemand_items2, new Vector<HashMap<String, String>>()));

		ondemand_fragment_all.addFooterView(ondemand_history_view, null, false);

		// An empty placeholder adapter; rendercallback2 later posts a new ListAdapter over
		// other_list.
		ondemand_fragment_all.setAdapter(new ListAdapter(getActivity(),
				R.layout.ondemand_othergrid_view,
				new Vector<List<HashMap<String, String>>>()));
		ondemand_fragment_all.setSmoothScrollbarEnabled(true);

		def_search_btn_genre.setOnClickListener(this);

		// Tablet layout: the genre button and its divider are hidden, the search area is narrowed,
		// and the header button right1 takes over the genre button's role.
		if (((MainActivity) getActivity()).isTablet(getActivity())) {
			View def_line_view = v.findViewById(R.id.def_line_view);
			def_line_view.setVisibility(View.GONE);
			def_search_btn_genre.setVisibility(View.GONE);

			LinearLayout def_search_layout = (LinearLayout) v
					.findViewById(R.id.def_search_layout);
			Display display = getActivity().getWindowManager()
					.getDefaultDisplay();
			int display_width = 0;
			int display_hight = 0;
			// Display.getSize exists from API 13 (HONEYCOMB_MR2); older devices fall back to the
			// deprecated width and height getters.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				Point size = new Point();
				display.getSize(size);
				display_width = size.x;
				display_hight = size.y;
			} else {
				display_width = display.getWidth(); // deprecated
				display_hight = display.getHeight(); // deprecated

			}
			// Width is a third of the shorter screen side, for example 1280 by 800 gives 800 / 3 =
			// 266 px, so the width is the same in both orientations.
			int w_h = (display_hight > display_width) ? display_width / 3
					: display_hight / 3;
			def_search_layout.setLayoutParams(new LinearLayout.LayoutParams(
					w_h, LinearLayout.LayoutParams.WRAP_CONTENT));

			def_header_bt_right1.setVisibility(View.VISIBLE);
			// A 45 by 45 dp button; on a density 2.0 screen dpToPx(45) gives 90 px.
			def_header_bt_right1.setLayoutParams(new LinearLayout.LayoutParams(
					dpToPx(45), dpToPx(45)));
			def_header_bt_right1.setBackgroundResource(R.drawable.btn_submenu);
			def_header_bt_right1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// performClick runs the click listener even though the button is GONE, so the
					// tap reaches onClick(View) and opens the genre popup.
					def_search_btn_genre.performClick();

				}
			});
		}

		// getOther may already draw cached sections before it returns, and getGenre only stores
		// its reply for the genre popup.
		addHistory();
		getOther();
		getGenre();

		return v;
	}

	/**
	 * Fetches the personal list only when the activity's login config is non-null, since
	 * String.valueOf(null) yields "null"; getAlacart reads the user id from that config with no
	 * guard of its own.
	 */
	public void checkAlacart() {
		if (!String.valueOf(((MainActivity) getActivity()).getLoginConfig())
				.equalsIgnoreCase("null")) {
			getAlacart();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The history view is null until the first onCreateView, so this only re-runs addHistory
		// once views exist.
		if (ondemand_history_view != null)
			addHistory();
	}

	/**
	 * Sends a search_all query and replaces any open progress dialog with a new one that cannot be
	 * cancelled; the reply arrives in rendercallback under the key "getSearch".
	 */
	public void getSearch(String key) {
		if (loadingdialog != null)
			loadingdialog.dismiss();
		loadingdialog = ProgressDialog.show(getActivity(), "", "Loading...",
				true, false);

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("method", "search_all");
		param.put("format", "json");

		try {
			// UTF-8 is a charset every Java runtime must support, so the catch is not reached in
			// practice; if it were, the request would go out without a search parameter.
			param.put("search", URLEncoder.encode(key, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		UtilHttpConnection.get(getActivity(),
				getString(R.string.api_ondemand), param, "getSearch", null, 0,
				this, false, true);
	}

	/**
	 * Requests the section list, drawing a cached copy first when one exists; the network request
	 * is sent in both cases, and its reply is handled by the "getOther" branch of rendercallback.
	 */
	public void getOther() {

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("method", "getlist");
		param.put("limit", "10");
		param.put("format", "json");
		try {
			// If the login config is null the lookup throws, the error is printed and m_ssoid is
			// left out; if the config lacks userid, the literal text "null" is sent.
			param.put("m_ssoid", String.valueOf(((MainActivity) getActivity())
					.getLoginConfig().get("userid")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Builds the URL that serves as the cache key, with parameters in HashMap iteration order
		// and unencoded values, for example base plus "?format=json&limit=10&..."; any change to
		// the parameters changes the key and misses the old cache row.
		String url = getString(R.string.api_alacart);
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

		// The cache is queried once to test for a row and again to read its data field.
		if (DatabasePoolAdapter
				.getInstance(getActivity())
				.getMyDownloadList(null, null, "tbl_mycache",
						URLEncoder.encode(url).replace("%", "_")).size() > 0) {
			// The cached copy is drawn straight away; rendercallback2 posts the new adapter, so
			// the list updates on the next Handler pass.
			this.rendercallback2(
					DatabasePoolAdapter
							.getInstance(getActivity())
							.getMyDownloadList(null, null, "tbl_mycache",
									URLEncoder.encode(url).replace("%", "_"))
							.get(0).get("data"), "getOther");
		} else {
			// The loading dialog appears only when nothing is cached, so a cached screen shows no
			// spinner.
			loadingdialog = ProgressDialog.show(getActivity(), "", "Loading...",
					true, false);
		}

		// Must be recorded before the request fires, because rendercallback looks up this cache
		// key when the reply arrives.
		URLs.put("getOther", URLEncoder.encode(url).replace("%", "_"));
		// The request goes to the base endpoint with the parameter map, not to the URL built
		// above, which serves only as the cache key.
		UtilHttpConnection.get(getActivity(), getString(R.string.api_alacart),
				param, "getOther", null, 0, this, false, true);

	}

	/**
	 * Fetches the genre tree from a fixed endpoint; rendercallback stores the raw reply, and
	 * HintQuickAction2 later builds its list from what is stored.
	 */
	public void getGenre() {

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("format", "json");
		param.put("name", "alacarte");
		String url = "http://api-movie.portal.example/wrap_api2/categorylist.php";
		URLs.put("getCATLIST", URLEncoder.encode(url).replace("%", "_"));
		UtilHttpConnection.get(getActivity(), url, param, "getCATLIST", null,
				0, this, false, true);

	}

	/**
	 * Set while a personal-list request is in flight so repeated checkAlacart calls don't stack
	 * requests; only the "getAlacart" branch of rendercallback clears it.
	 */
	boolean getalacart = false;

	public void getAlacart() {

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("format", "json");
		param.put("method", "get_package");
		param.put("category", "myalacarte");
		// Unlike getOther there is no try here, so a null login config throws to the caller;
		// checkAlacart checks the config before calling.
		param.put("m_ssoid", String.valueOf(((MainActivity) getActivity())
				.getLoginConfig().get("userid")));

		String url = getString(R.string.api_alacartmy);
		// Recorded for symmetry with the other requests; the "getAlacart" branch parses the reply
		// without reading this entry.
		URLs.put("getAlacart", URLEncoder.encode(url).replace("%", "_"));
		if (!getalacart) {
			getalacart = true;
			UtilHttpConnection.get(getActivity(), url, param, "getAlacart",
					null, 0, this, false, true);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	/**
	 * Dismisses the given dialog on the Handler's thread so callbacks from other threads can call
	 * it; if handle is already null, the post throws and the exception is swallowed.
	 */
	public void dismiss(final ProgressDialog p) {

		try {
			handle.post(new Runnable() {

				@Override
				public void run() {
					if (p != null)
						p.dismiss();

				}
			});
		} catch (Exception e1) {

		}

	}

	@Override
	public void errorcallback(String arg0) {
		// Error replies for any key only hide the progress dialog; nothing else in the fragment
		// changes.
		dismiss(loadingdialog);
	}

	@Override
	public void rendercallback(final String datas, String keys) {
		// Each reply dismisses the shared dialog first, including replies whose request never
		// showed one.
		dismiss(loadingdialog);

		// Network reply for the section list.
		if (keys.equals("getOther")) {

			try {
				JSONObject json = new JSONObject(datas);
				JSONObject response = json.getJSONObject("response");
				JSONObject data = response.getJSONObject("data");
				JSONArray section = data.getJSONArray("section");
				// Checks the reply's shape: def.get throws JSONException when a section has no
				// items, which skips both drawing and caching for the whole reply.
				for (int j = 0; j < section.length(); j++) {
					JSONObject def = section.getJSONObject(j);
					def.get("items");

				}
				// Draws the network copy only when no cached row existed; otherwise the cached
				// copy drawn in getOther stays on screen and this reply is seen on the next
				// getOther call.
				if (DatabasePoolAdapter.getInstance(getActivity())
						.getMyDownloadList(null, null, "tbl_mycache",
								URLs.get(keys).replace("%", "_")).size() <= 0)
					this.rendercallback2(datas, keys);

				// Delete-then-insert replaces the cached row, so each cache key has at most one
				// row from this code; the extra replace("%", "_") changes nothing because the
				// stored key has no % left.
				DatabasePoolAdapter.getInstance(getActivity()).delete(
						"tbl_mycache", null,
						URLs.get(keys).replace("%", "_"));

				HashMap<String, String> value = new HashMap<String, String>();
				value.put("url", URLs.get(keys).replace("%", "_"));
				value.put("data", datas);

				DatabasePoolAdapter.getInstance(getActivity()).insert(
						"tbl_mycache", value);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		} else if (keys.equalsIgnoreCase("getSearch")) {
			// Search reply: items.item may be an array or a single object, and either way each
			// entry becomes a flat map of field name to string value.
			final List<HashMap<String, String>> search_data = new Vector<HashMap<String, String>>();
			try {
				JSONObject json = new JSONObject(datas);
				JSONObject response = json.getJSONObject("response");
				JSONObject data = response.getJSONObject("data");
				JSONObject section = data.getJSONObject("section");
				JSONObject items = section.getJSONObject("items");
				Object item = null;
				try {
					// getJSONArray throws when item is an object, so the fallback reads it as an
					// object; if both fail, the outer catch shows the no-result alert.
					item = items.getJSONArray("item");
				} catch (Exception e1) {
					item = (JSONObject) items.getJSONObject("item");
				}

				if (item instanceof JSONArray) {
					JSONArray jobs = (JSONArray) item;

					for (int i = 0; i < jobs.length(); i++) {
						JSONObject js = (JSONObject) jobs.getJSONObject(i);
						HashMap<String, String> h = new HashMap<String, String>();
						// Every field is read with getString, so nested objects or arrays are
						// stored as their JSON text.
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
				// The alert or the next fragment must be created on the Handler's thread, not in
				// the network callback.
				handle.post(new Runnable() {

					@Override
					public void run() {
						if (search_data != null) {
							if (search_data.size() <= 0) {
								showAlertDialog("ไม่พบข้อมูล");
							} else {
								Fragment contents;
								// SearchMoreFragment gets the raw reply plus the field's text as
								// it reads at post time, which may differ from the key sent if the
								// user edited the field in between.
								contents = new SearchMoreFragment(
										def_search_etxt_search.getText()
												.toString(), datas);

								((MainActivity) getActivity()).stackFragment(
										contents, "searchmore");
							}
						}

					}
				});

			} catch (Exception e1) {
				// Any parse failure, including a missing response, data, section or items object,
				// ends in the same alert as an empty result; nothing is posted once handle is
				// null.
				e1.printStackTrace();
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
				// Stores the raw JSON only when it differs from the stored copy, so an unchanged
				// genre tree causes no write.
				if (!CommonUtilities.getAlacartGenre(getActivity()).equals(
						datas))
					CommonUtilities.setAlacartGenre(getActivity(), datas);

			} catch (Exception e1) {
				e1.printStackTrace();
			}

		} else if (keys.equals("getAlacart")) {
			// Cleared before parsing so a new request can be sent even if this reply fails to
			// parse.
			getalacart = false;
			try {
				final JSONObject json = new JSONObject(datas);
				JSONObject content = json.getJSONObject("content");
				JSONObject entry = content.getJSONObject("entry");
				final JSONObject section = entry.getJSONObject("section");

				// A fresh list replaces the old one, so an old list never mixes with a new reply.
				myalacarte = new Vector<HashMap<String, String>>();

				// The section title is set on the Handler's thread; String.valueOf turns an object
				// or number title into text.
				handle.post(new Runnable() {

					@Override
					public void run() {
						try {
							((TextView) ondemand_alacart_view
									.findViewById(R.id.history_title))
									.setText(String.valueOf(section
											.get("title")));
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

				// Only an items object is read: its entry may be an array or one object, and any
				// other shape leaves the list empty.
				Object def = (Object) section.get("items");
				if (def instanceof JSONObject) {
					def = (JSONObject) def;
					Object jsf = ((JSONObject) def).get("entry");
					if (jsf instanceof JSONArray) {
						JSONArray jsa = (JSONArray) jsf;
						for (int i = 0; i < jsa.length(); i++) {
							JSONObject js = jsa.getJSONObject(i);
							HashMap<String, String> h = new HashMap<String, String>();
							for (int j = 0; j < js.names().length(); j++) {
								h.put(js.names().getString(j),
										js.getString(js.names().getString(j)));

							}
							myalacarte.add(h);

						}
					} else if (jsf instanceof JSONObject) {
						JSONObject js = (JSONObject) jsf;
						HashMap<String, String> h = new HashMap<String, String>();
						for (int j = 0; j < js.names().length(); j++) {
							h.put(js.names().getString(j),
									js.getString(js.names().getString(j)));

						}
						myalacarte.add(h);
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// addAlacart is posted even after a parse failure, so the header grid is then hidden.
			if (handle != null)
			handle.post(new Runnable() {

				@Override
				public void run() {
					addAlacart();

				}
			});

		}

	}

	/**
	 * Parses a section-list reply (live or cached) into other_list and the HEADER_* maps and posts
	 * a new ListAdapter; any key other than "getOther" only dismisses the dialog.
	 */
	public void rendercallback2(final String datas, String keys) {
		dismiss(loadingdialog);
		boolean equals = keys.equals("getOther");
		try {
			if (equals) {
				JSONObject json = new JSONObject(datas);
				JSONObject response = json.getJSONObject("response");
				JSONObject data = response.getJSONObject("data");
				JSONArray section = data.getJSONArray("section");

				// other_list is replaced whole, but the HEADER_* maps are not cleared; ListAdapter
				// only asks for positions below other_list's size, so leftover higher keys are
				// never read.
				other_list = new Vector<List<HashMap<String, String>>>();

				for (int k = 0; k < section.length(); k++) {
					JSONObject def = section.getJSONObject(k);
					Object jsf = def.get("items");
					if (jsf instanceof JSONObject) {

						JSONObject items = ((JSONObject) jsf);
						Object jsi = items.get("item");

						List<HashMap<String, String>> ondemand_other_data = new Vector<HashMap<String, String>>();

						// A missing or non-numeric total counts as 0, which hides the section's
						// "more" button.
						int total = 0;
						try {
							total = def.getInt("total");
						} catch (Exception e1) {
						}
						HEADER_TOTAL.put(String.valueOf(k), total);

						String cats = null;
						boolean nocat = false;
						try {
							// When category is missing, nocat turns it into "" rather than null,
							// so the title fallback in ListAdapter shows empty text.
							cats = def.getString("category");
						} catch (Exception e1) {
							nocat = true;
						}
						if (nocat)
							cats = "";
						try {
							HEADER_API.put(String.valueOf(k),
									def.getString("more_api"));
						} catch (Exception e1) {
						}
						HEADER_CAT.put(String.valueOf(k), cats);
						try {
							HEADER_TITLE.put(String.valueOf(k),
									def.getString("title"));
						} catch (Exception e1) {
						}

						// item may be an array of entries or one object; each entry becomes a map
						// of field name to string value.
						if (jsi instanceof JSONArray) {
							JSONArray item = (JSONArray) jsi;
							for (int index = 0; index < item.length(); index++) {
								JSONObject js = (JSONObject) item
										.getJSONObject(index);
								HashMap<String, String> h = new HashMap<String, String>();
								for (int j = 0; j < js.names().length(); j++) {
									h.put(js.names().getString(j),
											js.getString(js.names().getString(j)));

								}
								ondemand_other_data.add(h);

							}

						} else {

							// Any non-array item is cast to JSONObject; a value of another type
							// throws ClassCastException, which the outer catch reports, and no
							// adapter is posted for this reply.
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
						} catch (Exception e1) {
						}
						HEADER_TOTAL.put(String.valueOf(k), total);

						String cats = "";
						try {
							cats = def.getString("category");
						} catch (Exception e1) {
						}
						HEADER_CAT.put(String.valueOf(k), cats);
						HEADER_TITLE.put(String.valueOf(k), "");
					}
				}

				// The adapter is built on the Handler's thread over the shared other_list, which
				// later getView calls may change by appending a "moremovie" tile.
				handle.post(new Runnable() {

					@Override
					public void run() {
						ondemand_fragment_all
								.setAdapter(new ListAdapter(
										getActivity(),
										R.layout.ondemand_othergrid_view,
										other_list));

					}
				});

			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Refreshes the activity's recent list via getRecently, then keeps the footer section and its
	 * grid hidden with an empty adapter.
	 */
	public void addHistory() {
		MainActivity m = (MainActivity) getActivity();
		m.getRecently();
		ondemand_history_view.findViewById(R.id.ondemand_history_view_layout)
				.setVisibility(View.GONE);
		TwoWayGridView gridview = (TwoWayGridView) ondemand_history_view
				.findViewById(R.id.gridview);
		gridview.setVisibility(View.GONE);
		gridview.setAdapter(new ListAdapter3(getActivity(),
				R.layout.ondemand_items2, new Vector<HashMap<String, String>>()));

	}

	/**
	 * Shows the header grid over myalacarte when it has items and hides it otherwise; run on the
	 * Handler's thread after each "getAlacart" reply.
	 */
	public void addAlacart() {
		MainActivity activity = ((MainActivity) getActivity());

		if (myalacarte == null || myalacarte.size() <= 0) {
			ondemand_alacart_view.findViewById(R.id.ondemand_history_view_layout)
					.setVisibility(View.GONE);
			TwoWayGridView gridview = (TwoWayGridView) ondemand_alacart_view
					.findViewById(R.id.gridview);
			gridview.setVisibility(View.GONE);
			gridview.setAdapter(new ListAdapter3(getActivity(),
					R.layout.ondemand_items2, new Vector<HashMap<String, String>>()));
		} else {
			ondemand_alacart_view.findViewById(R.id.ondemand_history_view_layout)
					.setVisibility(View.VISIBLE);
			TwoWayGridView gridview = (TwoWayGridView) ondemand_alacart_view
					.findViewById(R.id.gridview);
			gridview.setVisibility(View.VISIBLE);
			gridview.setAdapter(new ListAdapter3(getActivity(),
					R.layout.ondemand_items2, myalacarte));

		}
	}

	/**
	 * Adapter for the main list: each row is one section from other_list, showing a title, a
	 * "more" button and a horizontal grid of its items.
	 */
	class ListAdapter extends ArrayAdapter<List<HashMap<String, String>>> {
		private List<List<HashMap<String, String>>> items;
		Context context;
		int resId = 0;

		public ListAdapter(Context context, int textViewResourceId,
				List<List<HashMap<String, String>>> items) {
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
			// Rows are recycled, so the "more" button is made visible again on every bind before
			// the total check below.
			holder.ondemand_views_other_more.setVisibility(View.VISIBLE);
			if (o != null) {

				// A missing title key gives the text "null" through String.valueOf, not "", so the
				// category fallback only triggers when the title is an empty string.
				holder.ondemand_views_other_title.setText(String
						.valueOf(HEADER_TITLE.get(String.valueOf(position))));

				if (String.valueOf(holder.ondemand_views_other_title.getText())
						.equals("")) {

					holder.ondemand_views_other_title.setText(String
							.valueOf(HEADER_CAT.get(String.valueOf(position))));
				}
				// Every section index gets a total in rendercallback2, so this unboxing finds a
				// value; for example a total of 25 shows the button and 3 hides it.
				if (HEADER_TOTAL.get(String.valueOf(position)) < 10)
					holder.ondemand_views_other_more
							.setVisibility(View.INVISIBLE);
				else {

					// Appends one "moremovie" sentinel tile to the section's list inside
					// other_list; checking the last item keeps repeated binds from adding another,
					// and ListAdapter2 draws the sentinel as a load-more tile.
					if (!String.valueOf(o.get(o.size() - 1).get("title"))
							.equals("moremovie")) {
						HashMap<String, String> os = new HashMap<String, String>();
						os.put("title", "moremovie");
						o.add(os);
					}

					// The title view's tag serves as a one-second tap lock: the first tap sets it
					// and posts its reset, and taps while it is set do nothing.
					final View vs = holder.ondemand_views_other_title;
					vs.setTag(null);

					holder.ondemand_views_other_more
							.setOnClickListener(new OnClickListener() {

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

										Statistic
												.tracking(
														"MovieTV_ODANIME_APP_Android_Paid_C",
														"");
										// Opens the section's "more" screen with its title,
										// category and API URL read from the HEADER_* maps at the
										// tapped row's position.
										Fragment newContent = new AlacartMoreFragment(
												HEADER_TITLE.get(String
														.valueOf(position)),
												HEADER_CAT.get(String
														.valueOf(position)));
										((AlacartMoreFragment) newContent)
												.setAPI(HEADER_API.get(String
														.valueOf(position)));

										if (getActivity() instanceof MainActivity) {
											MainActivity fca = (MainActivity) getActivity();
											fca.stackFragment(newContent,
													"more");
										}
									}
								}
							});
				}
				// A new tile adapter is set on each bind, carrying the section's title, category
				// and API for the sentinel tile's click.
				holder.gridview.setAdapter(new ListAdapter2(
						context,
						R.layout.ondemand_items2,
						o,
						HEADER_TITLE.get(String.valueOf(position)),
						HEADER_CAT.get(String.valueOf(position)),
						HEADER_API.get(String.valueOf(position))));
			}

			return v;
		}

	}

	static class ViewHolder {
		TextView ondemand_views_other_title;
		Button ondemand_views_other_more;
		TwoWayGridView gridview;
	}

	/**
	 * Adapter for one section's tiles; title, category and api are used only by the "moremovie"
	 * sentinel tile to open the "more" screen.
	 */
	class ListAdapter2 extends ArrayAdapter<HashMap<String, String>> {
		private List<HashMap<String, String>> items;
		Context context;
		int resId = 0;
		String title = "";
		String category = "";
		String api = "";

		public ListAdapter2(Context context, int textViewResourceId,
				List<HashMap<String, String>> items, String title, String cat,
				String api) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.context = context;
			this.resId = textViewResourceId;
			this.title = title;
			this.category = cat;
			this.api = api;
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
			final int positions = position;
			// A new AQuery is made on each bind and used only to load this tile's image.
			AQuery aq = new AQuery(context);
			// The badge overlay is hidden first so a recycled tile never keeps an earlier item's
			// badge.
			holder.ondemand_item_img_hd.setVisibility(View.GONE);
			final HashMap<String, String> o = items.get(positions);
			if (o != null) {

				// Ordinary items get a title, badge and thumbnail; the "moremovie" sentinel gets
				// the load-more picture instead.
				if (!String.valueOf(o.get("title")).equals("moremovie")) {
					holder.ondemand_item_txt.setText(String.valueOf(o
							.get("title")));

					String badge = "";
					boolean ishd = false;
					// ishd is true only when hd is neither "null" nor ""; a missing hd key makes s
					// null, the equals call throws, and ishd stays false.
					try {
						String s = o.get("hd");
						if (!s.equals("null") && !s.equals("")) {
							ishd = true;
						} else {
							ishd = false;
						}
					} catch (Exception e) {

					}
					try {
						badge = o.get("badge");
					} catch (Exception e) {

					}

					// A null badge turns into "null" through String.valueOf and is reset to "", so
					// both missing and "null" badges count as no badge.
					try {
						if (String.valueOf(badge).equalsIgnoreCase("null"))
							badge = "";

					} catch (Exception e) {

					}
					// With no badge, only HD items show the plain HD overlay; with a badge, the HD
					// flag picks the combined picture, for example hd "1" with badge "hot" gives
					// hdhot, and an unknown badge shows nothing.
					if (String.valueOf(badge).equalsIgnoreCase("null")
							|| String.valueOf(badge).equals("")) {
						if (ishd) {
							holder.ondemand_item_img_hd
									.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.hd);
						}
					} else {

						if (ishd) {
							if (badge.equalsIgnoreCase("best_seller")) {
								holder.ondemand_item_img_hd
										.setVisibility(View.VISIBLE);
								holder.ondemand_item_img_hd
										.setBackgroundResource(R.drawable.hdbs);
							} else if (badge.equalsIgnoreCase("dont_miss")) {
								holder.ondemand_item_img_hd
										.setVisibility(View.VISIBLE);
								holder.ondemand_item_img_hd
										.setBackgroundResource(R.drawable.hddm);
							} else if (badge.equalsIgnoreCase("new")) {
								holder.ondemand_item_img_hd
										.setVisibility(View.VISIBLE);
								holder.ondemand_item_img_hd
										.setBackgroundResource(R.drawable.hdnews);
							} else if (badge.equalsIgnoreCase("hot")) {
								holder.ondemand_item_img_hd
										.setVisibility(View.VISIBLE);
								holder.ondemand_item_img_hd
										.setBackgroundResource(R.drawable.hdhot);
							} else if (badge.equalsIgnoreCase("free")) {
								holder.ondemand_item_img_hd
										.setVisibility(View.VISIBLE);
								holder.ondemand_item_img_hd
										.setBackgroundResource(R.drawable.hdfree);
							} else if (badge.equalsIgnoreCase("editor_pick")) {
								holder.ondemand_item_img_hd
										.setVisibility(View.VISIBLE);
								holder.ondemand_item_img_hd
										.setBackgroundResource(R.drawable.hdep);
							}

						} else {
							if (badge.equalsIgnoreCase("best_seller")) {
								holder.ondemand_item_img_hd
										.setVisibility(View.VISIBLE);
								holder.ondemand_item_img_hd
										.setBackgroundResource(R.drawable.bs);
							} else if (badge.equalsIgnoreCase("dont_miss")) {
								holder.ondemand_item_img_hd
										.setVisibility(View.VISIBLE);
								holder.ondemand_item_img_hd
										.setBackgroundResource(R.drawable.dm);
							} else if (badge.equalsIgnoreCase("new")) {
								holder.ondemand_item_img_hd
										.setVisibility(View.VISIBLE);
								holder.ondemand_item_img_hd
										.setBackgroundResource(R.drawable.news);
							} else if (badge.equalsIgnoreCase("hot")) {
								holder.ondemand_item_img_hd
										.setVisibility(View.VISIBLE);
								holder.ondemand_item_img_hd
										.setBackgroundResource(R.drawable.hot);
							} else if (badge.equalsIgnoreCase("free")) {
								holder.ondemand_item_img_hd
										.setVisibility(View.VISIBLE);
								holder.ondemand_item_img_hd
										.setBackgroundResource(R.drawable.free);
							} else if (badge.equalsIgnoreCase("editor_pick")) {
								holder.ondemand_item_img_hd
										.setVisibility(View.VISIBLE);
								holder.ondemand_item_img_hd
										.setBackgroundResource(R.drawable.ep);
							}
						}

					}

					// The thumbnail is sent through the image service at 375x500; a missing
					// thumbnail becomes the text "null" in the URL.
					String url = "http://imageservice.portal.example/file.php?size=375x500&image="
							+ String.valueOf(o.get("thumbnail"));
					// The syncs view serves as AQuery's progress indicator while the image loads.
					aq.id(holder.ondemand_item_img)
							.progress(holder.ondemand_item_img_syncs)
							.image(url);

					// The lock tag lives on the image view while the listener is on the whole
					// tile, so taps within one second of the last accepted one are ignored.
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
								MainActivity fca = (MainActivity) getActivity();
								Fragment newContent;

								// Tablets get the tablet detail fragment and phones the regular
								// one, both built from this item's map.
								if (fca.isTablet(getActivity()))
									newContent = new AlacartDetailsFragmentTab(
											o, false, false);
								else
									newContent = new AlacartDetailsFragment(o,
											false, false);
								if (getActivity() instanceof MainActivity) {
									fca.stackFragment(newContent, "detail");
								}
							}
						}
					});
				} else {
					// Sentinel tile: no title, and the local loadmore drawable decoded into a
					// bitmap in place of a thumbnail.
					holder.ondemand_item_txt.setText("");
					aq.id(holder.ondemand_item_img)
							.image(BitmapFactory.decodeResource(
									AlacartFragment.this.getResources(),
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
								// Reports the same tracking tag as the row's "more" button before
								// opening the same "more" screen.
								Statistic.tracking(
										"MovieTV_ODANIME_APP_Android_Paid_C", "");
								Fragment newContent = new AlacartMoreFragment(
										title, category);
								((AlacartMoreFragment) newContent).setAPI(api);

								if (getActivity() instanceof MainActivity) {
									((MainActivity) getActivity())
											.stackFragment(newContent, "more");
								}
							}
						}
					});
				}
			}

			return v;
		}

	}

	static class ViewHolder2 {
		ImageView ondemand_item_img;
		ImageView ondemand_item_img_syncs;
		ImageView ondemand_item_img_hd;
		TextView ondemand_item_txt;
	}

	/**
	 * Tile adapter for the header and footer grids; unlike ListAdapter2, it uses thumbnail values
	 * as full image URLs and has no sentinel tile.
	 */
	class ListAdapter3 extends ArrayAdapter<HashMap<String, String>> {
		private List<HashMap<String, String>> items;
		Context context;
		int resId = 0;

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
			final int positions = position;
			AQuery aq = new AQuery(context);
			// Both overlays start hidden on every bind, so recycled tiles keep neither a progress
			// nor a badge view from another item.
			holder.ondemand_item_img_syncs.setVisibility(View.GONE);
			holder.ondemand_item_img_hd.setVisibility(View.GONE);
			final HashMap<String, String> o = items.get(positions);
			if (o != null) {
				// A missing title gives setText(null), which TextView shows as empty text.
				holder.ondemand_item_txt.setText(o.get("title"));

				String badge = "";
				boolean ishd = false;
				try {
					String s = o.get("hd");
					if (!s.equals("null") && !s.equals("")) {
						ishd = true;
					} else {
						ishd = false;
					}
				} catch (Exception e) {

				}
				try {
					badge = o.get("badge");
				} catch (Exception e) {

				}

				try {
					if (String.valueOf(badge).equalsIgnoreCase("null"))
						badge = "";

				} catch (Exception e) {

				}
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
							holder.ondemand_item_img_hd
									.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.hdbs);
						} else if (badge.equalsIgnoreCase("dont_miss")) {
							holder.ondemand_item_img_hd
									.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.hddm);
						} else if (badge.equalsIgnoreCase("new")) {
							holder.ondemand_item_img_hd
									.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.hdnews);
						} else if (badge.equalsIgnoreCase("hot")) {
							holder.ondemand_item_img_hd
									.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.hdhot);
						} else if (badge.equalsIgnoreCase("free")) {
							holder.ondemand_item_img_hd
									.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.hdfree);
						} else if (badge.equalsIgnoreCase("editor_pick")) {
							holder.ondemand_item_img_hd
									.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.hdep);
						}

					} else {
						if (badge.equalsIgnoreCase("best_seller")) {
							holder.ondemand_item_img_hd
									.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.bs);
						} else if (badge.equalsIgnoreCase("dont_miss")) {
							holder.ondemand_item_img_hd
									.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.dm);
						} else if (badge.equalsIgnoreCase("new")) {
							holder.ondemand_item_img_hd
									.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.news);
						} else if (badge.equalsIgnoreCase("hot")) {
							holder.ondemand_item_img_hd
									.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.hot);
						} else if (badge.equalsIgnoreCase("free")) {
							holder.ondemand_item_img_hd
									.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.free);
						} else if (badge.equalsIgnoreCase("editor_pick")) {
							holder.ondemand_item_img_hd
									.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.ep);
						}
					}

				}
				// The thumbnail value is used as the image URL directly, without the resize
				// service used in ListAdapter2.
				aq.id(holder.ondemand_item_img)
						.progress(holder.ondemand_item_img_syncs)
						.image(o.get("thumbnail"));

				// Writes the thumbnail back as a string, so a missing thumbnail becomes the text
				// "null" in the shared map later passed to the detail fragment.
				o.put("thumbnail", String.valueOf(o.get("thumbnail")));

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

							MainActivity fca = (MainActivity) getActivity();
							Fragment newContent;

							if (fca.isTablet(getActivity()))
								newContent = new AlacartDetailsFragmentTab(o,
										false, false);
							else
								newContent = new AlacartDetailsFragment(o,
										false, false);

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

	/**
	 * Shows a one-button alert with the app icon and name; the builder is kept in the builder
	 * field.
	 */
	private void showAlertDialog(String text) {

		builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.ic_launcher2);
		builder.setTitle(R.string.app_name);
		builder.setMessage(text);
		builder.setPositiveButton(R.string.truelifelogin_button_ok, null);
		builder.show();
	}

	AlertDialog.Builder builder;

	DisplayMetrics metrics;

	/**
	 * Converts dp to pixels rounded to nearest, for example density 1.5 and 45 dp give 67.5 + 0.5
	 * = 68 px.
	 */
	public int dpToPx(int value) {
		metrics = getResources().getDisplayMetrics();
		return (int) ((metrics.density * value) + 0.5f);
	}

	/**
	 * Keeps the banner page from navigating inside its WebView and rewrites image resource URLs
	 * before passing them to the superclass callback.
	 */
	private WebViewClient bannerWebviewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Every navigation the banner makes is handed to an external ACTION_VIEW activity, and
			// returning true stops the WebView from loading it itself.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			getActivity().startActivity(intent);
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {

			// URLs containing ".png" or ".jpg" anywhere get the 55x88 image-service prefix in the
			// value passed to super.onLoadResource.
			if (url.contains(".png") || url.contains(".jpg"))
				url = "http://imageservice.portal.example/file.php?size=55x88&image="
						+ url;

			super.onLoadResource(view, url);

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();

		// After this, the null checks and catch blocks around handle.post keep late network
		// replies from reaching the views.
		handle = null;

	}

	/**
	 * Hides the soft keyboard using the window's decor view token, posted through handle; if
	 * handle is null the exception is swallowed.
	 */
	public void hideKeyboard() {
		try {
			handle.post(new Runnable() {

				@Override
				public void run() {
					if (imm != null) {
						imm.hideSoftInputFromWindow(getActivity()
								.getWindow().getDecorView().getWindowToken(), 0);
					}

				}
			});

		} catch (Exception e1) {
		}
	}

	/**
	 * toggleSoftInput flips the keyboard state, so it shows the keyboard only when it is hidden.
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

		} catch (Exception e1) {
		}
	}

	/**
	 * Asks the user to log in and, on OK, hands over to the activity's callLogin with null
	 * arguments.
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
	 * Search popup shown from the header: a single-line text field with a Search button, built
	 * afresh for each tap.
	 */
	private class HintQuickAction extends QuickAction {

		public HintQuickAction(View anchor) {
			super(anchor);

		}

		@Override
		protected void onCreate() {
			ViewGroup root = (ViewGroup) ((LayoutInflater) anchor.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.comment_row, null);
			// Rebinds the fragment field, so editActionListener and the search reply read the
			// field of the latest popup.
			def_search_etxt_search = (EditText) root
					.findViewById(R.id.comment_row_edit);
			Button comment_row_btn = (Button) root
					.findViewById(R.id.comment_row_btn);
			comment_row_btn.setText("Search");
			def_search_etxt_search.setSingleLine(true);
			def_search_etxt_search.setOnEditorActionListener(editActionListener);
			comment_row_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String text = def_search_etxt_search.getText().toString();
					// The button skips empty text but still closes the popup; the dismiss listener
					// then hides the keyboard.
					if (!text.equals(""))
						getSearch(text);
					dismiss();
				}

			});

			this.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					hideKeyboard();

				}
			});

			// The content must be set before the posted tap runs 250 ms later, so the field is in
			// the popup when it receives the touch.
			setContentView(root);

			// Simulated tap so the search field takes focus and shows the keyboard
			handle.postDelayed(new Runnable() {

				@Override
				public void run() {
					def_search_etxt_search.dispatchTouchEvent(MotionEvent
							.obtain(SystemClock.uptimeMillis(), SystemClock
									.uptimeMillis(),
									MotionEvent.ACTION_DOWN, 0, 0, 0));
					def_search_etxt_search.dispatchTouchEvent(MotionEvent
							.obtain(SystemClock.uptimeMillis(), SystemClock
									.uptimeMillis(), MotionEvent.ACTION_UP, 0,
									0, 0));

				}
			}, 250);

		}

	}

	/**
	 * Genre popup: builds an expandable list from the genre JSON stored by the "getCATLIST"
	 * branch, one group per genre and one child per category.
	 */
	private class HintQuickAction2 extends QuickAction {

		public HintQuickAction2(View anchor) {
			super(anchor);

		}

		@Override
		protected void onCreate() {
			LayoutInflater inflater = (LayoutInflater) anchor.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			ViewGroup root = (ViewGroup) inflater.inflate(R.layout.popup2,
					null);

			exp_list = (ExpandableListView) root.findViewById(R.id.exp_list);

			// Rebuilt on every popup open, so each open reads the latest stored genre JSON.
			listDataHeader = new Vector<String>();
			listDataChild = new HashMap<String, List<HashMap<String, String>>>();

			try {
				Log.e("CommonUtilities.getAlacartGenre(getActivity())",
						CommonUtilities.getAlacartGenre(getActivity()));
				JSONObject json = new JSONObject(
						CommonUtilities.getAlacartGenre(getActivity()));
				JSONObject data = json.getJSONObject("data");
				// Groups are added only when item is an array; any other shape leaves the list
				// empty, but the popup still opens.
				Object item = data.get("item");
				if (item instanceof JSONArray) {
					JSONArray jobs = (JSONArray) item;
					for (int i = 0; i < jobs.length(); i++) {
						JSONObject js = jobs.getJSONObject(i);

						listDataHeader.add(js.getString("name"));
						JSONObject categories = js.getJSONObject("categories");
						Object category = categories.get("category");
						List<HashMap<String, String>> child = new Vector<HashMap<String, String>>();
						// The child list goes into the map before it is filled, so later puts
						// store the same list; a repeated genre name adds a second header that
						// maps to the last genre's children.
						listDataChild.put(js.getString("name"), child);
						if (category instanceof JSONArray) {
							JSONArray cjs = (JSONArray) category;
							for (int j = 0; j < cjs.length(); j++) {
								JSONObject js2 = cjs.getJSONObject(j);
								HashMap<String, String> h = new HashMap<String, String>();
								for (int k = 0; k < js2.names().length(); k++) {
									h.put(js2.names().getString(k),
											js2.getString(js2.names()
													.getString(k)));
								}
								child.add(h);
							}
							listDataChild
									.put(js.getString("name"), child);
						} else if (category instanceof JSONObject) {
							// A category given as a single object gives that group exactly one
							// child.
							JSONObject js2 = (JSONObject) category;
							HashMap<String, String> h = new HashMap<String, String>();
							for (int k = 0; k < js2.names().length(); k++) {
								h.put(js2.names().getString(k),
										js2.getString(js2.names().getString(k)));
							}
							child.add(h);
							listDataChild
									.put(js.getString("name"), child);
						}
					}

				}
				// If parsing throws midway, no adapter is set, yet setContentView below still
				// shows the popup with an empty list.
				exAdapter = new ExpandableListAdapter(getActivity(),
						listDataHeader, listDataChild);

				exp_list.setAdapter(exAdapter);

			} catch (Exception e) {
				e.printStackTrace();
			}
			setContentView(root);

		}

	}

	/**
	 * Two-level adapter for the genre popup: groups are genre names and children are category maps
	 * looked up by group name in _listDataChild.
	 */
	public class ExpandableListAdapter extends BaseExpandableListAdapter {

		private Context _context;
		private List<String> _listDataHeader; // header titles
		// child data in format of header title, child title
		private HashMap<String, List<HashMap<String, String>>> _listDataChild;

		public ExpandableListAdapter(Context context,
				List<String> listDataHeader,
				HashMap<String, List<HashMap<String, String>>> listChildData) {
			this._context = context;
			this._listDataHeader = listDataHeader;
			this._listDataChild = listChildData;
		}

		@Override
		public Object getChild(int groupPosition, int childPosititon) {
			// Looks up the group name first, then the child at that index in its list.
			return this._listDataChild.get(
					this._listDataHeader.get(groupPosition)).get(childPosititon);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) this._context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.list_child_item,
						null);
			}
			// Every child stored by HintQuickAction2 is a HashMap<String, String>, so this
			// unchecked cast matches the data.
			final HashMap<String, String> o = (HashMap<String, String>) getChild(
					groupPosition, childPosition);

			TextView txtListChild = (TextView) convertView
					.findViewById(R.id.lblListItem);

			txtListChild.setText(o.get("title"));

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// hq2 is the popup opened by the last onClick, so the tap closes it before
					// opening the new screen.
					hq2.dismiss();

					// The genre name goes into the title and, lowercased with spaces removed, into
					// the type, for example group "Action Movies" with child "Classic" gives title
					// "Action Movies:Classic" and type "actionmovies".
					Fragment newContent = new AlacartMoreFragment(
							getGroup(groupPosition) + ":" + o.get("title"),
							((String) getGroup(groupPosition)).toLowerCase()
									.replace(" ", ""), "", o.get("id"));
					((AlacartMoreFragment) newContent)
							.setAPI("http://mstage.portal.example/api-movie/wrap_api3/mod/alacarte/getlist?method=getlist&category=all&type="
									+ ((String) getGroup(groupPosition)).toLowerCase()
											.replace(" ", ""));

					if (getActivity() instanceof MainActivity) {
						((MainActivity) getActivity()).stackFragment(
								newContent, "more");
					}
				}
			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Every header added in HintQuickAction2 has a child list in the map, so this lookup
			// finds one.
			return this._listDataChild
					.get(this._listDataHeader.get(groupPosition)).size();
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
			lblListHeader.setTypeface(null, Typeface.BOLD);
			lblListHeader.setText(headerTitle);

			return convertView;
		}

		/**
		 * Ids are plain positions, which change whenever the lists are rebuilt, so they are not
		 * reported as stable.
		 */
		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	ExpandableListAdapter exAdapter;
	private ExpandableListView exp_list;
	private List<String> listDataHeader;
	private HashMap<String, List<HashMap<String, String>>> listDataChild;
	private EditText def_search_etxt_search;

	/**
	 * Only the genre button is handled; the tablet header button reaches here through
	 * performClick.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.def_search_btn_genre:
			hq2 = new HintQuickAction2(include_header);
			hq2.showLikePopDownMenuRightFullWH();
			break;
		}

	}

	/**
	 * Latest genre popup, set in onClick and dismissed by child taps in ExpandableListAdapter.
	 */
	HintQuickAction2 hq2;
}

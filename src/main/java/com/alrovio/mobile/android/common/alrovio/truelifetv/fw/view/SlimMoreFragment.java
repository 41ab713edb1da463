/*
 * Shows a paged grid of items fetched from the list address given to setAPI, with a header back
 * button and a popup search box. onCreateView builds the header and grid, sizes the columns and
 * calls getMore. getMore builds the request URL, first renders any cached reply stored for that
 * URL through rendercallback2, then requests the same URL from the network. rendercallback parses
 * the network reply, renders it only when no cached copy existed, and replaces the cache row.
 * Scrolling to the end while idle asks for the next page, gated by LOADING_STAT and TOTAL_ITEM. UI
 * work is posted to handle, and nulling handle in onDestroy makes late replies do nothing.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.alrovio.mobile.android.callback.ResponseCallback;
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
 * Serves as its own response callback for the "getMore" and "getSearch" request keys, its own
 * click listener for the header back button, and its own scroll listener for paging.
 */
public class SlimMoreFragment extends Fragment implements ResponseCallback ,OnClickListener,OnScrollListener{

	/**
	 * Builder for the error dialog; paired with isshow so that showErrorDialog keeps one such
	 * dialog open at a time.
	 */
	AlertDialog.Builder alert;
	/**
	 * Builder for the plain message dialog made by showAlertDialog.
	 */
	AlertDialog.Builder builder;
	/**
	 * Latest scroll position reported by onScroll, kept here because onScrollStateChanged receives
	 * no positions.
	 */
	int currentScrollState, firstVisibleItem, visibleItemCount,	totalItemCount;
	private View include_header;
	private ProgressDialog loadingdialog;
	/**
	 * Page size sent with each list request; onCreateView raises it to 40 when MainActivity
	 * reports a tablet.
	 */
	private int limit = 20;
	/**
	 * Sent as the offset of each list request and then advanced by 10 in getMore.
	 */
	private int offset = 0;
	private String TITLES = "";
	private String CATEGORY = "";
	/**
	 * Sub-category remembered by getMore(String) and handed back to it when scrolling asks for the
	 * next page.
	 */
	private String CUR_SUBCAT = "all";
	private String TYPE = "";
	/**
	 * True while a list request is outstanding; onScrollStateChanged starts no new page while it
	 * is set.
	 */
	private boolean LOADING_STAT = false;
	/**
	 * Maps a request key to the cache key built from that request's URL, so the reply handler can
	 * find the matching cache row.
	 */
	private HashMap<String, String> URLs = new HashMap<String, String>();
	/**
	 * Filled by dpToPx and stays null until its first call.
	 */
	DisplayMetrics metrics;
	/**
	 * Bound to the looper of the thread that constructs the fragment; every UI change from a reply
	 * is posted through it.
	 */
	private Handler handle = new Handler();
	private TextView def_header_title;
	private EditText def_search_etxt_search;
	/**
	 * Item total reported by the server; paging stops once the grid holds this many items, and
	 * while it is 0 no further page is requested.
	 */
	private int TOTAL_ITEM = 0;
	private GridView more_fragment_list_more;
	/**
	 * Accumulated grid items; the adapter wraps this same list object, so items added here appear
	 * after notifyDataSetChanged.
	 */
	private List<HashMap<String, String>> more_list_data = new Vector<HashMap<String, String>>();
	private ListAdapter more_adapter;
	/**
	 * Same values as View.VISIBLE, View.INVISIBLE and View.GONE.
	 */
	public static final int VISIBLE = 0x00000000;
	public static final int INVISIBLE = 0x00000004;
	public static final int GONE = 0x00000008;
	private TextView more_fragment_txt_loadmore;
	/**
	 * Base list address. It must be set through setAPI before the view is created, because
	 * onCreateView requests the first page straight away.
	 */
	String API = "";
	private InputMethodManager imm;
	/**
	 * True while an error dialog from showErrorDialog is open; cleared by its OK button or by
	 * cancelling it.
	 */
	boolean isshow = false;

	/**
	 * Retaining the instance keeps the loaded list, offsets and adapter across configuration
	 * changes instead of rebuilding the fragment.
	 */
	public SlimMoreFragment(String TITLES, String CATEGORY) {
		this.TITLES = TITLES;
		this.CATEGORY = CATEGORY;
		this.setRetainInstance(true);
	}

	public SlimMoreFragment(String TITLES, String CATEGORY, String TYPE) {
		this.TITLES = TITLES;
		this.CATEGORY = CATEGORY;
		this.TYPE = TYPE;
		this.setRetainInstance(true);
	}

	/**
	 * SUBCAT replaces the default "all" as the sub-category used for every page request.
	 */
	public SlimMoreFragment(String TITLES, String CATEGORY, String TYPE,
			String SUBCAT) {
		this.TITLES = TITLES;
		this.CATEGORY = CATEGORY;
		this.TYPE = TYPE;
		this.CUR_SUBCAT = SUBCAT;
		this.setRetainInstance(true);
	}

	public void setAPI(String API) {
		this.API = API;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After this, errorcallback, rendercallback and showErrorDialog see a null handle and skip
		// all work for replies that arrive late.
		handle = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Tablets get pages of 40 items instead of 20.
		if(getActivity() instanceof MainActivity && ((MainActivity)getActivity()).isTablet(getActivity()))
			limit=40;
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		View v;
		// Inflated without a parent, so the layout's root size attributes are not resolved against
		// the container.
		v = LayoutInflater.from(getActivity()).inflate(R.layout.more_fragment,
				null);
		include_header = v.findViewById(R.id.include_header);
		def_header_title = ((TextView) include_header
				.findViewById(R.id.def_header_title));
		def_header_title.setText(TITLES);
		final Button def_header_bt_left1 = (Button) include_header
				.findViewById(R.id.def_header_bt_left1);
		ImageView def_header_bt_left0 = (ImageView) include_header
				.findViewById(R.id.def_header_bt_left0);
		Button def_header_bt_right = (Button) include_header
				.findViewById(R.id.def_header_bt_right);
		Button def_header_bt_right1 = (Button) include_header
				.findViewById(R.id.def_header_bt_right1);
		View def_header_bt_search1 = include_header
				.findViewById(R.id.def_header_bt_search1);
		def_header_bt_right1.setVisibility(View.VISIBLE);
		def_header_bt_right.setVisibility(View.INVISIBLE);
		def_header_bt_search1.setVisibility(View.VISIBLE);
		def_header_bt_left0.setVisibility(View.VISIBLE);
		def_header_bt_left1.setText("Back  ");
		def_header_bt_left1.setBackgroundResource(R.color.transparent);
		try{
			// If the colour list cannot be read, the exception is printed and the button keeps its
			// default text colour.
			def_header_bt_left1.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.new_button_1_text1)));
		}catch(Exception e){
			e.printStackTrace();
		}
		def_header_bt_left1.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		def_header_bt_left1.setOnClickListener(this);
		// The search button is hidden here and made visible again near the end of this method,
		// after the grid has been set up.
		def_header_bt_search1.setVisibility(View.GONE);
		def_header_bt_search1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the popup holding the search field and its Search button.
				HintQuickAction hq = new HintQuickAction(v);
				hq.showLikePopDownMenuRightFull();
			}
		});
		def_header_bt_left0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The arrow image forwards its tap to the text button, so both pop the back stack
				// through onClick.
				def_header_bt_left1.performClick();
			}
		});
		more_fragment_list_more = (GridView) v
				.findViewById(R.id.more_fragment_list_more);
		more_fragment_txt_loadmore = ((TextView) v
				.findViewById(R.id.more_fragment_txt_loadmore));
		more_fragment_txt_loadmore.setVisibility(View.GONE);
		// Called with null to set the initial column count from the current screen width.
		onConfigurationChanged(null);
		more_fragment_list_more.setOnScrollListener(this);
		def_header_bt_search1.setVisibility(View.VISIBLE);
		// Requests the first page; the reply arrives later through rendercallback or
		// errorcallback.
		getMore();
		return v;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// column count is the screen width divided by a poster width plus spacing
		int dp = getResources().getDimensionPixelSize(R.dimen.poster_w_tumb);
		// dpToPx also assigns metrics, so it must run before metrics.widthPixels on the next line.
		// On the first call from onCreateView, metrics is still null until then. Example: poster
		// width 200px at density 2.0 gives 200 + 20 = 220, and a width of 1080px yields 4 columns.
		dp += dpToPx(10);
		// Integer division drops the remainder, so leftover width narrower than one cell stays
		// empty.
		int NUM_COLUMN2 = metrics.widthPixels / dp;
		more_fragment_list_more.setNumColumns(NUM_COLUMN2);
	}

	/**
	 * Closes any open loading dialog before showing a new one that cannot be cancelled, then sends
	 * a search_all request whose reply comes back under the key "getSearch".
	 */
	public void getSearch(String skey) {
		if (loadingdialog != null) {
			loadingdialog.dismiss();
		}
		loadingdialog = ProgressDialog.show(getActivity(), "", "Loading...",
				true, false);
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("method", "search_all");
		param.put("format", "json");
		try {
			// If the encoding fails, the search parameter is left out of the request.
			param.put("search", URLEncoder.encode(skey, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		UtilHttpConnection.get(getActivity(),
				getString(R.string.api_ondemand), param, "getSearch", null,
				0, this, false, false);
	}

	/**
	 * Requests the next page for the sub-category currently in use.
	 */
	public void getMore() {
		getMore(CUR_SUBCAT);
	}

	/**
	 * Builds the URL by appending the parameters to API in the iteration order of the HashMap key
	 * set, so their order is not fixed. The first parameter starts with "?" unless API already
	 * holds one, and every later parameter starts with "&".
	 */
	public void getMore(String SUBCAT) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("method", "getlist");
		param.put("limit", String.valueOf(limit));
		param.put("offset", String.valueOf(offset));
		param.put("format", "json");
		CUR_SUBCAT = SUBCAT;
		// The current offset has already been copied into the parameters, so requests carry 0, 10,
		// 20 and so on.
		offset += 10;
		LOADING_STAT = true;
		String url = API;
		Set<String> key = param.keySet();
		Object[] obj = key.toArray();
		for (int i = 0; i < obj.length; i++) {
			if (i == 0 && !url.contains("?")) {
				url += "?" + obj[i] + "=" + param.get(String.valueOf(obj[i]));
			} else {
				url += "&" + obj[i] + "=" + param.get(String.valueOf(obj[i]));
			}
		}
		// show cached data first, then refresh from the network
		if (DatabasePoolAdapter.getInstance(getActivity())
				.getMyDownloadList(null, null, "tbl_mycache",
						URLEncoder.encode(url).replace("%", "_")).size() > 0) {
			// rendercallback2 clears LOADING_STAT when it renders, so it is set again just after,
			// because the network request for this page is still to be sent.
			rendercallback2(
					(String) ((HashMap) DatabasePoolAdapter
							.getInstance(getActivity())
							.getMyDownloadList(null, null, "tbl_mycache",
									URLEncoder.encode(url).replace("%", "_"))
							.get(0)).get("data"), "getMore");
			LOADING_STAT = true;
		} else if (more_list_data.size() <= 0) {
			loadingdialog = ProgressDialog.show(getActivity(), "", "Loading...",
					true);
		}
		// The cache key is the URL-encoded request URL with every % turned into _. It is stored
		// under "getMore" so the response handler can find its row. LOADING_STAT holds the next
		// call back until this reply has come.
		URLs.put("getMore", URLEncoder.encode(url).replace("%", "_"));
		// The reply comes back under the key "getMore", which matches the URLs entry stored just
		// above.
		UtilHttpConnection.get(getActivity(), url, null, "getMore", null, 0,
				this, false, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Posting lets this be called from any thread; any exception, such as the one from a null
	 * handle after onDestroy, is swallowed.
	 */
	public void dismiss(final ProgressDialog p) {
		try{
			handle.post(new Runnable() {
	
				@Override
				public void run() {
					if (p != null) {
						p.dismiss();
					}
				}
			});
		}catch(Exception e){}
	}

	/**
	 * Unlike dismiss, this has no try block, so handle must not be null when it is called.
	 */
	public void setVisible(final View v, final int visible) {
		handle.post(new Runnable() {

			@Override
			public void run() {
				if (v != null) {
					v.setVisibility(visible);
				}
			}
		});
	}

	@Override
	public void errorcallback(String error) {
		if (handle != null) {
			LOADING_STAT = false;
			dismiss(loadingdialog);
			setVisible(more_fragment_txt_loadmore, View.GONE);
			showErrorDialog(getString(R.string.error_msg_002));
		}
	}

	@Override
	public void rendercallback(String datas, String keys) {
		if (handle != null) {
			dismiss(loadingdialog);
			setVisible(more_fragment_txt_loadmore, View.GONE);
			LOADING_STAT = false;
			if (keys.equals("getMore")) {
				try {
					JSONObject json = new JSONObject(datas);
					JSONObject response = json.getJSONObject("response");
					JSONObject data = response.getJSONObject("data");
					JSONObject items = data.getJSONObject("items");
					Object item = items.get("item");
					try {
						// If "total" is missing or not a number, TOTAL_ITEM keeps its previous
						// value.
						TOTAL_ITEM = Integer.parseInt(data.getString("total"));
					} catch (Exception e) {
					}
					// This local list hides the field of the same name; the field is not changed
					// anywhere in this block.
					List<HashMap<String, String>> more_list_data;
					more_list_data = new Vector<HashMap<String, String>>();

					// The server may send "item" as an array or as a single object, so both shapes
					// are read into rows of string pairs.
					if (item instanceof JSONArray) {
						JSONArray job = (JSONArray) item;
						for (int i = 0; i < job.length(); i++) {
							JSONObject js = job.getJSONObject(i);
							HashMap<String, String> h = new HashMap<String, String>();
							for (int j = 0; j < js.names().length(); j++)
								h.put(js.names().getString(j), js.getString(js
										.names().getString(j)));
							more_list_data.add(h);
						}
					} else if (item instanceof JSONObject) {
						JSONObject js = (JSONObject) item;
						HashMap<String, String> h = new HashMap<String, String>();
						for (int j = 0; j < js.names().length(); j++)
							h.put(js.names().getString(j), js.getString(js
									.names().getString(j)));
						more_list_data.add(h);
					}

					// A cached copy found here was already shown by getMore, so only a reply with
					// no cache row is rendered now.
					if (DatabasePoolAdapter.getInstance(getActivity())
							.getMyDownloadList(null, null, "tbl_mycache",
									URLs.get(keys).replace("%", "_")).size() <= 0) {
						rendercallback2(datas, keys);
					}
					// Delete and then insert replaces the cache row. The stored key already had
					// its "%" characters replaced in getMore, so the replace here changes nothing.
					DatabasePoolAdapter.getInstance(getActivity()).delete(
							"tbl_mycache", null,
							URLs.get(keys).replace("%", "_"));
					HashMap<String, String> value = new HashMap<String, String>();
					value.put("url", URLs.get(keys).replace("%", "_"));
					value.put("data", datas);
					DatabasePoolAdapter.getInstance(getActivity()).insert(
							"tbl_mycache", value);
				} catch (Exception e) {
					// A parse failure leaves LOADING_STAT set, so scrolling requests no further
					// pages after it.
					LOADING_STAT = true;
					e.printStackTrace();
				}
			} else if (keys.equalsIgnoreCase("getSearch")) {
				List<HashMap<String, String>> data2;
				data2 = new Vector<HashMap<String, String>>();
				try {
					final List<HashMap<String, String>> search_data = data2;
					JSONObject json = new JSONObject(datas);
					JSONObject response = json.getJSONObject("response");
					JSONObject data = response.getJSONObject("data");
					JSONObject section = data.getJSONObject("section");
					JSONObject items = section.getJSONObject("items");
					Object item = null;
					// Tries "item" as an array first and falls back to a single object.
					try {
						item = items.getJSONArray("item");
					} catch (Exception e) {
						item = items.getJSONObject("item");
					}

					if (item instanceof JSONArray) {
						JSONArray job = (JSONArray) item;
						for (int i = 0; i < job.length(); i++) {
							JSONObject js = job.getJSONObject(i);
							HashMap<String, String> h = new HashMap<String, String>();
							for (int j = 0; j < js.names().length(); j++)
								h.put(js.names().getString(j), js.getString(js
										.names().getString(j)));
							search_data.add(h);
						}
					} else if (item instanceof JSONObject) {
						JSONObject js = (JSONObject) item;
						HashMap<String, String> h = new HashMap<String, String>();
						for (int j = 0; j < js.names().length(); j++)
							h.put(js.names().getString(j), js.getString(js
									.names().getString(j)));
						search_data.add(h);
					}
					// Posted so the dialog or the fragment change runs on the handler's thread. No
					// results shows the not-found message; otherwise the typed query and the raw
					// reply go to SearchMoreFragment.
					handle.post(new Runnable() {
						@Override
						public void run() {
							if (search_data != null) {
								if (search_data.size() <= 0) {
									showAlertDialog("ไม่พบข้อมูล");
								} else {
									// def_search_etxt_search was assigned when the search popup
									// was built, and getSearch is only started from that popup's
									// button.
									Fragment contents = new SearchMoreFragment(
											def_search_etxt_search.getText()
													.toString(), datas);
									((MainActivity) getActivity())
											.stackFragment(contents,
													"shearchmore");
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// Any parse failure shows the same message as an empty result.
					handle.post(new Runnable() {
						@Override
						public void run() {
							showAlertDialog("ไม่พบข้อมูล");
						}
					});
				}
			}
		}
	}

	/**
	 * Merges the items from a list reply into more_list_data and refreshes the grid on the
	 * handler's thread. It is used both for cached replies from getMore and for first-time network
	 * replies from rendercallback.
	 */
	public void rendercallback2(String datas, final String keys) {
		dismiss(loadingdialog);
		setVisible(more_fragment_txt_loadmore, View.GONE);
		LOADING_STAT = false;
		if (keys.equals("getMore")) {
			try {
				JSONObject json = new JSONObject(datas);
				JSONObject data = json.getJSONObject("response").getJSONObject(
						"data");
				JSONObject items = data.getJSONObject("items");
				Object item = items.get("item");
				List<HashMap<String, String>> data2 = null;
				// The field starts as an empty Vector, so the existing list is normally reused,
				// which keeps it the same object the adapter already holds.
				if (more_list_data == null) {
					data2 = new Vector<HashMap<String, String>>();
				} else {
					data2 = more_list_data;
				}

				// remove before add so repeated items move to the end instead of duplicating
				if (item instanceof JSONArray) {
					JSONArray job = (JSONArray) item;
					for (int i = 0; i < job.length(); i++) {
						JSONObject js = job.getJSONObject(i);
						HashMap<String, String> h = new HashMap<String, String>();
						for (int j = 0; j < js.names().length(); j++)
							h.put(js.names().getString(j), js.getString(js
									.names().getString(j)));
						// remove compares whole maps by their key and value pairs. For example, an
						// item whose fields match the row at index 2 is removed and appended, so
						// the count stays the same.
						data2.remove(h);
						data2.add(h);
					}
				} else if (item instanceof JSONObject) {
					JSONObject js = (JSONObject) item;
					HashMap<String, String> h = new HashMap<String, String>();
					for (int j = 0; j < js.names().length(); j++)
						h.put(js.names().getString(j), js.getString(js.names()
								.getString(j)));
					data2.remove(h);
					data2.add(h);
				}
				more_list_data = data2;
				handle.post(new Runnable() {
					@Override
					public void run() {
						// The first render creates the adapter over the shared list; later renders
						// only tell it that the list has changed.
						if (more_adapter == null) {
							more_adapter = new ListAdapter(getActivity(),
									R.layout.row_more_list2, more_list_data);
							more_fragment_list_more.setAdapter(more_adapter);
						} else {
							more_adapter.notifyDataSetChanged();
						}
					}
				});
			} catch (Exception e) {
				// A parse failure leaves LOADING_STAT set, which blocks further paging.
				LOADING_STAT = true;
				handle.post(new Runnable() {
					@Override
					public void run() {
					}
				});
				e.printStackTrace();
			}
		} else if (keys.equals("getSearch")) {

		}
	}

	/**
	 * Rounds to the nearest pixel and refreshes metrics as a side effect. For example, 10 at
	 * density 1.5 gives 15 + 0.5 = 15.5, which truncates to 15.
	 */
	public int dpToPx(int value) {
		this.metrics = getResources().getDisplayMetrics();
		return (int) ((value * this.metrics.density) + 0.5f);
	}

	@Override
	public void onClick(View v) {
		// Only the header back text button is routed here; it pops the back stack.
		if (v.getId() == R.id.def_header_bt_left1) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			fm.popBackStack();
		} 
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		currentScrollState = scrollState;
		// load the next page once scrolling stops at the end of the list
		if (((this.firstVisibleItem + this.visibleItemCount) == totalItemCount)
				&& (this.firstVisibleItem + this.visibleItemCount != 0)
				&& (!LOADING_STAT) && (totalItemCount < TOTAL_ITEM)
				&& (this.currentScrollState == SCROLL_STATE_IDLE)) {
			// Example: first visible item 12 with 8 visible in a grid of 20 and TOTAL_ITEM 55
			// meets every condition above, so the next page is requested. With TOTAL_ITEM 20 it
			// would not be.
			more_fragment_txt_loadmore.setVisibility(View.VISIBLE);
			getMore(CUR_SUBCAT);
		} else {
			if ((this.firstVisibleItem + this.visibleItemCount) >= TOTAL_ITEM) {
			}
		}
	}

	/**
	 * Posted so it can be called from any thread; the token comes from the activity's decor view,
	 * so the keyboard closes whichever field has focus.
	 */
	public void hideKeyboard() {
		try{
			handle.post(new Runnable() {
				
				@Override
				public void run() {
					if(imm != null)
						imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
				}
			});
		}catch(Exception e){}
	}
	
	/**
	 * Forces the soft keyboard to toggle on the handler's thread; posting failures are swallowed.
	 */
	public void showKeyboard() {
		try{
			handle.post(new Runnable() {
				
				@Override
				public void run() {
					if(imm != null)
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				}
			});
		}catch(Exception e){}
	}
	
	/**
	 * Popup anchored to the search button that holds an input field and a Search button; onCreate
	 * builds its content.
	 */
	private class HintQuickAction extends QuickAction {

		public HintQuickAction(View anchor) {
			super(anchor);
		}

		@Override
		protected void onCreate() {
			LayoutInflater layoutInflater = (LayoutInflater) anchor.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			ViewGroup root = (ViewGroup) layoutInflater.inflate(
					R.layout.comment_row, null);
			// Stored in the fragment field so the search reply can later read the typed query.
			def_search_etxt_search = (EditText) root
					.findViewById(R.id.comment_row_edit);
			Button comment_row_btn = (Button) root
					.findViewById(R.id.comment_row_btn);
			comment_row_btn.setText("Search");
			def_search_etxt_search.setSingleLine(true);
			comment_row_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String str = def_search_etxt_search.getText().toString();
					// Empty text sends no request, but the popup still closes.
					if (!str.equals("")) {
						getSearch(str);
					}
					dismiss();
				}
			});

			// The keyboard is hidden whenever the popup closes, whether by search or otherwise.
			setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					hideKeyboard();
				}
			});

			setContentView(root);
			
		  // simulate a tap on the search field so it takes focus
		  handle.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// 250 ms after the content is set, a down and then an up event are sent at the
				// field's top-left corner.
				long downTime = SystemClock.uptimeMillis();
				long eventTime = SystemClock.uptimeMillis();
				float x = 0.0f;
				float y = 0.0f;
				MotionEvent motionEvent = MotionEvent.obtain(downTime,
						eventTime, MotionEvent.ACTION_DOWN, x, y, 0);
				def_search_etxt_search.dispatchTouchEvent(motionEvent);
				motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
				def_search_etxt_search.dispatchTouchEvent(motionEvent);
			}
		}, 250);
		}
	}

	/**
	 * Keeps its own reference to the list it was given, and getCount and getItem read that list
	 * directly.
	 */
	class ListAdapter extends ArrayAdapter<HashMap<String, String>> {
		int RES = 0;
		Context context;

		public ListAdapter(Context context, int textViewResourceId,
				List<HashMap<String, String>> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.context = context;
			this.RES = textViewResourceId;
		}

		private List<HashMap<String, String>> items;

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

		/**
		 * Reuses recycled rows through the ViewHolder stored as the view tag. It sets the title,
		 * chooses a badge image from the "hd" and "badge" fields, loads the thumbnail with a
		 * progress view, and opens a details screen on tap.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			final int positions = position;
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater vi;
				vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(RES, null);
				holder = new ViewHolder();
				holder.row_more_image = (ImageView) v
						.findViewById(R.id.row_more_image);
				holder.row_more_image_progress = (ImageView) v
						.findViewById(R.id.row_more_image_progress);
				holder.row_more_hd = (ImageView) v
						.findViewById(R.id.row_more_hd);
				holder.row_more_title = (TextView) v
						.findViewById(R.id.row_more_title);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			AQuery aq = new AQuery(getActivity());
			final HashMap<String, String> o = items.get(positions);
			if (o != null) {
				String content_typeo = "";
				try {
					content_typeo = o.get("content_type");
				} catch (Exception e) {
					content_typeo = CATEGORY;
				}
				if (String.valueOf(content_typeo).equalsIgnoreCase("null")) {
					content_typeo = CATEGORY;
				}
				// Hidden first on every bind because rows are recycled and may still show the
				// previous item's badge.
				holder.row_more_hd.setVisibility(View.GONE);
				holder.row_more_title.setText(String.valueOf(o.get("title")));
				boolean ISHD = false;
				String BADGE = "";
				try {
					// ISHD is true when "hd" is neither empty nor the text "null"; a missing key
					// throws here and is caught, leaving it false.
					String s = o.get("hd");
					if (s.equals("null") || s.equals("")) {

					} else {
						ISHD = true;
					}
				} catch (Exception e) {
				}
				try {
					BADGE = o.get("badge");
				} catch (Exception e) {
				}

				try {
					// A missing badge becomes the text "null" through String.valueOf and is then
					// treated as no badge.
					if (String.valueOf(BADGE).equalsIgnoreCase("null")) {
						BADGE = "";
					}
				} catch (Exception e) {
				}
				// With no badge, only the HD icon may show. Otherwise one of six badge names picks
				// an image, using the HD variant when ISHD; for example hd "1" with badge "hot"
				// shows hdhot. Any other badge name leaves the view hidden.
				if (String.valueOf(BADGE).equalsIgnoreCase("null")
						|| String.valueOf(BADGE).equals("")) {
					if (ISHD) {
						holder.row_more_hd.setVisibility(View.VISIBLE);
						holder.row_more_hd
								.setBackgroundResource(R.drawable.hd);
					}
				} else {
					if (ISHD) {
						if (BADGE.equalsIgnoreCase("best_seller")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd
									.setBackgroundResource(R.drawable.hdbs);
						} else if (BADGE.equalsIgnoreCase("dont_miss")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd
									.setBackgroundResource(R.drawable.hddm);
						} else if (BADGE.equalsIgnoreCase("new")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd
									.setBackgroundResource(R.drawable.hdnews);
						} else if (BADGE.equalsIgnoreCase("hot")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd
									.setBackgroundResource(R.drawable.hdhot);
						} else if (BADGE.equalsIgnoreCase("free")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd
									.setBackgroundResource(R.drawable.hdfree);
						} else if (BADGE.equalsIgnoreCase("editor_pick")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd
									.setBackgroundResource(R.drawable.hdep);
						}
					} else {
						if (BADGE.equalsIgnoreCase("best_seller")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd
									.setBackgroundResource(R.drawable.bs);
						} else if (BADGE.equalsIgnoreCase("dont_miss")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd
									.setBackgroundResource(R.drawable.dm);
						} else if (BADGE.equalsIgnoreCase("new")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd
									.setBackgroundResource(R.drawable.news);
						} else if (BADGE.equalsIgnoreCase("hot")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd
									.setBackgroundResource(R.drawable.hot);
						} else if (BADGE.equalsIgnoreCase("free")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd
									.setBackgroundResource(R.drawable.free);
						} else if (BADGE.equalsIgnoreCase("editor_pick")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd
									.setBackgroundResource(R.drawable.ep);
						} 
					}
				}
				// A missing thumbnail puts the text "null" into the image address.
				String url = "http://img.example/file.php?size=280x400&image="
						+ String.valueOf(o.get("thumbnail"));
				aq.id(holder.row_more_image).progress(
						holder.row_more_image_progress).image(url);
				final View vs = holder.row_more_image;
				// Clears the tap lock on every bind so a recycled view does not stay blocked.
				vs.setTag(null);
				holder.row_more_image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// the tag blocks repeated taps for one second
						if (vs.getTag() == null) {
							vs.setTag("click");
							handle.postDelayed(new Runnable() {
								@Override
								public void run() {
									vs.setTag(null);
								}
							}, 1000);
							if (getActivity() instanceof MainActivity) {
								MainActivity fca = (MainActivity) getActivity();
								Fragment newContent;
								// Tablets get DetailsFragmentTab and phones get DetailsFragment;
								// both receive the row's map.
								if (fca.isTablet(context))
									newContent = new DetailsFragmentTab(o,
											false, false);
								else
									newContent = new DetailsFragment(o, false,
											false);
								fca.stackFragment(newContent, "detail");
							}
						}
					}
				});
			}
			return v;
		}
	}

	static class ViewHolder {
		ImageView row_more_image;
		ImageView row_more_image_progress;
		ImageView row_more_hd;
		TextView row_more_title;
	}

	/**
	 * Creates and shows a dialog directly, so it has to run on the UI thread; the callers here
	 * post it through handle.
	 */
	private void showAlertDialog(String msg) {
		builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.ic_launcher2);
		builder.setTitle(R.string.app_name);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.truelifelogin_button_ok, null);
		builder.show();
	}

	/**
	 * Asks the user to log in; OK passes the platform and parameters to MainActivity.callLogin,
	 * and Cancel only closes the dialog.
	 */
	public void callLogin(final String platform,
			final HashMap<String, String> param) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.ic_launcher2);
		builder.setTitle(R.string.app_name);
		builder.setMessage(getString(R.string.not_login));
		builder.setNegativeButton(R.string.truelifelogin_button_cancel, null);
		builder.setPositiveButton(R.string.truelifelogin_button_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						MainActivity fca = (MainActivity) getActivity();
						fca.callLogin(platform, param);
					}
				});
		builder.show();
	}

	/**
	 * Does nothing once handle is null; otherwise builds and shows the dialog on the handler's
	 * thread.
	 */
	public void showErrorDialog(final String msg) {
		if (handle != null) {
			handle.post(new Runnable() {

				@Override
				public void run() {
					// only one error dialog is shown at a time
					if (alert == null || !isshow) {
						alert = new AlertDialog.Builder(getActivity());
						alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								isshow = false;
							}
						});
						alert.setMessage(msg);
						alert.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										isshow = false;
									}
								});
						alert.show();
						// Set after show, and reset only by the OK button or a cancel, so later
						// errors are ignored while the dialog is open.
						isshow = true;
					}
				}
			});
		}
	}
}

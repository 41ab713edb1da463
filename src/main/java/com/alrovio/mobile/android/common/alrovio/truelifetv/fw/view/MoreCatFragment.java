/*
 * Shows a grid of items for one title, pages through them from a remote list service, caches each
 * response in a local table and offers a search popup. onCreateView builds the header, sizes the
 * grid columns, fills the menus map and calls getMore. getMore renders any cached copy of the same
 * request at once, then always sends the request; rendercallback parses the reply, renders it only
 * when no cached copy existed, and replaces the cache row. Scrolling to the end of the grid calls
 * getMore again while LOADING_STAT is false and fewer than TOTAL_ITEM cells exist. UI work is
 * posted to handle, which onDestroy sets to null so that late replies are ignored.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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
 * Acts as its own HTTP reply callback, click listener and grid scroll listener. The reply key
 * passed with each request ("getMore" or "getSearch") tells rendercallback which parser to run.
 */
public class MoreCatFragment extends Fragment implements ResponseCallback,
		View.OnClickListener, AbsListView.OnScrollListener {

	/**
	 * Same values as View.VISIBLE, View.INVISIBLE and View.GONE; the reply callbacks pass GONE to
	 * setVisible.
	 */
	public static final int VISIBLE = 0x00000000;

	public static final int INVISIBLE = 0x00000004;

	public static final int GONE = 0x00000008;

	private View include_header;

	private GridView more_fragment_list_more;

	private TextView more_fragment_txt_loadmore;

	private ListAdapter more_adapter;
	/**
	 * Page size sent as "limit"; onCreateView raises it to 40 on tablets.
	 */
	private int limit = 20;
	/**
	 * Sent as "offset"; each getMore call sends the current value and then adds 10, so the first
	 * three requests send 0, 10 and 20.
	 */
	private int offset = 0;

	private ProgressDialog loadingdialog;
	/**
	 * TITLES is both the header text and the lookup key into menus for the request's "sub" value;
	 * CATEGORY is kept for the item cells.
	 */
	private String TITLES = "";
	private String CATEGORY = "";
	private String CUR_SUBCAT = "all";
	private String TYPE = "";
	DisplayMetrics metrics;
	/**
	 * True from the moment a request starts until a reply is handled; onScrollStateChanged asks
	 * for no new page while it is set. A parse failure sets it back to true, so paging stops after
	 * a bad reply.
	 */
	private boolean LOADING_STAT = false;
	/**
	 * Maps a reply key to the cache key of its request URL, so rendercallback can find and replace
	 * the matching tbl_mycache row.
	 */
	private HashMap<String, String> URLs = new HashMap<String, String>();
	/**
	 * Main-thread handler for all posted UI work; null after onDestroy, which the reply callbacks
	 * check before doing anything.
	 */
	private Handler handle = new Handler();
	/**
	 * Item count reported by the server in "total"; only rendercallback sets it. While it stays 0,
	 * no extra page is ever requested.
	 */
	private int TOTAL_ITEM = 0;
	/**
	 * Backing list shared with ListAdapter, so rows appended here show up after
	 * notifyDataSetChanged.
	 */
	private List<HashMap<String, String>> more_list_data = new Vector<HashMap<String, String>>();
	AlertDialog.Builder builder;
	private TextView def_header_title;
	private EditText def_search_etxt_search;

	/**
	 * setRetainInstance(true) keeps this instance, and so its loaded list and paging state, across
	 * activity re-creation.
	 */
	public MoreCatFragment(String titles, String category) {
		TITLES = titles;
		CATEGORY = category;
		setRetainInstance(true);
	}

	public MoreCatFragment(String titles, String category, String type) {
		TITLES = titles;
		CATEGORY = category;
		TYPE = type;
		setRetainInstance(true);
	}

	/**
	 * sub becomes the starting CUR_SUBCAT in place of the default "all".
	 */
	public MoreCatFragment(String titles, String category, String type,
			String sub) {
		TITLES = titles;
		CATEGORY = category;
		TYPE = type;
		CUR_SUBCAT = sub;
		setRetainInstance(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the handler makes errorcallback, rendercallback and showErrorDialog skip their
		// work for replies that arrive after destruction.
		handle = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Tablets ask for 40 items per page instead of 20.
		if (getActivity() instanceof MainActivity) {
			if (((MainActivity) getActivity()).isTablet(getActivity()))
				limit = 40;
		}
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.more_fragment, null);

		include_header = v.findViewById(R.id.include_header);
		def_header_title = (TextView) include_header
				.findViewById(R.id.def_header_title);
		def_header_title.setText(TITLES);
		Button def_header_bt_left1 = (Button) include_header
				.findViewById(R.id.def_header_bt_left1);
		ImageView def_header_bt_left0 = (ImageView) include_header
				.findViewById(R.id.def_header_bt_left0);
		Button def_header_bt_right = (Button) include_header
				.findViewById(R.id.def_header_bt_right);
		Button def_header_bt_right1 = (Button) include_header
				.findViewById(R.id.def_header_bt_right1);
		View def_header_bt_search1 = include_header
				.findViewById(R.id.def_header_bt_search1);

		// Ends with the right1 button and the search button visible and the right button hidden;
		// the search button is hidden and then shown again.
		def_header_bt_right1.setVisibility(View.VISIBLE);
		def_header_bt_right.setVisibility(View.INVISIBLE);
		def_header_bt_search1.setVisibility(View.INVISIBLE);
		def_header_bt_search1.setVisibility(View.VISIBLE);
		// Opens the search popup anchored under the tapped button.
		def_header_bt_search1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HintQuickAction hq = new HintQuickAction(v);
				hq.showLikePopDownMenuRightFull();
			}
		});

		def_header_bt_left0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The image beside the back button forwards its taps to that button.
				def_header_bt_left1.performClick();
			}
		});

		more_fragment_list_more = (GridView) v
				.findViewById(R.id.more_fragment_list_more);
		more_fragment_txt_loadmore = (TextView) v
				.findViewById(R.id.more_fragment_txt_loadmore);
		more_fragment_txt_loadmore.setVisibility(View.GONE);

		// Called with null to set the column count once at creation, as a rotation would.
		onConfigurationChanged(null);

		more_fragment_list_more.setOnScrollListener(this);
		// Must run before getMore, which reads menus.get(TITLES) to build the "sub" parameter.
		for (int i = 0; i < menu.length; i++) {
			menus.put(menu[i], subs[i]);
		}
		getMore();
		return v;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// dpToPx also fills metrics, so it must run before metrics.widthPixels is read. Example: a
		// 150 px poster plus dpToPx(10) at density 2.0 gives 170 px, and 1080 / 170 truncates to 6
		// columns.
		int gridWidth = getResources().getDimensionPixelSize(
				R.dimen.poster_w_tumb)
				+ dpToPx(10);
		int numColumns = metrics.widthPixels / gridWidth;
		more_fragment_list_more.setNumColumns(numColumns);
	}

	/**
	 * Any open progress dialog is closed first, so only one is ever tracked; the reply comes back
	 * through rendercallback under "getSearch".
	 */
	public void getSearch(String key) {
		if (loadingdialog != null)
			loadingdialog.dismiss();
		// The last argument makes the dialog non-cancelable, so it stays until a reply or error
		// dismisses it.
		loadingdialog = ProgressDialog.show(getActivity(), "", "Loading...",
				true, false);
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("method", "search_all");
		param.put("format", "json");
		try {
			// If encoding fails, the request goes out with no "search" parameter.
			param.put("search", URLEncoder.encode(key, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		UtilHttpConnection.get(getActivity(),
				getString(R.string.api_ondemand), param, "getSearch", null, 0,
				this, false, false);
	}

	public void getMore() {
		getMore(CUR_SUBCAT);
	}

	/**
	 * SUBCAT is only stored in CUR_SUBCAT; the request itself always sends category "movie" and
	 * the sub id looked up from TITLES.
	 */
	public void getMore(String SUBCAT) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("category", "movie");
		param.put("limit", String.valueOf(limit));
		param.put("offset", String.valueOf(offset));
		param.put("format", "json");
		param.put("sub", menus.get(TITLES));
		CUR_SUBCAT = SUBCAT;
		offset += 10;

		// Set before the cache check so that a scroll event during this call cannot start a second
		// page.
		LOADING_STAT = true;
		String base_url = "http://api-movie.example/wrap_landing/main/getlist";
		String url = base_url;
		// Appends the parameters in the HashMap's iteration order, the first after "?" and the
		// rest after "&", with values left unencoded; the result serves only as the cache key.
		// Example: {format=json, limit=20} gives base?format=json&limit=20.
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

		// The encoded full request URL is the cache key in tbl_mycache
		if (DatabasePoolAdapter.getInstance(getActivity())
				.getMyDownloadList(null, null, "tbl_mycache",
						(URLEncoder.encode(url)).replace("%", "_")).size() > 0) {

			// A cache hit renders the stored JSON at once; the network request below still runs to
			// refresh it.
			rendercallback2(
					(String) ((HashMap) DatabasePoolAdapter
							.getInstance(getActivity())
							.getMyDownloadList(null, null, "tbl_mycache",
									(URLEncoder.encode(url)).replace("%", "_"))
							.get(0)).get("data"), "getMore");
			// rendercallback2 cleared the flag, so it is set again to block paging until the live
			// reply arrives.
			LOADING_STAT = true;
		} else {
			// A blocking progress dialog appears only for an uncached first load; later pages show
			// only the load-more text.
			if (more_list_data.size() <= 0)
				loadingdialog = ProgressDialog.show(getActivity(), "",
						"Loading...", true);
		}
		// Stored under the reply key so rendercallback uses the same cache key that was looked up
		// here.
		URLs.put("getMore", (URLEncoder.encode(url).replace("%", "_")));
		// Sent whether or not a cached copy was found; the reply is handled in rendercallback
		// under "getMore".
		UtilHttpConnection.get(getActivity(), base_url, param, "getMore",
				null, 0, this, false, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Posts the dismissal to the main thread. When handle is already null, the post throws, the
	 * catch swallows it and the dialog is left open.
	 */
	public void dismiss(final ProgressDialog progress) {
		try {
			handle.post(new Runnable() {
				@Override
				public void run() {
					if (progress != null)
						progress.dismiss();
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Unlike dismiss this has no catch, so callers must ensure handle is not null.
	 */
	public void setVisible(final View v, final int visible) {
		handle.post(new Runnable() {
			@Override
			public void run() {
				if (v != null)
					v.setVisibility(visible);
			}
		});
	}

	@Override
	public void errorcallback(String error) {
		if (handle != null) {
			LOADING_STAT = false;
			dismiss(loadingdialog);
			setVisible(more_fragment_txt_loadmore, GONE);
			showErrorDialog(getString(R.string.error_msg_002));
		}
	}

	@Override
	public void rendercallback(String datas, String keys) {
		if (handle != null) {
			dismiss(loadingdialog);
			setVisible(more_fragment_txt_loadmore, GONE);
			LOADING_STAT = false;
			if (keys.equals("getMore")) {
				Object elements;
				try {
					JSONObject json = new JSONObject(datas);
					JSONObject response = json.getJSONObject("response");
					JSONObject data = response.getJSONObject("data");
					JSONObject items = data.getJSONObject("items");
					// "item" may be an array or, for a single result, a lone object; both are
					// handled below.
					elements = items.get("item");

					try {
						// A missing or non-numeric "total" leaves TOTAL_ITEM at its earlier value.
						TOTAL_ITEM = Integer.parseInt(data.getString("total"));
					} catch (Exception e) {
					}
					List<HashMap<String, String>> more_list_data = new Vector<HashMap<String, String>>();
					if (elements instanceof JSONArray) {
						JSONArray job = (JSONArray) elements;

						for (int i = 0; i < job.length(); i++) {
							JSONObject js = job.getJSONObject(i);
							HashMap<String, String> h = new HashMap<String, String>();
							// Copies every field of the item into the map under its own name, as a
							// string.
							for (int j = 0; j < js.names().length(); j++) {
								h.put(js.names().getString(j),
										js.getString(js.names().getString(j)));
							}
							more_list_data.add(h);
						}
					} else if (elements instanceof JSONObject) {
						JSONObject js = (JSONObject) elements;
						HashMap<String, String> h = new HashMap<String, String>();
						for (int j = 0; j < js.names().length(); j++) {
							h.put(js.names().getString(j),
									js.getString(js.names().getString(j)));
						}
						more_list_data.add(h);
					}
					if (DatabasePoolAdapter
							.getInstance(getActivity())
							.getMyDownloadList(null, null, "tbl_mycache",
									(URLs.get(keys)).replace("%", "_")).size() <= 0)
						rendercallback2(datas, keys);

					// Delete followed by insert replaces the row, so at most one row per URL
					// remains after this point.
					DatabasePoolAdapter.getInstance(getActivity()).delete(
							"tbl_mycache", null,
							(URLs.get(keys)).replace("%", "_"));
					HashMap<String, String> value = new HashMap<String, String>();
					value.put("url", (URLs.get(keys)).replace("%", "_"));
					value.put("data", datas);
					DatabasePoolAdapter.getInstance(getActivity()).insert(
							"tbl_mycache", value);
				} catch (Exception e) {
					// Leaves paging blocked after an unparsable reply.
					LOADING_STAT = true;
					e.printStackTrace();
				}
			} else if (keys.equalsIgnoreCase("getSearch")) {
				List<HashMap<String, String>> search_data = new Vector<HashMap<String, String>>();
				try {
					JSONObject json = new JSONObject(datas);
					JSONObject response = json.getJSONObject("response");
					JSONObject data = response.getJSONObject("data");
					JSONObject section = data.getJSONObject("section");
					JSONObject items = section.getJSONObject("items");
					Object item;
					try {
						// getJSONArray throws when "item" is a single object, so the fallback
						// reads it as an object.
						item = items.getJSONArray("item");
					} catch (Exception e) {
						item = items.getJSONObject("item");
					}
					if (item instanceof JSONArray) {
						JSONArray jobs = (JSONArray) item;
						for (int i = 0; i < jobs.length(); i++) {
							JSONObject js = jobs.getJSONObject(i);
							HashMap<String, String> h = new HashMap<String, String>();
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
					// Alerts and fragment changes are posted so they run on the main thread.
					handle.post(new Runnable() {
						@Override
						public void run() {
							if (search_data != null) {
								if (search_data.size() <= 0) {
									showAlertDialog("ไม่พบข้อมูล");
								} else {
									// The search term is read back from the popup's field, which
									// HintQuickAction created before getSearch could be called.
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
					// Any parse failure is reported with the same not-found alert as an empty
					// result.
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
	 * Appends one page of items to more_list_data and refreshes the grid. It does not check
	 * handle, so it is called directly from getMore and from rendercallback after its own check.
	 */
	public void rendercallback2(String datas, String keys) {
		dismiss(loadingdialog);
		setVisible(more_fragment_txt_loadmore, GONE);
		LOADING_STAT = false;
		if (keys.equals("getMore")) {
			Object item;
			try {
				JSONObject json = new JSONObject(datas);
				JSONObject response = json.getJSONObject("response");
				JSONObject data = response.getJSONObject("data");
				JSONObject items = data.getJSONObject("items");
				item = items.get("item");

				if (more_list_data == null)
					more_list_data = new Vector<HashMap<String, String>>();

				if (item instanceof JSONArray) {
					JSONArray job = (JSONArray) item;
					for (int i = 0; i < job.length(); i++) {
						JSONObject js = job.getJSONObject(i);
						HashMap<String, String> h = new HashMap<String, String>();
						for (int j = 0; j < js.names().length(); j++) {
							h.put(js.names().getString(j),
									js.getString(js.names().getString(j)));
						}
						// remove uses HashMap equality, so an item identical in every field moves
						// to the end instead of appearing twice. Example: if the cached and the
						// live copy of a page are both rendered, each item still occurs once.
						more_list_data.remove(h);
						more_list_data.add(h);
					}
				} else if (item instanceof JSONObject) {
					JSONObject js = (JSONObject) item;
					HashMap<String, String> h = new HashMap<String, String>();
					for (int j = 0; j < js.names().length(); j++) {
						h.put(js.names().getString(j),
								js.getString(js.names().getString(j)));
					}
					more_list_data.remove(h);
					more_list_data.add(h);
				}
				// The adapter is built once around the shared list; later pages only need
				// notifyDataSetChanged.
				handle.post(new Runnable() {
					@Override
					public void run() {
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
	 * Converts density-independent pixels to whole pixels with the current display density.
	 */
	public int dpToPx(int value) {
		metrics = getResources().getDisplayMetrics();
		// Rounds half up. At density 1.5, dpToPx(10) = (int)(15.0 + 0.5) = 15.
		return (int) (value * metrics.density + 0.5f);
	}

	/**
	 * Binds one item map per grid cell. It keeps the same list reference as the fragment, so
	 * getCount follows the appends made by rendercallback2.
	 */
	class ListAdapter extends ArrayAdapter<HashMap<String, String>> {
		int RES = 0;
		private List<HashMap<String, String>> items;
		Context context;

		public ListAdapter(Context context, int textViewResourceId,
				List<HashMap<String, String>> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.context = context;
			this.RES = textViewResourceId;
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

		/**
		 * Reuses a recycled cell through its ViewHolder tag and inflates a new one only when none
		 * is given.
		 */
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			final ViewHolder holder;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) context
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

			final AQuery aq = new AQuery(getActivity());
			final HashMap<String, String> o = items.get(position);
			if (o != null) {
				String content_typeo;
				try {
					content_typeo = o.get("content_type");
				} catch (Exception e) {
					content_typeo = CATEGORY;
				}
				if (String.valueOf(content_typeo).equalsIgnoreCase("null")) {
					content_typeo = CATEGORY;
				}
				
				// Reset first because a recycled cell may still show the previous item's badge.
				holder.row_more_hd.setVisibility(View.GONE);
				holder.row_more_title.setText(String.valueOf(o.get("title")));
				boolean ishd = false;
				// hd counts as true unless the value is "null" or empty; a missing key throws on
				// equals, the catch fires and ishd stays false.
				try {
					String s = o.get("hd");
					if (s.equals("null") || s.equals(""))
						ishd = false;
					else
						ishd = true;
				} catch (Exception e) {
				}

				String badge = "";
				
				// A missing badge gives null, and String.valueOf turns it into "null", which the
				// next check changes to ""; so a missing badge and a literal "null" both mean no
				// badge.
				try {
					badge = o.get("badge");
				} catch (Exception e) {
					badge = "";
				}
				try {
					if (String.valueOf(badge).equalsIgnoreCase("null"))
						badge = "";
				} catch (Exception e) {
					badge = "";
				}

				// With no badge, only the HD icon can show. With a badge, its name picks the
				// drawable, using the HD variant when hd is true. Example: badge "hot" with hd
				// true shows hdhot, and with hd false shows hot. An unknown badge name leaves the
				// icon hidden.
				if (String.valueOf(badge).equalsIgnoreCase("null")
						|| String.valueOf(badge).equals("")) {
					if (ishd) {
						holder.row_more_hd.setVisibility(View.VISIBLE);
						holder.row_more_hd.setBackgroundResource(R.drawable.hd);
					}
				} else {
					if (ishd) {
						if (badge.equalsIgnoreCase("best_seller")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd
									.setBackgroundResource(R.drawable.hdbs);
						} else if (badge.equalsIgnoreCase("dont_miss")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd
									.setBackgroundResource(R.drawable.hddm);
						} else if (badge.equalsIgnoreCase("new")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd
									.setBackgroundResource(R.drawable.hdnews);
						} else if (badge.equalsIgnoreCase("hot")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd
									.setBackgroundResource(R.drawable.hdhot);
						} else if (badge.equalsIgnoreCase("free")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd
									.setBackgroundResource(R.drawable.hdfree);
						} else if (badge.equalsIgnoreCase("editor_pick")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd
									.setBackgroundResource(R.drawable.hdep);
						}
					} else {
						if (badge.equalsIgnoreCase("best_seller")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd
									.setBackgroundResource(R.drawable.bs);
						} else if (badge.equalsIgnoreCase("dont_miss")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd
									.setBackgroundResource(R.drawable.dm);
						} else if (badge.equalsIgnoreCase("new")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd
									.setBackgroundResource(R.drawable.news);
						} else if (badge.equalsIgnoreCase("hot")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd
									.setBackgroundResource(R.drawable.hot);
						} else if (badge.equalsIgnoreCase("free")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd
									.setBackgroundResource(R.drawable.free);
						} else if (badge.equalsIgnoreCase("editor_pick")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd
									.setBackgroundResource(R.drawable.ep);
						}
					}
				}

				// The thumbnail value is appended as it is to a fixed 280x400 image request.
				String url = "http://imageservice.example/file.php?size=280x400&image="
						+ String.valueOf(o.get("thumbnail"));

				// AQuery shows the progress view while the image loads into the cell.
				aq.id(holder.row_more_image)
						.progress(holder.row_more_image_progress).image(url);
				final View vs = holder.row_more_image;
				// Clears any tap lock left over from the item this recycled cell showed before.
				vs.setTag(null);
				holder.row_more_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag works as a one-second tap lock. A tap at 0 ms opens details and
						// sets it; a second tap at 400 ms finds it set and does nothing; the tag
						// is cleared at 1000 ms.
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
								// Tablets get DetailsFragmentTab, phones DetailsFragment; both
								// receive the tapped item's map.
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

	/**
	 * Holds the four child views of a cell so getView skips findViewById on reuse.
	 */
	static class ViewHolder {
		ImageView row_more_image, row_more_hd, row_more_image_progress;
		TextView row_more_title;
	}

	@Override
	public void onClick(View v) {
		// The left header button pops the fragment back stack.
		if (v.getId() == R.id.def_header_bt_left1) {
			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();
			fragmentManager.popBackStack();
		}
	}

	/**
	 * Latest values from onScroll, kept for the check in onScrollStateChanged.
	 */
	int firstVisibleItem;
	int visibleItemCount;
	int totalItemCount;
	int currentScrollState;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.currentScrollState = scrollState;
		if ((this.firstVisibleItem + this.visibleItemCount == this.totalItemCount)
				&& (this.firstVisibleItem + this.visibleItemCount != 0)
				&& (!LOADING_STAT) && totalItemCount < TOTAL_ITEM) {
			if (this.currentScrollState == SCROLL_STATE_IDLE) {
				more_fragment_txt_loadmore.setVisibility(View.VISIBLE);
				getMore(CUR_SUBCAT);
			}
		} else if ((this.firstVisibleItem + this.visibleItemCount) >= TOTAL_ITEM) {
		}
	}

	/**
	 * Popup holding a single-line text field and a Search button; it stores the field in
	 * def_search_etxt_search, where rendercallback later reads the term.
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
			def_search_etxt_search = (EditText) root
					.findViewById(R.id.comment_row_edit);
			Button comment_row_btn = (Button) root
					.findViewById(R.id.comment_row_btn);
			comment_row_btn.setText("Search");
			def_search_etxt_search.setSingleLine(true);
			comment_row_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String text = def_search_etxt_search.getText().toString();
					// An empty term just closes the popup without a request.
					if (!text.equals("")) {
						getSearch(text);
					}
					HintQuickAction.this.dismiss();
				}
			});

			// Closing the popup by any route hides the soft keyboard.
			setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					hideKeyboard();
				}
			});

			setContentView(root);
			// Simulated tap to focus the search field and bring up the keyboard
			handle.postDelayed(new Runnable() {
				@Override
				public void run() {
					def_search_etxt_search
							.dispatchTouchEvent(MotionEvent.obtain(
									SystemClock.uptimeMillis(),
									SystemClock.uptimeMillis(),
									MotionEvent.ACTION_DOWN, 0, 0, 0));
					def_search_etxt_search
							.dispatchTouchEvent(MotionEvent.obtain(
									SystemClock.uptimeMillis(),
									SystemClock.uptimeMillis(),
									MotionEvent.ACTION_UP, 0, 0, 0));
				}
			}, 250);
		}
	}

	/**
	 * Posted to the main thread and hides the keyboard using the activity window's token; a null
	 * handle is caught and the call does nothing.
	 */
	public void hideKeyboard() {
		try {
			handle.post(new Runnable() {
				@Override
				public void run() {
					if (imm != null)
						imm.hideSoftInputFromWindow(getActivity()
								.getWindow().getDecorView().getWindowToken(), 0);
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Set in onCreateView; hideKeyboard and showKeyboard do nothing while it is null.
	 */
	private InputMethodManager imm;

	/**
	 * Forces the soft keyboard to toggle on the main thread; a null handle is caught.
	 */
	public void showKeyboard() {
		try {
			handle.post(new Runnable() {
				@Override
				public void run() {
					if (imm != null)
						imm.toggleSoftInput(
								InputMethodManager.SHOW_FORCED, 0);

				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Builds and shows a simple message dialog; callers post it to handle so it runs on the main
	 * thread.
	 */
	private void showAlertDialog(String text) {
		builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.ic_launcher2);
		builder.setTitle(R.string.app_name);
		builder.setMessage(text);
		builder.setPositiveButton(R.string.truelifelogin_button_ok, null);
		builder.show();
	}

	/**
	 * Asks for confirmation and, on OK, passes the same platform and parameters to
	 * MainActivity.callLogin; cancel does nothing.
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
					public void onClick(DialogInterface dialog, int which) {
						MainActivity fca = (MainActivity) getActivity();
						fca.callLogin(platform, param);
					}
				});
		builder.show();
	}

	/**
	 * alert and isshow together let only one error dialog be open at a time.
	 */
	AlertDialog.Builder alert;
	boolean isshow = false;

	public void showErrorDialog(final String msg) {
		if (handle != null) {
			handle.post(new Runnable() {
				public void run()
				{
					// A new dialog is built only while none is marked shown; OK or cancel clears
					// isshow. Example: two errors in quick succession produce one dialog.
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
									public void onClick(
											DialogInterface dialog, int which) {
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
	 * Paired with menu by index, so menu[0] maps to subs[0]; the filling loop runs over
	 * menu.length, so both arrays must keep the same length and order.
	 */
	String[] subs = { "2693", "2694", "2695", "2696", "2697", "2698",
			"2699", "2706", "2707", "2709", "2710", "2713", "2714" };
	String[] menu = { "Action", "Adventure", "Animation", "Comedy", "Crime",
			"Documentary", "Drama", "Horror", "Musicals", "Romance",
			"SciFi", "Suspence", "Thriller" };
	 /**
	  * Filled in onCreateView and read by getMore with TITLES; a title that is not in menu sends a
	  * null "sub".
	  */
	 HashMap<String, String> menus = new HashMap<String, String>();
}

/*
 * Shows a paged grid of catalogue items fetched from a configurable API URL, with a header back
 * button and a pop-up search box. onCreateView sets up the header, sizes the grid columns and
 * calls getMore, which needs setAPI to have been called first. getMore adds paging query
 * parameters to that URL, shows any cached reply for the exact URL at once, then requests it from
 * the network. rendercallback parses the reply, draws it through rendercallback2 only when no
 * cached copy existed, and replaces the cached copy. Scrolling to the end while idle loads the
 * next page until the grid holds the server's total; search results and item taps open other
 * fragments.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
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
 * UtilHttpConnection reports back through rendercallback or errorcallback, passing the key string
 * given with the request ("getMore" or "getSearch"), which decides how the reply is parsed.
 */
public class AlacartMoreFragment extends Fragment implements ResponseCallback, View.OnClickListener, AbsListView.OnScrollListener {

	/**
	 * These match the numeric values of View.VISIBLE, View.INVISIBLE and View.GONE; the code below
	 * passes the View constants directly.
	 */
	public static final int VISIBLE = 0;
	public static final int INVISIBLE = 4;
	public static final int GONE = 8;

	private InputMethodManager imm;
	private View include_header;
	
	/**
	 * Filled only by dpToPx, so it is null until dpToPx has run once.
	 */
	DisplayMetrics metrics;
	private ProgressDialog loadingdialog;
	/**
	 * Created in every constructor and set to null in onDestroy; the network callbacks check it so
	 * that replies arriving after destruction skip their UI work.
	 */
	private Handler handle;
	
	private TextView def_header_title;
	private EditText def_search_etxt_search;
	
	private GridView more_fragment_list_more;
	private TextView more_fragment_txt_loadmore;

	private ListAdapter more_adapter;
	
	/**
	 * Page size sent as "limit"; onCreateView raises it to 40 on tablets.
	 */
	private int limit = 20;
	/**
	 * Sent as "offset", then raised by 10 on every getMore call, so the first request uses 0, the
	 * next 10, then 20.
	 */
	private int offset = 0;
	private String TITLES = "";
	private String CATEGORY = "";
	/**
	 * Sent as the "sub" parameter, but only while TYPE is empty.
	 */
	private String CUR_SUBCAT = "all";
	private String TYPE = "";
	/**
	 * True while a page request is pending; onScrollStateChanged loads no further page while it is
	 * set. A parse failure also leaves it true, which keeps scroll paging off.
	 */
	private boolean LOADING_STAT = false;
	/**
	 * Maps a callback key to the cache key of its latest request (the URL-encoded request URL with
	 * "%" replaced by "_"), so the reply can be stored under the URL that produced it.
	 */
	private HashMap<String, String> URLs = new HashMap<String, String>();
	
	/**
	 * Taken from the reply's "total"; while it is still 0, the totalItemCount < TOTAL_ITEM test
	 * keeps scroll paging from starting.
	 */
	private int TOTAL_ITEM = 0;

	/**
	 * The same list object is handed to ListAdapter, so rows appended here show after
	 * notifyDataSetChanged without a new adapter.
	 */
	private List<HashMap<String, String>> more_list_data = new Vector<HashMap<String, String>>();
	/**
	 * Base URL for page requests; getMore appends query parameters to it.
	 */
	String more_api = "";

	public AlacartMoreFragment(String title, String category) {
		super();
		handle = new Handler();
		TITLES = title;
		CATEGORY = category;
		// Keeping the instance across configuration changes preserves the loaded rows, offset and
		// cache keys.
		setRetainInstance(true);
	}

	public AlacartMoreFragment(String title, String category, String type) {
		super();
		handle = new Handler();
		TITLES = title;
		CATEGORY = category;
		TYPE = type;
		setRetainInstance(true);
	}
	/**
	 * The sub argument replaces the default "all" subcategory.
	 */
	public AlacartMoreFragment(String title, String category, String type, String sub) {
		super();
		handle = new Handler();
		TITLES = title;
		CATEGORY = category;
		TYPE = type;
		CUR_SUBCAT = sub;
		setRetainInstance(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handle = null;
	}

	public void setAPI(String more_api) {
		this.more_api = more_api;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		// Tablets get 40 items per page instead of 20; this runs before getMore, so even the first
		// request uses the larger limit.
		if (getActivity() instanceof MainActivity) {

			if (((MainActivity) getActivity()).isTablet(getActivity())) {
				limit = 40;
			}

		}

		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		View v = LayoutInflater.from(getActivity()).inflate(R.layout.more_fragment, null);

		include_header = v.findViewById(R.id.include_header);

		def_header_title = (TextView)include_header.findViewById(R.id.def_header_title);

		def_header_title.setText(TITLES);
		
		final Button def_header_bt_left1 = (Button)include_header.findViewById(R.id.def_header_bt_left1);
		ImageView def_header_bt_left0 = (ImageView)include_header.findViewById(R.id.def_header_bt_left0);
		
		Button def_header_bt_right = (Button)include_header.findViewById(R.id.def_header_bt_right);
		Button def_header_bt_right1 = (Button)include_header.findViewById(R.id.def_header_bt_right1);
		View def_header_bt_search1 = include_header.findViewById(R.id.def_header_bt_search1);
		
		// The header is shared with other screens, so each button's visibility is set here: a
		// second right button and a search button show, and the first right button keeps its space
		// but is hidden.
		def_header_bt_right1.setVisibility(View.VISIBLE);
		def_header_bt_right.setVisibility(View.INVISIBLE);
		def_header_bt_search1.setVisibility(View.VISIBLE);

		def_header_bt_left0.setVisibility(View.VISIBLE);

		def_header_bt_left1.setText("Back  ");
		def_header_bt_left1.setBackgroundResource(R.color.transparent);
		
		// If the colour list cannot be read from the XML resource, the exception is printed and
		// the button keeps its default text colour.
		try {
			def_header_bt_left1.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(
					R.drawable.new_button_1_text1)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		def_header_bt_left1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		def_header_bt_left1.setOnClickListener(this);
		
		// Opens the search pop-up anchored under the tapped button and forces the soft keyboard up
		// for its text field.
		def_header_bt_search1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HintQuickAction hq = new HintQuickAction(v);
				hq.showLikePopDownMenuRightFull();
				showKeyboard();
			}
		});
		
		// The arrow image forwards its tap to the text button, so both run this fragment's onClick
		// and pop the back stack.
		def_header_bt_left0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				def_header_bt_left1.performClick();

			}
		});

		more_fragment_list_more = (GridView)v.findViewById(R.id.more_fragment_list_more);
		more_fragment_txt_loadmore = (TextView)v.findViewById(R.id.more_fragment_txt_loadmore);
		// Hidden until onScrollStateChanged starts a next-page load; each callback hides it again.
		more_fragment_txt_loadmore.setVisibility(View.GONE);
		// Called directly with null so that the column count is set once before the first page
		// arrives; it is recomputed on later configuration changes.
		onConfigurationChanged(null);
		more_fragment_list_more.setOnScrollListener(this);
		getMore();
		return v;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// dpToPx must run before metrics is read on the next line, because it is what fills metrics.
		// For example, with a 140px thumbnail and density 2.0, dpToPx(10) gives 20, so a column is
		// 160px and a 1080px-wide screen gets 6 columns.
		int dp = getResources().getDimensionPixelSize(R.dimen.poster_w_tumb)+dpToPx(10);
		// Integer division drops the remainder, and a screen narrower than one column yields 0.
		int numColumns = metrics.widthPixels / dp;
		more_fragment_list_more.setNumColumns(numColumns);
	}

	/**
	 * Sends a "search_all" query to the on-demand API; the reply arrives in rendercallback under
	 * the key "getSearch".
	 */
	public void getSearch(String key) {
		if (loadingdialog != null) {
			loadingdialog.dismiss();
		}
		// Indeterminate and not cancelable, so it stays until a callback dismisses it.
		loadingdialog = ProgressDialog.show(getActivity(), "", "Loading...", true, false);

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("method", "search_all");
		param.put("format", "json");
		try {
			// If UTF-8 encoding throws, the search parameter is left out and the request goes
			// without it.
			param.put("search", URLEncoder.encode(key, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		UtilHttpConnection.get(getActivity(), getString(R.string.api_ondemand), param, "getSearch",
				null, 0, this, false, true);

	}

	public void getMore() {
		getMore(CUR_SUBCAT);
	}

	/**
	 * Builds the next page URL, sends it, and records the subcategory so that later scroll paging
	 * asks for the same one.
	 */
	public void getMore(String SUBCAT) {

		HashMap<String, String> param = new HashMap<String, String>();

		param.put("limit", String.valueOf(limit));
		param.put("offset", String.valueOf(offset));
		// When a TYPE was given, no "sub" parameter is sent at all.
		if (TYPE.equals("")) {
			param.put("sub", SUBCAT);
		}
		param.put("format", "json");
		CUR_SUBCAT = SUBCAT;
		// offset rises after being put into the map, so this request still carries the old value.
		offset += 10;
		// Set before the request so that scroll events cannot start a second load for the same end
		// of the list.
		LOADING_STAT = true;

		String base_url = more_api;

		String url = base_url;
		Set<String> key = param.keySet();
		int i = 0;
		Object[] obj = key.toArray();
		// The first pair is joined with "?" unless the base already holds one; the rest use "&".
		// Order follows HashMap iteration, and the cache key below depends on this exact string.
		for (i = 0; i < obj.length; i++) {
			if (i == 0 && (!url.contains("?"))) {
				url += "?" + obj[i] + "=" + param.get(String.valueOf(obj[i]));
			} else {
				url += "&" + obj[i] + "=" + param.get(String.valueOf(obj[i]));
			}

			}
		Log.e("more_api", "test"+ url);

		base_url = url;

		// Show cached data for this url first, then refresh from the network
		if (DatabasePoolAdapter.getInstance(getActivity())
				.getMyDownloadList(null, null, "tbl_mycache", URLEncoder.encode(url).replace("%", "_")).size() > 0) {
			// rendercallback2 also dismisses the dialog, hides the load-more text and clears
			// LOADING_STAT.
			rendercallback2(DatabasePoolAdapter.getInstance(getActivity())
					.getMyDownloadList(null, null, "tbl_mycache", URLEncoder.encode(url).replace("%", "_")).get(0).get("data"),
					"getMore");
			// Set back to true because the network request below is still pending even though
			// cached rows are shown.
			LOADING_STAT = true;
		} else {
			// A spinner shows only when nothing is cached and the grid is still empty; later pages
			// rely on the load-more text.
			if (more_list_data.size() <= 0) {
				loadingdialog = ProgressDialog.show(getActivity(), "", "Loading...", true);
			}
		}

		// Recorded under the key the reply will carry, so rendercallback knows which cache row to
		// replace.
		URLs.put("getMore", URLEncoder.encode(url).replace("%", "_"));
		// The query is already in the URL, so no parameter map is passed.
		UtilHttpConnection.get(getActivity(), base_url, null, "getMore", null, 0, this,
				false, true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	/**
	 * Posting lets network callbacks close the dialog on the handler's thread; if handle is null
	 * the exception is swallowed and the dialog stays.
	 */
	public void dismiss(final ProgressDialog p) {
		try {
			handle.post(new Runnable() {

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
	 * Posts the visibility change through the handler, and a null view is ignored.
	 */
	public void setVisible(final View v, final int visible) {

		handle.post(new Runnable() {

			public void run() {
				if (v != null) {
					v.setVisibility(visible);
				}
			}
		});
	}

	/**
	 * Clearing LOADING_STAT lets the next scroll to the end retry the same page, since offset has
	 * already moved on.
	 */
	public void errorcallback(String message) {
		if (handle != null) {
			LOADING_STAT = false;

			dismiss(loadingdialog);
			setVisible(more_fragment_txt_loadmore, View.GONE);
			showErrorDialog(getString(R.string.error_msg_002));
		}
	}

	public void rendercallback(final String datas, String keys) {

		if (handle != null) {
			dismiss(loadingdialog);
			setVisible(more_fragment_txt_loadmore, View.GONE);
			LOADING_STAT = false;

			// Page replies have the shape response.data.items.item, where item is an array of
			// objects or a single object.
			if (keys.equals("getMore")) {
				JSONObject json;
				try {
					json = new JSONObject(datas);
					JSONObject response = json.getJSONObject("response");
					JSONObject data = response.getJSONObject("data");
					JSONObject items = data.getJSONObject("items");
					Object item = items.get("item");
					try {
						// A missing or non-numeric total leaves the previous TOTAL_ITEM in place.
						TOTAL_ITEM = Integer.parseInt(data.getString("total"));
					} catch (Exception e) {

					}

					List<HashMap<String, String>> more_list_data = new Vector<HashMap<String, String>>();
					if (item instanceof JSONArray) {
						JSONArray job = (JSONArray) item;
						for (int i = 0; i < job.length(); i++) {
							JSONObject js = job.getJSONObject(i);
							HashMap<String, String> h = new HashMap<String, String>();
							for (int j = 0; j < js.names().length(); j++) {
								h.put(js.names().getString(j), js.getString(js.names().getString(j)));
							}
							more_list_data.add(h);
						}

					} else if (item instanceof JSONObject) {
						JSONObject js = (JSONObject) item;
						HashMap<String, String> h = new HashMap<String, String>();
						for (int j = 0; j < js.names().length(); j++) {
							h.put(js.names().getString(j), js.getString(js.names().getString(j)));
						}
						more_list_data.add(h);
					}

					// When getMore already showed a cached copy for this URL, the fresh reply is
					// only stored and appears on the next request for that URL; without a cached
					// copy it is drawn now.
					if (DatabasePoolAdapter.getInstance(getActivity())
							.getMyDownloadList(null, null, "tbl_mycache", URLs.get(keys).replace("%", "_")).size() <= 0) {
						rendercallback2(datas, keys);
					}
					// The cache row is replaced by deleting the old one and inserting the URL key
					// with the raw reply text.
					DatabasePoolAdapter.getInstance(getActivity()).delete("tbl_mycache", null,
							URLs.get(keys).replace("%", "_"));

					HashMap<String, String> value = new HashMap<String, String>();
					value.put("url", URLs.get(keys).replace("%", "_"));
					value.put("data", datas);
					DatabasePoolAdapter.getInstance(getActivity()).insert("tbl_mycache", value);

				} catch (Exception e) {
					// A malformed page reply leaves LOADING_STAT true, so scrolling triggers no
					// further page loads.
					LOADING_STAT = true;
					e.printStackTrace();
				}

			} else if (keys.equalsIgnoreCase("getSearch")) {
				final List<HashMap<String, String>> search_data = new Vector<HashMap<String, String>>();
				try {
					JSONObject json = new JSONObject(datas);
					JSONObject response = json.getJSONObject("response");
					JSONObject data = response.getJSONObject("data");
					// Search replies nest one level deeper, under data.section.items.item.
					JSONObject section = data.getJSONObject("section");
					JSONObject items = section.getJSONObject("items");
					Object item;
					// getJSONArray throws when item is a single object, and the fallback then
					// reads it as one object.
					try {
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
								h.put(js.names().getString(j), js.getString(js.names().getString(j)));
							}
							search_data.add(h);
						}

					} else if (item instanceof JSONObject) {
						JSONObject js = (JSONObject) item;
						HashMap<String, String> h = new HashMap<String, String>();
						for (int j = 0; j < js.names().length(); j++) {
							h.put(js.names().getString(j), js.getString(js.names().getString(j)));
						}
						search_data.add(h);
					}

					// An empty result shows a fixed alert; otherwise SearchMoreFragment gets the
					// typed text and the raw reply. The search field exists because searches are
					// started only from the pop-up that creates it.
					handle.post(new Runnable() {

						@Override
						public void run() {
							if (search_data != null) {
								if (search_data.size() <= 0) {
									showAlertDialog("ไม่พบข้อมูล");
								} else {
									Fragment contents = new SearchMoreFragment(
											def_search_etxt_search.getText().toString(), datas);

									((MainActivity) getActivity()).stackFragment(contents,
											"shearchmore");
								}
							}

						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					// Any parse failure shows the same alert as an empty result.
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
	 * Appends the rows of a page reply to the shared list and redraws the grid; unlike
	 * rendercallback it does not check handle.
	 */
	public void rendercallback2(final String datas, String keys) {
		dismiss(loadingdialog);
		setVisible(more_fragment_txt_loadmore, View.GONE);
		LOADING_STAT = false;

		if (keys.equals("getMore")) {
			JSONObject json;
			try {

				json = new JSONObject(datas);
				JSONObject response = json.getJSONObject("response");
				JSONObject data = response.getJSONObject("data");

				JSONObject items = data.getJSONObject("items");
				Object item = items.get("item");

				// The field is normally set at declaration, and this covers the case where it is
				// null.
				if (more_list_data == null) {
					more_list_data = new Vector<HashMap<String, String>>();
				}
				if (item instanceof JSONArray) {
					JSONArray job = (JSONArray) item;

					for (int i = 0; i < job.length(); i++) {
						JSONObject js = job.getJSONObject(i);
						HashMap<String, String> h = new HashMap<String, String>();
						for (int j = 0; j < js.names().length(); j++) {
							h.put(js.names().getString(j), js.getString(js.names().getString(j)));
						}
						// Removing an equal map before adding means a row with the same fields
						// moves to the end instead of showing twice; for example [A, B] plus A
						// again gives [B, A].
						more_list_data.remove(h);
						more_list_data.add(h);
					}

				} else if (item instanceof JSONObject) {
					JSONObject js = (JSONObject) item;
					HashMap<String, String> h = new HashMap<String, String>();
					for (int j = 0; j < js.names().length(); j++) {
						h.put(js.names().getString(j), js.getString(js.names().getString(j)));
					}
					more_list_data.remove(h);
					more_list_data.add(h);
				}

				handle.post(new Runnable() {

					@Override
					public void run() {
						// The first render creates the adapter over the shared list; later renders
						// only notify it, since the list object is the same.
						if (more_adapter == null) {
							more_adapter = new ListAdapter(getActivity(), R.layout.row_more_list2, more_list_data);
							more_fragment_list_more.setAdapter(more_adapter);
						} else {
							more_adapter.notifyDataSetChanged();
						}
					}
				});

			} catch (Exception e) {
				// A malformed reply leaves LOADING_STAT true, which keeps scroll paging off.
				LOADING_STAT = true;
				handle.post(new Runnable() {

					@Override
					public void run() {

					}
				});
				e.printStackTrace();
			}

		} else if (keys.equalsIgnoreCase("getSearch")) {
		}

	}

	/**
	 * Also stores the display metrics that onConfigurationChanged reads; adding 0.5 rounds to
	 * nearest, so 10 at density 1.5 gives 15 and at 2.0 gives 20.
	 */
	public int dpToPx(int value) {
		metrics = getResources().getDisplayMetrics();
		return (int) (metrics.density * value + 0.5f);
	}

	/**
	 * Draws one grid cell per item map: a thumbnail, a title and an optional HD or badge icon; a
	 * tap opens the item's details.
	 */
	class ListAdapter extends ArrayAdapter<HashMap<String, String>> {

		int RES = 0;

		private List<HashMap<String, String>> items;

		Context context;

		public ListAdapter(Context context, int textViewResourceId, List<HashMap<String, String>> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.context = context;
			RES = textViewResourceId;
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
		 * Uses the holder stored in the view's tag when a cell is recycled, so findViewById runs
		 * only for newly inflated cells.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			final int positions = position;
			ViewHolder holder = null;
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(RES, null);

				holder = new ViewHolder();
				holder.row_more_image = (ImageView)v.findViewById(R.id.row_more_image);
				holder.row_more_image_progress = (ImageView)v.findViewById(R.id.row_more_image_progress);
				holder.row_more_hd = (ImageView)v.findViewById(R.id.row_more_hd);
				holder.row_more_title = (TextView)v.findViewById(R.id.row_more_title);

				v.setTag(holder);
			} else {

				holder = (ViewHolder) v.getTag();

			}
			final AQuery aq = new AQuery(getActivity());
			
			final HashMap<String, String> o = items.get(positions);
			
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

				// Hidden first because a recycled cell may still show the previous item's icon.
				holder.row_more_hd.setVisibility(View.GONE);

				holder.row_more_title.setText(String.valueOf(o.get("title")));

				boolean ishd = false;
				String badge = "";

				// HD is on only when "hd" is present and neither "null" nor empty; a missing key
				// throws on equals and is caught, leaving it off.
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

				// The literal string "null" from the reply counts as no badge.
				try {
					if (String.valueOf(badge).equalsIgnoreCase("null")) {
						badge = "";
					}
				} catch (Exception e) {
				}

				// Without a badge, only HD items show an icon, the plain HD one.
				if (String.valueOf(badge).equalsIgnoreCase("null") || String.valueOf(badge).equals("")) {

					if (ishd) {
						holder.row_more_hd.setVisibility(View.VISIBLE);
						holder.row_more_hd.setBackgroundResource(R.drawable.hd);
					}
				} else {

					// HD items use combined HD-plus-badge drawables; an unrecognised badge leaves
					// the icon hidden in either branch.
					if (ishd) {

						if (badge.equalsIgnoreCase("best_seller")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd.setBackgroundResource(R.drawable.hdbs);
						} else if (badge.equalsIgnoreCase("dont_miss")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd.setBackgroundResource(R.drawable.hddm);
						} else if (badge.equalsIgnoreCase("new")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd.setBackgroundResource(R.drawable.hdnews);
						} else if (badge.equalsIgnoreCase("hot")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd.setBackgroundResource(R.drawable.hdhot);
						} else if (badge.equalsIgnoreCase("free")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd.setBackgroundResource(R.drawable.hdfree);
						} else if (badge.equalsIgnoreCase("editor_pick")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd.setBackgroundResource(R.drawable.hdep);
						}

					} else {

						if (badge.equalsIgnoreCase("best_seller")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd.setBackgroundResource(R.drawable.bs);
						} else if (badge.equalsIgnoreCase("dont_miss")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd.setBackgroundResource(R.drawable.dm);
						} else if (badge.equalsIgnoreCase("new")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd.setBackgroundResource(R.drawable.news);
						} else if (badge.equalsIgnoreCase("hot")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd.setBackgroundResource(R.drawable.hot);
						} else if (badge.equalsIgnoreCase("free")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd.setBackgroundResource(R.drawable.free);
						} else if (badge.equalsIgnoreCase("editor_pick")) {
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd.setBackgroundResource(R.drawable.ep);
						}

					}

				}

				// The thumbnail value is appended to a fixed image URL with a 280x400 size, and
				// AQuery shows the progress view while the image loads.
				String url = "http://images.example/file.php?size=280x400&image=" + String.valueOf(o.get("thumbnail"));
				aq.id(holder.row_more_image).progress(holder.row_more_image_progress).image(url);

				final View vs = holder.row_more_image;

				// Cleared so that a recycled view does not inherit a pending tap lock from its
				// previous item.
				vs.setTag(null);
				holder.row_more_image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The tag blocks repeated taps for one second
						if (vs.getTag() == null) {
							vs.setTag("click");

							handle.postDelayed(new Runnable() {

								@Override
								public void run() {
									vs.setTag(null);
								}
							}, 1000);

							// Tablets get the tablet details layout; either way the item map is
							// passed on and the fragment is stacked under the tag "detail".
							if (getActivity() instanceof MainActivity) {
								final MainActivity fca = (MainActivity) getActivity();
								Fragment newContent;
								if ((fca).isTablet(context)) {
									newContent = new AlacartDetailsFragmentTab(o, false, false);
								} else {
									newContent = new AlacartDetailsFragment(o, false, false);
								}
								fca.stackFragment(newContent, "detail");
							}
						}
					}
				});
			}
			return (v);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the header's text back button is wired to this listener, and the arrow image
		// forwards to it.
		if (v.getId() == R.id.def_header_bt_left1) {

			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			fragmentManager.popBackStack();

		} 
	}
	/**
	 * onScroll keeps the latest list position here, and onScrollStateChanged reads it when
	 * scrolling stops.
	 */
	int firstVisibleItem;
	int visibleItemCount;
	int currentScrollState;
	int totalItemCount;
	/**
	 * ScrollListener for the more list.
	 */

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
		
		// A page loads only when the last row is visible, the list is not empty, no load is
		// pending, fewer rows than the total are shown, and scrolling is idle. For example, first
		// 12 plus 8 visible equals 20 rows, and with a total of 55 the next page is requested.
		if (((this.firstVisibleItem + this.visibleItemCount) == this.totalItemCount)
				&& ((this.firstVisibleItem + this.visibleItemCount) != 0)
				&& !LOADING_STAT 
				&& totalItemCount < TOTAL_ITEM
				&& this.currentScrollState == SCROLL_STATE_IDLE) {
			more_fragment_txt_loadmore.setVisibility(View.VISIBLE);
			getMore(CUR_SUBCAT);
		} else if (((this.firstVisibleItem + this.visibleItemCount) >= TOTAL_ITEM)) {
		}

	}
	static class ViewHolder
	{
		ImageView row_more_hd, row_more_image, row_more_image_progress;
		TextView row_more_title;
	}
	/**
	 * Uses the window token of the activity's decor view, so it hides the keyboard wherever focus
	 * is.
	 */
	public void hideKeyboard() {

		try {
			handle.post(new Runnable() {

				@Override
				public void run() {
					if (imm != null) {
						imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
					}
				}
			});
		} catch (Exception e) {

		}

	}

	/**
	 * Forces the keyboard open through the input method manager, because the search field is
	 * inside a pop-up.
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
	 * Pop-up holding a one-line search field and a Search button; creating it also sets the
	 * def_search_etxt_search field that the search result handler reads.
	 */
	private class HintQuickAction extends QuickAction {

		public HintQuickAction(View anchor) {
			super(anchor);
		}

		@Override
		protected void onCreate() {
			
			
			ViewGroup root = (ViewGroup) ((LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.comment_row,
					null);

			def_search_etxt_search = (EditText) root.findViewById(R.id.comment_row_edit);
			Button comment_row_btn = (Button) root.findViewById(R.id.comment_row_btn);
			comment_row_btn.setText("Search");

			def_search_etxt_search.setSingleLine(true);

			comment_row_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					String text = def_search_etxt_search.getText().toString();

					showKeyboard();

					// Empty text starts no search, but the pop-up closes either way, and its
					// dismiss listener hides the keyboard.
					if (!text.equals("")) {
						getSearch(text);
					}

					HintQuickAction.this.dismiss();
				}
			});

			setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {

					hideKeyboard();

				}
			});

			setContentView(root);
		}
	}
	
	boolean isshow = false;
	AlertDialog.Builder alert;
	AlertDialog.Builder builder;
	/**
	 * Builds and shows the dialog on the calling thread; the callers in rendercallback post it
	 * through the handler first.
	 */
	private void showAlertDialog(String text) {
			
			builder = new AlertDialog.Builder(getActivity());
			String dialog_button_ok = getResources().getString(R.string.truelifelogin_button_ok);
			
			builder.setIcon(R.drawable.ic_launcher2);
	        builder.setTitle(R.string.app_name);
			builder.setMessage(text);
			builder.setPositiveButton(dialog_button_ok, null);

			builder.show();

	}
	/**
	 * Asks for confirmation and then passes the same platform and parameters on to
	 * MainActivity.callLogin.
	 */
	public void callLogin(final String platform, final HashMap<String, String> param) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setIcon(R.drawable.ic_launcher2);
		builder.setTitle(R.string.app_name);
		builder.setMessage(getString(R.string.not_login));
		builder.setNegativeButton(R.string.truelifelogin_button_cancel, null);

		String loginfacebook = getResources().getString(R.string.truelifelogin_button_ok);

		builder.setPositiveButton(loginfacebook, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				final MainActivity fca = (MainActivity) getActivity();
				fca.callLogin(platform, param);
				return;

			}
		});
		builder.show();

	}
	/**
	 * isshow is set once the dialog shows and cleared by OK or cancel, so a newer error is skipped
	 * while an earlier one is still open; the first call goes through because alert is still null.
	 */
	public void showErrorDialog(final String msg) {
		if (handle != null) {
			handle.post(new Runnable() {

				@Override
				public void run() {
					// Skip while a previous error dialog is still showing
					if (alert == null) {
					} else if (!isshow) {
					} else {
						return;
					}
					alert = new AlertDialog.Builder(getActivity());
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
			});
		}
	}

}

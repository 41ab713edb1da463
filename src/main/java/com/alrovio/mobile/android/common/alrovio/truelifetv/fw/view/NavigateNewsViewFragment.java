/*
 * Shows a paged list of TV, movie or review news in a fragment, fetching JSON pages from a news
 * API and caching each raw reply in a local table keyed by its encoded request URL. initList
 * builds the request for the current mode, shows any cached copy at once through rendercallback2,
 * then starts an HTTP request whose reply arrives in rendercallback or errorcallback.
 * rendercallback stores the reply in the cache and passes it to rendercallback2 only when no
 * cached copy was shown; rendercallback2 appends parsed items to news_data and refreshes the
 * shared ListAdapter on the handler thread. Scrolling to the footer loads the next page, the
 * header buttons switch category by resetting paging, and tapping a row opens a detail fragment.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.alrovio.mobile.android.access_blocking.util.Statistic;
import com.alrovio.mobile.android.callback.ResponseCallback;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.MainActivity;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.R;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.db.adapter.DatabasePoolAdapter;
import com.alrovio.mobile.android.util.http.UtilHttpConnection;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class NavigateNewsViewFragment extends Fragment implements
		ResponseCallback, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private View include_header;
	private ListView news_fragment_list_news;
	/**
	 * Decides which branch initList takes: it is matched with contains on "TV", "Movie" or
	 * "Review", checked in that order.
	 */
	private String MODE = "";
	private String Title_String = "";
	private InputMethodManager imm;
	private ListAdapter adapter;
	/**
	 * Offset to send with the next page request; initList advances it by 10 as soon as it has put
	 * the current value into the request, so it already points past the page in flight.
	 */
	private int offset = 0;
	private int limit = 10;
	private List<HashMap<String, String>> news_data = new Vector<HashMap<String, String>>();
	/**
	 * True while a page is being fetched; onScrollStateChanged starts no new page while it is set.
	 */
	private boolean loading_stat = false;
	/**
	 * Maps each connection string passed to UtilHttpConnection to the cache key of its request;
	 * rendercallback ignores replies whose connection string is missing here, so clearing it drops
	 * late replies from a category that was left.
	 */
	private HashMap<String, String> URLs = new HashMap<String, String>();
	/**
	 * Created with the fragment, so posted runnables run on the thread that built the fragment,
	 * where the list and dialog are touched.
	 */
	private Handler handle = new Handler();
	/**
	 * Total item count reported by the server in data.total; limits paging and hides the footer
	 * text once reached.
	 */
	private int total_count = 0;
	private View footerView;

	private Button def_header_btn_tv;
	private Button def_header_btn_movie;
	private View def_header_layout_news;
	private ProgressDialog loadingdialog;

	/**
	 * Same values as View.INVISIBLE, View.GONE and View.VISIBLE.
	 */
	public static final int INVISIBLE = 0x00000004;

	public static final int GONE = 0x00000008;

	public static final int VISIBLE = 0x00000000;

	/**
	 * "all news" is shown as TV news and keeps the mode text as its title; any other mode is used
	 * as given.
	 */
	public NavigateNewsViewFragment(String mode, String title_str) {
		if (mode.equalsIgnoreCase("all news")) {
			MODE = "TV News";
			Title_String = mode;
		} else {
			MODE = mode;
			Title_String = title_str;
		}
		setRetainInstance(true);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.news_fragment, null);
		include_header = v.findViewById(R.id.include_header);
		TextView def_header_title = (TextView) include_header
				.findViewById(R.id.def_header_title);
		def_header_title.setVisibility(View.GONE);

		View def_header_bt_right = include_header
				.findViewById(R.id.def_header_bt_right);
		View def_header_bt_right1 = include_header
				.findViewById(R.id.def_header_bt_right1);
		def_header_bt_right1.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the button's space in the header layout.
		def_header_bt_right.setVisibility(View.INVISIBLE);

		def_header_layout_news = include_header
				.findViewById(R.id.def_header_layout_news);
		def_header_layout_news.setVisibility(View.VISIBLE);
		def_header_btn_tv = (Button) include_header
				.findViewById(R.id.def_header_btn_tv);
		def_header_btn_movie = (Button) include_header
				.findViewById(R.id.def_header_btn_movie);

		news_fragment_list_news = (ListView) v
				.findViewById(R.id.news_fragment_list_news);

		// Switching category resets all paging state together: adapter is set to null because it
		// still holds the old news_data list, so the next render must build a new adapter around
		// the new list.
		def_header_btn_movie.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MODE = "Movie News";
				offset = 0;
				URLs.clear();
				news_data = new Vector<HashMap<String, String>>();
				adapter = null;
				initList();
			}
		});

		def_header_btn_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MODE = "TV News";
				offset = 0;
				URLs.clear();
				news_data = new Vector<HashMap<String, String>>();
				adapter = null;
				initList();
			}
		});

		// Below API 13 the stock button background and plain colours are used; from API 13 on
		// initList sets the themed drawables on each switch.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			def_header_btn_movie.setBackgroundResource(android.R.drawable.btn_default);
			def_header_btn_tv.setBackgroundResource(android.R.drawable.btn_default);
			def_header_btn_movie.setTextColor(getResources().getColor(R.color.GREEN));
			def_header_btn_tv.setTextColor(getResources().getColor(R.color.GREEN));
			def_header_layout_news.setBackgroundColor(getResources()
					.getColor(R.color.transparent));
			include_header.findViewById(R.id.def_header_sep).setVisibility(View.GONE);
		}

		news_fragment_list_news.setOnScrollListener(this);
		LayoutInflater inflaterlist = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflaterlist
				.inflate(R.layout.listfooter, null, false);
		// Added before initList can set an adapter, as older ListView versions accept footer views
		// only before setAdapter.
		news_fragment_list_news.addFooterView(footerView);
		news_fragment_list_news.setOnItemClickListener(this);
		initList();
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	void initList() {
		// Set before the request so no scroll event can start a second load of the same page.
		loading_stat = true;
		if (MODE.contains("TV")) {
			Statistic.tracking("MovieTV_TVNEWS_APP_Android_Free_C", "");
			// The selected category's button is disabled so it cannot reload itself; the other
			// stays clickable.
			def_header_btn_movie.setEnabled(true);
			def_header_btn_tv.setEnabled(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				def_header_btn_movie.setBackgroundResource(R.drawable.new_button_def_bt3);
				def_header_btn_tv.setBackgroundResource(R.drawable.new_button_1);
				try {
					def_header_btn_movie.setTextColor(ColorStateList
							.createFromXml(
									getResources(),
									getResources()
											.getXml(R.drawable.new_button_1_text1)));
					def_header_btn_tv
							.setTextColor(ColorStateList
									.createFromXml(
											getResources(),
											getResources()
													.getXml(R.drawable.new_button_1_text2)));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("method", "getlist");
			param.put("category", "tv");
			param.put("format", "json");
			param.put("limit", String.valueOf(limit));
			param.put("offset", String.valueOf(offset));
			// The request already holds the old value, so the first page sends offset 0 and leaves
			// offset at 10.
			offset = offset + 10;

			String url = getString(R.string.api_news);
			Set<String> key = param.keySet();
			Object[] obj = key.toArray();
			// The query string follows the HashMap's key order; the same order is used each time
			// the same key set is iterated, so this string serves as the cache key for the page.
			for (int i = 0; i < obj.length; i++) {
				if (i == 0) {
					url = url + "?" + obj[i] + "=" + param.get((String) obj[i]);
				} else {
					url = url + "&" + obj[i] + "=" + param.get((String) obj[i]);
				}
			}

			// Show the cached list first, then refresh it from the network
			if (DatabasePoolAdapter.getInstance(getActivity())
					.getMyDownloadList(
							null,
							null,
							"tbl_mycache",
							URLEncoder.encode(url).replace("%",
									"_")).size() > 0) {
				// Cached rows for this URL are shown at once; the fresh reply then only replaces
				// the cache.
				rendercallback2(
						(String) ((HashMap) DatabasePoolAdapter
								.getInstance(getActivity())
								.getMyDownloadList(
										null,
										null,
										"tbl_mycache",
										URLEncoder.encode(url).replace(
												"%", "_"))
								.get(0)).get("data"), "GET_LIST");
				// rendercallback2 clears the flag, so it is set again to keep paging blocked until
				// the network reply arrives.
				loading_stat = true;
			} else {
				// The blocking dialog appears only for an empty list; later pages load behind the
				// footer.
				if (news_data.size() <= 0) {
					loadingdialog = ProgressDialog.show(getActivity(), "",
							"Loading...", true);
				}
			}
			// Each request has its own slot, keyed by category and offset, holding the key that
			// rendercallback uses to store its response.
			String conn = "GET_LIST" + MODE + offset;
			URLs.put(conn,
					URLEncoder.encode(url).replace("%", "_"));
			UtilHttpConnection.get(getActivity(),
					getString(R.string.api_news), param, conn, null,
					0, this, false, true);
		} else if (MODE.contains("Movie")) {
			Statistic.tracking("MovieTV_MNEWS_APP_Android_Free_C", "");
			def_header_btn_movie.setEnabled(false);
			def_header_btn_tv.setEnabled(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				def_header_btn_movie.setBackgroundResource(R.drawable.new_button_3);
				def_header_btn_tv
						.setBackgroundResource(R.drawable.new_button_def_bt1);
				try {
					def_header_btn_movie
							.setTextColor(ColorStateList
									.createFromXml(
											getResources(),
											getResources()
													.getXml(R.drawable.new_button_1_text2)));
					def_header_btn_tv.setTextColor(ColorStateList
							.createFromXml(
									getResources(),
									getResources()
											.getXml(R.drawable.new_button_1_text1)));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			HashMap<String, String> param = new HashMap<String, String>();
			param.put("method", "getlist");
			param.put("category", "movie");
			param.put("format", "json");
			param.put("limit", String.valueOf(limit));
			param.put("offset", String.valueOf(offset));
			offset = offset + 10;
			String url = getString(R.string.api_news);
			Set<String> key = param.keySet();
			Object[] obj = key.toArray();
			for (int i = 0; i < obj.length; i++) {
				if (i == 0) {
					url = url + "?" + obj[i] + "=" + param.get((String) obj[i]);
				} else {
					url = url + "&" + obj[i] + "=" + param.get((String) obj[i]);
				}
			}

			if (DatabasePoolAdapter.getInstance(getActivity())
					.getMyDownloadList(
							null,
							null,
							"tbl_mycache",
							URLEncoder.encode(url).replace("%",
									"_")).size() > 0) {
				rendercallback2(
						(String) ((HashMap) DatabasePoolAdapter
								.getInstance(getActivity())
								.getMyDownloadList(
										null,
										null,
										"tbl_mycache",
										URLEncoder.encode(url).replace(
												"%", "_"))
								.get(0)).get("data"), "GET_LIST");
				loading_stat = true;
			} else {
				if (news_data.size() <= 0) {
					loadingdialog = ProgressDialog.show(getActivity(), "",
							"Loading...", true);
				}
			}
			// Example: the second movie page sends offset 10, and by now offset is 20, so the slot
			// is "GET_LISTMovie News20".
			String conn = "GET_LIST" + MODE + offset;
			URLs.put(conn,
					URLEncoder.encode(url).replace("%", "_"));
			UtilHttpConnection.get(getActivity(),
					getString(R.string.api_news), param, conn, null,
					0, this, false, false);
		} else if (MODE.contains("Review")) {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("method", "getlist");
			param.put("format", "json");
			// rendercallback keeps the reply under this key; no cached copy is shown first here,
			// so an old one must not hold the reply back
			URLs.put("GET_LIST", URLEncoder.encode(getString(R.string.api_review)).replace("%", "_"));
			DatabasePoolAdapter.getInstance(getActivity()).delete("tbl_mycache", null, URLs.get("GET_LIST"));
			UtilHttpConnection.get(getActivity(),
					getString(R.string.api_review), param, "GET_LIST", null,
					0, this, false, false);
		}
	}

	/**
	 * Posts the dismissal to the handler's thread; if onDestroy has already set handle to null,
	 * the post throws and the catch absorbs it.
	 */
	public void dismiss(final ProgressDialog dialog) {
		try {
			handle.post(new Runnable() {
				@Override
				public void run() {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
		} catch (Exception e) {

		}
	}

	@Override
	public void errorcallback(String conn) {
		// Clearing the flag lets the next idle scroll to the footer try again.
		loading_stat = false;
		dismiss(loadingdialog);
		// A failed page that no cached copy filled is requested again on the next load
		if (news_data.size() <= offset - 10) {
			// Example: after the second request offset is 20; with only 10 items loaded, 10 <= 10,
			// so offset falls back to 10 and that page is requested again.
			offset = offset - 10;
		}
	}

	@Override
	public void rendercallback(String data, String connString) {
		loading_stat = false;
		dismiss(loadingdialog);
		// Category switches clear URLs, so replies for the previous category end here without
		// effect.
		if (URLs.containsKey(connString)) {
			try {
				JSONObject json = new JSONObject(data);
				JSONObject response = json.getJSONObject("response");
				JSONObject datas = response.getJSONObject("data");
				JSONObject items = datas.getJSONObject("items");
				JSONArray item = items.getJSONArray("item");

				try {
					// A missing or non-numeric total is only logged, and total_count keeps its
					// previous value.
					total_count = Integer.parseInt(datas.get("total") + "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				List<HashMap<String, String>> news_data = new Vector<HashMap<String, String>>();
				for (int i = 0; i < item.length(); i++) {
					final JSONObject js = item.getJSONObject(i);
					HashMap<String, String> h = new HashMap<String, String>();

					for (int j = 0; j < js.names().length(); j++) {
						h.put(js.names().getString(j),
								js.getString(js.names().getString(j)));
					}
					news_data.add(h);
				}
				// With no cached copy, nothing for this page has been shown yet, so the reply is
				// rendered now; with one, the list already shows the cached copy and this reply is
				// seen on a later load of the same page.
				if (DatabasePoolAdapter
						.getInstance(getActivity())
						.getMyDownloadList(null, null, "tbl_mycache",
								URLs.get(connString).replace("%", "_"))
						.size() <= 0) {
					rendercallback2(data, "GET_LIST");
				}
				// Delete then insert leaves one cache row per request key, always holding the
				// newest reply.
				DatabasePoolAdapter.getInstance(getActivity()).delete(
						"tbl_mycache", null,
						URLs.get(connString).replace("%", "_"));
				HashMap<String, String> value = new HashMap<String, String>();
				value.put("url", URLs.get(connString).replace("%", "_"));
				value.put("data", data);
				DatabasePoolAdapter.getInstance(getActivity()).insert(
						"tbl_mycache", value);

			} catch (Exception e) {
				e.printStackTrace();
				// On a parse failure the adapter is rebuilt on the current list so the list still
				// shows what has loaded.
				handle.post(new Runnable() {

					@Override
					public void run() {
						adapter = new ListAdapter(getActivity(),
								R.layout.row_news_list,
								news_data);
						news_fragment_list_news.setAdapter(adapter);
					}
				});
			}
		}
	}

	/**
	 * Parses a reply of the shape response.data.items.item and appends each item, as a map of its
	 * fields to string values, to news_data.
	 */
	public void rendercallback2(String data, String connString) {
		loading_stat = false;
		dismiss(loadingdialog);
		// Only "GET_LIST" is accepted; both callers pass that literal, whatever connection string
		// carried the request.
		if (connString.equals("GET_LIST")) {
			try {
				JSONObject json = new JSONObject(data);
				JSONObject response = json.getJSONObject("response");
				JSONObject datas = response.getJSONObject("data");
				JSONObject items = datas.getJSONObject("items");
				JSONArray item = items.getJSONArray("item");
				for (int i = 0; i < item.length(); i++) {
					final JSONObject js = item.getJSONObject(i);
					HashMap<String, String> h = new HashMap<String, String>();
					for (int j = 0; j < js.names().length(); j++) {
						h.put(js.names().getString(j),
								js.getString(js.names().getString(j)));
					}
					// HashMap equality compares contents, so an item identical to one already
					// listed, as when a cached page and its network copy are both rendered, is
					// moved to the end instead of being listed twice.
					news_data.remove(h);
					news_data.add(h);
				}
				handle.post(new Runnable() {
					@Override
					public void run() {
						// The adapter keeps a reference to news_data, so after the first page only
						// a change notice is needed.
						if (adapter == null) {
							adapter = new ListAdapter(getActivity(),
									R.layout.row_news_list, news_data);
							news_fragment_list_news.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				handle.post(new Runnable() {

					@Override
					public void run() {
						adapter = new ListAdapter(getActivity(),
								R.layout.row_news_list,
								news_data);
						news_fragment_list_news.setAdapter(adapter);
					}
				});
			}
		}
	}

	/**
	 * Binds each news map to a row showing its title and a thumbnail image, reading straight from
	 * the list it was built with.
	 */
	class ListAdapter extends ArrayAdapter<HashMap<String, String>> {
		private List<HashMap<String, String>> items;
		Context context;
		AQuery aq;

		public ListAdapter(Context context, int textViewResourceId,
				List<HashMap<String, String>> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.context = context;
			this.aq = new AQuery(this.context);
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
			ViewHolder holder;
			// New rows get a ViewHolder stored as the tag, so recycled rows skip the findViewById
			// lookups.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_news_list, null);
				holder = new ViewHolder();
				holder.row_news_image = (ImageView) v
						.findViewById(R.id.row_news_image);
				holder.row_news_image_progress = (ImageView) v
						.findViewById(R.id.row_news_image_progress);
				holder.row_news_title = (TextView) v
						.findViewById(R.id.row_news_title);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			final HashMap<String, String> o = items.get(position);
			if (o != null) {
				// The empty-string concatenation shows a missing title as the text "null" instead
				// of failing.
				holder.row_news_title.setText(o.get("title") + "");
				String url = "http://images.example/file.php?size=300x215&image="
						+ o.get("thumbnail");
				// AQuery loads the image asynchronously and shows the progress view until it
				// arrives.
				aq.id(holder.row_news_image)
						.progress(holder.row_news_image_progress).image(url);
			}
			return v;
		}

	}

	static class ViewHolder {
		ImageView row_news_image;
		ImageView row_news_image_progress;
		TextView row_news_title;
	}

	/**
	 * Latest scroll position from onScroll, read when the scroll state changes.
	 */
	int firstVisibleItem, visibleItemCount, totalItemCount, currentScrollState;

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
		// totalItemCount counts the footer row, hence the minus one. Example: 10 items plus footer
		// gives 11; with total_count 25, 10 < 25, so an idle stop at the bottom loads the next
		// page.
		if ((firstVisibleItem + visibleItemCount == totalItemCount)
				&& (firstVisibleItem + visibleItemCount != 0)
				&& loading_stat == false && totalItemCount - 1 < total_count) {
			if (currentScrollState == SCROLL_STATE_IDLE)
				initList();
		} else if (firstVisibleItem + visibleItemCount >= total_count) {
			if (currentScrollState == SCROLL_STATE_IDLE)
				footerView.findViewById(R.id.text_more).setVisibility(
						View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The footer row has no news item behind it
		if (position >= news_data.size()) {
			return;
		}
		// Only the item's id is handed to the detail fragment as content_id.
		HashMap<String, String> data = news_data.get(position);

		HashMap<String, String> news_data = new HashMap<String, String>();
		news_data.put("content_id", data.get("id"));
		Fragment newContent = new NewsDetailFragment(news_data);
		// The detail fragment is opened only when the host is MainActivity, which stacks it under
		// the tag "newsdetail".
		if (getActivity() instanceof MainActivity) {
			MainActivity fca = (MainActivity) getActivity();
			fca.stackFragment((newContent), "newsdetail");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Later posts through handle throw, which dismiss catches.
		handle = null;
	}
}

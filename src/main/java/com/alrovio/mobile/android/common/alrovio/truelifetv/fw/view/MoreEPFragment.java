/*
 * Shows the episode list for one title and opens the chosen episode. onCreateView loads the stored
 * login config through createSSO and sets up the header and its back buttons. getMore then picks
 * an API from the movie's content_type and sends a GET tagged "createVideoView". rendercallback
 * parses the reply into a list of string maps and posts UI work through handle. If there is
 * exactly one episode, this fragment is swapped straight for an HtmlFragment; otherwise a
 * ListAdapter shows the rows, and onItemClick opens the chosen one. onDestroy nulls handle, so
 * callbacks and alerts that arrive later post nothing.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.alrovio.mobile.android.access_blocking.util.Statistic;
import com.alrovio.mobile.android.callback.ResponseCallback;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.MainActivity;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.R;
import com.alrovio.mobile.android.util.file.CacheObj;
import com.alrovio.mobile.android.util.file.UtilFileObject;
import com.alrovio.mobile.android.util.http.UtilHttpConnection;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreEPFragment extends Fragment implements ResponseCallback, AdapterView.OnItemClickListener, View.OnClickListener {

	private CacheObj cache = null;
	private String fObject_config_name = "";
	private String fObject_config_path = "";
	private String USER_ID = "";
	/**
	 * Holds the URL-encoded token, or an empty string when reading or encoding fails.
	 */
	private String ACCESS_TOKEN = "";
	private UtilFileObject file = null;
	private HashMap<String, String> login_config = null;

	private View include_header;
	private TextView def_header_title;
	private Button def_header_bt_right;

	AlertDialog.Builder alert;
	private ListView more_ep_fragment_list_news;
	private ListAdapter more_adapter;
	private List<HashMap<String, String>> more_list_data;
	/**
	 * Network callbacks post their view changes through this; onDestroy sets it to null, and every
	 * poster checks it first.
	 */
	private Handler handle = new Handler();

	/**
	 * movie_data supplies content_type, which picks the API and the tracking event, while mdata
	 * supplies the ids for the request and the header title.
	 */
	private HashMap<String, String> movie_data;
	private HashMap<String, String> mdata;

	/**
	 * Passed on to every HtmlFragment this screen opens.
	 */
	private boolean isalacart = false;

	public MoreEPFragment( HashMap<String, String> movie, HashMap<String, String> mdata) {

		movie_data = movie;
		this.mdata = mdata;
		setRetainInstance(true);
	}

	public void setAlacart( boolean isalacart ) {
		this.isalacart = isalacart;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs here rather than in the constructor because it needs getActivity and getString.
		createSSO();

		View v = LayoutInflater.from(getActivity()).inflate(R.layout.more_ep_fragment, null);

		include_header = v.findViewById(R.id.include_header);
		def_header_title = (TextView) include_header.findViewById(R.id.def_header_title);
		// The placeholder stays until a response posts mdata's title.
		def_header_title.setText("Loading...");
		final Button def_header_bt_left1 = (Button) include_header.findViewById(R.id.def_header_bt_left1);

		final ImageView def_header_bt_left0 = (ImageView) include_header.findViewById(R.id.def_header_bt_left0);

		def_header_bt_right = (Button) include_header.findViewById(R.id.def_header_bt_right);
		Button def_header_bt_right1 = (Button) include_header.findViewById(R.id.def_header_bt_right1);
		// These use the class's own VISIBLE, INVISIBLE and GONE constants, which equal View's
		// values 0, 4 and 8.
		def_header_bt_right1.setVisibility(INVISIBLE);
		def_header_bt_right.setVisibility(INVISIBLE);
		def_header_bt_left0.setVisibility(VISIBLE);

		def_header_bt_left1.setText("Back  ");
		def_header_bt_left1.setBackgroundResource(R.color.transparent);
		try {
			// createFromXml can throw; the exception is logged, and the button keeps its default
			// text colour.
			def_header_bt_left1.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.new_button_1_text1)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		def_header_bt_left1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		more_ep_fragment_list_news = (ListView) v.findViewById(R.id.more_ep_fragment_list_news);

		def_header_bt_left1.setOnClickListener(this);

		def_header_bt_left0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The image forwards to the text button, so both end in the same onClick branch.
				def_header_bt_left1.performClick();
			}
		});

		more_ep_fragment_list_news.setOnItemClickListener(this);
		// The request is sent last, so the list view and its listener exist before any reply
		// arrives.
		getMore();

		return v;
	}

	public void createSSO() {
		// create a cache
		cache = new CacheObj(getActivity(), getString(R.string.cache_name));

		fObject_config_name = getString(R.string.fobject_login_config);

		// set file path
		fObject_config_path = getActivity().getFilesDir() + "/" + cache.getcacheId() + "/cache/setting";

		// create a file obj
		file = new UtilFileObject(fObject_config_path + "/" + fObject_config_name);

		// If the map is null, the get calls below throw and the fields fall back to "". A missing
		// key gives the string "null" through String.valueOf.
		login_config = (HashMap<String, String>) file.read();
		try {
			USER_ID = String.valueOf(login_config.get("userid"));
		} catch (Exception e) {
			USER_ID = "";
		}

		try {
			// A missing access_token is encoded as the text "null".
			ACCESS_TOKEN = URLEncoder.encode(String.valueOf(login_config.get("access_token")), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			ACCESS_TOKEN = "";
		}

	}

	public void getMore() {
		String api = "";

		String content_type = "";

		try {
			content_type = movie_data.get("content_type");
		} catch (Exception e) {
		}

		// A missing content_type comes through String.valueOf as "null", so both the null case and
		// a literal "null" become "".
		if (String.valueOf(content_type).equalsIgnoreCase("null"))
			content_type = "";

		// "anime" must match exactly, while tvseries and freezone match as substrings, so
		// "tvseries_hd" uses the series API. onItemClick uses exact matches for its tracking.
		if (content_type.equals("anime")) {
			api = this.getString(R.string.api_getep_anime);
		} else if (content_type.contains("tvseries")) {
			api = this.getString(R.string.api_serieinfo);
		} else if (content_type.contains("freezone")) {
			api = this.getString(R.string.api_freezoneinfo);
		} else {
			api = this.getString(R.string.api_getep);
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "getinfo");
		try {
			// If mdata is null, the exception is logged and neither id is sent; missing keys are
			// sent as "null".
			params.put("parent_id", String.valueOf(mdata.get("parent_id")));
			params.put("ref_id", String.valueOf(mdata.get("ref_id")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("format", "json");
		try {
			// A missing "id" key falls back to "content_id".
			params.put("content_id", String.valueOf(mdata.get("id") != null ? mdata.get("id") : mdata.get("content_id")));
		} catch (Exception e) {
			params.put("content_id", String.valueOf(mdata.get("content_id")));
		}

		// The key "createVideoView" is the one rendercallback checks for.
		UtilHttpConnection.get(this.getActivity(), api, params, "createVideoView", null, 0, this, false, false);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public static final int VISIBLE = 0x00000000;

	public static final int INVISIBLE = 0x00000004;

	public static final int GONE = 0x00000008;

	@Override
	public void errorcallback(String msg) {
		// msg is ignored, and the same generic error text is always shown.
		if (handle != null) {
			showAlertDialog(getString(R.string.error_msg_002));
		}
	}

	@Override
	public void rendercallback(String datas, String keys) {
		if (handle != null) {

			// Replies with any other key are ignored.
			if (keys.equals("createVideoView")) {
				try {

					// The same path is read whichever API getMore chose; a reply without it throws
					// and reaches the alert below.
					JSONObject json = new JSONObject(datas).getJSONObject("content").getJSONObject("entry").getJSONObject("anime_episode");
					JSONObject job;
					Object jsonObject;
					// "item" may be a single object or an array of episodes
					try {
						jsonObject = json.getJSONObject("item");
					} catch (Exception e) {
						jsonObject = json.getJSONArray("item");
					}
					HashMap<String, String> h;
					// The list is rebuilt on each reply, and the adapter and onItemClick index
					// into this same list.
					more_list_data = new Vector<HashMap<String, String>>();
					if (jsonObject instanceof JSONObject) {
						job = (JSONObject) jsonObject;
						h = new HashMap<String, String>();
						// Each field is flattened with String.valueOf, so {"no":3,"tags":["a"]}
						// becomes {"no":"3","tags":"[\"a\"]"}, and JSON null becomes "null". An
						// empty object has null names() and lands in the catch.
						for (int i = 0; i < job.names().length(); i++) {
							h.put(String.valueOf(job.names().get(i)), String.valueOf(job.get(String.valueOf(job.names().get(i)))));
						}

						more_list_data.add(h);
					} else if (jsonObject instanceof JSONArray) {

						JSONArray jsonArray = (JSONArray) jsonObject;

						for (int index = 0; index < jsonArray.length(); index++) {
							job = (JSONObject) jsonArray.getJSONObject(index);
							h = new HashMap<String, String>();
							for (int i = 0; i < job.names().length(); i++) {
								h.put(String.valueOf(job.names().get(i)), String.valueOf(job.get(String.valueOf(job.names().get(i)))));
							}

							more_list_data.add(h);
						}
					}

					// The list is built on the callback's thread, and only the view changes are
					// posted.
					handle.post(new Runnable() {

						@Override
						public void run() {

							def_header_title.setText(String.valueOf(mdata.get("title")));

							// With one episode, this fragment is popped and the HtmlFragment is
							// stacked, so Back skips the one-row list. With zero episodes, the
							// else branch shows an empty list.
							if (more_list_data.size() == 1) {
								FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
								fragmentManager.popBackStack();

								HtmlFragment html = new HtmlFragment(movie_data, more_list_data.get(0));
								html.setAlacart(isalacart);
								((MainActivity) getActivity()).stackFragment(html, "html");

							} else {

								more_adapter = new ListAdapter(getActivity(), R.layout.row_video_list2, more_list_data);
								more_ep_fragment_list_news.setAdapter(more_adapter);
							}

						}

					});

				} catch (Exception e) {
					// Parse errors are logged and reported with the same alert as errorcallback.
					e.printStackTrace();
					showAlertDialog(getString(R.string.error_msg_002));
				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// Only def_header_bt_left1 is registered with this listener; the image button reaches it
		// through performClick.
		if (vid == R.id.def_header_bt_left1) {
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			fragmentManager.popBackStack();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String content_type = "";

		try {
			content_type = movie_data.get("content_type");
		} catch (Exception e) {
		}

		if (String.valueOf(content_type).equalsIgnoreCase("null"))
			content_type = "";

		// Only exact type matches are tracked; any other type opens the episode without an event.
		if (content_type.equals("anime")) {
			Statistic.tracking("MovieTV_ANIMESTREAM_APP_Android_Paid_D", "");
		} else if (content_type.equals("tvseries")) {
			Statistic.tracking("MovieTV_SERIESSTREAM_APP_Android_Paid_D", "");
		} else if (content_type.equals("freezone")) {
			Statistic.tracking("MovieTV_SERIESSTREAM_APP_Android_Free_D", "");
		}

		// position indexes the same list the adapter displays.
		HtmlFragment html = new HtmlFragment(movie_data, more_list_data.get(position));
		html.setAlacart(isalacart);
		((MainActivity) getActivity()).stackFragment(html, "html");

	}

	/**
	 * Keeps a reference to the list it is given, so getCount and getItem read more_list_data
	 * directly.
	 */
	class ListAdapter extends ArrayAdapter<HashMap<String, String>> {
		private List<HashMap<String, String>> items;
		Context context;
		/**
		 * Kept as a field and overwritten on each getView call.
		 */
		ViewHolder holder;

		public ListAdapter(Context context, int textViewResourceId, List<HashMap<String, String>> objects) {
			super(context, textViewResourceId, objects);
			items = objects;
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public HashMap<String, String> getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// Only a new row view is inflated and given a ViewHolder in its tag; a recycled row
			// reads its holder back from the tag.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_video_list2, null);

				holder = new ViewHolder();
				holder.row_video_tumb = (ImageView) v.findViewById(R.id.row_video_tumb);
				holder.row_video_title = (TextView) v.findViewById(R.id.row_video_title);
				holder.row_video_tumb_front = (ImageView) v.findViewById(R.id.row_video_tumb_front);
				holder.row_video_tumb_progress = (ImageView) v.findViewById(R.id.row_video_tumb_progress);
				holder.row_video_frame_tumb = (FrameLayout) v.findViewById(R.id.row_video_frame_tumb);
				holder.row_video_frame_sub = (FrameLayout) v.findViewById(R.id.row_video_frame_sub);

				v.setTag(holder);

			} else {

				holder = (ViewHolder) v.getTag();
			}

			AQuery aq = new AQuery(getActivity());
			// The visibilities are set on every call because recycled rows arrive with whatever an
			// earlier row set.
			holder.row_video_tumb_front.setVisibility(VISIBLE);
			holder.row_video_frame_tumb.setVisibility(VISIBLE);
			holder.row_video_frame_sub.setVisibility(GONE);

			final HashMap<String, String> o = (HashMap<String, String>) items.get(position);
			if (o != null) {

				holder.row_video_title.setText(String.valueOf(o.get("title")));
				// AQuery shows the progress view while it loads the thumbnail; a missing key gives
				// the URL string "null".
				aq.id(holder.row_video_tumb).progress(holder.row_video_tumb_progress).image(String.valueOf(o.get("thumbnail")));

			}
			return v;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handle = null;

	}

	static class ViewHolder {

		ImageView row_video_tumb;
		TextView row_video_title;
		ImageView row_video_tumb_front;
		ImageView row_video_tumb_progress;
		FrameLayout row_video_frame_tumb, row_video_frame_sub;
		Button row_video_btn_sub;

	}

	/**
	 * isshow is true from when a dialog is shown until OK or cancel clears it.
	 */
	boolean isshow = false;

	public void showAlertDialog(final String msg) {
		if (handle != null) {
			handle.post(new Runnable() {

				@Override
				public void run() {

					// While a dialog is showing, further messages are dropped rather than stacked.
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

}

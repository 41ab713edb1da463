/*
 * Builds a title's detail page from the item map the caller passes in. onCreateView fills the
 * header, poster and badge from that map, then getInfo requests the full info from an endpoint
 * chosen by content_type. rendercallback parses the reply with ParserMovieDetail and posts to
 * handle, which stores the entry JSON and the suggestion list, fills the description and enables
 * Play. play() either stacks MoreEPFragment or asks GenerateUrlStreaming for a stream address;
 * that answer comes back as a message on streamUrlHandler, which opens VideoPlayerFragment with
 * the suggestions. onDestroy clears handle, and the callbacks check it before doing any UI work.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.alrovio.mobile.android.callback.ResponseCallback;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.MainActivity;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.R;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.parser.ParserMovieDetail;
import com.alrovio.mobile.android.media.util.GenerateUrlStreaming;
import com.alrovio.mobile.android.util.http.UtilHttpConnection;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Detail page of a catalogue title: loads its info by content_type and id, shows poster, badge,
 * title and description. Play streams a full movie at once; a title with episodes (and every
 * pay-per-title item) opens them in MoreEPFragment. With play set, Play runs when the info arrives.
 */
public class DetailsFragment extends Fragment implements View.OnClickListener, ResponseCallback {
	/**
	 * Layout inflated by onCreateView; a subclass must replace it in its constructor, before the
	 * view is created.
	 */
	protected int layout = R.layout.details_fragment;
	/**
	 * When true, play() always opens the episode list and passes the flag to MoreEPFragment; the
	 * Alacart subclasses set it.
	 */
	protected boolean isalacart = false;
	/**
	 * Catalogue row shown here; keys read include title, id, content_type, thumbnail, hd and
	 * badge. play() copies it rather than changing it.
	 */
	private HashMap<String, String> item;
	/**
	 * Autoplay request; rendercallback clears it after the first run, so a re-created view does
	 * not play again.
	 */
	private boolean play;
	/**
	 * Runs UI work on the thread that created the fragment; null after onDestroy, and each
	 * callback checks it first.
	 */
	private Handler handle = new Handler();
	/**
	 * Signed-in user id; stays empty without a login config and is then sent as an empty sso_id.
	 */
	private String USER_ID = "";
	/**
	 * The "entry" object of the info reply; null until it arrives, and play() reads full_movie
	 * from it.
	 */
	private JSONObject entry;
	/**
	 * Suggested titles handed to the player; stays null when the reply has no parseable
	 * suggestion.
	 */
	private List<HashMap<String, String>> suggestion_list;
	private TextView details_desc;
	private Button details_play;
	/**
	 * Shared by the info request and the stream request, so each dismiss closes whichever dialog
	 * was shown last.
	 */
	private ProgressDialog loadingdialog;

	/**
	 * Same as the three-argument form with info false.
	 */
	public DetailsFragment(HashMap<String, String> item, boolean play) {
		this(item, play, false);
	}

	public DetailsFragment(HashMap<String, String> item, boolean play, boolean info) {
		this.item = item;
		this.play = play;
		// Keeps this instance and its fields across activity re-creation; onCreateView still runs
		// again for the new activity.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(layout, null);
		View include_header = v.findViewById(R.id.include_header);
		((TextView) include_header.findViewById(R.id.def_header_title)).setText(String.valueOf(item.get("title")));
		include_header.findViewById(R.id.def_header_bt_right).setVisibility(View.INVISIBLE);
		include_header.findViewById(R.id.def_header_bt_right1).setVisibility(View.INVISIBLE);
		View def_header_bt_left0 = include_header.findViewById(R.id.def_header_bt_left0);
		def_header_bt_left0.setVisibility(View.VISIBLE);
		// Both left header views go to onClick, whose else branch pops the back stack.
		def_header_bt_left0.setOnClickListener(this);
		Button def_header_bt_left1 = (Button) include_header.findViewById(R.id.def_header_bt_left1);
		def_header_bt_left1.setText("Back  ");
		def_header_bt_left1.setBackgroundResource(R.color.transparent);
		def_header_bt_left1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		def_header_bt_left1.setOnClickListener(this);

		((TextView) v.findViewById(R.id.details_title)).setText(String.valueOf(item.get("title")));
		details_desc = (TextView) v.findViewById(R.id.details_desc);
		details_play = (Button) v.findViewById(R.id.details_play);
		// Play stays off until rendercallback has set entry, because play() reads it.
		details_play.setEnabled(false);
		details_play.setOnClickListener(this);
		// AQuery loads the poster in the background and shows the progress view until it arrives.
		new AQuery(getActivity()).id(v.findViewById(R.id.details_image)).progress(v.findViewById(R.id.details_image_progress))
				.image(poster());
		setBadge((ImageView) v.findViewById(R.id.details_badge));
		// Called on every view creation, so a retained fragment requests its info again after
		// re-creation.
		getInfo();
		return v;
	}

	// the badge of the tiles: one per badge name, its HD form for HD items, "hd" for HD without badge
	private void setBadge(ImageView badge) {
		// The three arrays match by index: badge "hot" with hd "1" picks hdhot, and with no hd it
		// picks hot.
		String[] names = { "best_seller", "dont_miss", "new", "hot", "free", "editor_pick" };
		int[] icons = { R.drawable.bs, R.drawable.dm, R.drawable.news, R.drawable.hot, R.drawable.free, R.drawable.ep };
		int[] hdicons = { R.drawable.hdbs, R.drawable.hddm, R.drawable.hdnews, R.drawable.hdhot, R.drawable.hdfree, R.drawable.hdep };
		String hd = String.valueOf(item.get("hd"));
		// String.valueOf turns a missing key into "null", so a missing or empty hd counts as not
		// HD.
		boolean ishd = !hd.equals("null") && !hd.equals("");
		int icon = ishd ? R.drawable.hd : 0;
		for (int i = 0; i < names.length; i++) {
			// Matching ignores case; when no name matches, icon stays the plain HD icon or 0.
			if (names[i].equalsIgnoreCase(String.valueOf(item.get("badge"))))
				icon = ishd ? hdicons[i] : icons[i];
		}
		// With 0 the badge view's visibility is left as the layout sets it.
		if (icon != 0) {
			badge.setBackgroundResource(icon);
			badge.setVisibility(View.VISIBLE);
		}
	}

	private void getInfo() {
		String content_type = String.valueOf(item.get("content_type"));
		String url;
		// Any other content_type, including a missing one read as "null", uses the feature detail
		// endpoint.
		if (content_type.equals("anime"))
			url = getString(R.string.api_getep_anime);
		else if (content_type.equals("freezone"))
			url = getString(R.string.api_freezoneinfo);
		else if (content_type.equals("tvseries"))
			url = getString(R.string.api_serieinfo);
		else if (content_type.equals("movie"))
			url = getString(R.string.api_movie_info);
		else
			url = getString(R.string.api_feature_detail);

		HashMap<String, String> login_config = ((MainActivity) getActivity()).getLoginConfig();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "getinfo");
		params.put("content_id", String.valueOf(item.get("id")));
		params.put("format", "json");
		// Without a login config the request goes without m_ssoid and access_token, and USER_ID
		// stays empty.
		if (login_config != null) {
			USER_ID = String.valueOf(login_config.get("userid"));
			params.put("m_ssoid", USER_ID);
			// Only the token is URL-encoded here; the other values are sent as built.
			params.put("access_token", URLEncoder.encode(String.valueOf(login_config.get("access_token"))));
		}
		// The dialog is cancelable (last argument true) and is dismissed in rendercallback's
		// posted runnable or in showError.
		loadingdialog = ProgressDialog.show(getActivity(), "", "Loading...", true, true);
		// The reply comes back to rendercallback, or a failure to errorcallback, tagged "getInfo".
		UtilHttpConnection.get(getActivity(), url, params, "getInfo", null, 0, this, false, false);
	}

	@Override
	public void rendercallback(String datas, String key) {
		// ParserMovieDetail gives an empty map when the reply does not parse, which leaves entry
		// nothing to parse, so the catch below shows the error.
		final HashMap<String, String> main_data = new ParserMovieDetail(datas).getHash();
		if (handle != null)
			handle.post(new Runnable() {
				@Override
				public void run() {
					// Dismissed first so the dialog does not stay over the page or the error
					// alert.
					loadingdialog.dismiss();
					try {
						entry = new JSONObject(main_data.get("entry"));
					} catch (Exception e) {
						showError();
						return;
					}
					// The description is HTML; optString gives an empty string when it is missing.
					details_desc.setText(Html.fromHtml(entry.optString("description")));
					try {
						// Suggestions are optional: any failure leaves suggestion_list unchanged
						// and the page works without them.
						suggestion_list = toList(new JSONObject(main_data.get("suggestion")).get("item"));
					} catch (Exception e) {
					}
					// Only now is entry set, so play() can read it.
					details_play.setEnabled(true);
					// only once: coming back to this page does not play again
					if (play) {
						play = false;
						play();
					}
				}
			});
	}

	// "item" is an array of objects or a single object; each object becomes a map of its values
	private List<HashMap<String, String>> toList(Object items) throws Exception {
		// A single object is wrapped, so {"id":"1"} becomes a list of one map; an element that is
		// not an object throws and the caller keeps no suggestions.
		JSONArray array = items instanceof JSONArray ? (JSONArray) items : new JSONArray().put(items);
		List<HashMap<String, String>> list = new Vector<HashMap<String, String>>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject js = array.getJSONObject(i);
			HashMap<String, String> h = new HashMap<String, String>();
			for (int j = 0; j < js.names().length(); j++)
				h.put(js.names().getString(j), js.getString(js.names().getString(j)));
			list.add(h);
		}
		return list;
	}

	// the poster's address at the resize service
	private String poster() {
		// String concatenation writes a missing thumbnail as "null".
		return "http://images.example/file.php?size=375x500&image=" + item.get("thumbnail");
	}

	private void play() {
		// Each press, autoplay included, adds the title to Recently Viewed again.
		MainActivity main = (MainActivity) getActivity();
		// the Recently Viewed row loads "thumbnail" as it stands: the poster's address
		HashMap<String, String> viewed = new HashMap<String, String>(item);
		viewed.put("thumbnail", poster());
		main.addRecentlyViewed(viewed);
		JSONObject full_movie = entry.optJSONObject("full_movie");
		// Pay-per-title items always go to the episode list, as does any title whose entry has no
		// full_movie object.
		if (isalacart || full_movie == null) {
			MoreEPFragment ep = new MoreEPFragment(item, item);
			ep.setAlacart(isalacart);
			main.stackFragment(ep, "moreep");
			return;
		}
		// The playable item inside full_movie supplies the values the stream service needs.
		JSONObject job = full_movie.optJSONObject("item");
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("sso_id", USER_ID);
		// content_id falls back to id, and to an empty string when neither exists.
		maps.put("content_id", job.optString("content_id", job.optString("id")));
		for (String k : new String[] { "product_id", "project_id", "scope", "content_type", "lifestyle" })
			maps.put(k, job.optString(k));
		maps.put("ref", "MODTV");
		maps.put("channel", "app");
		maps.put("eplisode", "");
		maps.put("sample_flag", "");
		maps.put("device", "android");

		// This second dialog is dismissed by streamUrlHandler on success or by showError.
		loadingdialog = ProgressDialog.show(getActivity(), "", "Loading...", true, true);
		// GenerateUrlStreaming gets streamUrlHandler and reports the stream address to it as a
		// message.
		final GenerateUrlStreaming gen = new GenerateUrlStreaming(getActivity(), streamUrlHandler, maps, "YOUR_STREAMING_KEY");
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (gen.getUrl().equals("error://network"))
					showError();
			}
		}).start();
	}

	private Handler streamUrlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only messages whose what is 9852 open the player: obj carries a map, and the data
			// bundle carries url and arg0; after onDestroy, handle is null and the message is
			// ignored.
			if (handle != null && msg.what == 9852) {
				loadingdialog.dismiss();
				VideoPlayerFragment vp = new VideoPlayerFragment(String.valueOf(item.get("title")),
						(HashMap<String, String>) msg.obj, msg.getData().getString("url"), msg.getData().getString("arg0"), true);
				// May be null when the info had no suggestions.
				vp.setSuggesstion(suggestion_list);
				((MainActivity) getActivity()).addViedoView(vp);
			}
		}
	};

	@Override
	public void errorcallback(String msg) {
		// A failed info request ends in the same alert as a bad reply.
		showError();
	}

	/**
	 * Also called from the worker thread in play(), so the dialog and alert are posted to handle.
	 */
	private void showError() {
		if (handle != null)
			handle.post(new Runnable() {
				@Override
				public void run() {
					loadingdialog.dismiss();
					new AlertDialog.Builder(getActivity()).setMessage(R.string.error_msg_002).setPositiveButton("OK", null).show();
				}
			});
	}

	@Override
	public void onClick(View v) {
		// Every other view with this listener, meaning both header Back views, pops the back
		// stack.
		if (v.getId() == R.id.details_play)
			play();
		else
			getActivity().getSupportFragmentManager().popBackStack();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Later callbacks and stream messages see null and skip their UI work.
		handle = null;
	}
}

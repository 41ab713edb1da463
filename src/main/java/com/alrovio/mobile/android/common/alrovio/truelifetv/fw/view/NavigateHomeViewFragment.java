/*
 * Shows a home screen with three tabs and a horizontal strip of poster tiles. Each tab builds a
 * cache key and shows any cached reply from tbl_mycache at once, then requests fresh JSON through
 * UtilHttpConnection with this fragment as callback. rendercallback receives every reply by its
 * tag, validates and caches list payloads, and passes them to rendercallback2 only when nothing
 * was cached. rendercallback2 parses the items into per-tab lists and, on the handler, swaps
 * setdata, the grid adapter and the dot row. The disabled tab button marks the open tab, and
 * comparing setdata with the three list fields by reference decides where a tile tap navigates.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.androidquery.AQuery;
import com.jess.ui.TwoWayAbsListView;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.alrovio.mobile.android.access_blocking.util.Statistic;
import com.alrovio.mobile.android.callback.ResponseCallback;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.MainActivity;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.R;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.anim.AnimationFactory;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.anim.AnimationFactory.FlipDirection;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.db.adapter.DatabasePoolAdapter;
import com.alrovio.mobile.android.util.http.UtilHttpConnection;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the network callback, the grid's scroll and selection listener and a page listener, so
 * every listener method reads and writes the screen state held in the fields below.
 */
public class NavigateHomeViewFragment extends Fragment implements ResponseCallback, OnPageChangeListener,TwoWayAbsListView.OnScrollListener,TwoWayAdapterView.OnItemSelectedListener{

	/**
	 * Same values as View.VISIBLE, View.INVISIBLE and View.GONE, so they can be passed wherever
	 * the platform constants are expected, as the header's right button does.
	 */
	public static final int VISIBLE = 0x00000000;
	public static final int INVISIBLE = 0x00000004;
	public static final int GONE = 0x00000008;

	/**
	 * Index of the tile treated as current; reset to 0 on each tab click and updated by
	 * onPageSelected, and MyPagerAdapter lets a poster tap act only when its position equals this
	 * value.
	 */
	private int CUR_POSITION = 0;
	/**
	 * Number of tiles in the shown list, trailing More tile included, so it sets how many dots
	 * initCounterLayout draws and which position counts as last.
	 */
	private int NUME_VIEWS = 0;
	private Button button_incinema,button_ondemand,button_livetv;
	/**
	 * Maps each request tag, such as "GET_CINEMA_LIST", to the cache key built for it, so
	 * rendercallback can find the tbl_mycache row for a reply that carries only the tag.
	 */
	private HashMap<String, String> URLs = new HashMap<String, String>();
	/**
	 * The three per-tab lists are replaced by rendercallback2 with new Vector objects; tile clicks
	 * compare setdata and adapter lists against them by reference to tell which tab a tile came
	 * from.
	 */
	private List<HashMap<String, String>> cinemalist;
	private List<HashMap<String, String>> ondemandlist;
	private List<HashMap<String, String>> livetvlist;
	/**
	 * List currently bound to the grid; it is rebuilt into a new adapter on configuration change
	 * and read by MyPagerAdapter by position.
	 */
	private List<HashMap<String, String>> setdata = new Vector<HashMap<String, String>>();
	/**
	 * Spinner shown only when a tab has no cached reply; each tab click dismisses the previous one
	 * before possibly showing a new one.
	 */
	private ProgressDialog loadingdialog;
	private View include_header;
	private List<Object> menuList;
	private int orientation = 0;
	/**
	 * Created with no Looper argument, so posted runnables run on the thread that constructed the
	 * fragment; view changes and dialog dismissal go through it.
	 */
	Handler handle = new Handler();
	private String CHANEL_TITLE = "";

	private LinearLayout layout_counter;
	private TwoWayGridView twoway_grid;
	private ListAdapter adapter;
	private TextView row_pager_moreleft,row_pager_moreright;
	/**
	 * Receives the menu entries, each expected to be a HashMap read by checkMenu; retaining the
	 * instance keeps this list and the loaded tab data across activity recreation.
	 */
	public NavigateHomeViewFragment(List<Object> menuList) {
		this.menuList = menuList;
		setRetainInstance(true);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		orientation = getResources().getConfiguration().orientation;
		// Inflated with a null parent, so the inflater applies no layout params from the root
		// element; the view is returned as this fragment's root.
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.home_fragment, null);
		include_header = v.findViewById(R.id.include_header);
		TextView def_header_title = (TextView) include_header.findViewById(R.id.def_header_title);
		def_header_title.setText(getString(R.string.app_name));
		View def_header_bt_right = include_header.findViewById(R.id.def_header_bt_right);
		// The alternate right button is shown and the default one set INVISIBLE, which hides it
		// but keeps its space in the header.
		include_header.findViewById(R.id.def_header_bt_right1).setVisibility(View.VISIBLE);
		def_header_bt_right.setVisibility(INVISIBLE);
		
		button_incinema = (Button)v.findViewById(R.id.button_incinema);
		button_ondemand = (Button)v.findViewById(R.id.button_ondemand);
		button_livetv = (Button)v.findViewById(R.id.button_livetv);

		// Below API 13 the click handlers skip the custom tab drawables, so here the buttons fall
		// back to the platform default background with green text and the underline strips are
		// removed.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			button_incinema.setBackgroundResource(android.R.drawable.btn_default);
			button_ondemand.setBackgroundResource(android.R.drawable.btn_default);
			button_livetv.setBackgroundResource(android.R.drawable.btn_default);
			button_incinema.setTextColor(getResources().getColor(R.color.GREEN));
			button_ondemand.setTextColor(getResources().getColor(R.color.GREEN));
			button_livetv.setTextColor(getResources().getColor(R.color.GREEN));

			LinearLayout layout_under_top = (LinearLayout)v.findViewById(R.id.layout_under_top);
			layout_under_top.setBackgroundColor(getResources().getColor(R.color.transparent));
			
			v.findViewById(R.id.layout_under_line1).setVisibility(View.GONE);
			v.findViewById(R.id.layout_under_line2).setVisibility(View.GONE);

		}

		// Must run after the three buttons are looked up, because it writes their labels.
		checkMenu();
		layout_counter = (LinearLayout)v.findViewById(R.id.layout_counter);

		row_pager_moreleft = (TextView)v.findViewById(R.id.row_pager_moreleft);
		row_pager_moreright = (TextView)v.findViewById(R.id.row_pager_moreright);
		

		twoway_grid = (TwoWayGridView)v.findViewById(R.id.twoway_grid);
		// Column width comes from a dimension resource, so every poster column has the same pixel
		// width on a given screen.
		twoway_grid.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.poster_w_f));
		// Both arrows start hidden; the first initCounterLayout call after data arrives decides
		// which one shows.
		row_pager_moreleft.setVisibility(View.GONE);
		row_pager_moreright.setVisibility(View.GONE);
		
		// Each tab handler follows one sequence: reset the position, style the buttons, drop any
		// spinner, show cached data or a new spinner, record the cache key, then request fresh
		// data.
		button_incinema.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new list starts at its first tile, so the shared position goes back to 0
				// before anything renders.
				CUR_POSITION = 0;
				Statistic.tracking("MovieTV_HOME_APP_Android_Free_A", "");
				// The disabled button marks the active tab; the tile badges and the See All link
				// read isEnabled to know which tab is open.
				button_incinema.setEnabled(false);
				button_ondemand.setEnabled(true);
				button_livetv.setEnabled(true);

				// On API 13 and later the active tab gets its highlighted drawable and the others
				// plain ones; a failure loading a color list leaves the previous text colors and
				// is only logged.
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
				{
					button_incinema.setBackgroundResource(R.drawable.new_button_1);
					button_ondemand.setBackgroundResource(R.drawable.new_button_def_bt2);
					button_livetv.setBackgroundResource(R.drawable.new_button_def_bt3);
					try{
						button_incinema.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.new_button_1_text2)));
						button_ondemand.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.new_button_1_text1)));
						button_livetv.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.new_button_1_text1)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if(loadingdialog!=null){
					loadingdialog.dismiss();
				}
				// Worked key: the query part "?method=getlist&category=hilight" encodes to
				// "%3Fmethod%3Dgetlist%26category%3Dhilight", and replacing every percent sign
				// gives "_3Fmethod_3Dgetlist_26category_3Dhilight", so the stored key holds no
				// percent signs.
				String key_data = URLEncoder.encode(getString(R.string.api_home_cinema)+"?method=getlist&category=hilight" + "&format=json&limit=15");
				key_data = key_data.replace("%", "_");

				// With a cached row its stored JSON is rendered at once and no spinner appears;
				// without one the spinner stays until a reply or error arrives.
				if(DatabasePoolAdapter.getInstance(getActivity()).getMyDownloadList(null, null, "tbl_mycache", key_data).size()>0){
					rendercallback2((String) ((HashMap) DatabasePoolAdapter.getInstance(getActivity()).getMyDownloadList(null, null, "tbl_mycache", key_data).get(0)).get("data"), "GET_CINEMA_LIST");
				}else{
					loadingdialog = ProgressDialog.show(getActivity(), "", "Loading...", true);
				}
				// Stored before the request is sent so the key exists whenever rendercallback
				// looks it up for this tag.
				URLs.put("GET_CINEMA_LIST", key_data);

				boolean isPost = false;
				// Fresh data is requested even after a cache hit; the reply updates the cache and,
				// per rendercallback, redraws only if no row was cached.
				UtilHttpConnection.get(getActivity(),getString(R.string.api_home_cinema)+"?method=getlist&category=hilight" + "&format=json&limit=15",  null, "GET_CINEMA_LIST", null, 0, NavigateHomeViewFragment.this, false, isPost);
			}
		});

		button_ondemand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CUR_POSITION = 0;
				Statistic.tracking("MovieTV_HOME_APP_Android_Paid_A", "");
				button_incinema.setEnabled(true);
				button_ondemand.setEnabled(false);
				button_livetv.setEnabled(true);

				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
				{
					button_incinema.setBackgroundResource(R.drawable.new_button_def_bt1);
					button_ondemand.setBackgroundResource(R.drawable.new_button_2);
					button_livetv.setBackgroundResource(R.drawable.new_button_def_bt3);
					try{
						button_incinema.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.new_button_1_text1)));
						button_ondemand.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.new_button_1_text2)));
						button_livetv.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.new_button_1_text1)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(loadingdialog!=null){
					loadingdialog.dismiss();
				}

				// Same key scheme as the highlight tab with category=ondemand, so each tab has its
				// own cache row.
				String key_data = URLEncoder.encode(getString(R.string.api_home_cinema)+"?method=getlist&category=ondemand" + "&format=json&limit=15");
				key_data = key_data.replace("%", "_");
				if(DatabasePoolAdapter.getInstance(getActivity()).getMyDownloadList(null, null, "tbl_mycache", key_data).size()>0){
					rendercallback2((String) ((HashMap) DatabasePoolAdapter.getInstance(getActivity()).getMyDownloadList(null, null, "tbl_mycache", key_data).get(0)).get("data"), "GET_ONDEMAND_LIST");
				}else{
					loadingdialog = ProgressDialog.show(getActivity(), "", "Loading...", true);
				}
				URLs.put("GET_ONDEMAND_LIST", key_data);

				boolean isPost = false;			
				// Same request as the first tab apart from the category and the tag that routes
				// the reply.
				UtilHttpConnection.get(getActivity(),getString(R.string.api_home_cinema)+"?method=getlist&category=ondemand" + "&format=json&limit=15",  null, "GET_ONDEMAND_LIST", null, 0, NavigateHomeViewFragment.this, false, isPost);
			}
		});

		button_livetv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The live tab sends no tracking event, unlike the other two.
				CUR_POSITION = 0;
				button_incinema.setEnabled(true);
				button_ondemand.setEnabled(true);
				button_livetv.setEnabled(false);

				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
				{
					button_incinema.setBackgroundResource(R.drawable.new_button_def_bt1);
					button_ondemand.setBackgroundResource(R.drawable.new_button_def_bt2);
					button_livetv.setBackgroundResource(R.drawable.new_button_3);
					try{
						button_incinema.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.new_button_1_text1)));
						button_ondemand.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.new_button_1_text1)));
						button_livetv.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.new_button_1_text2)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(loadingdialog!=null){
					loadingdialog.dismiss();
				}
				String key_data = URLEncoder.encode(getString(R.string.api_home_cinema)+"?method=getlist&category=livetv" + "&format=json&limit=15");
				key_data = key_data.replace("%", "_");
				if(DatabasePoolAdapter.getInstance(getActivity()).getMyDownloadList(null, null, "tbl_mycache", key_data).size()>0){
					rendercallback2((String) ((HashMap) DatabasePoolAdapter.getInstance(getActivity()).getMyDownloadList(null, null, "tbl_mycache", key_data).get(0)).get("data"), "GET_LIVE_LIST");
				}else{
					loadingdialog = ProgressDialog.show(getActivity(), "", "Loading...", true);
				}
				URLs.put("GET_LIVE_LIST", key_data);

				// The live tab passes true for this flag where the other two tabs pass false; it
				// is handed to UtilHttpConnection.get unchanged.
				boolean isPost = true;	
				UtilHttpConnection.get(getActivity(),getString(R.string.api_home_cinema)+"?method=getlist&category=livetv" + "&format=json&limit=15",  null, "GET_LIVE_LIST", null, 0, NavigateHomeViewFragment.this, false, isPost);
			}
		});

		// Simulates a tap on the first tab so its styling, cache lookup and request run exactly as
		// for a user tap.
		button_incinema.performClick();
		
		// Both genre requests are sent on every view creation; only the anime reply has a branch
		// in rendercallback, which saves it to shared preferences.
		getMovie();
		getAnime();

		return v;
	}
	/**
	 * Only entries with type "native" are examined, and among them only template "tv" has an
	 * effect, giving the live tab the entry's title. Worked: {type=native, template=TV,
	 * title=Live} matches case-insensitively and labels the tab "Live".
	 */
	public void checkMenu() {
		for (Object object : menuList) {
			// Every element must be a HashMap, or the cast throws ClassCastException and view
			// creation stops.
			HashMap<String, Object> o = (HashMap<String, Object>)object;
			// String.valueOf turns a missing key into "null", so entries without a type or
			// template fall through every comparison.
			if(String.valueOf(o.get("type")).equalsIgnoreCase("native")) {
				// The listed templates match but their branch is empty, so such entries change
				// nothing here.
				if(String.valueOf(o.get("template")).equalsIgnoreCase("home") || 
						String.valueOf(o.get("template")).equalsIgnoreCase("setting") ||
						String.valueOf(o.get("template")).equalsIgnoreCase("whatshot") ||
						String.valueOf(o.get("template")).equalsIgnoreCase("movienews")||
						String.valueOf(o.get("template")).equalsIgnoreCase("tvnews")||
						String.valueOf(o.get("template")).equalsIgnoreCase("review")) {
					
				}else if(String.valueOf(o.get("template")).equalsIgnoreCase("tv")) {
					button_livetv.setText(String.valueOf(o.get("title")));
				}else if(String.valueOf(o.get("template")).equalsIgnoreCase("ondemand") ||
						 String.valueOf(o.get("template")).equalsIgnoreCase("cinema") ||
						 String.valueOf(o.get("template")).equalsIgnoreCase("news") ||
						 String.valueOf(o.get("template")).equalsIgnoreCase("about") ||
						 String.valueOf(o.get("template")).equalsIgnoreCase("mypackage") ||
						 String.valueOf(o.get("title")).equalsIgnoreCase("my favorite") ||
						 String.valueOf(o.get("title")).equalsIgnoreCase("myfavorite") ||
						 String.valueOf(o.get("title")).equalsIgnoreCase("favorite")||
						 String.valueOf(o.get("template")).equalsIgnoreCase("freezone")||
						 String.valueOf(o.get("template")).equalsIgnoreCase("fun_with_truemove_h")) {
					
				}
			}
		}
		// These two labels are set after the loop, so menu entries never change them.
		button_incinema.setText("HILIGHT");
		button_ondemand.setText("BUFFET (\u0e23\u0e32\u0e22\u0e40\u0e14\u0e37\u0e2d\u0e19)"); 
	}

	/**
	 * Adds nothing to the bundle; the retained instance keeps the fields instead.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void errorcallback(String message) {
		dismiss(loadingdialog);
	}

	@Override
	public void rendercallback(String data, String connString) {
		dismiss(loadingdialog);
		if(connString.equals("GET_CINEMA_LIST")){  
			// The payload is fully parsed before the cache is touched, so a reply missing
			// response.data.contents.item throws, is logged, and is neither shown nor cached.
			try {
				JSONObject json = new JSONObject(data);
				JSONObject response = json.getJSONObject("response");
				JSONObject datas = response.getJSONObject("data");
				JSONObject contents = datas.getJSONObject("contents");
				JSONArray entry = contents.getJSONArray("item");

				// Local list built only while checking that the payload parses; it shadows the
				// field, which rendercallback2 fills.
				List<HashMap<String, String>> cinemalist = new Vector<HashMap<String, String>>();
				for (int i = 0; i < entry.length(); i++) {
					JSONObject js = entry.getJSONObject(i);
					HashMap<String, String> h = new HashMap<String, String>();
					for (int j = 0; j < js.names().length(); j++) {

						// For genre and trailer the value is tried as an object, then an array,
						// then a string, and stored as its JSON text. Worked: "genre":
						// ["Action","Drama"] fails getJSONObject, passes getJSONArray and is
						// stored as the text ["Action","Drama"].
						if(js.names().getString(j).equals("genre") || js.names().getString(j).equals("trailer")){
							Object jsonObject;
							try {
								jsonObject = js.getJSONObject(js.names().getString(j));
							} catch (Exception e1) {
								try {
									jsonObject = js.getJSONArray(js.names().getString(j));
								} catch (Exception e2) {
									jsonObject = js.getString(js.names().getString(j));
								}
							}
							if(jsonObject instanceof JSONObject){
								h.put(js.names().getString(j), String.valueOf((JSONObject) jsonObject));
							}else if(jsonObject instanceof JSONArray){					
								h.put(js.names().getString(j), String.valueOf((JSONArray) jsonObject));
							}else{
								h.put(js.names().getString(j), String.valueOf(jsonObject));
							}
						}else{
							h.put(js.names().getString(j), js.getString(js.names().getString(j)));
						}

					}

					cinemalist.add(h);
				}

				// Renders only when no row existed for this key, the case where the tab showed a
				// spinner; after a cache hit the fresh reply is saved for the next visit while the
				// screen keeps the cached tiles.
				if(DatabasePoolAdapter.getInstance(getActivity()).getMyDownloadList(null, null, "tbl_mycache", URLs.get(connString).replace("%", "_")).size()<=0){
					rendercallback2(data, connString);
				}
				// The row for this key is deleted and a new one with the raw reply inserted, so
				// the next tab click reads this payload.
				DatabasePoolAdapter.getInstance(getActivity()).delete("tbl_mycache", null, URLs.get(connString).replace("%", "_"));
				// Cache rows hold the key under "url" and the raw reply text under "data", the
				// column the tab handlers read back.
				HashMap<String, String> value = new HashMap<String, String>();
				value.put("url", URLs.get(connString).replace("%", "_"));
				value.put("data", data);
				DatabasePoolAdapter.getInstance(getActivity()).insert("tbl_mycache", value);		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(connString.equals("GET_LIVE_LIST")){
			try {
				JSONObject json = new JSONObject(data);
				JSONObject response = json.getJSONObject("response");
				JSONObject datas = response.getJSONObject("data");
				JSONObject contents = datas.getJSONObject("contents");
				JSONArray item = contents.getJSONArray("item");

				List<HashMap<String, String>> livetvlist = new Vector<HashMap<String, String>>();
				for (int i = 0; i < item.length(); i++) {
					JSONObject js = item.getJSONObject(i);
					HashMap<String, String> h = new HashMap<String, String>();
					for (int j = 0; j < js.names().length(); j++) {
						h.put(js.names().getString(j), js.getString(js.names().getString(j)));
					}
					livetvlist.add(h);
				}

				if(DatabasePoolAdapter.getInstance(getActivity()).getMyDownloadList(null, null, "tbl_mycache", URLs.get(connString).replace("%", "_")).size()<=0){
					rendercallback2(data, connString);
				}
				DatabasePoolAdapter.getInstance(getActivity()).delete("tbl_mycache", null, URLs.get(connString).replace("%", "_"));
				HashMap<String, String> value = new HashMap<String, String>();
				value.put("url", URLs.get(connString).replace("%", "_"));
				value.put("data", data);
				DatabasePoolAdapter.getInstance(getActivity()).insert("tbl_mycache", value);		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(connString.equals("GET_ONDEMAND_LIST")){
			try {
				JSONObject json = new JSONObject(data);
				JSONObject response = json.getJSONObject("response");
				JSONObject datas = response.getJSONObject("data");
				JSONObject contents = datas.getJSONObject("contents");
				JSONArray entry = contents.getJSONArray("item");

				List<HashMap<String, String>> ondemandlist = new Vector<HashMap<String, String>>();
				for (int i = 0; i < entry.length(); i++) {
					JSONObject js = entry.getJSONObject(i);
					HashMap<String, String> h = new HashMap<String, String>();
					for (int j = 0; j < js.names().length(); j++) {
						h.put(js.names().getString(j), js.getString(js.names().getString(j)));
					}
					ondemandlist.add(h);
				}

				if(DatabasePoolAdapter.getInstance(getActivity()).getMyDownloadList(null, null, "tbl_mycache", URLs.get(connString).replace("%", "_")).size()<=0){
					rendercallback2(data, connString);
				}
				DatabasePoolAdapter.getInstance(getActivity()).delete("tbl_mycache", null, URLs.get(connString).replace("%", "_"));
				HashMap<String, String> value = new HashMap<String, String>();
				value.put("url", URLs.get(connString).replace("%", "_"));
				value.put("data", data);
				DatabasePoolAdapter.getInstance(getActivity()).insert("tbl_mycache", value);		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(connString.equals("getAnime")){
				try{
					JSONObject json = new JSONObject(data);
					JSONObject response = json.getJSONObject("response");
					JSONObject datas = response.getJSONObject("data");
					JSONObject items = datas.getJSONObject("items");
					JSONArray item = items.getJSONArray("item");
					setAnimeGenre(getActivity(), String.valueOf(item));
				}catch(Exception z) {
					setAnimeGenre(getActivity(), "");
				}	
		}
	}
	
	/**
	 * Turns a list payload into the field list for its tab and rebinds the grid; called from the
	 * tab handlers with cached text and from rendercallback with fresh text.
	 */
	public void rendercallback2(String data, String connString) {
		dismiss(loadingdialog);
		if(connString.equals("GET_CINEMA_LIST")){  
			try {
				JSONObject json = new JSONObject(data);
				JSONObject response = json.getJSONObject("response");
				JSONObject datas = response.getJSONObject("data");
				JSONObject contents = datas.getJSONObject("contents");
				JSONArray entry = contents.getJSONArray("item");

				// A new Vector replaces the field, so an adapter still bound to the old list no
				// longer equals it by reference.
				cinemalist = new Vector<HashMap<String, String>>();
				for (int i = 0; i < entry.length(); i++) {
					JSONObject js = entry.getJSONObject(i);
					HashMap<String, String> h = new HashMap<String, String>();
					for (int j = 0; j < js.names().length(); j++) {

						if(js.names().getString(j).equals("genre") || js.names().getString(j).equals("trailer")){
							Object jsonObject;
							try {
								jsonObject = js.getJSONObject(js.names().getString(j));
							} catch (Exception e1) {
								try {
									jsonObject = js.getJSONArray(js.names().getString(j));
								} catch (Exception e2) {
									jsonObject = js.getString(js.names().getString(j));
								}
							}
							if(jsonObject instanceof JSONObject){
								h.put(js.names().getString(j), String.valueOf((JSONObject) jsonObject));
							}else if(jsonObject instanceof JSONArray){					
								h.put(js.names().getString(j), String.valueOf((JSONArray) jsonObject));
							}else{
								h.put(js.names().getString(j), String.valueOf(jsonObject));
							}
						}else{
							h.put(js.names().getString(j), js.getString(js.names().getString(j)));
						}

					}

					cinemalist.add(h);
				}

				// Views are changed only inside the posted runnable, so they update on the
				// handler's thread whichever thread calls this method.
				handle.post(new Runnable() {
					@Override
					public void run() {
						// Worked: a highlight reply of 15 items gives 15 dots and 15 tiles, since
						// this tab gets no More tile.
						NUME_VIEWS = cinemalist.size();
						// Restarts the dots at the first tile, matching the reset CUR_POSITION.
						initCounterLayout(0);
						setdata = cinemalist;
						adapter = new ListAdapter(getActivity(),R.layout.row_pager,cinemalist);
						twoway_grid.setAdapter(adapter);
						// Row height equals the grid's current height, so one row of posters fills
						// the grid.
						twoway_grid.setRowHeight(twoway_grid.getHeight());
						
						// Listeners are set again each time the adapter changes; the scroll
						// listener keeps the dots in step with the grid.
						twoway_grid.setOnScrollListener(NavigateHomeViewFragment.this);
						twoway_grid.setOnItemSelectedListener(NavigateHomeViewFragment.this);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(connString.equals("GET_LIVE_LIST")){
			try {
				JSONObject json = new JSONObject(data);
				JSONObject response = json.getJSONObject("response");
				JSONObject datas = response.getJSONObject("data");
				JSONObject contents = datas.getJSONObject("contents");
				JSONArray item = contents.getJSONArray("item");

				livetvlist = new Vector<HashMap<String, String>>();
				for (int i = 0; i < item.length(); i++) {
					JSONObject js = item.getJSONObject(i);
					HashMap<String, String> h = new HashMap<String, String>();
					for (int j = 0; j < js.names().length(); j++) {
						h.put(js.names().getString(j), js.getString(js.names().getString(j)));
					}
					livetvlist.add(h);
				}

				// trailing "More" tile that opens the full listing
				HashMap<String, String> more = new HashMap<String, String>();
				// The tile carries only content_type "more_type", with no title or thumbnail, and
				// tile code checks this value to show the load-more image. Worked: 15 live items
				// plus this give NUME_VIEWS 16, so the last dot belongs to the More tile.
				more.put("content_type", "more_type");
				livetvlist.add(more);
				handle.post(new Runnable() {
					@Override
					public void run() {
						NUME_VIEWS = livetvlist.size();
						initCounterLayout(0);
						setdata = livetvlist;
						adapter = new ListAdapter(getActivity(),R.layout.row_pager,livetvlist);
						twoway_grid.setAdapter(adapter);
						twoway_grid.setRowHeight(twoway_grid.getHeight());
						
						twoway_grid.setOnScrollListener(NavigateHomeViewFragment.this);
						twoway_grid.setOnItemSelectedListener(NavigateHomeViewFragment.this);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(connString.equals("GET_ONDEMAND_LIST")){
			try {
				JSONObject json = new JSONObject(data);
				JSONObject response = json.getJSONObject("response");
				JSONObject datas = response.getJSONObject("data");
				JSONObject contents = datas.getJSONObject("contents");
				JSONArray entry = contents.getJSONArray("item");

				ondemandlist = new Vector<HashMap<String, String>>();
				for (int i = 0; i < entry.length(); i++) {
					JSONObject js = entry.getJSONObject(i);
					HashMap<String, String> h = new HashMap<String, String>();
					for (int j = 0; j < js.names().length(); j++) {
						h.put(js.names().getString(j), js.getString(js.names().getString(j)));
					}
					ondemandlist.add(h);
				}

				// The on-demand list gets the same trailing More tile as the live list.
				HashMap<String, String> more = new HashMap<String, String>();
				more.put("content_type", "more_type");
				ondemandlist.add(more);
				handle.post(new Runnable() {
					@Override
					public void run() {
						NUME_VIEWS = ondemandlist.size();
						initCounterLayout(0);
						setdata = ondemandlist;
						adapter = new ListAdapter(getActivity(),R.layout.row_pager,ondemandlist);
						twoway_grid.setAdapter(adapter);
						twoway_grid.setRowHeight(twoway_grid.getHeight());
						
						twoway_grid.setOnScrollListener(NavigateHomeViewFragment.this);
						twoway_grid.setOnItemSelectedListener(NavigateHomeViewFragment.this);
					}
				});
			} catch (Exception e) {
				// Only the on-demand branch clears its list and dots on a parse failure; the other
				// two leave the previous tiles in place.
				handle.post(new Runnable() {
					@Override
					public void run() {
						ondemandlist = new Vector<HashMap<String, String>>();
						NUME_VIEWS = 0;
						layout_counter.removeAllViews();
						setdata = ondemandlist;
					}
				});
			}
		}

	}
	/**
	 * Requests the anime genre list; the reply comes back to rendercallback under the tag
	 * "getAnime".
	 */
	public void getAnime(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "getlist");
		params.put("format", "json");
		UtilHttpConnection.get(getActivity(), getString(R.string.api_getgenre_anime), params, "getAnime", null, 0, NavigateHomeViewFragment.this, false, false);
	}
	/**
	 * Same request for movie genres under the tag "getMovie", for which rendercallback has no
	 * branch, so the reply only triggers its common spinner dismissal.
	 */
	public void getMovie(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "getlist");
		params.put("format", "json");
		UtilHttpConnection.get(getActivity(), getActivity().getString(R.string.api_getgenre_movie), params, "getMovie", null, 0, NavigateHomeViewFragment.this, false, false);
	}
	/**
	 * Static so any code with a Context can store the genre JSON; commit writes synchronously
	 * before returning.
	 */
	public static void setAnimeGenre(Context context,String data){
		SharedPreferences mysharedpreferences;
		SharedPreferences.Editor editor;

		mysharedpreferences = context.getSharedPreferences("AnimeGenre", Context.MODE_PRIVATE);
		editor = mysharedpreferences.edit();
		editor.putString("data", data);
		editor.commit();
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the shared position and dots in step when a ViewPager page is selected.
		CUR_POSITION = position;
		initCounterLayout(position);
	}


	/**
	 * Redraws the arrows and dot row for the given position. Worked: with NUME_VIEWS 16, position
	 * 0 shows only the right arrow, 15 or more only the left, and 1 to 14 both.
	 */
	public void initCounterLayout(int position){
		// Checked first, so a single-tile list at position 0 shows the right arrow only.
		if(position ==0) {
			row_pager_moreleft.setVisibility(View.GONE);
			row_pager_moreright.setVisibility(View.VISIBLE);
		}else if(position >= NUME_VIEWS-1) {
			row_pager_moreleft.setVisibility(View.VISIBLE);
			row_pager_moreright.setVisibility(View.GONE);
		}else {
			row_pager_moreleft.setVisibility(View.VISIBLE);
			row_pager_moreright.setVisibility(View.VISIBLE);
		}
		
		// The row is rebuilt from scratch on every call, dots plus the trailing See All, so
		// repeated calls never stack extra views.
		layout_counter.removeAllViews();

		for(int i=0;i<NUME_VIEWS;i++){
			ImageView v = new ImageView(getActivity());
			LinearLayout.LayoutParams lp = new 	LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(3, 0, 3, 0);
			v.setLayoutParams(lp);
			v.setBackgroundResource(R.drawable.oval1);
			// Only the dot whose index equals position gets the filled drawable; a position
			// outside 0 to NUME_VIEWS-1 leaves every dot plain.
			if(i == position){
				v.setBackgroundResource(R.drawable.oval2);
			}
			final int cur = i;
			v.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Acts on ACTION_DOWN, moving the grid to that tile and redrawing the dots;
					// returning false leaves the touch unconsumed.
					switch (event.getAction()) {
					case android.view.MotionEvent.ACTION_DOWN:
						twoway_grid.setSelection(cur);
						initCounterLayout(cur);
						break;
					default:
						break;
					}

					return false;
				}
			});
			layout_counter.addView(v);
		}

		// Appended after the dots on every redraw, so it always sits at the end of the row.
		TextView seeall = new TextView(getActivity());
		seeall.setText("See All");
		LinearLayout.LayoutParams lp = new 	LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(3, 0, 0, 0);
		seeall.setLayoutParams(lp);
		try{
			seeall.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.new_button_1_text1)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		seeall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				// The disabled button names the open tab: highlight opens the news list, on-demand
				// the on-demand list and live the live list, each as a tablet or phone variant
				// where one exists.
				if(getActivity() instanceof MainActivity){
					MainActivity activity = (MainActivity)getActivity();
					if(!button_incinema.isEnabled()){
						MainActivity fca = (MainActivity)getActivity();
						Fragment newContent = null; 
						if(fca.isTablet(getActivity())){
							newContent = new NavigateNewsViewFragmentTab("TV News",((MainActivity)getActivity()).getTitle("native","news"));
						}else{
							newContent = new NavigateNewsViewFragment("TV News",((MainActivity)getActivity()).getTitle("native","news"));
						}
						((MainActivity)getActivity()).openFragment(newContent, "news");

					}else if(!button_ondemand.isEnabled()){
						MainActivity fca = (MainActivity)getActivity();
						Fragment newContent = new NavigateOnDemandViewFragment(((MainActivity)getActivity()).getTitle("native","ondemand"));
						((MainActivity)getActivity()).openFragment(newContent, "ondemand");

					}else if(!button_livetv.isEnabled()){
						MainActivity fca = (MainActivity)getActivity();
						Fragment newContent = null; 
						 if(fca.isTablet(getActivity())){
							 newContent = new NavigateLiveViewFragmentTab();
						 }else{
							 newContent = new NavigateLiveViewFragment();
						 }
						((MainActivity)getActivity()).openFragment(newContent, "tv");

					}
				}
			}
		});
		layout_counter.addView(seeall);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		orientation = getResources().getConfiguration().orientation;
		// With a list already shown, the adapter is rebuilt from setdata and the selected index
		// restored, so tiles redraw for the new configuration without losing place; before any
		// list loads adapter is null and nothing happens.
		if(adapter!=null){
			int current = twoway_grid.getSelectedItemPosition();
			adapter = new ListAdapter(getActivity(),R.layout.row_pager,setdata);
			twoway_grid.setAdapter(adapter);
			twoway_grid.setSelection(current);
		}
	}

	/**
	 * ViewPager version of the tile logic in ListAdapter: one page per entry of setdata with
	 * NUME_VIEWS as the page count, so the two must stay in step.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return NUME_VIEWS;
		}

		@Override
		public Object instantiateItem(View collection, final int position) {
			// position must be below setdata.size(); both NUME_VIEWS and setdata are set together
			// in rendercallback2's runnable.
			final HashMap<String, String>  h = setdata.get(position);

			LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View v = vi.inflate(R.layout.row_pager, null);

			final ViewAnimator viewAnimator = (ViewAnimator) v.findViewById(R.id.viewFlipper);

			final Button row_pager_bt_d = (Button) v.findViewById(R.id.row_pager_bt_d);
			final Button row_pager_bt_w2 = (Button) v.findViewById(R.id.row_pager_bt_w2);
			final Button row_pager_bt_cancel = (Button) v.findViewById(R.id.row_pager_bt_cancel);

			ImageView imageView3 = (ImageView)v.findViewById(R.id.imageView3);
			ImageView imageView4 = (ImageView)v.findViewById(R.id.imageView4);
			ImageView progress = (ImageView)v.findViewById(R.id.progress);

			// Both badges start hidden and the progress shows, then the content type decides which
			// badge appears.
			imageView3.setVisibility(View.GONE);
			imageView4.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			
			String content_type = "";
			try{
				content_type = h.get("content_type");
			}catch(Exception e){
			}
			// String.valueOf maps a missing content_type to "null", so missing and empty types
			// both get no badge.
			if(String.valueOf(content_type).equalsIgnoreCase("null") || String.valueOf(content_type).equals("")){
				
			}else{
				// This badge is independent of the chain below, and the match is case-sensitive:
				// "digitalRama" matches, "digitalrama" does not.
				if(content_type.contains("digitalRama")) {
					imageView3.setVisibility(View.VISIBLE);
					imageView3.setBackgroundResource(R.drawable.icn_digitalramacontent);
				}
				// The first matching branch wins, so order matters. Worked: "content_movie" gets
				// the news icon here and never reaches the "movie" branch, and "free_movie" stops
				// at "free".
				if(content_type.equalsIgnoreCase("content_tv") || content_type.equalsIgnoreCase("content_movie") || content_type.contains("new")) {
					imageView4.setVisibility(View.VISIBLE);
					imageView4.setBackgroundResource(R.drawable.icn_news);
				}else if(content_type.contains("free")) {
					imageView4.setVisibility(View.VISIBLE);
					imageView4.setBackgroundResource(R.drawable.icn_freezone);
				}else if(content_type.contains("redeem")) {
					imageView4.setVisibility(View.VISIBLE);
					imageView4.setBackgroundResource(R.drawable.icn_redeem);
				}else if(content_type.contains("tvserier")) {
					imageView4.setVisibility(View.VISIBLE);
					imageView4.setBackgroundResource(R.drawable.icn_digitalrama);
				}else if(content_type.contains("anime")) {
					imageView4.setVisibility(View.VISIBLE);
					imageView4.setBackgroundResource(R.drawable.icn_digitalrama);
				}else if(content_type.contains("cinema")) {
					imageView4.setVisibility(View.VISIBLE);
					imageView4.setBackgroundResource(R.drawable.icn_incinema);
				}else if(content_type.contains("live") || content_type.equals("tv")) {
					imageView4.setVisibility(View.VISIBLE);
					imageView4.setBackgroundResource(R.drawable.icn_livetv);
				}else if(content_type.contains("package")) {
					imageView4.setVisibility(View.VISIBLE);
					imageView4.setBackgroundResource(R.drawable.icn_livetv);
				}else if(content_type.contains("movie")) {
					imageView4.setVisibility(View.VISIBLE);
					imageView4.setBackgroundResource(R.drawable.icn_digitalrama);
				}
				
			}
			// An enabled first button means another tab is open, so badges appear only on the
			// highlight tab.
			if(button_incinema.isEnabled()){
				imageView3.setVisibility(View.GONE);
				imageView4.setVisibility(View.GONE);
			}
			// The tag works as a one-second guard: the first tap sets "click" and queues its
			// removal 1000 ms later, and any tap while it is set returns at once. Worked: taps at
			// 0 ms and 400 ms open one screen; a tap at 1200 ms opens another.
			row_pager_bt_d.setTag(null);
			row_pager_bt_d.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(row_pager_bt_d.getTag()==null){
						row_pager_bt_d.setTag("click");
						handle.postDelayed(new Runnable() {

							@Override
							public void run() {
								row_pager_bt_d.setTag(null);
							}
						}, 1000);
					}else{
						return;
					}
					// setdata is compared by reference with the tab lists: highlight tiles of type
					// "tv" open the live screen by title, other highlight and on-demand tiles open
					// details, and live tiles open the live screen.
					if(NavigateHomeViewFragment.this.setdata == cinemalist){
						String content_type = "";
						try{
							content_type = h.get("content_type");
						}catch(Exception e){
						}
						if(content_type.equals("tv")){
							MainActivity fca = (MainActivity)getActivity();
							Fragment newContent = null;
							if(fca.isTablet(getActivity())){
								 newContent = new NavigateLiveViewFragmentTab(h.get("title"));
							 }else{
								 newContent = new NavigateLiveViewFragment(h.get("title"));
							 }
							((MainActivity)getActivity()).openFragment(newContent, "tv");
						}else{
							MainActivity fca = (MainActivity)getActivity();
							Fragment newContent = null;
							 if(fca.isTablet(getActivity())){
								 // This button passes false as the second argument, while
								 // row_pager_bt_viewd passes true for the same item.
								 newContent = new DetailsFragmentTab(h,false);
							 }else{
								 newContent = new DetailsFragment(h,false);
							 }
							if(getActivity() instanceof MainActivity){
								((MainActivity)getActivity()).stackFragment(newContent,"detail");
							}
						}
					}else if(NavigateHomeViewFragment.this.setdata == livetvlist){
						MainActivity fca = (MainActivity)getActivity();
						Fragment newContent = null;
						if(fca.isTablet(getActivity())){
							 newContent = new NavigateLiveViewFragmentTab(h.get("title"));
						 }else{
							 newContent = new NavigateLiveViewFragment(h.get("title"));
						 }
						((MainActivity)getActivity()).openFragment(newContent, "tv");
					}else{
						MainActivity fca = (MainActivity)getActivity();
						Fragment newContent = null;
						 if(fca.isTablet(getActivity())){
							 newContent = new DetailsFragmentTab(h,false);
						 }else{
							 newContent = new DetailsFragment(h,false);
						 }
						if(getActivity() instanceof MainActivity){
							((MainActivity)getActivity()).stackFragment(newContent,"detail");
						}
					}
				}
			});

			row_pager_bt_cancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Flips the card back from its second face in the direction opposite to the
					// imageView1 flip.
					FlipDirection mFlipDirection = FlipDirection.RIGHT_LEFT;
					ViewAnimator mImageView = viewAnimator;

					AnimationFactory.flipTransition(mImageView, mFlipDirection);
				}
			});

			final Button row_pager_bt_viewd = (Button) v.findViewById(R.id.row_pager_bt_viewd);
			row_pager_bt_viewd.setTag(null);
			row_pager_bt_viewd.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(row_pager_bt_viewd.getTag()==null){
						row_pager_bt_viewd.setTag("click");
						handle.postDelayed(new Runnable() {

							@Override
							public void run() {
								row_pager_bt_viewd.setTag(null);
							}
						}, 1000);
					}else{
						return;
					}
					if(NavigateHomeViewFragment.this.setdata == cinemalist){
						String content_type = "";
						try{
							content_type = h.get("content_type");
						}catch(Exception e){
						}
						if(content_type.equals("tv")){
							MainActivity fca = (MainActivity)getActivity();
							Fragment newContent = null; 
							 if(fca.isTablet(getActivity())){
								 newContent = new NavigateLiveViewFragmentTab(h.get("title"));
							 }else{
								 newContent = new NavigateLiveViewFragment(h.get("title"));
							 }
							((MainActivity)getActivity()).openFragment(newContent, "tv");
						}else{
							MainActivity fca = (MainActivity)getActivity();
							Fragment newContent = null; 
							 if(fca.isTablet(getActivity())){
								 newContent = new DetailsFragmentTab(h,true);
							 }else{
								 newContent = new DetailsFragment(h,true);
							 }
							if(getActivity() instanceof MainActivity){
								((MainActivity)getActivity()).stackFragment(newContent,"detail");
							}
						}
					}else if(NavigateHomeViewFragment.this.setdata == livetvlist){
						MainActivity fca = (MainActivity)getActivity();
						Fragment newContent = null;
						if(fca.isTablet(getActivity())){
							 newContent = new NavigateLiveViewFragmentTab(h.get("title"));
						 }else{
							 newContent = new NavigateLiveViewFragment(h.get("title"));
						 }
						((MainActivity)getActivity()).openFragment(newContent, "tv");
					}else{
						MainActivity fca = (MainActivity)getActivity();
						Fragment newContent = null; 
						 if(fca.isTablet(getActivity())){
							 newContent = new DetailsFragmentTab(h,true);
						 }else{
							 newContent = new DetailsFragment(h,true);
						 }
						if(getActivity() instanceof MainActivity){
							((MainActivity)getActivity()).stackFragment(newContent,"detail");
						}
					}
				}
			});

			row_pager_bt_w2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Delegates to row_pager_bt_viewd, so it shares that button's destination and
					// one-second guard.
					row_pager_bt_viewd.performClick();
				}
			});
			// An empty listener makes the flipper clickable, so taps on it are handled here and do
			// nothing.
			viewAnimator.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
				}
			});

			LinearLayout layout = (LinearLayout) v.findViewById(R.id.linear_1);
			ImageView imageView1 = (ImageView) v.findViewById(R.id.imageView1);
			ImageView imageView2 = (ImageView) v.findViewById(R.id.imageView2);
			TextView linear_1_title = (TextView) v.findViewById(R.id.linear_1_title);
			try{
			    linear_1_title.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.new_button_1_text1)));
			} catch (Exception e) {
			    e.printStackTrace();
			}
			AQuery aq = new AQuery(getActivity());
			// The More tile has no thumbnail, so both faces get a fixed image and the progress is
			// hidden; real items load the same thumbnail into both faces through AQuery, with the
			// progress view tied to the front image.
			if("more_type".equals(content_type)){
				linear_1_title.setText("More");
				progress.setVisibility(View.GONE);
				imageView1.setImageResource(R.drawable.loadmore2);
				imageView2.setImageResource(R.drawable.loadmore2);
			}else{
				// String.valueOf turns a missing title or thumbnail into the text "null".
				linear_1_title.setText(String.valueOf(h.get("title")));
				String url = String.valueOf(h.get("thumbnail"));
				aq.id(imageView1).progress(progress).image(url);
				aq.id(imageView2).image(url);
			}

			imageView1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View vz) {
					// only the page currently shown reacts
					if(position <= CUR_POSITION && position >= CUR_POSITION){
						// Records whether the tap opened another screen; only when it didn't does
						// the card flip to its back face.
						boolean more = false;
						// On the live list only the More tile navigates; elsewhere the More tile
						// opens the on-demand list and content_tv or content_movie items open news
						// detail with the item's id as content_id.
						if(NavigateHomeViewFragment.this.setdata == livetvlist){
							String content_type = "";
							try{
								content_type = h.get("content_type");
							}catch(Exception e){
							}
							if(content_type.equals("more_type")){ 
								MainActivity fca = (MainActivity)getActivity();
								Fragment newContent = null; 
								 if(fca.isTablet(getActivity())){
									 newContent = new NavigateLiveViewFragmentTab(h.get("title"));
								 }else{
									 newContent = new NavigateLiveViewFragment(h.get("title"));
								 }
								((MainActivity)getActivity()).openFragment(newContent, "tv");
								more = true;
							}
						}else{
							String content_type = "";
							try{
								content_type = h.get("content_type");
							}catch(Exception e){
							}
							if(content_type.equals("more_type")){ 
								if(getActivity() instanceof MainActivity){
									MainActivity fca = (MainActivity)getActivity();
									Fragment newContent = new NavigateOnDemandViewFragment(((MainActivity)getActivity()).getTitle("native","ondemand"));
									((MainActivity)getActivity()).openFragment(newContent, "ondemand");
								}
								more = true;
							}else if((content_type.contains("content_tv") || content_type.contains("content_movie"))){ 
								HashMap<String, String> news_data = new HashMap<>();
								news_data.put("content_id", h.get("id"));
								Fragment newContent = new NewsDetailFragment(news_data);
								if(getActivity() instanceof MainActivity){
									((MainActivity)getActivity()).stackFragment(newContent,"newsdetail");
								}
								more = true;
							}
						}
						if(!more){
							FlipDirection mFlipDirection = FlipDirection.LEFT_RIGHT;
							ViewAnimator mImageView = viewAnimator;

							AnimationFactory.flipTransition(mImageView, mFlipDirection);
						}
					}
				}
			});

			// The back face's image flips the card to its front again.
			imageView2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					FlipDirection mFlipDirection = FlipDirection.RIGHT_LEFT;
					ViewAnimator mImageView = viewAnimator;
					AnimationFactory.flipTransition(mImageView, mFlipDirection);
				}
			});

			((ViewPager) collection).addView(v, 0);

			return v;
		}

		/**
		 * Removes the page view passed in, the same object instantiateItem returned for it.
		 */
		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager saves no adapter state, matching restoreState doing
			// nothing.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * Asks the user to log in; cancel only closes the dialog, and OK passes the platform and
	 * parameters to MainActivity.callLogin, so the host must be a MainActivity.
	 */
	public void callLogin(final String platform,final HashMap<String, String> param){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.ic_launcher2);
		builder.setTitle(R.string.app_name);
		builder.setMessage(getString(R.string.not_login));
		builder.setNegativeButton(R.string.truelifelogin_button_cancel, null);
		builder.setPositiveButton(R.string.truelifelogin_button_ok, new DialogInterface.OnClickListener() {

			public void  onClick(DialogInterface dialog, int which) {
				MainActivity fca = (MainActivity)getActivity();
				fca.callLogin(platform,param);
			}
		});
		builder.show();
	}

	@Override
	public void onScrollStateChanged(TwoWayAbsListView view, int scrollState) {
		// Runs when scrolling starts or stops. The item under the middle of the screen becomes the
		// highlighted dot; on a 1080x1920 display the point probed is (540, 960). The point is in
		// display coordinates and is made relative to the grid before the lookup.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width;
		int height;
		// Display.getSize exists from API 13, so older devices use the width and height getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			height = size.y;
		} else {
			width = display.getWidth();  // deprecated
			height = display.getHeight();  // deprecated
		}
		// Worked: a grid whose top-left is at (0, 300) on screen turns the centre (540, 960) into
		// (540, 660) before pointToPosition.
		int[] gridLocation = new int[2];
		twoway_grid.getLocationOnScreen(gridLocation);
		initCounterLayout(twoway_grid.pointToPosition(width / 2 - gridLocation[0],height / 2 - gridLocation[1]));
	}
	/**
	 * Copied from each onScroll call so the latest scroll window is kept on the fragment.
	 */
	int firstVisibleItem = 0,visibleItemCount=0,totalItemCount=0;
	int currentScrollState;
	@Override
	public void onScroll(TwoWayAbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
	}
	@Override
	public void onItemSelected(TwoWayAdapterView<?> parent, View view,int position, long id) {
	}
	@Override
	public void onNothingSelected(TwoWayAdapterView<?> parent) {
	}
	/**
	 * Grid adapter that builds each tile from a map; it keeps its own reference to the list, and
	 * click routing compares that reference with the tab fields.
	 */
	class ListAdapter extends ArrayAdapter<HashMap<String,String>> {
			/**
			 * The layout id is only handed to ArrayAdapter; getView inflates row_pager itself.
			 */
			public ListAdapter(Context context, int textViewResourceId,List<HashMap<String, String>> items) {
				super(context, textViewResourceId, items);
				this.items = items;
				this.context = context;
			}
			Context context;
			private List<HashMap<String,String>> items;
			@Override
			public int getCount() {
				// Counts the held list directly, so the More tile counts as an item.
				return items.size();
			}
			@Override
			public HashMap<String, String> getItem(int position) {
				return items.get(position);
			}
			@Override
			public long getItemId(int position) {
				// Ids are positions, so they stay stable only while the list is unchanged.
				return position;
			}
			
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				ViewHolder holder = null;
				View v = convertView;
				final int positions = position;
				// A new view has its children looked up once and stored as the row's tag, and a
				// recycled view reads them back; the row tag therefore always holds a ViewHolder,
				// while the buttons carry the click-guard tags.
				if (v == null) {
					LayoutInflater vi =
							(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.row_pager, null);
					holder = new ViewHolder();
					holder.row_pager_bt_d = (Button)v.findViewById(R.id.row_pager_bt_d);
					holder.row_pager_bt_w2 = (Button)v.findViewById(R.id.row_pager_bt_w2);
					holder.row_pager_bt_cancel = (Button)v.findViewById(R.id.row_pager_bt_cancel);
					holder.imageView3 = (ImageView)v.findViewById(R.id.imageView3);
					holder.imageView4 = (ImageView)v.findViewById(R.id.imageView4);
					holder.progress = (ImageView)v.findViewById(R.id.progress);
					holder.linear_1 = (LinearLayout) v.findViewById(R.id.linear_1);
					holder.imageView1 = (ImageView) v.findViewById(R.id.imageView1);
					holder.imageView2 = (ImageView) v.findViewById(R.id.imageView2);
					holder.linear_1_title= (TextView) v.findViewById(R.id.linear_1_title);
					v.setTag( holder );
				} else {
					holder = (ViewHolder) v.getTag();
				}
				final HashMap<String, String>  h = items.get(positions);
				// A null entry leaves the view as it was, recycled content included.
				if (h != null) {
						final ViewAnimator viewAnimator = (ViewAnimator) v.findViewById(R.id.viewFlipper);
						
						// Clearing the animations before resetting to child 0 makes a recycled
						// card show its front face at once, without playing a flip on bind.
						viewAnimator.setInAnimation(null);
						viewAnimator.setOutAnimation(null);
						viewAnimator.setDisplayedChild(0);
						// Badge state is reset on every bind because a recycled view may carry the
						// previous item's badges.
						holder.imageView3.setVisibility(View.GONE);
						holder.imageView4.setVisibility(View.GONE);
						holder.progress.setVisibility(View.VISIBLE);
						String content_type = "";
						try{
							content_type = h.get("content_type");
						}catch(Exception e){
						}
						if(String.valueOf(content_type).equalsIgnoreCase("null") || String.valueOf(content_type).equals("")){
							
						}else{
							if(content_type.contains("digitalRama")) {
								holder.imageView3.setVisibility(View.VISIBLE);
								holder.imageView3.setBackgroundResource(R.drawable.icn_digitalramacontent);
							}
							if(content_type.equalsIgnoreCase("content_tv") || content_type.equalsIgnoreCase("content_movie") || content_type.contains("new")) {
								holder.imageView4.setVisibility(View.VISIBLE);
								holder.imageView4.setBackgroundResource(R.drawable.icn_news);
							}else if(content_type.contains("free")) {
								holder.imageView4.setVisibility(View.VISIBLE);
								holder.imageView4.setBackgroundResource(R.drawable.icn_freezone);
							}else if(content_type.contains("redeem")) {
								holder.imageView4.setVisibility(View.VISIBLE);
								holder.imageView4.setBackgroundResource(R.drawable.icn_redeem);
							}else if(content_type.contains("tvserier")) {
								holder.imageView4.setVisibility(View.VISIBLE);
								holder.imageView4.setBackgroundResource(R.drawable.icn_digitalrama);
							}else if(content_type.contains("anime")) {
								holder.imageView4.setVisibility(View.VISIBLE);
								holder.imageView4.setBackgroundResource(R.drawable.icn_digitalrama);
							}else if(content_type.contains("cinema")) {
								holder.imageView4.setVisibility(View.VISIBLE);
								holder.imageView4.setBackgroundResource(R.drawable.icn_incinema);
							}else if(content_type.contains("live") || content_type.equals("tv")) {
								holder.imageView4.setVisibility(View.VISIBLE);
								holder.imageView4.setBackgroundResource(R.drawable.icn_livetv);
							}else if(content_type.contains("package")) {
								holder.imageView4.setVisibility(View.VISIBLE);
								holder.imageView4.setBackgroundResource(R.drawable.icn_livetv);
							}else if(content_type.contains("movie")) {
								holder.imageView4.setVisibility(View.VISIBLE);
								holder.imageView4.setBackgroundResource(R.drawable.icn_digitalrama);
							}
							
						}
						if(button_incinema.isEnabled()){
							holder.imageView3.setVisibility(View.GONE);
							holder.imageView4.setVisibility(View.GONE);
						}
						// Listeners are set on every bind since the view may be reused for another
						// item; each captures this item's map h.
						holder.row_pager_bt_d.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Same one-second guard as the pager tile, kept on the tapped
								// button's own tag rather than the row's.
								if(v.getTag()==null){
									v.setTag("click");
									handle.postDelayed(new Runnable() {
			
										@Override
										public void run() {
											v.setTag(null);
										}
									}, 1000);
								}else{
									return;
								}
								// Compares this adapter's list by reference, which works because
								// each adapter is built from the very list object held by the
								// field.
								if(items == cinemalist){
									String content_type = "";
									try{
										content_type = h.get("content_type");
									}catch(Exception e){
									}
									if(content_type.equals("tv")){
										MainActivity fca = (MainActivity)getActivity();
										Fragment newContent = null;
										if(fca.isTablet(getActivity())){
											 newContent = new NavigateLiveViewFragmentTab(h.get("title"));
										 }else{
											 newContent = new NavigateLiveViewFragment(h.get("title"));
										 }
										((MainActivity)getActivity()).openFragment(newContent, "tv");
									}else{
										MainActivity fca = (MainActivity)getActivity();
										Fragment newContent = null;
										 if(fca.isTablet(getActivity())){
											 newContent = new DetailsFragmentTab(h,false);
										 }else{
											 newContent = new DetailsFragment(h,false);
										 }
										if(getActivity() instanceof MainActivity){
											((MainActivity)getActivity()).stackFragment(newContent,"detail");
										}
									}
								}else if(items == livetvlist){
									MainActivity fca = (MainActivity)getActivity();
									Fragment newContent = null;
									if(fca.isTablet(getActivity())){
										 newContent = new NavigateLiveViewFragmentTab(h.get("title"));
									 }else{
										 newContent = new NavigateLiveViewFragment(h.get("title"));
									 }
									((MainActivity)getActivity()).openFragment(newContent, "tv");
								}else{
									MainActivity fca = (MainActivity)getActivity();
									Fragment newContent = null;
									 if(fca.isTablet(getActivity())){
										 newContent = new DetailsFragmentTab(h,false);
									 }else{
										 newContent = new DetailsFragment(h,false);
									 }
									if(getActivity() instanceof MainActivity){
										((MainActivity)getActivity()).stackFragment(newContent,"detail");
									}
								}
							}
						});
						// Returns the card to its front face.
						holder.row_pager_bt_cancel.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								FlipDirection mFlipDirection = FlipDirection.RIGHT_LEFT;
								ViewAnimator mImageView = viewAnimator;
								AnimationFactory.flipTransition(mImageView, mFlipDirection);
							}
						});
			
						// Looked up on each bind because the holder has no field for this button.
						final Button row_pager_bt_viewd = (Button) v.findViewById(R.id.row_pager_bt_viewd);
						row_pager_bt_viewd.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								if(v.getTag()==null){
									v.setTag("click");
									handle.postDelayed(new Runnable() {
			
										@Override
										public void run() {
											v.setTag(null);
										}
									}, 1000);
								}else{
									return;
								}
								if(items == cinemalist){
									String content_type = "";
									try{
										content_type = h.get("content_type");
									}catch(Exception e){
									}
									if(content_type.equals("tv")){
										MainActivity fca = (MainActivity)getActivity();
										Fragment newContent = null; 
										 if(fca.isTablet(getActivity())){
											 newContent = new NavigateLiveViewFragmentTab(h.get("title"));
										 }else{
											 newContent = new NavigateLiveViewFragment(h.get("title"));
										 }
										((MainActivity)getActivity()).openFragment(newContent, "tv");
									}else{
										MainActivity fca = (MainActivity)getActivity();
										Fragment newContent = null; 
										 if(fca.isTablet(getActivity())){
											 newContent = new DetailsFragmentTab(h,true);
										 }else{
											 newContent = new DetailsFragment(h,true);
										 }
										if(getActivity() instanceof MainActivity){
											((MainActivity)getActivity()).stackFragment(newContent,"detail");
										}
									}
								}else if(items == livetvlist){
									MainActivity fca = (MainActivity)getActivity();
									Fragment newContent = null;
									if(fca.isTablet(getActivity())){
										 newContent = new NavigateLiveViewFragmentTab(h.get("title"));
									 }else{
										 newContent = new NavigateLiveViewFragment(h.get("title"));
									 }
									((MainActivity)getActivity()).openFragment(newContent, "tv");
								}else{
									MainActivity fca = (MainActivity)getActivity();
									Fragment newContent = null; 
									 if(fca.isTablet(getActivity())){
										 newContent = new DetailsFragmentTab(h,true);
									 }else{
										 newContent = new DetailsFragment(h,true);
									 }
									if(getActivity() instanceof MainActivity){
										((MainActivity)getActivity()).stackFragment(newContent,"detail");
									}
								}
							}
						});
			
						holder.row_pager_bt_w2.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								row_pager_bt_viewd.performClick();
							}
						});
						viewAnimator.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
							}
						});
			
						ImageView imageView1 = holder.imageView1;
						ImageView imageView2 = holder.imageView2;
						TextView linear_1_title = holder.linear_1_title;
						try{
						    linear_1_title.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.new_button_1_text1)));
						} catch (Exception e) {
						    e.printStackTrace();
						}
						
						AQuery aq = new AQuery(getActivity());
						// Same More tile handling as the pager tile: fixed image on both faces and
						// no progress.
						if("more_type".equals(content_type)){
							linear_1_title.setText("More");
							holder.progress.setVisibility(View.GONE);
							imageView1.setImageResource(R.drawable.loadmore2);
							imageView2.setImageResource(R.drawable.loadmore2);
						}else{
							linear_1_title.setText(String.valueOf(h.get("title")));
							String url = String.valueOf(h.get("thumbnail"));
							
							aq.id(imageView1).progress(holder.progress).image(url);
							aq.id(imageView2).image(url);
						}
			
						// Unlike the pager tile this tap is not limited to the current position;
						// the one-second tag guard applies instead.
						imageView1.setOnClickListener(new OnClickListener() {
			
							public void onClick(final View vz) {
								if(vz.getTag()==null){
									vz.setTag("click");
									handle.postDelayed(new Runnable() {
			
										@Override
										public void run() {
											vz.setTag(null);
										}
									}, 1000);
								}else{
									return;
								}
									boolean more = false;
									if(setdata == livetvlist){
										String content_type = "";
										try{
											content_type = h.get("content_type");
										}catch(Exception e){
										}
										if(content_type.equals("more_type")){ 
											MainActivity fca = (MainActivity)getActivity();
											Fragment newContent = null; 
											 if(fca.isTablet(getActivity())){
												 // The grid's More tile on the live list opens the
												 // live screen without a title, where the pager tile
												 // passes one.
												 newContent = new NavigateLiveViewFragmentTab();
											 }else{
												 newContent = new NavigateLiveViewFragment();
											 }
											((MainActivity)getActivity()).openFragment(newContent, "tv");
											more = true;
										}
									}else{
										String content_type = "";
										try{
											content_type = h.get("content_type");
										}catch(Exception e){
										}
										if(content_type.equals("more_type")){ 
											if(getActivity() instanceof MainActivity){
												MainActivity fca = (MainActivity)getActivity();
												Fragment newContent = new NavigateOnDemandViewFragment(((MainActivity)getActivity()).getTitle("native","ondemand"));
												((MainActivity)getActivity()).openFragment(newContent, "ondemand");
											}
											more = true;
										}else if((content_type.contains("content_tv") || content_type.contains("content_movie"))){ 
											HashMap<String, String> news_data = new HashMap<>();
											news_data.put("content_id", h.get("id"));
											Fragment newContent = new NewsDetailFragment(news_data);
											if(getActivity() instanceof MainActivity){
												((MainActivity)getActivity()).stackFragment(newContent,"newsdetail");
											}
											more = true;
										}
									}
									if(!more){
										FlipDirection mFlipDirection = FlipDirection.LEFT_RIGHT;
										ViewAnimator mImageView = viewAnimator;
			
										AnimationFactory.flipTransition(mImageView, mFlipDirection);
									}
							}
						});
			
						// Tapping the back face flips the card to its front again.
						imageView2.setOnClickListener(new OnClickListener() {
			
							public void onClick(View view) {
								FlipDirection mFlipDirection = FlipDirection.RIGHT_LEFT;
								ViewAnimator mImageView = viewAnimator;
								AnimationFactory.flipTransition(mImageView, mFlipDirection);
							}
						});

	            }
				return v;
			}
			/* private view holder class */
		    private class ViewHolder {
		        Button row_pager_bt_d,row_pager_bt_w2,row_pager_bt_cancel;
		        ImageView imageView3,imageView4;
		        ImageView progress;
		        LinearLayout linear_1; 
		        ImageView imageView1; 
		        ImageView imageView2;
		        TextView linear_1_title;
		    } 
	}

	/**
	 * The dialog reference is captured when this is called, so a spinner assigned to loadingdialog
	 * afterwards is not the one dismissed; a null argument does nothing.
	 */
	public void dismiss(final ProgressDialog p) {
		handle.post(new Runnable() {
			@Override
			public void run() {
				if(p!=null){
					p.dismiss();
				}
			}
		});
	}
}

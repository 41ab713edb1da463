/*
 * Shows a live TV screen: a channel grid for one category, a detail pane, and an inline video
 * player for the selected channel. Login values are read from a settings file first. initList then
 * asks the server for a category, drawing at once from a cached copy of that exact request when
 * one is stored. rendercallback and rendercallback2 parse the reply into maps behind the grid.
 * Picking a channel calls getTVinfo. Its reply reaches initHome, which either asks a background
 * GenerateUrlStreaming for a stream URL that streamUrlHandler plays, or opens the channel link in
 * a web fragment. onConfigurationChanged moves the grid between a strip under the player
 * (portrait) and a side column (landscape), and hides the surrounding views in fullscreen.
 * Callbacks check the shared Handler `handle`, which onDestroy sets to null so later callbacks
 * stop touching views.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.Spanned;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jess.ui.TwoWayAbsListView;
import com.jess.ui.TwoWayGridView;
import com.alrovio.mobile.android.callback.ResponseCallback;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.CommonUtilities;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.MainActivity;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.R;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.db.adapter.DatabasePoolAdapter;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.parser.ParserMovieDetail;
import com.alrovio.mobile.android.media.util.GenerateUrlStreaming;
import com.alrovio.mobile.android.util.file.CacheObj;
import com.alrovio.mobile.android.util.file.UtilFileObject;
import com.alrovio.mobile.android.util.http.UtilHttpConnection;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HTTP results arrive through ResponseCallback (rendercallback, errorcallback). The player reports
 * through the three MediaPlayer listeners, and the channel grid reports scrolling through onScroll
 * and onScrollStateChanged.
 */
public class NavigateLiveViewFragmentTab extends Fragment implements ResponseCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, TwoWayAbsListView.OnScrollListener
{
	/**
	 * These hold the same values as View.VISIBLE, View.INVISIBLE and View.GONE, so they can be
	 * passed straight to setVisibility.
	 */
	public static final int VISIBLE = 0;
	public static final int INVISIBLE = 4;
	public static final int GONE = 8;

	/**
	 * Needed only for its cache id, which names the folder that holds the settings file.
	 */
	private CacheObj cache =null;
	private	String fObject_config_name = "";	
	private	String fObject_config_path = "";

	/**
	 * Both values are filled by createSSO and stay empty until it runs. The token is stored
	 * URL-encoded, so it can be appended to a query string as it is.
	 */
	private String USER_ID = "";
	private String ACCESS_TOKEN = "";

	private TextView def_header_title;
	private View include_header;

	private	UtilFileObject file = null;
	private HashMap<String, String> login_config = null;
	
	/**
	 * Maps a request tag such as "GET_LIST0" to the database key under which that request's reply
	 * is cached.
	 */
	private HashMap<String, String> URLs = new HashMap<String, String>();
	
	/**
	 * Main-thread handler shared by all callbacks; it becomes null in onDestroy, and each callback
	 * checks for null before touching views.
	 */
	Handler handle = new Handler();
	private String TITLE = "";
	
	/**
	 * Screen size, measured again on every onConfigurationChanged; the player is sized from these
	 * values.
	 */
	private Display display ;
	private int display_width = 0 ;
	private int display_hight = 0 ;
	
	private LinearLayout content_channel_main ;
	private LinearLayout content_channel ;
	private LinearLayout content_channel2 ;
	private LinearLayout content_channel3 ;
	
	private ImageView live_fragment_tumb_image_play ;
	private MyVideoView live_fragment_tumb_image ;
	
	private TextView live_fragment_txt_ch ;
	private TextView live_fragment_txt_detail ;
	
	private LinearLayout videoview_loading ;
	
	FrameLayout live_fragment_frame_content ;
	FrameLayout live_fragment_layout_list ;
	FrameLayout live_fragment_layout_ads ;

	LinearLayout live_fragment_layout_cat ;
	
	private TwoWayGridView live_fragment_list_chanel ;
	
	private Button live_fragment_btn_min_max ;
	private Button live_fragment_btn_detail ;
	private Button live_fragment_btn_ch ;
	private Button live_fragment_btn_comment ;
	
	private ScrollView live_fragment_scroll_detail ;
	
	/**
	 * Paging position sent with each list request. initList adds 10 after sending it, and
	 * clickMenu sets it back to 0.
	 */
	private int offset = 0 ;
	private int limit = 100 ;
	/**
	 * True while a list request is in flight. It is cleared when a reply parses and set again when
	 * parsing fails.
	 */
	private boolean loading_stat = false ;
	
	/**
	 * Name of a channel to select once the list arrives; it is cleared after first use.
	 */
	private String CHANNEL_TITLE = "" ;
	/**
	 * Makes the first channel's info load only on the first list render.
	 */
	private boolean once = true ;
	
	/**
	 * Backing list for the grid adapter; rendercallback2 appends to it. rendercallback parses into
	 * a local list of the same name and leaves this field alone.
	 */
	private List<HashMap<String,String>> live_data ;
	
	private List<HashMap<String,String>> menu_data ;
	
	HashMap<String, String> main_data ;
	
	/**
	 * Last playback position seen by the stall monitor; it is -1 before the first sample.
	 */
	private int old_duration = -1 ;

	public NavigateLiveViewFragmentTab()
	{
		this.TITLE = "";
		this.CHANNEL_TITLE = "";
	}
	
	/**
	 * The single argument becomes the channel to preselect, not the header title. The title is
	 * then taken from MainActivity in onCreateView.
	 */
	public NavigateLiveViewFragmentTab(String TITLE)
	{
		this.TITLE = "";
		this.CHANNEL_TITLE = TITLE;
	}
    
	public NavigateLiveViewFragmentTab(String TITLE,String CHANNEL_TITLE)
	{
		this.TITLE = TITLE;
		this.CHANNEL_TITLE = CHANNEL_TITLE;
	}

	
    /**
     * Reads a HashMap stored at filesDir/<cache id>/cache/setting/<config name>. If the map is
     * null, the first lookup throws and the exception is swallowed, so USER_ID stays "". If the
     * key is simply absent, String.valueOf turns the null into the text "null". The token is
     * URL-encoded as UTF-8, and any failure leaves it empty.
     */
    public void createSSO()
	{
		cache = new CacheObj(getActivity(), getString(R.string.cache_name));
		
		fObject_config_name = this.getString(R.string.fobject_login_config);	
		fObject_config_path = getActivity().getFilesDir() +"/"+ cache.getcacheId() + "/cache/setting";
		
		file = new UtilFileObject(fObject_config_path +"/"+ fObject_config_name);
		login_config = (HashMap<String, String>) file.read();

		try {
			USER_ID = String.valueOf(login_config.get("userid"));
		} catch (Exception e) { }
		
		try {
			ACCESS_TOKEN = URLEncoder.encode(String.valueOf(login_config.get("access_token")) , "UTF-8")  ;
		} catch (Exception e) {
			e.printStackTrace();		
			ACCESS_TOKEN = "";			
		}
	}
	
    
    private InputMethodManager imm ;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Must run before any request is built, since getTVinfo and initHome read USER_ID and
		// ACCESS_TOKEN.
		createSSO();
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		LayoutInflater factory = LayoutInflater.from(getActivity());
		final View v = factory.inflate(R.layout.live_fragment_tab, null);

		include_header = v.findViewById(R.id.include_header);

		def_header_title = (TextView) include_header.findViewById(R.id.def_header_title);
		// An empty title, as from the first two constructors, falls back to the activity's title,
		// but only when the host is MainActivity.
		if (TITLE.equals("") && getActivity() instanceof MainActivity) {
			TITLE = ((MainActivity) getActivity()).getTitle("native", "tv");
		}

		def_header_title.setText(TITLE);

		Button def_header_bt_right = (Button) include_header.findViewById(R.id.def_header_bt_right);
		// Only the submenu button is shown on the right of the header; the second right button is
		// hidden.
		include_header.findViewById(R.id.def_header_bt_right1).setVisibility(INVISIBLE);

		def_header_bt_right.setVisibility(VISIBLE);
		def_header_bt_right.setText("");
		def_header_bt_right.setBackgroundResource(R.drawable.btn_submenu);
		try {
			def_header_bt_right.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.new_button_1_text1)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Opens the genre popup below the button at offset (0, 20). A new popup is built on each
		// tap and kept in hq so its rows can dismiss it.
		def_header_bt_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hq = new HintQuickAction(v);
				hq.showLikePopDownMenuRight(0, 20);
			}
		});
		
		display = getActivity().getWindowManager().getDefaultDisplay(); 
    	// Same measurement as in onConfigurationChanged. Before API 13 the older Display.getWidth
    	// and getHeight are used.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
    	{
	        Point size = new Point();
	        display.getSize(size);
	        display_width = size.x;
	        display_hight = size.y;
    	}
    	else
    	{
    		display_width = display.getWidth();
    		display_hight = display.getHeight();
    	}
    	
    	live_fragment_layout_ads = (FrameLayout) v.findViewById(R.id.live_fragment_layout_ads);
		
		content_channel_main = (LinearLayout) v.findViewById(R.id.content_channel_main);
		content_channel = (LinearLayout) v.findViewById(R.id.content_channel);
    	content_channel2 = (LinearLayout) v.findViewById(R.id.content_channel2);
    	content_channel3 = (LinearLayout) v.findViewById(R.id.content_channel3);
    	
    	live_fragment_txt_ch = (TextView) v.findViewById(R.id.live_fragment_txt_ch);

		live_fragment_tumb_image = (MyVideoView) v.findViewById(R.id.live_fragment_tumb_image);
		live_fragment_tumb_image_play = (ImageView) v.findViewById(R.id.live_fragment_tumb_image_play);
		
		live_fragment_btn_min_max = (Button) v.findViewById(R.id.live_fragment_btn_min_max);
		// The fullscreen toggle starts hidden; a tap on the video shows it for a short time.
		live_fragment_btn_min_max.setVisibility(View.GONE);
		
		live_fragment_btn_detail = (Button) v.findViewById(R.id.live_fragment_btn_detail);
		live_fragment_btn_ch = (Button) v.findViewById(R.id.live_fragment_btn_ch);
		live_fragment_btn_comment = (Button) v.findViewById(R.id.live_fragment_btn_comment);
		
		live_fragment_scroll_detail = (ScrollView) v.findViewById(R.id.live_fragment_scroll_detail);
		live_fragment_list_chanel = (TwoWayGridView) v.findViewById(R.id.live_fragment_list_chanel);
    	
    	// Each of the three tab buttons gives itself the new_button_square background and the
    	// text2 colours, and gives the other two the default look. Detail shows the scroll pane;
    	// the channel and comment tabs both show the channel grid.
    	live_fragment_btn_detail.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				live_fragment_scroll_detail.setVisibility(View.VISIBLE);
				live_fragment_list_chanel.setVisibility(View.GONE);
				
				live_fragment_btn_detail.setBackgroundResource(R.drawable.new_button_square);
				live_fragment_btn_ch.setBackgroundResource(R.drawable.new_button_def_square);
				live_fragment_btn_comment.setBackgroundResource(R.drawable.new_button_def_square);
				
				try {
		    		live_fragment_btn_detail.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.new_button_1_text2)));
		    		live_fragment_btn_ch.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.new_button_1_text1)));
		    		live_fragment_btn_comment.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.new_button_1_text1)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
    	
    	live_fragment_btn_ch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				live_fragment_scroll_detail.setVisibility(View.GONE);
				live_fragment_list_chanel.setVisibility(View.VISIBLE);
				
				live_fragment_btn_detail.setBackgroundResource(R.drawable.new_button_def_square);
				live_fragment_btn_ch.setBackgroundResource(R.drawable.new_button_square);
				live_fragment_btn_comment.setBackgroundResource(R.drawable.new_button_def_square);
				
				try {
		    		live_fragment_btn_detail.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.new_button_1_text1)));
		    		live_fragment_btn_ch.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.new_button_1_text2)));
		    		live_fragment_btn_comment.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.new_button_1_text1)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
    	
    	live_fragment_btn_comment.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				live_fragment_scroll_detail.setVisibility(View.GONE);
				live_fragment_list_chanel.setVisibility(View.VISIBLE);
				
				live_fragment_btn_detail.setBackgroundResource(R.drawable.new_button_def_square);
				live_fragment_btn_ch.setBackgroundResource(R.drawable.new_button_def_square);
				live_fragment_btn_comment.setBackgroundResource(R.drawable.new_button_square);
				
				try {
		    		live_fragment_btn_detail.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.new_button_1_text1)));
		    		live_fragment_btn_ch.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.new_button_1_text1)));
		    		live_fragment_btn_comment.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.new_button_1_text2)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
    	
    	// Runs the channel tab's listener so the grid is the tab first shown.
    	live_fragment_btn_ch.performClick();
    	
		live_fragment_layout_list = (FrameLayout) v.findViewById(R.id.live_fragment_layout_list);

		// Shown by initHome while a stream URL is being made. It is dismissed by streamUrlHandler,
		// or by initHome when it falls back to the web page.
		progressd = new ProgressDialog(getActivity());
		progressd.setMessage("Get plist ");

    	videoview_loading = (LinearLayout) v.findViewById(R.id.videoview_loading);
    	
		live_fragment_txt_detail = (TextView) v.findViewById(R.id.live_fragment_txt_detail);
		
		live_fragment_frame_content = (FrameLayout) v.findViewById(R.id.live_fragment_frame_content);
		
		live_fragment_list_search = (ListView) v.findViewById(R.id.live_fragment_list_search);
		
		// Showing the toggle happens only on finger lift and only while it is hidden, so repeated
		// taps don't queue extra hide timers. Returning true consumes every touch, so the video
		// view never handles touches itself.
		live_fragment_tumb_image.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (!live_fragment_btn_min_max.isShown())
				{
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						live_fragment_btn_min_max.setVisibility(View.VISIBLE);
						// hide the fullscreen toggle again after a few seconds
						handle.postDelayed(new Runnable()
					    {
							@Override
							public void run()
							{
								live_fragment_btn_min_max.setVisibility(View.GONE);
							}
						},3000);	
					}
				}
				
				return true;
			}
		});
		
		live_fragment_btn_min_max.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The tag switches between "full" and "small", so the button must already carry
				// one of these tags from the layout.
				if (live_fragment_btn_min_max.getTag().toString().equals("full"))
				{
					live_fragment_btn_min_max.setBackgroundResource(R.drawable.button_smallscreen);
					live_fragment_btn_min_max.setTag("small");
					fullscreen_mode = true ;
					// The argument is not used; onConfigurationChanged reads the current
					// orientation and fullscreen_mode, so it doubles as a layout refresh.
					onConfigurationChanged(null);
				} 
				else
				{
					live_fragment_btn_min_max.setBackgroundResource(R.drawable.button_fullscreen);
					live_fragment_btn_min_max.setTag("full");
					fullscreen_mode = false ;
					onConfigurationChanged(null);
				}
			}
		});
		
		// Loads category "0" first; later categories come from the genre popup through clickMenu.
		initList("0");
		
		live_fragment_list_chanel.setOnScrollListener(this);


		if (!CHANNEL_TITLE.equals(""))
		{
			live_fragment_txt_ch.setText(CHANNEL_TITLE);
		}
		
    	// Removed again in onDestroy; the listener calls getActivity(), so it must not outlive the
    	// fragment.
    	getActivity().getSupportFragmentManager().addOnBackStackChangedListener(ob);

		return v;
	}
	
	/**
	 * Read only by onConfigurationChanged, which hides the header, the ads and both channel
	 * containers while it is true.
	 */
	boolean fullscreen_mode = false ;
	// pauses the inline player while another fragment is stacked on top, resumes it when back
	FragmentManager.OnBackStackChangedListener ob = new FragmentManager.OnBackStackChangedListener()
	{
		@Override
		public void onBackStackChanged() {
			// With any entry on the back stack the player is hidden and paused. When the stack
			// empties and no fragment tagged "videoview" is present, the player is shown and
			// started again.
			if(getActivity().getSupportFragmentManager() != null) {
				
				if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
					
					if(live_fragment_tumb_image != null) {
						live_fragment_tumb_image.setVisibility(View.GONE);
						live_fragment_tumb_image.pause();
					}
					
	            }
	            else {
	            	
	            	if(getActivity().getSupportFragmentManager().findFragmentByTag("videoview") == null) {
	            		
	            		if(live_fragment_tumb_image != null) {
							live_fragment_tumb_image.setVisibility(View.VISIBLE);
							
							if(getActivity().getSupportFragmentManager().findFragmentByTag("videoview") != null) {
								live_fragment_tumb_image.stopPlayback();
							}
							else {
								live_fragment_tumb_image.start();
							}
						}
					} 
	            }
			}
			
		}
	};
	
	/**
	 * Setting handle to null stops the stall monitor from posting itself again, and makes pending
	 * HTTP and stream callbacks return early.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		handle = null ;
		getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(ob);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	/**
	 * Records cat as the current category; replies tagged for any other category are ignored in
	 * rendercallback. The network request is always sent. A cached reply only gives an immediate
	 * display, and the new reply then refreshes the cache.
	 */
	void initList(String cat)
	{
		cur_cat = cat ;
		
		HashMap<String, String> param = new HashMap<String, String>() ;
		param.put("method" , "getlist");
		param.put("category" , cat);
		param.put("format" , "json");
		param.put("limit" , "200");
		param.put("offset" , String.valueOf(offset));
	   	// The value is sent before it is increased: the first call after a reset sends 0, the next
	   	// sends 10.
	   	offset += 10 ;
		
		loading_stat = true ;
		
		// the full request url serves as the cache key
		String url = getString(R.string.api_livetv);
		Set<String> key = param.keySet();
		Object[] obj = key.toArray();
		// Keys are joined in HashMap iteration order, not insertion order. The same parameters
		// therefore always give the same key, but the order of the query string is not the order
		// in which the keys were put.
		for (int i = 0; i < obj.length; i++)
		{
			if (i == 0)
			{
				url = url + "?" +String.valueOf(obj[i]) + "=" + String.valueOf(param.get(String.valueOf(obj[i])));
			}
			else
			{
				url = url + "&" +String.valueOf(obj[i]) + "=" + String.valueOf(param.get(String.valueOf(obj[i])));
			}
		}

		
		// The cache key is the URL-encoded request URL with each '%' turned into '_'. A stored row
		// is rendered at once; without one, a blocking "Loading..." dialog waits for the network
		// reply.
		if (DatabasePoolAdapter.getInstance(getActivity()).getMyDownloadList(null, null, "tbl_mycache", URLEncoder.encode(url).replace("%", "_")).size()>0)
		{
			rendercallback2((String) ((HashMap) DatabasePoolAdapter.getInstance(getActivity()).getMyDownloadList(null, null, "tbl_mycache", URLEncoder.encode(url).replace("%", "_")).get(0)).get("data"), "GET_LIST");
		}
		else
		{
			loadingdialog = ProgressDialog.show(getActivity(), "", "Loading...", true);
		}
		
		// each category's request has its own key, so a reply for a category no longer shown is dropped
		URLs.put("GET_LIST" + cat, URLEncoder.encode(url).replace("%", "_"));
		
		// The tag carries the category so rendercallback can match the reply to cur_cat and to its
		// cache key in URLs.
		UtilHttpConnection.get(getActivity(), getString(R.string.api_livetv),param, "GET_LIST" + cat, null, 0, this, false, true);
	}
	
	/**
	 * Requests details for one channel row; the reply is tagged "inittvinfo" and ends in initHome.
	 */
	private void getTVinfo(HashMap<String, String> data)
	{
		HashMap<String, String> params = new HashMap<String, String>() ;
		params.put("method" , "getinfo");
		// A missing content_id becomes the text "null" through String.valueOf, so the row's id is
		// sent instead.
		if (String.valueOf(data.get("content_id")).equalsIgnoreCase("null"))
		{
			params.put("content_id" , String.valueOf(data.get("id")));
		}
		else
		{
			params.put("content_id" , String.valueOf(data.get("content_id")));
		}
		
		params.put("m_ssoid" , USER_ID);
		params.put("access_token" , ACCESS_TOKEN);
		params.put("format" , "json");

		UtilHttpConnection.get(getActivity(), getString(R.string.api_livetv_info),params, "inittvinfo", null, 0, this, false, false);
	}
	
    /**
     * Dismissal is posted to the main thread because HTTP callbacks may run elsewhere. It does
     * nothing after onDestroy, and a null dialog is skipped.
     */
    public void dismiss(final ProgressDialog p)
	{
		if (handle==null) return;
		handle.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (p!=null)p.dismiss();
			}
		});
	}
	
	private ProgressDialog progressd ;
	private ProgressDialog loadingdialog ;

	/**
	 * Only the loading dialog is closed. The grid keeps its current rows and loading_stat stays
	 * true.
	 */
	@Override
	public void errorcallback(String arg0)
	{
		dismiss(loadingdialog);
	}

	/**
	 * Does nothing once the fragment is destroyed. Info replies are parsed with ParserMovieDetail,
	 * and an empty result leaves the screen as it is.
	 */
	@Override
	public void rendercallback(final String data, final String connString)
	{
		if (handle!=null)
		{
			dismiss(loadingdialog);
			
			if (connString.equals("inittvinfo"))
			{
				main_data = new ParserMovieDetail(data).getHash();
				if (!main_data.isEmpty())
				{
					handle.post(new Runnable()
					{
						@Override
						public void run()
						{
							initHome();
						}
					});	
				}
			}
			else if (connString.equals("GET_LIST" + cur_cat))
			{
				loading_stat = false ;

                try
                {
                	JSONObject json = new JSONObject(data);
                	
                	json = json.getJSONObject("response");
                	
                	// The genre menu is parsed only once per fragment. Its raw JSON array is also
                	// stored through CommonUtilities, and HintQuickAction later rebuilds the popup
                	// from that copy.
                	if (menu_data==null)
                	{
                		menu_data = new Vector<HashMap<String,String>>();
                		
                		JSONObject menu = json.getJSONObject("menu") ;
                		JSONArray item = menu.getJSONArray("item");
                		
                		CommonUtilities.setLiveGenre(getActivity(), String.valueOf(item));
                		
            			for (int i = 0; i < item.length(); i++)
            			{
            				JSONObject js = item.getJSONObject(i);
            				HashMap<String, String> h = new HashMap<String, String>() ;
            				for (int j = 0; j < js.names().length(); j++)
            				{
            					h.put(js.names().getString(j), js.getString(js.names().getString(j)));
            				}
            				menu_data.add(h);
            			}
                	}
                	
                	json = json.getJSONObject("data");

                	json = json.getJSONObject("contents");
                	
                	Object entrys = json.get("entry");
    			
                	// This parse checks that the reply is well formed before it is cached. A
                	// JSONException jumps to the catch, so a malformed reply is neither rendered
                	// nor stored.
                	List<HashMap<String,String>> live_data = new Vector<HashMap<String,String>>();
                	
					// "entry" can be an array or, for a single channel, one object. Each field is
					// kept as a string.
					if (entrys instanceof JSONArray)
					{
						JSONArray entry = (JSONArray) entrys;
	        			for (int i = 0; i < entry.length(); i++)
	        			{
	        				JSONObject js = entry.getJSONObject(i);
	        				HashMap<String, String> h = new HashMap<String, String>() ;
	        				for (int j = 0; j < js.names().length(); j++)
	        				{
	        					h.put(js.names().getString(j), js.getString(js.names().getString(j)));
	        				}
	        				
	        				live_data.add(h);
	        			}
					}
					else if (entrys instanceof JSONObject)
					{
						JSONObject js = (JSONObject) entrys;
        				HashMap<String, String> h = new HashMap<String, String>() ;
        				for (int j = 0; j < js.names().length(); j++)
        				{
        					h.put(js.names().getString(j), js.getString(js.names().getString(j)));
        				}
        				
        				live_data.add(h);
					}
					
					// render only if nothing was shown from the cache yet
					if (DatabasePoolAdapter.getInstance(getActivity()).getMyDownloadList(null, null, "tbl_mycache", URLs.get(connString).replace("%", "_")).size()<=0)
					{
						// rendercallback2 expects the bare tag "GET_LIST", not the
						// category-suffixed tag.
						rendercallback2(data,"GET_LIST");
					}
					
					// The cached row is replaced by deleting it and inserting url and raw data, so
					// each request key keeps one row.
					DatabasePoolAdapter.getInstance(getActivity()).delete("tbl_mycache", null, URLs.get(connString).replace("%", "_"));
					HashMap<String, String> value = new HashMap<String, String>() ;
					value.put("url", URLs.get(connString).replace("%", "_"));
					value.put("data", data);
					DatabasePoolAdapter.getInstance(getActivity()).insert("tbl_mycache", value);
					
                } 
                catch (Exception e)
                {
                	loading_stat = true ;
                	e.printStackTrace();
                }

         	}		
		}
	}
	
	/**
	 * Parses the same response shape as rendercallback, but appends entries to the shared
	 * live_data and redraws the grid. It is called on the main thread from initList with cached
	 * data, or with network data by rendercallback.
	 */
	public void rendercallback2(final String data, final String connString)
	{
		dismiss(loadingdialog);
			
		if (connString.equals("GET_LIST"))
		{
			loading_stat = false ;
			
            try
            {
            	JSONObject json = new JSONObject(data);
            	
            	json = json.getJSONObject("response");
            	
            	if (menu_data==null)
            	{
            		menu_data = new Vector<HashMap<String,String>>();
            		
            		JSONObject menu = json.getJSONObject("menu") ;
            		JSONArray item = menu.getJSONArray("item");
            		
            		CommonUtilities.setLiveGenre(getActivity(), String.valueOf(item));
            		
        			for (int i = 0; i < item.length(); i++)
        			{
        				JSONObject js = item.getJSONObject(i);
        				HashMap<String, String> h = new HashMap<String, String>() ;
        				for (int j = 0; j < js.names().length(); j++)
        				{
        					h.put(js.names().getString(j), js.getString(js.names().getString(j)));
        				}
        				menu_data.add(h);
        			}
            	}
            	
            	json = json.getJSONObject("data");

            	json = json.getJSONObject("contents");
            	
            	Object entrys = json.get("entry");
            	
            	if (live_data==null)
            	{
            		live_data = new Vector<HashMap<String,String>>();
            	}
            
				if (entrys instanceof JSONArray)
				{
					JSONArray entry = (JSONArray) entrys;
        			for (int i = 0; i < entry.length(); i++)
        			{
        				JSONObject js = entry.getJSONObject(i);
        				HashMap<String, String> h = new HashMap<String, String>() ;
        				for (int j = 0; j < js.names().length(); j++)
        				{
        					h.put(js.names().getString(j), js.getString(js.names().getString(j)));
        				}
        				live_data.add(h);
        			}
				}
				else if (entrys instanceof JSONObject)
				{
					JSONObject js = (JSONObject) entrys;
    				HashMap<String, String> h = new HashMap<String, String>() ;
    				for (int j = 0; j < js.names().length(); j++)
    				{
    					h.put(js.names().getString(j), js.getString(js.names().getString(j)));
    				}
    				live_data.add(h);
				}
				
				// View changes are posted to the main thread through handle.
				handle.post(new Runnable()
				{
					@Override
					public void run()
					{
						// The adapter wraps live_data itself, so later appends only need
						// notifyDataSetChanged. clickMenu sets both to null so a new category gets
						// a fresh adapter.
						if (adapter==null)
						{
							adapter = new ListAdapter(getActivity(), R.layout.row_live_list, live_data) ; 
							live_fragment_list_chanel.setAdapter(adapter);
						}
						else
						{
							adapter.notifyDataSetChanged();
						}
						
						// Preselection looks for a row whose channel_name equals CHANNEL_TITLE;
						// the last match wins, and with no match row 0 is used. For example, a
						// match at index 3 selects row 3 after layout and loads its info. It also
						// sets once to false, so the first-channel default below is skipped.
						if (!CHANNEL_TITLE.equals(""))
						{
							once = false ; 
							int position = 0 ;
							for (int i = 0; i < live_data.size(); i++)
							{
								if (CHANNEL_TITLE.equals(live_data.get(i).get("channel_name")))
								{
									position = i ;
								}
							}
							
							final int positions = position ;
							
							live_fragment_list_chanel.post(new Runnable()
							{
								@Override
								public void run()
								{
									live_fragment_list_chanel.setSelection(positions);
								}
							});
							
							if (!live_data.isEmpty()) getTVinfo(live_data.get(position));
							CHANNEL_TITLE = "" ;
						}
						
						if (once)
						{
							try {
								// An empty list makes get(0) throw, which is swallowed, so no info
								// request is made.
								getTVinfo(live_data.get(0));
							} catch (Exception e) { }
							once = false ;
						}
						
						// Lays out the views for the current orientation now that the grid has
						// rows.
						onConfigurationChanged(null);
					}
		    	});
            } 
            catch (Exception e)
            {
            	loading_stat = true ;
            	e.printStackTrace();
            	
            	// If the menu never parsed, the stored genre string is set to "". The popup's
            	// JSONArray parse then fails and shows an empty list.
            	if (menu_data==null)
            	{
            		CommonUtilities.setLiveGenre(getActivity(), "");
            	}
            	
            	handle.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Even on failure the grid gets an adapter, over an empty list if none
						// existed, so later notifyDataSetChanged calls have a target.
						if (adapter==null)
						{
							live_data = new Vector<HashMap<String,String>>();
							adapter = new ListAdapter(getActivity(), R.layout.row_live_list, live_data) ; 
							live_fragment_list_chanel.setAdapter(adapter);
						}
						else
						{
							adapter.notifyDataSetChanged();
						}

						onConfigurationChanged(null);
					}
		    	});
            }
		}
	}
	
	/**
	 * Fills the detail pane from the info reply's "entry" JSON, with "detail" rendered as HTML.
	 * When the entry has a "stream" object it gathers stream parameters and asks for a playable
	 * URL. Without one, getJSONObject throws and the channel's "link" is opened in a
	 * LevelDViewFragment instead. Any failure reading the entry itself is only logged.
	 */
	public void initHome()
	{
		JSONObject entry = null;
		try {
			entry = new JSONObject(main_data.get("entry"));
			Spanned detail = Html.fromHtml(String.valueOf(entry.get("detail")));
			live_fragment_txt_detail.setText(detail);
			live_fragment_txt_ch.setText(entry.getString("channel_title"));
			
			try
			{
				progressd.show();
				JSONObject stream = entry.getJSONObject("stream");
				
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("sso_id", USER_ID);
				// missing stream fields are logged and skipped; the stream url is still requested
				try {
					// content_id is taken from stream.content_id, then stream.id, then
					// entry.stream_id. product_id is taken from stream.product_id, then
					// entry.stream_id.
					try {
						maps.put("content_id", String.valueOf(stream.get("content_id")));
					} catch (Exception e) {
						try {
							maps.put("content_id", String.valueOf(stream.get("id")));
						} catch (Exception e1) {
							maps.put("content_id", String.valueOf(entry.get("stream_id")));
						}
					}
					
					try {
						maps.put("product_id", String.valueOf(stream.get("product_id")));
					} catch (Exception e) {
						try {
							maps.put("product_id", String.valueOf(entry.get("stream_id")));
						} catch (Exception e1) {
						}
					};

					// ref_id and project_id both come from the stream's project_id.
					maps.put("ref_id", String.valueOf(stream.get("project_id")));
					maps.put("project_id", String.valueOf(stream.get("project_id")));
					maps.put("scope", String.valueOf("platform"));
					maps.put("content_type", String.valueOf(stream.get("content_type")));
					String lifestyle = String.valueOf(stream.get("lifestyle"));
					maps.put("lifestyle", lifestyle);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					maps.put("ref", "MODTV");
				} catch (Exception e) {
					maps.put("ref", "");
				}
				maps.put("channel", "app");
				maps.put("eplisode", "");
				maps.put("sample_flag", "");
				maps.put("device", "android_s");
			   	
			   	// Playback is stopped first because streamUrlHandler sets a new path only while
			   	// the player is not playing.
			   	if(live_fragment_tumb_image != null) {
					try {
						live_fragment_tumb_image.stopPlayback();
					} catch (Exception e) {
						
					}
				}
			   	
			   	// getUrl runs on a new thread. Its result comes back as a message to
			   	// streamUrlHandler, which was created on the main thread.
			   	final GenerateUrlStreaming gen = new GenerateUrlStreaming(getActivity(),streamUrlHandler, maps, "STREAMING_KEY_PLACEHOLDER");
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						gen.getUrl();
					}
				}).start();
			} catch (Exception e)
			{
				// no playable stream: open the channel link in a web view instead
				e.printStackTrace();
				try
				{
					progressd.dismiss();
					HashMap<String, Object> h = new HashMap<String, Object>();
					// The token was already URL-encoded in createSSO, so it goes into the query
					// string as it is.
					h.put("url", String.valueOf(entry.getString("link")) + "?m_ssoid=" + USER_ID + "&m_accesstoken=" + ACCESS_TOKEN);
					h.put("title", String.valueOf(entry.get("channel_title")));
					LevelDViewFragment lv = new LevelDViewFragment(h,true);
					
					((MainActivity)getActivity()).stackFragment(lv, "");
				} catch (Exception e2)
				{
					e2.printStackTrace();
				}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles messages from GenerateUrlStreaming. It is ignored after onDestroy, and message codes
	 * other than the one handled fall through to super.
	 */
	public Handler streamUrlHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			if (handle!=null)
			{
				Bundle bundle = msg.getData();
				int viewTouched = msg.what;
	
				switch (viewTouched) {
				// stream url is ready
				case 9852:
					progressd.dismiss();
					videoview_loading.setVisibility(View.VISIBLE);
					
					live_fragment_tumb_image_play.setVisibility(View.GONE);
					
					if (!live_fragment_tumb_image.isPlaying())
					{
						String url = bundle.getString("url");
						// Only the path is set here; playback starts in onPrepared once the player
						// is ready.
						live_fragment_tumb_image.setVideoPath(url.trim());
						
						try {
							// Removes any stall monitor still queued from an earlier stream, so
							// onPrepared starts exactly one loop.
							handle.removeCallbacks(runnable);
						} catch (Exception e) { }
						
						live_fragment_tumb_image.setOnPreparedListener(NavigateLiveViewFragmentTab.this);
						live_fragment_tumb_image.setOnCompletionListener(NavigateLiveViewFragmentTab.this);
						live_fragment_tumb_image.setOnErrorListener(NavigateLiveViewFragmentTab.this);
						// Starts at full width and half height; onConfigurationChanged resizes it
						// for landscape later.
						live_fragment_tumb_image.changeVideoSize(display_width, display_hight/2);
					}
					
					break;
				}
				super.handleMessage(msg);
			}
		}
	};
	

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		
	}

	/**
	 * Returning false reports the error as unhandled to MediaPlayer, which then goes on to call
	 * the completion listener.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		return false;
	}

	/**
	 * Starts the stall monitor at once, starts playback, then lays out the views again for the
	 * current orientation.
	 */
	@Override
	public void onPrepared(MediaPlayer mp)
	{
		handle.postDelayed(runnable, 0);
		
		live_fragment_tumb_image.start();
		
		onConfigurationChanged(null);
	}

	// shows the loading indicator while playback position does not advance
	private Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (handle!=null)
			{
				// Samples the position every 1000 ms. If it has not moved while playing, the
				// loading view is shown. For example, 5000 then 5000 shows it; 5000 then 6000
				// hides it. A failed read counts as position 0. The loop ends only when handle
				// becomes null.
				int duration = 0;
				try {
					duration = live_fragment_tumb_image.getCurrentPosition();
				} catch (Exception e) {
				}
				
				if (old_duration==duration&&live_fragment_tumb_image.isPlaying())
				{
					videoview_loading.setVisibility(View.VISIBLE);
				}
				else
				{
					videoview_loading.setVisibility(View.GONE);
				}

				old_duration = duration ;
				
				handle.postDelayed(runnable, 1000);
			}
		}
	};
	
	/**
	 * Latest values from onScroll, read when scrolling stops.
	 */
	int currentScrollState;
	int firstVisibleItem;
	int visibleItemCount;
	int totalItemCount;
	
	ListAdapter search_adapter;

	ListView live_fragment_list_search ;

	@Override
	public void onScrollStateChanged(TwoWayAbsListView view, int scrollState) {
		currentScrollState = scrollState;

		// When the state becomes 0 and the grid is not at its end, it snaps to the first visible
		// item. For example, first 4, visible 3, total 20 gives 7 < 20, so setSelection(4); first
		// 17, visible 3, total 20 does not snap.
		if (this.currentScrollState == 0 && this.firstVisibleItem + this.visibleItemCount < this.totalItemCount) {
			live_fragment_list_chanel.setSelection(this.firstVisibleItem);
		}
	}

	@Override
	public void onScroll(TwoWayAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
	}
	
	private HintQuickAction hq ; 
	
	private ListAdapter adapter ;
	
	private String cur_cat = "" ;
	
	/**
	 * Picking the current category does nothing. Otherwise paging, the list and the adapter are
	 * reset before the new category loads. The id is parsed as an int and back, so "07" is
	 * requested as "7"; a non-numeric id throws NumberFormatException.
	 */
	public void clickMenu(String title ,String id )
	{
		if (!id.equals(cur_cat))
		{
			live_data = null ;
			offset = 0 ;
			adapter = null ;
			
			def_header_title.setText(title);
			
			int post = Integer.parseInt(id) ;
			initList(String.valueOf(post));
		}
	}
	
	/**
	 * Builds the genre popup from the JSON string stored when the list's menu was parsed. An item
	 * without title or id still adds a map, partial or empty, and if the stored string is not a
	 * JSON array the list stays empty.
	 */
	private class HintQuickAction extends QuickAction
	{
		public HintQuickAction(View anchor)
		{
			super(anchor);
		}

		@Override
		protected void onCreate()
		{
			LayoutInflater layoutInflater = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup root = (ViewGroup) layoutInflater.inflate(R.layout.menupopup, null);
			
			final ListView menupopup = (ListView) root.findViewById(R.id.menupopup_list);
			
			final List<HashMap<String,String>> menu_list = new Vector<HashMap<String,String>>();
            try
            {
            	JSONArray item = new JSONArray(CommonUtilities.getLiveGenre(getActivity()));
    			for (int i = 0; i < item.length(); i++)
    			{
    				JSONObject job = item.getJSONObject(i) ;
    				
    				HashMap<String, String> h = new HashMap<String, String>();
    				try {
    					h.put("title", String.valueOf(job.getString("title")));
    					h.put("id", String.valueOf(job.getString("id")));
					} catch (Exception e) {
					}
    				menu_list.add(h);
    			}
            }
            catch (Exception e)
            {
				e.printStackTrace();
			}

            final ListAdapter2 adapter = new ListAdapter2(getActivity(), R.layout.row_menu_list,menu_list) ;
			menupopup.setAdapter(adapter);
			
			setContentView(root);
		}
	}
	
	/**
	 * Grid adapter over live_data. It holds the same list object, so appends in rendercallback2
	 * show after notifyDataSetChanged.
	 */
	class ListAdapter extends ArrayAdapter<HashMap<String,String>>
	{
		Context context;
		private List<HashMap<String, String>> items;

		public ListAdapter(Context context, int textViewResourceId, List<HashMap<String, String>> items)
		{
			super(context, textViewResourceId, items);
			this.items = items;
			this.context = context;
		}

		@Override
		public int getCount()
		{
			return this.items.size();
		}

		@Override
		public HashMap<String, String> getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final View v;
			final ViewHolder holder;
			final int positions = position ;
			// New cells inflate row_live_list and keep their child views in a ViewHolder tag;
			// recycled cells reuse that holder.
			if (convertView == null)
			{
				LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_live_list, null);
				holder = new ViewHolder();
				holder.row_live_image = (ImageView) v.findViewById(R.id.row_live_image);
				holder.row_live_image_progress = (ImageView) v.findViewById(R.id.row_live_image_progress);
				holder.row_live_title = (TextView) v.findViewById(R.id.row_live_title);
				holder.row_live_title2 = (TextView) v.findViewById(R.id.row_live_title2);
				holder.row_live_title3 = (TextView) v.findViewById(R.id.row_live_title3);
				holder.row_live_rating = (RatingBar) v.findViewById(R.id.row_live_rating);
				holder.row_live_watch = (Button) v.findViewById(R.id.row_live_watch);
				holder.row_live_info = (Button) v.findViewById(R.id.row_live_info);
				holder.row_live_fav = (Button) v.findViewById(R.id.row_live_fav);
				v.setTag(holder);
			} 
			else
			{
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}
			final HashMap<String, String> o = items.get(positions);
			if (o != null)
			{
				// Every optional part is hidden again on each bind, because recycled cells may
				// still carry the other orientation's settings. Portrait shows title2, landscape
				// shows title3.
				holder.row_live_title.setVisibility(View.GONE);
				holder.row_live_title3.setVisibility(View.GONE);
				holder.row_live_fav.setVisibility(View.GONE);
				holder.row_live_info.setVisibility(View.GONE);
				holder.row_live_watch.setVisibility(View.GONE);
				
				holder.row_live_title.setText(String.valueOf(o.get("channel_name")));
				holder.row_live_title2.setText(String.valueOf(o.get("channel_name")));
				holder.row_live_title3.setText(String.valueOf(o.get("channel_name")));
				
				int ori = NavigateLiveViewFragmentTab.this.getResources().getConfiguration().orientation ;
				if (ori==Configuration.ORIENTATION_LANDSCAPE)
				{
					holder.row_live_title3.setVisibility(View.VISIBLE);
					holder.row_live_title2.setVisibility(View.GONE);
				}

				String url = "http://imageservice.example/file.php?size=158x122&image=" + String.valueOf(o.get("thumbnail_app"));
				AQuery aq = new AQuery(getActivity());
				// AQuery loads the thumbnail asynchronously and shows the progress image until it
				// arrives.
				aq.id(holder.row_live_image).progress(holder.row_live_image_progress).image(url);
				
				
				// A row in tbl_myfavorite2 with this content_id means the channel is a favourite;
				// single quotes are doubled for the SQL literal. The button then removes the
				// favourite, and otherwise it adds one. Either action redraws the grid so the
				// binding is chosen again.
				if (DatabasePoolAdapter.getInstance(context).getMyDownloadList(null, null, "tbl_myfavorite2","content_id = '" + String.valueOf(o.get("content_id")).replace("'", "''") +"'").size() > 0)
				{
					holder.row_live_fav.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							handle.post(new Runnable()
							{
								@Override
								public void run()
								{
									DatabasePoolAdapter.getInstance(context).delete("tbl_myfavorite2", null, String.valueOf(o.get("content_id")));
									adapter.notifyDataSetChanged();
								}
							});
						}
					});
				} 
				else
				{
					holder.row_live_fav.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							try
							{
								final HashMap<String, String> data = new HashMap<String, String>();

								JSONObject entry = new JSONObject();

								// The stored entry copies every field of the row, renaming
								// channel_name to channel_title, the key initHome reads.
								for (String key : o.keySet())
								{
									if (key.equals("channel_name"))
									{
										entry.put("channel_title", String.valueOf(o.get(key)));
									} 
									else
									{
										entry.put(key, String.valueOf(o.get(key)));
									}
								}
								
								data.put("data", String.valueOf(entry));
								data.put("type", "live");
								data.put("content_id", String.valueOf(o.get("content_id")));

								
								handle.post(new Runnable()
								{
									@Override
									public void run()
									{
										DatabasePoolAdapter.getInstance(context).insert("tbl_myfavorite2", data);
										adapter.notifyDataSetChanged();
									}
								});
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					});
				}

				// Tapping a cell selects it and requests its info, which reaches initHome and
				// starts that channel's stream.
				v.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						live_fragment_list_chanel.setSelection(positions);
						getTVinfo(o);
					}
				});
			}

			return v;
		}
	}
	
	static class ViewHolder
	{
		ImageView row_live_image;
		ImageView row_live_image_progress;
		TextView row_live_title;
		TextView row_live_title2;
		TextView row_live_title3;
		RatingBar row_live_rating;
		Button row_live_watch;
		Button row_live_info;
		Button row_live_fav;
	}
	
	
	/**
	 * Adapter for the genre popup rows. A tap closes the popup through hq and switches category
	 * through clickMenu.
	 */
	class ListAdapter2 extends ArrayAdapter<HashMap<String,String>>
	{
		Context context;
		private List<HashMap<String, String>> items;

		public ListAdapter2(Context context, int textViewResourceId, List<HashMap<String, String>> items)
		{
			super(context, textViewResourceId, items);
			this.items = items;
			this.context = context;
		}

		@Override
		public int getCount()
		{
			return this.items.size();
		}

		@Override
		public HashMap<String, String> getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final View v;
			final ViewHolder2 holder;
			final int positions = position ;
			if (convertView == null)
			{
				LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_menu_list, null);
				holder = new ViewHolder2();
				holder.row_menu_title = (TextView) v.findViewById(R.id.row_menu_title);
				v.setTag(holder);
			} 
			else
			{
				v = convertView;
				holder = (ViewHolder2) v.getTag();
			}
			final HashMap<String, String> o = items.get(positions);
			if (o != null)
			{
				holder.row_menu_title.setText(o.get("title"));
				
				v.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						hq.dismiss();
						clickMenu(o.get("title") ,o.get("id") );
					}
				});
			}

			return v;
		}
	}
	
	static class ViewHolder2
	{
		TextView row_menu_title;
	}

	/**
	 * Also called with null from inside this class; the argument is never read, and the current
	 * orientation comes from resources. In fullscreen only the surrounding views are hidden, and
	 * the video keeps its last size. The child-count and header checks make each move run only
	 * when the grid is in the other position. Repeated calls therefore never add a view that
	 * already has a parent, which addView would reject.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		int orientation = getResources().getConfiguration().orientation;
		
    	display = getActivity().getWindowManager().getDefaultDisplay(); 
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
    	{
	        Point size = new Point();
	        display.getSize(size);
	        display_width = size.x;
	        display_hight = size.y;
    	}
    	else
    	{
    		display_width = display.getWidth();
    		display_hight = display.getHeight();
    	}
		
		if(fullscreen_mode){
			content_channel.setVisibility(GONE);
			content_channel2.setVisibility(GONE);
			live_fragment_layout_ads.setVisibility(GONE);
			include_header.setVisibility(GONE);
		}else{
			
			if(orientation == Configuration.ORIENTATION_PORTRAIT) {
				content_channel.setVisibility(VISIBLE);
				content_channel2.setVisibility(GONE);
				live_fragment_layout_ads.setVisibility(GONE);
				include_header.setVisibility(VISIBLE);
				
				live_fragment_tumb_image.changeVideoSize(display_width, display_hight /2);
				
				// move the channel list back below the player as a horizontal strip
            	if(content_channel2.getChildCount() > 0 && include_header.isShown())
            	{
            		content_channel2.removeView(content_channel);
            		content_channel2.setVisibility(GONE);
            		// Index 1 puts the channel container right after the first child of
            		// content_channel_main.
            		content_channel_main.addView(content_channel, 1);
            		content_channel3.removeView(live_fragment_layout_ads);
            		content_channel_main.addView(live_fragment_layout_ads);
            		
		    		// In portrait the grid is one row with the column count left at -1 and both
		    		// scroll directions set to 1. Landscape uses the mirror settings: one column,
		    		// rows at -1, directions 0.
		    		live_fragment_list_chanel.setNumColumns(-1);
		    		live_fragment_list_chanel.setNumRows(1);
		    		
		    		live_fragment_list_chanel.setScrollDirectionLandscape(1);
		    		live_fragment_list_chanel.setScrollDirectionPortrait(1);
		    		
		    		// The portrait strip has a fixed height from def_channel_h; in landscape the
		    		// column fills its parent.
		    		live_fragment_layout_list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) this.getResources().getDimensionPixelSize(R.dimen.def_channel_h)));
		    		live_fragment_list_chanel.setColumnWidth((int) this.getResources().getDimensionPixelSize(R.dimen.def_channel_w));
		    		
		    		if (adapter!=null) adapter.notifyDataSetChanged();
            	}
			}
			else if(orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				content_channel.setVisibility(VISIBLE);
				content_channel2.setVisibility(VISIBLE);
				live_fragment_layout_ads.setVisibility(GONE);
				include_header.setVisibility(VISIBLE);
				
				// In landscape the player is given the whole measured screen size, unlike the half
				// height used in portrait.
				live_fragment_tumb_image.changeVideoSize(display_width, display_hight);
				
				// move the channel list beside the player as a vertical column
				if(content_channel2.getChildCount() <= 0 && include_header.isShown())
				{
					content_channel_main.removeView(content_channel);
					
					content_channel2.addView(content_channel);
					content_channel2.setVisibility(VISIBLE);
					
					content_channel_main.removeView(live_fragment_layout_ads);
            		content_channel3.addView(live_fragment_layout_ads);
					
		    		live_fragment_list_chanel.setNumColumns(1);
		    		live_fragment_list_chanel.setNumRows(-1);
		    		
		    		live_fragment_list_chanel.setScrollDirectionLandscape(0);
		    		live_fragment_list_chanel.setScrollDirectionPortrait(0);
		    		
		    		live_fragment_layout_list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		    		live_fragment_list_chanel.setColumnWidth((int) this.getResources().getDimensionPixelSize(R.dimen.def_channel_w2));
		    		
		    		if (adapter!=null) adapter.notifyDataSetChanged();
				}
			}
		}
	}

}

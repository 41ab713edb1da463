/*
 * Shows a grid of posters for one category, paged from a JSON API, with a local cache and a search
 * popup in the header. onCreateView sets up the header, sizes the grid columns and calls getMore
 * for the first page. getMore builds the request URL, draws any cached copy at once through
 * rendercallback2, and always sends the network request. rendercallback parses the reply, draws it
 * only when no cached copy was shown, and replaces the cache row. rendercallback2 merges items
 * into more_list_data, which ListAdapter shows. LOADING_STAT guards against overlapping page
 * loads, offset advances on each request, and handle runs UI work until onDestroy clears it.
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
 * Acts as the response callback for its own HTTP requests, as the header back-button listener and
 * as the grid's scroll listener. Each request is tagged "getMore" or "getSearch", and that tag
 * picks the branch in rendercallback.
 */
public class MoreFragment extends Fragment implements ResponseCallback,android.view.View.OnClickListener,AbsListView.OnScrollListener{
	private View include_header;
	private TextView def_header_title;
	private GridView more_fragment_list_more;
	private TextView more_fragment_txt_loadmore;
	/**
	 * Page size sent to the server; onCreateView raises it to 40 on tablets.
	 */
	private int limit=20;
	private int offset=0;
	private String TITLES="";
	private String CATEGORY="";
	/**
	 * Sub-category sent as "sub" when TYPE is empty; getMore(String) overwrites it so later scroll
	 * loads reuse the last one.
	 */
	private String CUR_SUBCAT="all";
	/**
	 * Empty selects the api_search endpoint; "cinema" or "freezone" (any case) select their own
	 * list endpoints.
	 */
	private String TYPE="";
	/**
	 * True while a page request is in flight; onScrollStateChanged starts no new load while it is
	 * set.
	 */
	private boolean LOADING_STAT=false;
	/**
	 * Maps a request tag to the cache key of its URL, so the reply can find and replace the
	 * matching tbl_mycache row.
	 */
	private HashMap<String, String> URLs=new HashMap<String, String>();
	/**
	 * Last values from onScroll, read by onScrollStateChanged to tell whether the grid's last row
	 * is on screen.
	 */
	int firstVisibleItem, visibleItemCount, totalItemCount,currentScrollState;
	private Handler handle=new Handler();
	/**
	 * Item count the server reports for the whole list; paging stops once the grid holds this
	 * many.
	 */
	private int TOTAL_ITEM=0;
    /**
     * Filled by dpToPx; it must be called before widthPixels is read.
     */
    DisplayMetrics metrics ;
    /**
     * setRetainInstance keeps this instance, and its loaded list, across activity re-creation, so
     * the fields set here survive a rotation.
     */
    public MoreFragment(String name,String cat) {
    	this.TITLES=name;	
		this.CATEGORY=cat;
		setRetainInstance(true);
	}
    
    public MoreFragment(String name,String cat,String type) {
    	this.TITLES=name;	
		this.CATEGORY=cat; 
		this.TYPE=type;
		setRetainInstance(true);
	}
    
    public MoreFragment(String name,String cat,String type,String sub) {
    	this.TITLES=name;	
		this.CATEGORY=cat; 
		this.TYPE=type;
		this.CUR_SUBCAT=sub;
		setRetainInstance(true);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Callbacks and dialog helpers check handle for null, so replies that arrive after
		// destruction are dropped.
		handle=null;
	}
	
	/*
	 * stat touch search
	 */
	private InputMethodManager imm;
	@Override
	public View onCreateView(LayoutInflater inflate, ViewGroup container,	Bundle savedInstanceState) {
		// Tablets get 40 items per page instead of 20.
		if(getActivity() instanceof MainActivity){
			MainActivity fca=(MainActivity)getActivity();
			if(fca.isTablet(getActivity())){
				limit=40;
			}
		}
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		View v=LayoutInflater.from(getActivity()).inflate(R.layout.more_fragment, null);
		
		//stat init include header
		include_header=v.findViewById(R.id.include_header);
		def_header_title=(TextView)include_header.findViewById(R.id.def_header_title);
		def_header_title.setText(TITLES);
		Button def_header_bt_left1=(Button)include_header.findViewById(R.id.def_header_bt_left1);
		ImageView def_header_bt_left0=(ImageView)include_header.findViewById(R.id.def_header_bt_left0);
		Button def_header_bt_right=(Button)include_header.findViewById(R.id.def_header_bt_right);
		Button def_header_bt_right1=(Button)include_header.findViewById(R.id.def_header_bt_right1);
		View def_header_bt_search1=include_header.findViewById(R.id.def_header_bt_search1);
		def_header_bt_right1.setVisibility(View.VISIBLE);
		def_header_bt_right.setVisibility(View.INVISIBLE);
		def_header_bt_search1.setVisibility(View.VISIBLE);
		def_header_bt_left0.setVisibility(View.VISIBLE);
		// Turns the left header button into a transparent "Back" button; the image beside it
		// forwards its taps to this button.
		def_header_bt_left1.setText("Back  ");
		def_header_bt_left1.setBackgroundResource(R.color.transparent);
		// A missing or bad color resource only leaves the default text color.
		try {
			def_header_bt_left1.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.new_button_1_text1)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		def_header_bt_left1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		def_header_bt_left1.setOnClickListener(this);
		def_header_bt_search1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HintQuickAction hq=new HintQuickAction(v);
				hq.showLikePopDownMenuRightFull();
			}
		});
		def_header_bt_left0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				def_header_bt_left1.performClick();
			}
		});
		//end init include header
		more_fragment_list_more=(GridView)v.findViewById(R.id.more_fragment_list_more);
		more_fragment_txt_loadmore=(TextView)v.findViewById(R.id.more_fragment_txt_loadmore);
		more_fragment_txt_loadmore.setVisibility(View.GONE);
		// Runs the same column sizing used on rotation, so the grid has its column count before
		// the first page arrives.
		onConfigurationChanged(null);
		more_fragment_list_more.setOnScrollListener(this);
		// Starts the first page load with the sub-category given to the constructor.
		getMore();
		return v;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// dpToPx sets metrics, so it must run before metrics is read on the next lines. Example:
		// density 2 gives dp 20; a 140 px poster makes each cell 160 px, and 1080 px across gives
		// 6 columns.
		int dp=dpToPx(10);
		int width=getResources().getDimensionPixelSize(R.dimen.poster_w_tumb)+dp;
		int numColumn=metrics.widthPixels/width;
		more_fragment_list_more.setNumColumns(numColumn);
	}
	
	
	private EditText def_search_etxt_search;
	AlertDialog.Builder builder;
	private ProgressDialog loadingdialog;
	
	/**
	 * Search popup shown under the header search icon. Its content is a text box and a button
	 * relabeled "Search".
	 */
	private class HintQuickAction extends QuickAction{

		public HintQuickAction(View anchor) {
			super(anchor);
		}
		@Override
		protected void onCreate() {
			LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup root = (ViewGroup)inflater.inflate(R.layout.comment_row, null);
			def_search_etxt_search=(EditText)root.findViewById(R.id.comment_row_edit);
			Button comment_row_btn=(Button)root.findViewById(R.id.comment_row_btn);
			comment_row_btn.setText("Search");
			def_search_etxt_search.setSingleLine(true);
			comment_row_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String text=def_search_etxt_search.getText().toString();				
					// Blank input is not searched, but the popup still closes.
					if(!text.equals("")){
						getSearch(text);
					}
					dismiss();
				}
			});
			
			setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Closing the popup in any way hides the keyboard.
					hideKeyboard();
				}
			});
			 
			setContentView(root);
			 /*
			 * stat for open keyboard
			 */
			handle.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// After 250 ms, a synthetic touch down and up on the text box focuses it so
					// the soft keyboard opens without a tap.
					def_search_etxt_search.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), 
				             SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
					def_search_etxt_search.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
				             SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
				}
			}, 250);
			/*
			 * end for open keyboard
			 */
			
		}	
	}

	public void getSearch(String key){
		// Closes any earlier progress dialog first, so a new search never stacks a second one.
		if(loadingdialog!=null){
			loadingdialog.dismiss();
		}
		// The last argument makes this dialog non-cancelable; it stays up until a callback
		// dismisses it.
		loadingdialog=ProgressDialog.show(getActivity(), "", "Loading...",true,false);
		HashMap<String, String> param=new HashMap<String, String>();
		param.put("method", "search_all");
		param.put("format", "json");
		try {
			// If encoding fails, the request is sent without a "search" parameter.
			param.put("search", URLEncoder.encode(key,"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The reply comes back to rendercallback under the tag "getSearch".
		UtilHttpConnection.get(getActivity(), getString(R.string.api_ondemand), param,"getSearch", null, 0, this, false,false);
	}
	
	public void getMore(){
		getMore(CUR_SUBCAT);
	}
	
	public void getMore(String SUBCAT){
    	HashMap<String, String> param=new HashMap<String, String>();
    	param.put("method", "getlist");
    	param.put("limit", String.valueOf(limit));
    	param.put("offset", String.valueOf(offset));
    	param.put("category", CATEGORY);
    	// "sub" is sent only to the plain search endpoint, not to the cinema or freezone lists.
    	if(TYPE.equals("")){
    		param.put("sub", SUBCAT);
    	}
    	param.put("format", "json");
    	this.CUR_SUBCAT=SUBCAT;
    	// offset moves forward before the reply arrives, so the next scroll load asks for the
    	// following slice.
    	offset+=10;
    	LOADING_STAT=true;
    	String base_url="";
    	if(TYPE.equals("")){
    		base_url=getString(R.string.api_search);
    	}else if(TYPE.equalsIgnoreCase("cinema")){
    		base_url=getString(R.string.api_cinemalist_category);
    	}else if(TYPE.equalsIgnoreCase("freezone")){
    		base_url=getString(R.string.api_freelist_category);
    	}
		// Rebuilds the full URL in the HashMap's key order, only to derive the cache key; the HTTP
		// call below is given base_url and param separately.
		String url=base_url;
		Set<String> key=param.keySet();
		Object obj[]=key.toArray();
		for(int i=0;i<obj.length;i++){
			if(i==0){
				url+="?"+String.valueOf(obj[i])+"="+String.valueOf(param.get(String.valueOf(obj[i])));
			}else{
				url+="&"+String.valueOf(obj[i])+"="+String.valueOf(param.get(String.valueOf(obj[i])));
			}
		}
		// Cache key is the URL-encoded URL with every '%' turned into '_'. On a hit the cached
		// JSON is drawn at once; LOADING_STAT is then set again because rendercallback2 clears it,
		// and the network reply is still pending.
		if(DatabasePoolAdapter.getInstance(getActivity()).getMyDownloadList(null, null, "tbl_mycache", URLEncoder.encode(url).replace("%", "_")).size()>0){
			rendercallback2((String) ((HashMap) DatabasePoolAdapter.getInstance(getActivity()).getMyDownloadList(null, null, "tbl_mycache", URLEncoder.encode(url).replace("%", "_")).get(0)).get("data"), "getMore");
			LOADING_STAT=true;
		}else{
			// On a cache miss the progress dialog appears only when the grid is empty, so later
			// pages load behind the small "load more" label instead.
			if(more_list_data.size()<=0)
			loadingdialog=ProgressDialog.show(getActivity(), "", "Loading...",true);
		}
		URLs.put("getMore", URLEncoder.encode(url).replace("%", "_"));
		// Always fetches fresh data; rendercallback decides whether to draw it or only store it in
		// the cache.
		UtilHttpConnection.get(getActivity(), base_url, param,"getMore", null, 0, this, false,false);
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Posts the dismissal onto handle's thread; the try block also swallows the failure when
	 * handle is already null.
	 */
	public void dismiss(final ProgressDialog p){
		try {
			handle.post(new Runnable() {
				
				@Override
				public void run() {
					if(p!=null){
						p.dismiss();
					}
				}
			});
		} catch (Exception e) {
		}
	}
	
	public void setVisible(final View v,final int visible){
		handle.post(new Runnable() {
			
			@Override
			public void run() {
				if(v!=null)
				v.setVisibility(visible);
			}
		});
	}
	
	/**
	 * Backing list for ListAdapter, which holds this same list, so appending to it and calling
	 * notifyDataSetChanged shows new rows.
	 */
	private List<HashMap<String, String>> more_list_data=new Vector<HashMap<String,String>>();
	private ListAdapter more_adapter;
	
	
	@Override
	public void errorcallback(String arg0) {
		if(handle!=null){
			// Clears the loading flag so a later scroll can retry the page.
			this.LOADING_STAT=false;
			dismiss(loadingdialog);
			setVisible(more_fragment_txt_loadmore, View.GONE);
			showErrorDialog(getString(R.string.error_msg_002));
		}
	}

	@Override
	public void rendercallback(String datas, final String keys) {
		if(handle!=null){
			dismiss(loadingdialog);
			setVisible(more_fragment_txt_loadmore, View.GONE);
			LOADING_STAT=false;
			// The "total" count is kept only when it parses; otherwise the previous TOTAL_ITEM
			// stays.
			if(keys.equals("getMore")){
				try {
					JSONObject json=new JSONObject(datas);
					JSONObject response=json.getJSONObject("response");
					JSONObject data=response.getJSONObject("data");
					JSONObject items=data.getJSONObject("items");
					// "item" is an array for several results and a single object for one result;
					// both shapes are handled below.
					Object item=items.get("item");
					try {
						TOTAL_ITEM=Integer.parseInt(data.getString("total"));
					} catch (Exception e) {
					}
					List<HashMap<String, String>> more_list_data=new Vector<HashMap<String,String>>();
					if(item instanceof JSONArray){
						JSONArray job= (JSONArray) item;
						for(int i=0;i<job.length();i++){
							JSONObject js= job.getJSONObject(i);
							HashMap<String, String> h=new HashMap<String, String>();
							for(int j=0;j<js.names().length();j++){
								h.put(js.names().getString(j), js.getString(js.names().getString(j)));
							}
							more_list_data.add(h);
						}
					}else if(item instanceof JSONObject){
						JSONObject js= (JSONObject) item;
						HashMap<String, String> h=new HashMap<String, String>();
						for(int j=0;j<js.names().length();j++){
							h.put(js.names().getString(j), js.getString(js.names().getString(j)));
						}
						more_list_data.add(h);
					}
					// If a cached copy was already drawn in getMore, the fresh reply is only
					// stored, not drawn, so the same page is not merged twice.
					if(DatabasePoolAdapter.getInstance(getActivity()).getMyDownloadList(null, null, "tbl_mycache", URLs.get(keys).replace("%", "_")).size()<=0){
	    				rendercallback2(datas, keys);
	    			}
					// Deletes, then inserts, so each URL key keeps one cache row, holding the
					// latest reply.
					DatabasePoolAdapter.getInstance(getActivity()).delete("tbl_mycache", null, URLs.get(keys).replace("%", "_"));
					HashMap<String, String> value=new HashMap<String, String>();
					value.put("url", URLs.get(keys).replace("%", "_"));
					value.put("data", datas);
					DatabasePoolAdapter.getInstance(getActivity()).insert("tbl_mycache", value);
					
				} catch (Exception e) {
					// A parse failure leaves LOADING_STAT set, which stops further
					// scroll-triggered loads.
					LOADING_STAT=true;
					e.printStackTrace();
				}
			}else if(keys.equalsIgnoreCase("getSearch")){
					final List<HashMap<String, String>> this_search_data=new Vector<HashMap<String,String>>();
				try {
					JSONObject json=new JSONObject(datas);
					JSONObject response=json.getJSONObject("response");
					JSONObject data=response.getJSONObject("data");
					JSONObject section=data.getJSONObject("section");
					JSONObject items=section.getJSONObject("items");
					Object item;
					// Reads "item" as an array first and falls back to a single object when that
					// fails.
					try {
						item=items.getJSONArray("item");
					} catch (Exception e) {
						item=items.getJSONObject("item");
					}
					if(item instanceof JSONArray){
						JSONArray jobs= (JSONArray) item;
						for(int i=0;i<jobs.length();i++){
							JSONObject js= jobs.getJSONObject(i);
							HashMap<String, String> h=new HashMap<String, String>();
							for(int j=0;j<js.names().length();j++){
								h.put(js.names().getString(j), js.getString(js.names().getString(j)));
							}
							this_search_data.add(h);
						}
					}else if(item instanceof JSONObject){
						JSONObject js= (JSONObject) item;
						HashMap<String, String> h=new HashMap<String, String>();
						for(int j=0;j<js.names().length();j++){
							h.put(js.names().getString(j), js.getString(js.names().getString(j)));
						}
						this_search_data.add(h);
					}
					
					handle.post(new Runnable() {
						
						@Override
						public void run() {
							// An empty result shows an alert; otherwise SearchMoreFragment is
							// stacked with the typed text and the raw reply.
							if(this_search_data!=null){
								if(this_search_data.size()<=0){
									showAlertDialog("ไม่พบข้อมูล");
								}else{
									Fragment contents=new SearchMoreFragment(def_search_etxt_search.getText().toString(),datas);
									((MainActivity)getActivity()).stackFragment(contents, "shearchmore");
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
	 * Merges one page of JSON into more_list_data and refreshes the grid. It is called both with
	 * cached data from getMore and with network data from rendercallback.
	 */
	public void rendercallback2(String datas, final String keys) {
			dismiss(loadingdialog);
			setVisible(more_fragment_txt_loadmore, View.GONE);
			LOADING_STAT=false;
			if(keys.equals("getMore")){
				try {
					JSONObject json=new JSONObject(datas);
					JSONObject response=json.getJSONObject("response");
					JSONObject data=response.getJSONObject("data");
					JSONObject items=data.getJSONObject("items");
					Object item=items.get("item");
					if(more_list_data==null){
						more_list_data=new Vector<HashMap<String,String>>();
					}
					if(item instanceof JSONArray){
						JSONArray job= (JSONArray) item;
						for(int i=0;i<job.length();i++){
							JSONObject js= job.getJSONObject(i);
							HashMap<String, String> h=new HashMap<String, String>();
							for(int j=0;j<js.names().length();j++){
								h.put(js.names().getString(j), js.getString(js.names().getString(j)));
							}
							// HashMap equality compares contents, so an item already in the list
							// is removed and appended again instead of showing twice. For example,
							// a cached page followed by the same page from the network leaves its
							// items in the list once.
							more_list_data.remove(h);
							more_list_data.add(h);
						}
					}else if(item instanceof JSONObject){
						JSONObject js= (JSONObject) item;
						HashMap<String, String> h=new HashMap<String, String>();
						for(int j=0;j<js.names().length();j++){
							h.put(js.names().getString(j), js.getString(js.names().getString(j)));
						}
						more_list_data.remove(h);
						more_list_data.add(h);
					}
					handle.post(new Runnable() {
						
						@Override
						public void run() {
							// The first page creates the adapter; later pages only notify it,
							// because it already holds more_list_data.
							if(more_adapter==null){
								more_adapter=new ListAdapter(getActivity(), R.layout.row_more_list2, more_list_data);
								more_fragment_list_more.setAdapter(more_adapter);
							}else{
								more_adapter.notifyDataSetChanged();
							}
						}
					});
					
				} catch (Exception e) {
					// Setting LOADING_STAT after bad JSON stops further scroll loads.
					LOADING_STAT=true;
					handle.post(new Runnable() {
						
						@Override
						public void run() {
						}
					});
					e.printStackTrace();
				}
			}else if(keys.equals("getSearch")){
				
			}
	}
	/**
	 * Same values as View.VISIBLE, View.INVISIBLE and View.GONE.
	 */
	public static final int VISIBLE = 0;
	public static final int INVISIBLE = 4;
	public static final int GONE = 8;
	
	/**
	 * Rounds to the nearest pixel and stores the display metrics as a side effect. Example: 10 dp
	 * at density 1.5 gives 15 + 0.5, which truncates to 15 px.
	 */
	public int dpToPx(int value){
		this.metrics =getResources().getDisplayMetrics();
		return (int) ((value * metrics.density) + 0.5f);
	}
	
	@Override
	public void onClick(View v) {
		// Only the header's left button is routed here; it pops the fragment back stack.
		if(v.getId()==R.id.def_header_bt_left1){
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
	        fragmentManager.popBackStack();
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
 	    this.visibleItemCount = visibleItemCount;
 	    this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		currentScrollState = scrollState;
		// Loads the next page only when the last loaded item is visible, the grid is not empty, no
		// load is running, and fewer items than TOTAL_ITEM are loaded. Example: first 12, visible
		// 8, total 20 and TOTAL_ITEM 55 triggers a load; with TOTAL_ITEM 20 it does not.
		if(((this.firstVisibleItem + this.visibleItemCount) == this.totalItemCount) && (this.firstVisibleItem+this.visibleItemCount)!=0 && LOADING_STAT==false  && this.totalItemCount<this.TOTAL_ITEM  ){
			// Waits for the scroll to stop, so a fling past the end sends one request, not one per
			// scroll event.
			if(currentScrollState == SCROLL_STATE_IDLE){
				more_fragment_txt_loadmore.setVisibility(View.VISIBLE);
				getMore(this.CUR_SUBCAT);
			}
		}else if((this.firstVisibleItem + this.visibleItemCount)>=this.TOTAL_ITEM){
			
		}
	}
	
	/*
	 * stat keyboard
	 */
	public void hideKeyboard(){
		try {
			handle.post(new Runnable() {
				
				@Override
				public void run() {
					// imm is set in onCreateView; before that, the posted task does nothing.
					if (imm != null)
						imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),0);
				}
			});
		} catch (Exception e){
		}
	}
	public void showKeyboard(){
		try {
			handle.post(new Runnable() {
				
				@Override
				public void run() {
					if (imm != null)
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
				}
			});
		} catch (Exception e){
		}
	}
	/*
	 * end keyboard
	 */
	
	/*
	 * stat alert
	 */
	
	private void showAlertDialog(String data){
		// Stored in the builder field and shown at once; each call opens a new dialog.
		builder=new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.ic_launcher2);
		builder.setTitle(R.string.app_name);
		builder.setMessage(data);
		builder.setPositiveButton(R.string.truelifelogin_button_ok, null);
		builder.show();
	}
	
	/*
	 * end alert
	 */
	
	/*
	 * stat callLogin
	 */
	AlertDialog.Builder alert;
	boolean isshow=false;
	
	/**
	 * Asks the user to log in; only the OK button passes platform and param on to
	 * MainActivity.callLogin.
	 */
	public void callLogin(final String platform,final HashMap<String, String> param){
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.ic_launcher2);
		builder.setTitle(R.string.app_name);
		builder.setMessage(getString(R.string.not_login));
		builder.setNegativeButton(R.string.truelifelogin_button_cancel, null);
		builder.setPositiveButton(R.string.truelifelogin_button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MainActivity fca=(MainActivity)getActivity();
				fca.callLogin(platform,param);
			}
		});
		builder.show();
	}
	
	/**
	 * Grid adapter over the shared item list. Each row shows a title, a poster and an optional
	 * badge, and its poster opens a details screen.
	 */
	class ListAdapter extends ArrayAdapter<HashMap<String, String>> {

		private List<HashMap<String, String>> items;
		Context context;
		int RES=0;

		public ListAdapter(Context context, int textViewResourceId,
				List<HashMap<String, String>> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
			this.context = context;
			this.RES=textViewResourceId;
		}

		@Override
		public int getCount() {
			// Reads the live size of the shared list, so rows appended by rendercallback2 count
			// after notifyDataSetChanged.
			return items.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public HashMap<String, String> getItem(int position) {
			return items.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int positions=position;
			View v = convertView;
			ViewHolder holder;
			// New row views cache their child lookups in a ViewHolder stored as the tag; recycled
			// views reuse it.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(RES, null);

				holder = new ViewHolder();
				holder.row_more_image = (ImageView) v
						.findViewById(R.id.row_more_image);
				holder.row_more_image_progress=(ImageView)v.findViewById(R.id.row_more_image_progress);
				holder.row_more_hd = (ImageView) v
						.findViewById(R.id.row_more_hd);
				holder.row_more_title = (TextView) v
						.findViewById(R.id.row_more_title);
				v.setTag(holder);
			}
			else {
				holder = (ViewHolder) v.getTag();
			}
			AQuery aq=new AQuery(getActivity());
			
			final HashMap<String, String> o = items.get(positions);
			
			/*************************************/
			
			if (o != null) {
				
				
				/*
				 * stat category
				 */
				
				String content_type="";
				try {
					content_type=o.get("content_type");
				} catch (Exception e) {
					content_type=CATEGORY;
				}
				
				if(String.valueOf(content_type).equalsIgnoreCase("null")){
					content_type=CATEGORY;
				}
				// Hidden first so a recycled row does not keep a badge from its previous item.
				holder.row_more_hd.setVisibility(View.GONE);
				
				/*
				 * end category
				 */
				holder.row_more_title.setText(String.valueOf(o.get("title")));
				
				boolean ishd=false;
				String badge="";
				try {
					// A missing "hd" key makes s null, and the resulting exception is caught,
					// which leaves ishd false.
					String s=o.get("hd");
					if(!s.equals("null") && !s.equals("")){
						ishd=true;
					}else{
						ishd=false;
					}
				} catch (Exception e) {
					ishd=false;
				}
				try {
					badge=o.get("badge");
				} catch (Exception e) {
					badge="";
				}
				try {
					// A missing badge becomes the text "null" through String.valueOf, and is
					// treated as empty here.
					if(String.valueOf(badge).equalsIgnoreCase("null")){
						badge="";
					}
				} catch (Exception e) {
				}
				// The final else belongs to this outer if, so items with no badge show only the
				// plain HD icon, and only when ishd is set.
				if(!String.valueOf(badge).equalsIgnoreCase("null") && !String.valueOf(badge).equals(""))
					if(ishd){
						if(badge.equalsIgnoreCase("best_seller")){
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd.setBackgroundResource(R.drawable.hdbs);
						}else if(badge.equalsIgnoreCase("dont_miss")){
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd.setBackgroundResource(R.drawable.hddm);
						}else if(badge.equalsIgnoreCase("new")){
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd.setBackgroundResource(R.drawable.hdnews);
						}else if(badge.equalsIgnoreCase("hot")){
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd.setBackgroundResource(R.drawable.hdhot);
						}else if(badge.equalsIgnoreCase("free")){
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd.setBackgroundResource(R.drawable.hdfree);
						}else if(badge.equalsIgnoreCase("editor_pick")){
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd.setBackgroundResource(R.drawable.hdep);
						}
					}else{
						if(badge.equalsIgnoreCase("best_seller")){
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd.setBackgroundResource(R.drawable.bs);
						}else if(badge.equalsIgnoreCase("dont_miss")){
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd.setBackgroundResource(R.drawable.dm);
						}else if(badge.equalsIgnoreCase("new")){
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd.setBackgroundResource(R.drawable.news);
						}else if(badge.equalsIgnoreCase("hot")){
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd.setBackgroundResource(R.drawable.hot);
						}else if(badge.equalsIgnoreCase("free")){
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd.setBackgroundResource(R.drawable.free);
						}else if(badge.equalsIgnoreCase("editor_pick")){
							holder.row_more_hd.setVisibility(View.VISIBLE);
							holder.row_more_hd.setBackgroundResource(R.drawable.ep);
						}
					}
				else {
					if(ishd){
						holder.row_more_hd.setVisibility(View.VISIBLE);
						holder.row_more_hd.setBackgroundResource(R.drawable.hd);
					}
				} 
				

		
				
				String uri="http://imageservice.example/file.php?size=280x400&image="+o.get("thumbnail");
				// AQuery loads the poster asynchronously and shows the progress image until it
				// arrives.
				aq.id(holder.row_more_image).progress(holder.row_more_image_progress).image(uri);
				/*
				 * stat click
				 */
				final ViewHolder hold=holder;
				final View vs=holder.row_more_image;
				// Clears the tap guard on rebind, so a recycled view does not stay blocked from a
				// tap on its previous item.
				vs.setTag(null);
				hold.row_more_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ignore repeated taps within one second
						if(vs.getTag()!=null){
							return;
						}
						// The tag works as the guard flag, and the posted task clears it after
						// 1000 ms.
						vs.setTag("click");
						handle.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								vs.setTag(null);
							}
						}, 1000);
						if(getActivity() instanceof MainActivity){
							MainActivity fca=(MainActivity)getActivity();
							Fragment newContent;
							// Tablets open DetailsFragmentTab and phones DetailsFragment, both
							// given this row's item map.
							if(fca.isTablet(context)){
								newContent=new DetailsFragmentTab(o, false, false);
							}else{
								newContent=new DetailsFragment(o, false, false);
							}
							fca.stackFragment(newContent, "detail");
						}
					}
				});
				/*
				 * end click
				 */
				/*************************************/
			}
			return v;
		}
	}

	public void showErrorDialog(final String msg) {
		if(handle!=null){
		handle.post(new Runnable() {
			@Override
			public void run() {
				// Shows a new dialog only when none is marked as open; isshow is cleared by OK or
				// by cancel, so repeated errors show one dialog at a time.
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
										int whichButton) {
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
	 * Caches the row's child views so getView skips repeated findViewById calls.
	 */
	static class ViewHolder{
		ImageView row_more_image;
		ImageView row_more_image_progress;
		TextView row_more_title;
		ImageView row_more_hd;
	}

}

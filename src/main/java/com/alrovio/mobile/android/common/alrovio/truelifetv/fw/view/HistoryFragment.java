/*
 * Shows a grid of the signed-in user's recently viewed items and opens a detail screen when one is
 * tapped. On view creation, createSSO reads a saved login map from a file under the app's cache
 * settings folder. getRecentlyViewed then sends a GET request with that user id, and the JSON
 * reply comes back through rendercallback. rendercallback flattens the reply into string maps and
 * posts the adapter to the grid through handler. The header's right button toggles the shared edit
 * flag, which ListAdapter reads for every row to show or hide its delete icon. onCreateView must
 * find the grid before it calls onConfigurationChanged, and must call createSSO before
 * getRecentlyViewed.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.alrovio.mobile.android.callback.ResponseCallback;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.MainActivity;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.R;
import com.alrovio.mobile.android.util.file.CacheObj;
import com.alrovio.mobile.android.util.file.UtilFileObject;
import com.alrovio.mobile.android.util.http.UtilHttpConnection;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryFragment extends Fragment implements View.OnClickListener,ResponseCallback {
	
	/**
	 * These equal the values of View.VISIBLE, View.INVISIBLE and View.GONE, so they can be passed
	 * straight to setVisibility.
	 */
	public static final int VISIBLE 	= 0x00000000;
	public static final int INVISIBLE 	= 0x00000004;
	public static final int GONE 		= 0x00000008;
	
	private GridView history_fragment_grid; 
	private LinearLayout history_fragment_loading;
	
	private ListAdapter adapter;
	
	private CacheObj cache = null;
	private String fObject_config_name = "";
	private String fObject_config_path = "";
	private UtilFileObject file = null;
	/**
	 * Filled by createSSO from the stored file; getRecentlyViewed sends nothing while this is
	 * null.
	 */
	private HashMap<String, String> login_config = null;
	/**
	 * When login_config is null the lookup throws and the field stays empty; when the key is
	 * absent String.valueOf yields the text "null".
	 */
	private  String EMAIL = "";
    private  String USER_ID = "";
/*##############Header###############*/
	private Button def_header_bt_right;
	private View include_header;
	
	private String Title = "";
/*###################################*/	
	
	private Handler handler = new Handler();
	/**
	 * Each response replaces this list with a new Vector instead of clearing it, so an adapter
	 * built earlier keeps the list it was given.
	 */
	private List<HashMap<String, String>> history_data = new Vector<HashMap<String, String>>();
	/**
	 * Toggled by the header's right button and read by getView on every row bind.
	 */
	private boolean edit = false;
	
	/**
	 * setRetainInstance keeps this instance, and so Title and the loaded data, when the activity
	 * is recreated for a configuration change.
	 */
	public HistoryFragment(String Title) {
		this.Title = Title;
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { 
		// Must run first, because getRecentlyViewed below decides whether to send a request by
		// reading the login_config this fills.
		createSSO();
			
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.history_fragment,null);
		

		
		include_header = v.findViewById(R.id.include_header);
		/*##############Header###############*/
		TextView def_header_title = (TextView) include_header.findViewById(R.id.def_header_title);
		def_header_title.setText(Title);
		
		Button def_header_bt_left1 = (Button)include_header.findViewById(R.id.def_header_bt_left1);
		def_header_bt_right = (Button)include_header.findViewById(R.id.def_header_bt_right);
			Button def_header_bt_right1 = (Button)include_header.findViewById(R.id.def_header_bt_right1);
			ImageView def_header_bt_left0 = (ImageView)include_header.findViewById(R.id.def_header_bt_left0);
		
			def_header_bt_right1.setVisibility(INVISIBLE);
		def_header_bt_right.setVisibility(INVISIBLE);
		def_header_bt_left0.setVisibility(VISIBLE);
		def_header_bt_left1.setText("Back  ");
		def_header_bt_right.setText("    Edit");
		def_header_bt_left1.setBackgroundResource(R.color.transparent);
		def_header_bt_right.setBackgroundResource(R.color.transparent);
		try {
			// If the color list can't be built from XML, the exception is printed and the button
			// keeps its default text color.
			def_header_bt_left1.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.new_button_1_text1) ) );
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		def_header_bt_left1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		try {
			def_header_bt_right.setTextColor(ColorStateList.createFromXml(getResources(), getResources().getXml(R.drawable.new_button_1_text1) ) );
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		def_header_bt_right.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT));
		
		
		def_header_bt_left1.setOnClickListener(this);
		def_header_bt_right.setOnClickListener(this);
		
		// The arrow image forwards its tap to the Back button, so both go through the popBackStack
		// branch of onClick.
		def_header_bt_left0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				def_header_bt_left1.performClick();
			}
		});
		/*###################################*/	
		
		history_fragment_loading = (LinearLayout)v.findViewById(R.id.history_fragment_loading);
		history_fragment_grid = (GridView)v.findViewById(R.id.history_fragment_grid);

		// Called directly with null to set the first column count; the method only hands newConfig
		// to super. It must come after history_fragment_grid is assigned above.
		onConfigurationChanged(null);
		
		getRecentlyViewed();
		return v; 
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState); 
	}
	
	/**
	 * String.valueOf turns a null map into "null", so the request goes out only when a login map
	 * was read. Its reply reaches rendercallback with the key "getRecentlyViewed", which must
	 * match the check there.
	 */
	public void getRecentlyViewed(){
		
		if(!String.valueOf(login_config).equalsIgnoreCase("null")){
			String api = getString(R.string.api_mystuff_get_recent);
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("apiID", getString(R.string.api_mystuff_id));
			param.put("apiKey", getString(R.string.api_mystuff_key));
			// If the map has no "userid" entry, sso_id is sent as the text "null".
			param.put("sso_id", String.valueOf(login_config.get("userid")));
			param.put("b_logic", "all");
			param.put("format", "json");
			UtilHttpConnection.get( getActivity(), api, param, "getRecentlyViewed", null, 0, this, false, false);
		}
		
	}
	
/**
 * Builds the path filesDir/<cacheId>/cache/setting, makes sure that folder exists, and reads the
 * stored object as the login map.
 */
public void createSSO(){
		
		cache = new CacheObj(getActivity(), getString(R.string.cache_name));
		fObject_config_name = getString(R.string.fobject_login_config);
		fObject_config_path = getActivity().getFilesDir()+"/"+cache.getcacheId()+"/cache/setting";

		UtilFileObject.chkDir(fObject_config_path);
		file = new UtilFileObject(fObject_config_path+"/"+fObject_config_name);
		login_config = (HashMap<String, String>)file.read();
		try{
    		 USER_ID = String.valueOf(login_config.get("userid"));
    	}catch(Exception e){ 
    		USER_ID = "";
    	}
	    try{
 		   EMAIL = String.valueOf(login_config.get("email"));
     	} catch (Exception e) {
 		   e.printStackTrace();
 		   EMAIL = "";
 		} 
	}
	
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
		 super.onConfigurationChanged(newConfig);
		 // dpToPx() also refreshes metrics before widthPixels is read
		 int dp 	  	= (getResources().getDimensionPixelSize(R.dimen.poster_w_tumb)+dpToPx(10));	  
		 // Integer division drops the remainder: a 200px poster plus 10dp at density 2 gives a
		 // 220px cell, so a 1080px-wide screen gets 1080/220 = 4 columns.
		 int numColumns	= (metrics.widthPixels / dp);
		 history_fragment_grid.setNumColumns(numColumns);
	 }
	 
	/**
	 * Stays null until dpToPx runs, and is refreshed on each of its calls.
	 */
	DisplayMetrics metrics;
	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5 + 0.5 =
	 * 5px.
	 */
	public int dpToPx(int value){
		metrics = getResources().getDisplayMetrics();
		return (int)(((float)value * metrics.density) + 0.5f);
	}

	@Override
	public void onClick(View v) {
		// Back pops the fragment back stack. Edit flips the flag and its label, then
		// notifyDataSetChanged re-runs getView so the delete icons follow. Edit does nothing until
		// a response with at least one item has built the adapter.
		switch (v.getId()) {
		case R.id.def_header_bt_left1:
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			fragmentManager.popBackStack();
			break;
		case R.id.def_header_bt_right:
			if(adapter!=null){
				if(edit){
					def_header_bt_right.setText("    Edit");
					edit = false;
					adapter.notifyDataSetChanged();
				}else{
					def_header_bt_right.setText("    Done");
					edit = true;
					adapter.notifyDataSetChanged();
				}
				
			}
			
			break;
		default:
			break;
		}
	}
	
	
	
	@Override
	public void errorcallback(String data) {
	}

	@Override
	public void rendercallback(String data, String connection_key) {
		// onDestroy clears handler, so a reply that arrives after that is dropped.
		if(handler!=null){
			// View changes are posted to handler, which was created when the fragment was
			// constructed and so runs them on that thread's looper.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Loading is hidden for any connection key, before the reply is parsed.
					history_fragment_loading.setVisibility(View.GONE);
				}
			});
			if(connection_key.equals("getRecentlyViewed")){
				try {
					// Expects {"data":{"items":...}}, where items is either an array of objects or
					// a single object. Each field is copied through getString, which turns
					// non-string JSON values into text. A parse failure is printed and leaves the
					// grid unchanged.
					JSONObject js = new JSONObject(data).getJSONObject("data");
					Object items = js.get("items");
					history_data = new Vector<HashMap<String,String>>();
					if(items instanceof JSONArray){
						JSONArray jobs = ((JSONArray)items);
						for (int i = 0;i<jobs.length();i++){
							JSONObject j = jobs.getJSONObject(i);
							HashMap<String,String> h = new HashMap<String,String>();
							for(int ks = 0;ks<j.names().length();ks++){
								h.put(j.names().getString(ks), j.getString(j.names().getString(ks)));
							}
							history_data.add(h);
						}
					}else if(items instanceof JSONObject){
						JSONObject j = ((JSONObject)items);
						HashMap<String,String> h = new HashMap<String,String>();
						for(int ks = 0;ks<j.names().length();ks++){
							h.put(j.names().getString(ks), j.getString(j.names().getString(ks)));
						}
						history_data.add(h);
					}
					// The adapter is only built for a non-empty result, so an empty reply leaves
					// any earlier grid contents in place.
					if(history_data.size()>0){
						handler.post(new Runnable() {
							@Override
							public void run() {
								// The runnable reads the history_data field when it runs, not when
								// it is posted.
								adapter = new ListAdapter(getActivity(), R.layout.row_history_list2, history_data);
								
								history_fragment_grid.setAdapter(adapter);

							}
						});			
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		handler = null;
	}
	
	
	 /**
	  * An inner class, so getView can read the fragment's edit flag, handler and activity.
	  */
	 class ListAdapter extends ArrayAdapter< HashMap<String,String> > {
		 int RES 								= 0;

		 Context context;
		private List<HashMap<String,String>> items;
			
			/**
			 * Keeps the caller's list itself; getCount and getItem read that list directly.
			 */
			public ListAdapter(Context context, int textViewResourceId,List<HashMap<String, String>> objects) {
				super(context, textViewResourceId, objects);
				this.items = objects; 
				this.context = context;
				RES = textViewResourceId;
			}
			public int getCount() {
				return items.size();
			}
			public HashMap<String,String> getItem(int position) {
				return items.get(position); 
			}
			 
			@Override
			 public long getItemId(int position) {
				 return position;
			 }
			
	    /**
	     * Reuses the row view and its ViewHolder through the view tag. Because a recycled row
	     * keeps its old state, the badge image and the delete icon are set again on every call.
	     */
	    @Override
			public View getView(final int position, View convertView, ViewGroup parent) { 
	    	final View vs;View v = convertView;int positions = position;
			    ViewHolder holder;
			    if (convertView == null) {
			        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        v = vi.inflate(RES, null);
			        holder = new ViewHolder();
			        
		    		holder.row_history_image 		= (ImageView)v.findViewById( R.id.row_history_image );
		    		holder.row_history_image_progress 		= (ImageView)v.findViewById( R.id.row_history_image_progress );
		    		holder.row_history_del 		= (ImageView)v.findViewById( R.id.row_history_del );		    		
		    		holder.row_history_hd 		= (ImageView)v.findViewById( R.id.row_history_hd );
		    		holder.row_history_title 	= (TextView)v.findViewById( R.id.row_history_title );
		    		
			        v.setTag(holder);
			    } else {
			        holder = (ViewHolder)v.getTag();
			    } 
			     

			    AQuery aq = new AQuery(getActivity());
			    final HashMap<String,String> o = items.get(positions);
			    if (o != null) {
			    	String content_typeo = "";
			    	try{
			    		content_typeo 		= (String) o.get("content_type");
			    	}catch (Exception e) {}
			    	String content_type = String.valueOf(content_typeo);
			    	if(content_type.equalsIgnoreCase("null")){
			    		
			    	}
			    	holder.row_history_hd.setVisibility(GONE);//ซ่อนป้าย
			    	holder.row_history_title.setText((String)o.get("title")+"");

			    	// ishd becomes true only when "hd" is present and is neither "null" nor empty;
			    	// a missing key throws inside the try and leaves it false.
			    	boolean ishd = false;
			    	String badge = "";
			    	try{
			    		String s = o.get("hd");
			    		if(!s.equals("null") && !s.equals("")){
			    			ishd = true;
			    		}
			    	}catch(Exception e){}
			    	try{
			    		badge = o.get("badge");
			    	}catch(Exception e){}
			    	try{
						if(String.valueOf(badge).equalsIgnoreCase("null")){
							badge = "";
						}
					}catch(Exception e){}
			    	
			    	// With no badge, an HD item shows the plain HD image. A known badge name picks
			    	// its combined HD image or its plain image, so hd "1" with badge "hot" gives
			    	// hdhot. An unknown badge leaves the image hidden.
			    	if(String.valueOf(badge).equalsIgnoreCase("null") || (String.valueOf(badge).equals("") ) ){
			    		if(ishd){
			    			holder.row_history_hd.setVisibility(VISIBLE);
			    			holder.row_history_hd.setBackgroundResource(R.drawable.hd);
			    		}
			    	}else{
			    		if(ishd){
			    			if(badge.equalsIgnoreCase("best_seller")){
			    				holder.row_history_hd.setVisibility(VISIBLE);
			    				holder.row_history_hd.setBackgroundResource(R.drawable.hdbs);
			    			}else if(badge.equalsIgnoreCase("dont_miss")){
			    				holder.row_history_hd.setVisibility(VISIBLE);
			    				holder.row_history_hd.setBackgroundResource(R.drawable.hddm);
			    			}else if(badge.equalsIgnoreCase("new")){
			    				holder.row_history_hd.setVisibility(VISIBLE);
			    				holder.row_history_hd.setBackgroundResource(R.drawable.hdnews);
			    			}else if(badge.equalsIgnoreCase("hot")){
			    				holder.row_history_hd.setVisibility(VISIBLE);
			    				holder.row_history_hd.setBackgroundResource(R.drawable.hdhot);
			    			}else if(badge.equalsIgnoreCase("free")){
			    				holder.row_history_hd.setVisibility(VISIBLE);
			    				holder.row_history_hd.setBackgroundResource(R.drawable.hdfree);
			    			}else if(badge.equalsIgnoreCase("editor_pick")){
			    				holder.row_history_hd.setVisibility(VISIBLE);
			    				holder.row_history_hd.setBackgroundResource(R.drawable.hdep);
			    			}
			    		}else{
			    			if(badge.equalsIgnoreCase("best_seller")){
			    				holder.row_history_hd.setVisibility(VISIBLE);
			    				holder.row_history_hd.setBackgroundResource(R.drawable.bs);
			    			}else if(badge.equalsIgnoreCase("dont_miss")){
			    				holder.row_history_hd.setVisibility(VISIBLE);
			    				holder.row_history_hd.setBackgroundResource(R.drawable.dm);
			    			}else if(badge.equalsIgnoreCase("new")){
			    				holder.row_history_hd.setVisibility(VISIBLE);
			    				holder.row_history_hd.setBackgroundResource(R.drawable.news);
			    			}else if(badge.equalsIgnoreCase("hot")){
			    				holder.row_history_hd.setVisibility(VISIBLE);
			    				holder.row_history_hd.setBackgroundResource(R.drawable.hot);
			    			}else if(badge.equalsIgnoreCase("free")){
			    				holder.row_history_hd.setVisibility(VISIBLE);
			    				holder.row_history_hd.setBackgroundResource(R.drawable.free);
			    			}else if(badge.equalsIgnoreCase("editor_pick")){
			    				holder.row_history_hd.setVisibility(VISIBLE);
			    				holder.row_history_hd.setBackgroundResource(R.drawable.ep);
			    			}
			    		}
			    	}
			    	
			    	if(edit){
			    		holder.row_history_del.setVisibility(VISIBLE);
			    	}else{
			    		holder.row_history_del.setVisibility(GONE);
			    	}
			    	
			    				// AQuery loads the thumbnail into the row image and uses the
			    				// progress view while it loads; a missing thumbnail key appends
			    				// the text "null".
			    				String url 	= "http://images.example/file.php?size=280x400&image="+o.get("thumbnail");
			    				aq.id( holder.row_history_image ).progress(holder.row_history_image_progress).image( url );
			    		
			    		
			    				vs = holder.row_history_image;
			    		// Clearing the tag on each bind stops a recycled row from keeping a tap
			    		// lock set on an earlier item.
			    		vs.setTag(null);
			    		holder.row_history_image.setOnClickListener(new View.OnClickListener() {
			    	    	@Override
			    	    	public void onClick(View v) { 
			    	    		// the tag blocks repeated taps for one second
			    	    		if(vs.getTag()==null){
			    	    			vs.setTag("click");
			    	    			handler.postDelayed(new Runnable() {
										@Override
										public void run() {
			    							vs.setTag(null);			
										}
									}, 1000);
			    	    		
				    					// When MainActivity has no login config, a login prompt is
				    					// shown instead. Otherwise selling_alacarte "1" picks the
				    					// Alacart detail screens, anything else picks the plain
				    					// Details screens, and isTablet picks the Tab variant. The
				    					// chosen fragment is pushed with the tag "detail".
				    					if(String.valueOf(((MainActivity)getActivity()).getLoginConfig()).equalsIgnoreCase("null")){
				    						callLogin(null,null);
				    					}else{
				    						if(String.valueOf(o.get("selling_alacarte")).equals("1")){

				    		Fragment newContent;
									if(getActivity() instanceof MainActivity){
										MainActivity fca = (MainActivity)getActivity();
											
											if(fca.isTablet(context)){
												newContent = new com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.AlacartDetailsFragmentTab(o,false,false);
											}
											else 
											{
												newContent = new com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.AlacartDetailsFragment(o,false,false);
											}
											fca.stackFragment(newContent, "detail");
									}
									 
				    							 
				    								 
				    						}else{
				    							
				    		Fragment newContent;
									if(getActivity() instanceof MainActivity){
										MainActivity fca = (MainActivity)getActivity();
											
											if(fca.isTablet(context)){
												newContent = new com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.DetailsFragmentTab(o,false,false);
											}
											else 
											{
												newContent = new com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.DetailsFragment(o,false,false);
											}
											fca.stackFragment(newContent, "detail");
									}
			
									
				    							 
				    							 
				    						}
				    					}
				    					
			    	    		}
							
			    	    	}
			    		    
			    		});
			    		
			        
			    }

			    return v;
			 }
			 
	}
	
	
	/**
	 * Asks the user to log in. Only the OK button passes platform and param on to
	 * MainActivity.callLogin; Cancel just closes the dialog. The grid passes null for both.
	 */
	public void callLogin(final String platform,final HashMap<String, String> param){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setIcon(R.drawable.ic_launcher2);
		alertDialogBuilder.setTitle(R.string.app_name);
		alertDialogBuilder.setMessage(getString(R.string.not_login));
		alertDialogBuilder.setNegativeButton(R.string.truelifelogin_button_cancel, null);
		alertDialogBuilder.setPositiveButton(R.string.truelifelogin_button_ok, 
				new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MainActivity fca = (MainActivity)getActivity();
				fca.callLogin(platform,param);
			}
		});
		
		alertDialogBuilder.show();
	}

	
	/**
	 * Holds the row's child views so findViewById runs once per inflated row and not on every
	 * bind.
	 */
	static class ViewHolder {
		ImageView row_history_image;
		ImageView row_history_image_progress;
		ImageView row_history_del;
		ImageView row_history_hd;
		TextView row_history_title;
	}
}

/*
 * Shows search results as a poster grid and lets the user start a new search from a popup in the
 * header. The fragment is built with a title and the raw JSON text of a search response, and
 * onCreateView flattens response.data.section.items.item into string maps that ListAdapter draws
 * as posters with HD and badge overlays; tapping a poster opens a detail screen. A new search goes
 * from the popup's Search button to getSearch, which shows a progress dialog and sends an HTTP
 * request whose result comes back through rendercallback or errorcallback. A non-empty result pops
 * this fragment and stacks a new instance built from the new response text, so each search
 * replaces the previous results screen. UI work is queued through the shared Handler, which
 * onDestroy clears so that late callbacks are dropped.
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
import com.alrovio.mobile.android.util.http.UtilHttpConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own header click listener, grid scroll listener and network response
 * callback, so getSearch passes this to UtilHttpConnection.
 */
public class SearchMoreFragment extends Fragment implements OnClickListener, OnScrollListener,ResponseCallback {
	private String Title = "";
	private String data = "";
	/**
	 * Item count compared against in onScrollStateChanged; no shown code assigns it after the
	 * initial 0.
	 */
	private int TOTAL_ITEM = 0;
	private TextView more_fragment_txt_loadmore;
	private GridView more_fragment_list_more;
	/**
	 * Parsed rows shared with ListAdapter, which keeps the same list object, so changing this list
	 * and calling notifyDataSetChanged updates the grid.
	 */
	private List<HashMap<String,String>> search_list_data;
	private ListAdapter shearch_adapter;
	private View include_header;
	/**
	 * Set to null in onDestroy; the callbacks check it for null to tell whether the fragment is
	 * still alive.
	 */
	private Handler handle = new Handler();
	DisplayMetrics metrics;
	private EditText def_search_etxt_search;
	private ProgressDialog loadingdialog;
    private InputMethodManager imm;
    
    /**
     * Last positions reported by onScroll, kept because onScrollStateChanged receives only the new
     * state.
     */
    int firstVisibleItem = 0;
	int visibleItemCount = 0;
	int totalItemCount = 0;
	int currentScrollState = 0;

	/**
	 * Same values as View's visibility constants, so they can be passed straight to setVisibility.
	 */
	public static final int VISIBLE = 0x00000000;
	public static final int INVISIBLE = 0x00000004;
	public static final int GONE = 0x00000008;
	
	public SearchMoreFragment(String title,String data){
		this.Title = title;
		this.data = data;
		
		// Retaining the instance keeps title and data across activity recreation, because they
		// come only through this constructor and are not saved to a Bundle.
		this.setRetainInstance(true);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    	View v = LayoutInflater.from(getActivity()).inflate(R.layout.searchmore_fragment, null);
		include_header = v.findViewById(R.id.include_header);
		TextView def_header_title = (TextView) include_header.findViewById(R.id.def_header_title);
		def_header_title.setText("Search for : "+Title);
		final View def_header_bt_right = include_header.findViewById(R.id.def_header_bt_right);
		final View def_header_bt_right1 = include_header.findViewById(R.id.def_header_bt_right1);
		final View def_header_bt_search1 = include_header.findViewById(R.id.def_header_bt_search1);
		final Button def_header_bt_left1 = (Button) include_header.findViewById(R.id.def_header_bt_left1);
        final ImageView def_header_bt_left0 = (ImageView) include_header.findViewById(R.id.def_header_bt_left0);
        // The right-side search button and the left icon are shown and the plain right button is
        // hidden, so this screen's header offers search and back.
        def_header_bt_right1.setVisibility(VISIBLE);
        def_header_bt_search1.setVisibility(VISIBLE);
        def_header_bt_right.setVisibility(INVISIBLE);
        def_header_bt_left0.setVisibility(VISIBLE);
        
        def_header_bt_search1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HintQuickAction hq = new HintQuickAction(v);
				hq.showLikePopDownMenuRightFull();
				
			}
		});
		
		// The trailing spaces in the label are part of the button text.
		def_header_bt_left1.setText("Back  ");
		def_header_bt_left1.setBackgroundResource(R.color.transparent);
		try {
			// Text colours come from a colour-state XML resource; if it cannot be parsed, the
			// button keeps its default colour and the stack trace is printed.
			def_header_bt_left1.setTextColor(ColorStateList
					.createFromXml(
							getResources(),
							getResources()
							.getXml(R.drawable.new_button_1_text1)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		def_header_bt_left1.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		def_header_bt_left1.setOnClickListener(this);
		// The back icon forwards to the Back button's click, so both go through this fragment's
		// onClick and pop the back stack.
		def_header_bt_left0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				def_header_bt_left1.performClick();
			}
		});
		this.more_fragment_list_more = (GridView) v.findViewById(R.id.more_fragment_list_more);
		this.more_fragment_txt_loadmore = (TextView) v.findViewById(R.id.more_fragment_txt_loadmore);
		this.more_fragment_txt_loadmore.setVisibility(View.GONE);

		// Called directly with null to set the column count once, before any real configuration
		// change.
		onConfigurationChanged(null);
		this.more_fragment_list_more.setOnScrollListener(this);
    	try {
			JSONObject json = new JSONObject(this.data);
			JSONObject response = json.getJSONObject("response");
			JSONObject data = response.getJSONObject("data");
			JSONObject section = data.getJSONObject("section");
			JSONObject items = section.getJSONObject("items");
			Object item = items.get("item");
			
			search_list_data = new Vector<HashMap<String,String>>();
			if(item instanceof JSONArray){
				JSONArray item_a = (JSONArray) item; 
				for (int i = 0; i < item_a.length(); i++) {
					JSONObject js = item_a.getJSONObject(i);
					HashMap<String,String> h = new HashMap<String,String>();
					// Each field is read with getString, so numbers and nested values become
					// strings; every row is a flat String-to-String map.
					for(int j = 0; j < js.names().length();j++){
						h.put(js.names().getString(j), js.getString(js.names().getString(j)));
					}
					// HashMap equality is by content, so removing before adding merges duplicate
					// items. For items A, B, A the list goes [A], then [A, B], then [B, A]: each
					// item appears once, at its last position.
					search_list_data.remove(h);
					search_list_data.add(h);
				}
			}else{
				JSONObject js = (JSONObject) item;
				HashMap<String,String> h = new HashMap<String,String>();
				for(int j = 0; j < js.names().length();j++){
					h.put(js.names().getString(j), js.getString(js.names().getString(j)));
				}
				search_list_data.remove(h);
				search_list_data.add(h);
			}
			
			if(search_list_data.size() > 0){
				// The adapter is attached through a posted task, so the grid fills after
				// onCreateView has returned the view. Any parse failure (missing key, bad JSON)
				// skips this and leaves the grid empty.
				handle.post(new Runnable() {
					@Override
					public void run() {
						if(shearch_adapter==null){
							shearch_adapter = new ListAdapter(getActivity(), R.layout.row_more_list2, search_list_data);
							more_fragment_list_more.setAdapter(shearch_adapter);
						}else{
							shearch_adapter.notifyDataSetChanged();
						}
					}
				});
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return v;
    }
	/**
	 * Any earlier progress dialog is dismissed first, so repeated searches never stack dialogs.
	 * The new dialog is indeterminate and cannot be cancelled, so it stays until rendercallback or
	 * errorcallback dismisses it. The request is tagged "getSearch", which rendercallback matches.
	 */
	public void getSearch(String key){
		if(loadingdialog != null)loadingdialog.dismiss();
		loadingdialog = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
				final HashMap<String,String> param = new HashMap<String,String>();
				param.put("method", "search_all");
				param.put("format", "json");
				
				try {
					// The search text is URL-encoded as UTF-8 before it goes into the query
					// parameters.
					param.put("search", URLEncoder.encode(key,"utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				UtilHttpConnection.get(getActivity(), getString(R.string.api_ondemand),
						param, "getSearch", null, 0,this,false,false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Once this is null, rendercallback and errorcallback skip their work. A hideKeyboard or
		// showKeyboard call after this point throws inside its try and is silently ignored.
		handle = null;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Each column is one poster width plus 10 dp. Example: 1080 px wide, 200 px poster,
		// density 3 gives 200 + 30 = 230 px per column and 1080 / 230 = 4 columns by integer
		// division.
		int colw = getResources().getDimensionPixelSize(R.dimen.poster_w_tumb)+dpToPx(10);
		metrics = getResources().getDisplayMetrics();
		int maxc = (metrics.widthPixels) /(colw);
		more_fragment_list_more.setNumColumns(maxc);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Rounds density times n to the nearest pixel by adding 0.5 before truncating, e.g. density
	 * 1.5 and n 10 gives 15.5 truncated to 15.
	 */
	public int dpToPx(int n){
		metrics = getResources().getDisplayMetrics();
		return (int)((metrics.density * n) + 0.5f);
	}
	@Override
	public void onClick(View v) {
		// Only the header's Back button is handled here; it returns to the previous back-stack
		// entry.
		if(v.getId() == R.id.def_header_bt_left1){
			FragmentManager fragmentManager = getActivity()
			.getSupportFragmentManager();
			fragmentManager.popBackStack();
		}
	}
	/**
	 * Holds a row's child views, stored as the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		ImageView row_more_image;
		ImageView row_more_image_progress;
		ImageView row_more_hd;
		TextView row_more_title;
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
		this.currentScrollState = scrollState;
		// Shows the load-more label only when the last item is on screen, the grid is not empty,
		// fewer items are loaded than TOTAL_ITEM, and scrolling has stopped. Otherwise nothing
		// changes.
		if (((this.firstVisibleItem + this.visibleItemCount) == this.totalItemCount)
				&& ((this.firstVisibleItem + this.visibleItemCount) != 0)
				&& (totalItemCount < TOTAL_ITEM)
				&& currentScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			more_fragment_txt_loadmore.setVisibility(View.VISIBLE);
		}else if ((this.firstVisibleItem + this.visibleItemCount) >= TOTAL_ITEM) {
			
		}
	}
	/**
	 * Draws one poster cell per row map from the shared list; the row layout is the resource id
	 * passed to the constructor.
	 */
	class ListAdapter extends ArrayAdapter<HashMap<String,String>> {
		private List<HashMap<String,String>> items;
		Context context;
		int RES = 0;
		public ListAdapter(Context context, int textViewResourceId,
				List<HashMap<String,String>> items) {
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
		public HashMap<String,String> getItem(int position) {
			return items.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			final int positions = position;
			final ViewHolder holder;
			// A new row is inflated only when no recycled view is offered. Otherwise the holder
			// saved on the recycled view is reused.
			if (convertView == null) {
				LayoutInflater vi = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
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
			final HashMap<String,String> o = items.get(positions);
			if(o!=null){
				String content_typeo = "";
				try {
					content_typeo = o.get("content_type"); 
				} catch (Exception e) {}
				if(String.valueOf(content_typeo).equalsIgnoreCase("null")){
					
				}
				// The badge view is hidden first because recycled rows may still show the previous
				// item's badge; it becomes visible again only for a recognised badge.
				holder.row_more_hd.setVisibility(View.GONE);
				// String.valueOf turns a missing title into the text "null".
				holder.row_more_title.setText(String.valueOf(o.get("title")));
				boolean ishd = false;
				try {
					// The item counts as HD only if its hd value is present and is neither "null"
					// nor empty. A missing key makes s null, the equals call throws, and ishd
					// stays false.
					String s = o.get("hd"); 
					if(s.equals("null")||s.equals("")){
						
					}else{
						ishd = true;
					}
				} catch (Exception e) {}
				
				String badge = "";
				try {
					badge = o.get("badge"); 
				} catch (Exception e) {}
				try {
					// A missing badge (null) or the literal text "null" is normalised to an empty
					// string, so only a real badge name reaches the matching below.
					if(String.valueOf(badge).equalsIgnoreCase("null")){
						badge = "";
					}
				} catch (Exception e) {}
				// With no badge, an HD item shows the plain HD mark. With a badge, the picture
				// depends on both the badge name and the HD flag, e.g. "hot" with HD gives hdhot
				// and without HD gives hot. Names are matched ignoring case; an unknown name
				// leaves the view hidden.
				if(String.valueOf(badge).equalsIgnoreCase("null") ||String.valueOf(badge).equals("")){
					if(ishd){
						holder.row_more_hd.setVisibility(View.VISIBLE);
						holder.row_more_hd.setBackgroundResource(R.drawable.hd);
					}
				}else{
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
				}
				
				// The thumbnail value is appended to the image service address with a fixed
				// 280x400 size; AQuery shows the progress view while the image loads.
				String url = "http://imageservice.example/file.php?size=280x400&image="+String.valueOf(o.get("thumbnail"));
				aq.id(holder.row_more_image)
						.progress(holder.row_more_image_progress)
						.image(url);
				holder.row_more_image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Which detail screen opens depends on whether a fragment tagged "alacart"
						// is in the fragment manager. Either one is stacked under the tag
						// "detail", and nothing happens if the activity is not a MainActivity.
						if (getActivity().getSupportFragmentManager()
								.findFragmentByTag("alacart") != null) {
							Fragment newContent = new AlacartDetailsFragment(o, false, false);
							if (getActivity() instanceof MainActivity) {
								MainActivity fca = (MainActivity) getActivity();
								fca.stackFragment(newContent, "detail");
							}
						} else {
							Fragment newContent=new DetailsFragment(o, false, false);
							if (getActivity() instanceof MainActivity) {
								MainActivity fca = (MainActivity) getActivity();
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
	 * Asks the user to log in; only OK hands off to MainActivity.callLogin, and Cancel just closes
	 * the dialog.
	 */
	public void callLogin(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setIcon(R.drawable.ic_launcher2);
			builder.setTitle(R.string.app_name);
			builder.setMessage(getString(R.string.not_login));
			builder.setNegativeButton(R.string.truelifelogin_button_cancel,null);
			builder.setPositiveButton(R.string.truelifelogin_button_ok,
				    new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
			            MainActivity fca = (MainActivity) getActivity();
			            fca.callLogin(null,null);
				    }
				});
			builder.show();
	}
	/**
	 * Popup anchored to the header search button, holding a text field and a Search button.
	 */
	private class HintQuickAction extends QuickAction {

		public HintQuickAction(View anchor) {
			super(anchor);
		}

		@Override
		protected void onCreate() {
			final ViewGroup root = (ViewGroup) ((LayoutInflater) anchor
					.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.comment_row, null);
			
			// The field is stored on the fragment because rendercallback later reads its text to
			// title the new results screen, so a search must come from this popup for that read to
			// work.
			def_search_etxt_search = (EditText)root
					.findViewById(R.id.comment_row_edit);
			
			
		
			Button comment_row_btn =(Button) root.findViewById(R.id.comment_row_btn);
			comment_row_btn.setText("Search");
			def_search_etxt_search.setSingleLine(true);
			comment_row_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String text = def_search_etxt_search.getText().toString();
					// Empty text sends no request, but the popup is dismissed either way.
					if(!text.equals("")){
						getSearch(text);
					}
					dismiss();
				}
			});
			
			// Dismissing the popup by any path hides the soft keyboard.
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
					def_search_etxt_search.dispatchTouchEvent(MotionEvent.obtain(
							SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_DOWN, 0, 0, 0));
					def_search_etxt_search.dispatchTouchEvent(MotionEvent.obtain(
							SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_UP, 0, 0, 0));

				}
			}, 250);
		}
	}
	/**
	 * The lookup of the focused view runs in a posted task, not inline; with no focused view or no
	 * InputMethodManager, nothing is hidden.
	 */
	public void hideKeyboard() {
		try { 
			handle.post(new Runnable() {
				@Override
				public void run() {
					if(imm != null) {
						View focus = SearchMoreFragment.this.getActivity().getCurrentFocus();
						if(focus != null) {
							imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
						}
					}
				}
			});
		} catch (Exception e) {}
	}
	/**
	 * Forces the soft keyboard on through a posted task; it does nothing if the InputMethodManager
	 * was never fetched.
	 */
	public void showKeyboard() {
		try { 
			handle.post(new Runnable() {
				@Override
				public void run() {
					if(imm != null) {
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					}
				}
			});
		} catch (Exception e) {}
	}
	/**
	 * The dialog to close is passed in and closed in a posted task; null is tolerated.
	 */
	public void dismiss(final ProgressDialog dialog){
		handle.post(new Runnable() {
			@Override
			public void run() {
				if(dialog != null){
					dialog.dismiss();
				}
			}
		});
	}
	
	@Override
	public void errorcallback(String key) {
		// as in rendercallback, an error arriving after onDestroy is ignored
		if(handle != null){
			dismiss(loadingdialog);
		}
	}
	@Override
	public void rendercallback(final String datas,final String key) {
		if(handle != null){
			dismiss(loadingdialog);
			if(key.equalsIgnoreCase("getSearch")){
				final List<HashMap<String,String>> search_data = new Vector<HashMap<String,String>>();
				try {
					JSONObject json = new JSONObject(datas);
					JSONObject response = json.getJSONObject("response");
					JSONObject data = response.getJSONObject("data");
					JSONObject section = data.getJSONObject("section");
					JSONObject items = section.getJSONObject("items");
					
					Object item = null;
					
					// The API returns "item" as an array for several results and as one object for
					// a single result, so the array is tried first. If neither works, the
					// exception goes to the outer catch and the not-found alert.
					try{
						item = items.getJSONArray("item");
					}catch (Exception e) {
						item = items.getJSONObject("item");
					}
					
					if(item instanceof JSONArray){
						JSONArray jobs = (JSONArray) item;
						for (int i = 0; i < jobs.length(); i++) {
							JSONObject js = jobs.getJSONObject(i);
							HashMap<String,String> h = new HashMap<String,String>();
							for(int j = 0; j < js.names().length();j++){
								h.put(js.names().getString(j), js.getString(js.names().getString(j)));
							}
							search_data.add(h);
						}
					}else if(item instanceof JSONObject){
						JSONObject js = (JSONObject) item;
						HashMap<String,String> h = new HashMap<String,String>();
						for(int j = 0; j < js.names().length();j++){
							h.put(js.names().getString(j), js.getString(js.names().getString(j)));
						}
						search_data.add(h);
					}
					// search_data is only counted here. The new fragment parses datas again
					// itself, so the raw text, not this list, carries the results forward.
					handle.post(new Runnable() {
						@Override
						public void run() {
							if(search_data != null) {
								if(search_data.size() <= 0){
									showAlertDialog("ไม่พบข้อมูล");
								}else{
									// Popping first and then stacking a new SearchMoreFragment
									// replaces the current results screen rather than adding one,
									// so Back still leads to the screen before the search.
									FragmentManager fm = getActivity().getSupportFragmentManager();
									fm.popBackStack();
									
									Fragment contents = new SearchMoreFragment(def_search_etxt_search.getText().toString(), datas);
									((MainActivity)getActivity()).stackFragment(contents, "searchmore");
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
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
	AlertDialog.Builder builder;
	/**
	 * The builder is kept in a field; the dialog has one OK button that just closes it.
	 */
	private void showAlertDialog(String text) {
		builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.ic_launcher2);
		builder.setTitle(R.string.app_name);
		builder.setMessage(text);
		builder.setPositiveButton(R.string.truelifelogin_button_ok,null);
		builder.show();
	}
}

/*
 * Shows two paged news lists, one for the TV category and one for the movie category, under a
 * shared header in a retained fragment. onCreateView builds the header and both ListViews, then
 * calls initList for each category. initList first replays any stored response for the request URL
 * through rendercallback2, then sends an HTTP request whose tag joins the list kind and the
 * offset. rendercallback parses the reply, records the server total, stores the body in the cache
 * table and renders it only if no cached copy existed; rendercallback2 merges items into news_data
 * or news_data2 and posts the adapter update through handle. Scroll callbacks fetch the next page
 * when a list reaches its end and stops, and item clicks open a detail fragment.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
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
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.db.adapter.DatabasePoolAdapter;
import com.alrovio.mobile.android.util.http.UtilHttpConnection;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class NavigateNewsViewFragmentTab extends Fragment implements ResponseCallback, AbsListView.OnScrollListener, AdapterView.OnItemClickListener
{
	/**
	 * The constructor sets both fields from its arguments; initList's parameter of the same name
	 * shadows MODE inside that method.
	 */
	private String MODE 		   			= "";
	private String Title_String 			= "";
	/**
	 * TV paging: each initList("TV") sends the current offset with limit 20 and then advances
	 * offset by 10, so requests go out with offsets 0, 10, 20 and so on.
	 */
	private int    offset   	   			= 0;
	private int    limit 	   	   			= 20;
										   
	/**
	 * Movie paging, advanced the same way by initList("Movie").
	 */
	private int    offset2   	   			= 0;
	private int    limit2 	   	   			= 20;
	/**
	 * Last values onScroll reported for the TV list, read by onScrollStateChanged; the fields
	 * ending in 2 hold the same values for the movie list.
	 */
	int firstVisibleItem,visibleItemCount,totalItemCount;
	int firstVisibleItem2,visibleItemCount2,totalItemCount2;
	/**
	 * Backing lists for the two adapters; each ListAdapter keeps the same instance, so items that
	 * rendercallback2 adds appear after notifyDataSetChanged.
	 */
	private List<HashMap<String, String>> news_data  				= new Vector<HashMap<String,String>>();
	private List<HashMap<String, String>> news_data2  				= new Vector<HashMap<String,String>>();
	private ListView					  news_fragment_list_news	= null;
	private ListView					  news_fragment_list_news2	= null;
	/**
	 * Maps a request tag such as "GET_LISTTV10" to its cache key; initList fills it and
	 * rendercallback reads it to find the tbl_mycache row for a response.
	 */
	private HashMap<String, String> URLs  = new HashMap<String, String>();
	/**
	 * Posts UI work from the callbacks; onDestroy sets it to null.
	 */
	private Handler handle = new Handler();
	int currentScrollState,currentScrollState2;
	private View footerView,footerView2;
	private View include_header;
	private View def_header_layout_news;		   
	private ProgressDialog loadingdialog;
	/**
	 * Totals reported by the server, used by onScrollStateChanged to decide whether more pages
	 * exist. Only rendercallback sets them, so they stay 0 until the first network reply, and a
	 * list built from the cache alone does not page further.
	 */
	private int     total_count	   	= 0;
	private int     total_count2	   	= 0;
	private ListAdapter              	adapter;
	private ListAdapter              	adapter2;
	/**
	 * These hold the same values as View.VISIBLE, View.INVISIBLE and View.GONE; the code below
	 * uses the View constants.
	 */
	public static final int VISIBLE   		= 0x00000000;
	public static final int INVISIBLE 		= 0x00000004;
	public static final int GONE      		= 0x00000008;
	private Button def_header_btn_movie;
	private Button def_header_btn_tv;
	/**
	 * Set by the header tab handlers so that the left button acts as Back; the Back branch clears
	 * it and shows both lists again.
	 */
	boolean fullmode = false;
	private InputMethodManager imm;
	
	/**
	 * Passing "all news" in any letter case selects mode "TV News" and uses the argument itself as
	 * the title; any other mode is kept with the given title. A null mode throws a
	 * NullPointerException at the equalsIgnoreCase call.
	 */
	public NavigateNewsViewFragmentTab(String mode,String title)
	{
		if(mode.equalsIgnoreCase("all news")){
			MODE = "TV News";
			Title_String = mode;
		}
		else{
			MODE = mode;
			Title_String = title;
		}
		
		// The instance survives activity recreation, so lists, offsets and adapters persist, while
		// onCreateView still runs again and builds new views.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState)
	{
		imm = (InputMethodManager)getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.news_fragment_tab, null);
		include_header = v.findViewById(R.id.include_header);
		TextView def_header_title = (TextView)include_header.findViewById(R.id.def_header_title);
		def_header_title.setVisibility(View.GONE);
		View def_header_bt_right0 = include_header.findViewById(R.id.def_header_bt_right);
		View def_header_bt_right1 = include_header.findViewById(R.id.def_header_bt_right1);
		def_header_bt_right1.setVisibility(View.VISIBLE);
		def_header_bt_right0.setVisibility(View.INVISIBLE);
		def_header_layout_news = include_header.findViewById(R.id.def_header_layout_news);
		def_header_layout_news.setVisibility(View.VISIBLE);
		// The news header row is forced to full width and a fixed 45dp height, with a transparent
		// background.
		FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,getResources().getDimensionPixelSize(R.dimen.dp45));
		def_header_layout_news.setLayoutParams(rlp);
		def_header_layout_news.setBackgroundColor(getResources().getColor(R.color.transparent));
		def_header_btn_tv = (Button)include_header.findViewById(R.id.def_header_btn_tv);
		def_header_btn_movie = (Button)include_header.findViewById(R.id.def_header_btn_movie);
		// Weight 1 on each button splits the header width equally between the TV and movie
		// buttons.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dp45),1);
		def_header_btn_tv.setLayoutParams(llp);
		def_header_btn_movie.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dp45),1));
		def_header_btn_tv.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		def_header_btn_movie.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		def_header_btn_tv.setBackgroundColor(getResources().getColor(R.color.transparent));
		def_header_btn_movie.setBackgroundColor(getResources().getColor(R.color.transparent));
		View sep = include_header.findViewById(R.id.def_header_sep);
		sep.setVisibility(View.INVISIBLE);
		news_fragment_list_news = (ListView)v.findViewById(R.id.news_fragment_list_news);
		news_fragment_list_news2 = (ListView)v.findViewById(R.id.news_fragment_list_news2);
		news_fragment_list_news.setOnScrollListener(this);
		news_fragment_list_news2.setOnScrollListener(this);
		

	    // Each list gets its own footer view because a view can have only one parent. The footer
	    // is added before any setAdapter call, which older ListView versions require; it also
	    // counts as an extra row in positions and totals.
	    footerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listfooter, null, false);
	    footerView2 = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listfooter, null, false);
	    news_fragment_list_news.addFooterView(footerView);
	    news_fragment_list_news2.addFooterView(footerView2);
		news_fragment_list_news.setOnItemClickListener(this);
		news_fragment_list_news2.setOnItemClickListener(this);
		final Button def_header_bt_left1 = (Button)include_header.findViewById(R.id.def_header_bt_left1);
		final ImageView def_header_bt_left0 = (ImageView)include_header.findViewById(R.id.def_header_bt_left0);
		// The left button's original layout params are kept so that the Back branch can restore
		// them at the end.
		final LinearLayout.LayoutParams def_lp = (LinearLayout.LayoutParams)def_header_bt_left1.getLayoutParams();
		// Shows only the movie list, highlights the movie button, and turns the left button into a
		// "Back" text button with fullmode set.
		def_header_btn_movie.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				fullmode = true;
				news_fragment_list_news.setVisibility(View.GONE);
				news_fragment_list_news2.setVisibility(View.VISIBLE);
				def_header_btn_movie.setBackgroundResource(R.drawable.new_button_3);
				def_header_btn_movie.setTextColor(Color.parseColor(NavigateNewsViewFragmentTab.this.getString(R.color.WHITE)));
				def_header_btn_tv.setBackgroundResource(R.drawable.new_button_def_bt1);
				def_header_btn_tv.setTextColor(Color.parseColor(NavigateNewsViewFragmentTab.this.getString(R.color.GREEN)));
				def_header_bt_left1.setVisibility(View.VISIBLE);
				def_header_bt_left0.setVisibility(View.VISIBLE);
				def_header_bt_left1.setText("Back  ");
				def_header_bt_left1.setBackgroundResource(R.color.transparent);
				try
				{
					
					// Building the text colour list from XML may throw; the error is printed and
					// the button keeps its previous text colour.
					def_header_bt_left1.setTextColor(ColorStateList.createFromXml(NavigateNewsViewFragmentTab.this.getResources(),NavigateNewsViewFragmentTab.this.getResources().getXml(R.drawable.new_button_1_text1)));
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				def_header_bt_left1.setLayoutParams(params);
			}
		});
		// Mirror of the movie handler: shows only the TV list and highlights the TV button.
		def_header_btn_tv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				fullmode = true;
				news_fragment_list_news.setVisibility(View.VISIBLE);
				news_fragment_list_news2.setVisibility(View.GONE);
				def_header_btn_movie.setBackgroundResource(R.drawable.new_button_def_bt3);
				def_header_btn_movie.setTextColor(Color.parseColor(NavigateNewsViewFragmentTab.this.getString(R.color.GREEN)));
				def_header_btn_tv.setBackgroundResource(R.drawable.new_button_1);
				def_header_btn_tv.setTextColor(Color.parseColor(NavigateNewsViewFragmentTab.this.getString(R.color.WHITE)));
				def_header_bt_left1.setVisibility(View.VISIBLE);
				def_header_bt_left0.setVisibility(View.VISIBLE);
				def_header_bt_left1.setText("Back  ");
				def_header_bt_left1.setBackgroundResource(R.color.transparent);
				try
				{
					
					def_header_bt_left1.setTextColor(ColorStateList.createFromXml(NavigateNewsViewFragmentTab.this.getResources(),NavigateNewsViewFragmentTab.this.getResources().getXml(R.drawable.new_button_1_text1)));
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				def_header_bt_left1.setLayoutParams(params);
			}
		});
		def_header_btn_tv.setOnClickListener(null);
		def_header_btn_movie.setOnClickListener(null);
		// In fullmode this restores both lists, the menu icon and the default button colours, then
		// returns; otherwise it asks the host to toggle its menu. The cast assumes the host is
		// MainActivity.
		def_header_bt_left1.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{	
				if(fullmode)
				{
					fullmode = false;
					news_fragment_list_news.setVisibility(View.VISIBLE);
					news_fragment_list_news2.setVisibility(View.VISIBLE);
					def_header_bt_left1.setVisibility(View.VISIBLE);
					def_header_bt_left0.setVisibility(View.GONE);
					def_header_bt_left1.setLayoutParams(def_lp);
					def_header_bt_left1.setBackgroundResource(R.drawable.btn_mainmenu);
					def_header_bt_left1.setText("");
					def_header_btn_movie.setBackgroundResource(R.drawable.new_button_def_bt3);
					def_header_btn_movie.setTextColor(Color.parseColor(NavigateNewsViewFragmentTab.this.getString(R.color.GREEN)));
					def_header_btn_tv.setBackgroundResource(R.drawable.new_button_def_bt1);
					def_header_btn_tv.setTextColor(Color.parseColor(NavigateNewsViewFragmentTab.this.getString(R.color.GREEN)));
					return;
				}
				((MainActivity) getActivity()).inToggle(null);
			}
		});
		
		// The modal dialog closes on the first call of dismiss, which comes from a cached render,
		// a response or an error for either list.
		loadingdialog = ProgressDialog.show(getActivity(), "", "Loading...", true);
		// Both lists request their first page at offset 0, with the TV list first.
		initList("TV");
		initList("Movie");
		return v;

	}

	/**
	 * Nothing extra is saved, because the retained instance already keeps the fragment's state.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * The branch is chosen by substring in this order: "TV", "Movie", "Review"; a string that
	 * matches none does nothing. The TV and movie branches log a tracking event, send a request,
	 * and first render any cached copy.
	 */
	void initList(String MODE)
	{
		if(MODE.contains("TV"))
		{
			Statistic.tracking("MovieTV_TVNEWS_APP_Android_Free_C", "");
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("method", "getlist");
			param.put("category", "tv");
			param.put("format", "json");
			param.put("limit", String.valueOf(limit));
			param.put("offset", String.valueOf(offset));
	
			// The offset is advanced after it is copied into param, so the request and its tag use
			// the old value: the first call is tagged "GET_LISTTV0" and the next one
			// "GET_LISTTV10".
			offset += 10;
			
			String url = getString(R.string.api_news);
			// The query order follows HashMap iteration, not the order of the put calls, and
			// values are appended without encoding. The cache key is built from this string.
			Set<String> key = param.keySet();
			Object obj[] = key.toArray();
			for(int i=0;i<obj.length;i++)
			{
				if(i==0)
				{
					url+= "?" + String.valueOf(obj[i])+"="+param.get(String.valueOf(obj[i]));
				}
				else
				{
					url+= "&" + String.valueOf(obj[i])+"="+param.get(String.valueOf(obj[i]));
				}
			}
			// show the cached response for this URL first, the request below refreshes it
			List<?> cache = DatabasePoolAdapter.getInstance(getActivity()).getMyDownloadList(null, null, "tbl_mycache",URLEncoder.encode(url).replace("%", "_"));
			if(cache.size()>0)
			{
				HashMap<?, ?> data = (HashMap<?, ?>) cache.get(0);
				// The cached render uses the bare tag, which is enough because rendercallback2
				// only checks for "GET_LIST" and "TV".
				rendercallback2((String) data.get("data"),"GET_LISTTV");
			}
	
			// The cache key is the encoded URL with every "%" turned into "_", so "?" (encoded
			// "%3F") becomes "_3F". There is one key per tag, and each page request carries its
			// own tag with its offset.
			URLs.put("GET_LISTTV" + param.get("offset"), URLEncoder.encode(url).replace("%", "_"));
			// The response or failure comes back to rendercallback or errorcallback on this
			// fragment with the offset-specific tag, which is the key registered in URLs just
			// above.
			UtilHttpConnection.get(getActivity(), getString(R.string.api_news), param, "GET_LISTTV" + param.get("offset"), null, 0, this, false, true);
		}
		else if(MODE.contains("Movie"))
		{
			// Same flow as the TV branch, with category movie, offset2 and limit2, and the tag
			// prefix "GET_LISTMOVIE".
			Statistic.tracking("MovieTV_MNEWS_APP_Android_Free_C", "");
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("method", "getlist");
			param.put("category", "movie");
			param.put("format", "json");
			param.put("limit", String.valueOf(limit2));
			param.put("offset", String.valueOf(offset2));
	
			offset2 += 10;
			
			String url = getString(R.string.api_news);
			Set<String> key = param.keySet();
			Object obj[] = key.toArray();
			for(int i=0;i<obj.length;i++)
			{
				if(i==0)
				{
					url+= "?" + String.valueOf(obj[i])+"="+param.get(String.valueOf(obj[i]));
				}
				else
				{
					url+= "&" + String.valueOf(obj[i])+"="+param.get(String.valueOf(obj[i]));
				}
			}
			List<?> cache = DatabasePoolAdapter.getInstance(getActivity()).getMyDownloadList(null, null, "tbl_mycache",URLEncoder.encode(url).replace("%", "_"));
			if(cache.size()>0)
			{
				HashMap<?, ?> data = (HashMap<?, ?>) cache.get(0);
				rendercallback2((String) data.get("data"),"GET_LISTMOVIE");
			}
	
			URLs.put("GET_LISTMOVIE" + param.get("offset"), URLEncoder.encode(url).replace("%", "_"));
			UtilHttpConnection.get(getActivity(), getString(R.string.api_news), param, "GET_LISTMOVIE" + param.get("offset"), null, 0, this, false, true);
		}
		else if(MODE.contains("Review"))
		{
			// Sends only method and format to the review endpoint with the fixed tag "GET_LIST".
			// No cache lookup is made and no entry is added to URLs.
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("method", "getlist");
			param.put("format", "json");
	
			
			UtilHttpConnection.get(getActivity(), getString(R.string.api_review), param, "GET_LIST", null, 0, this, false, false);
		}
		
	}
	/**
	 * The dialog is dismissed on the handler's thread, and a null dialog is ignored. Any exception
	 * from posting, such as one raised after onDestroy has cleared handle, is swallowed.
	 */
	@SuppressWarnings("deprecation")
	public void dismiss(final ProgressDialog p)
	{
		try
		{
			handle.post(new Runnable()
			{

				@Override
				public void run()
				{
					if (p != null)
					{
						p.dismiss();
					}
				}
			});
		} catch (Exception e)
		{
		}
	}
	/**
	 * A failed request only closes the loading dialog; the lists and offsets stay as they are.
	 */
	@Override
	public void errorcallback(final String message) {
		dismiss(loadingdialog);
	}

	/**
	 * Handles a network reply. Every list tag contains "GET_LIST", so both kinds are parsed along
	 * the path response.data.items.item, and a missing level throws and is printed.
	 */
	@Override
	public void rendercallback(final String data,final String connString)
	{
				dismiss(loadingdialog);
				boolean is_success = connString.contains("GET_LIST");
				try
				{
					if (is_success)
					{
						JSONObject json = new JSONObject(data);
						JSONObject response = json.getJSONObject("response");
						JSONObject datas = response.getJSONObject("data");
						JSONObject items = datas.getJSONObject("items");
						JSONArray item = items.getJSONArray("item");

						// A tag containing "TV" updates the TV total and any other list tag
						// updates the movie total. A non-numeric total is printed and the previous
						// count is kept.
						if(connString.contains("TV")){
							try{
								total_count = Integer.parseInt(String.valueOf(datas.get("total")));
							} catch(Exception e){
								e.printStackTrace();
							}
						}else{
							try{
								total_count2 = Integer.parseInt(String.valueOf(datas.get("total")));
							} catch(Exception e){
								e.printStackTrace();
							}
						}
						
						List<HashMap<String, String>> news_data = new Vector<HashMap<String,String>>();
						for (int i = 0; i < item.length(); i++)
						{
							JSONObject js = item.getJSONObject(i);
							HashMap<String, String> h = new HashMap<String, String>();
							for (int j = 0; j < js.names().length(); j++)
							{
								h.put(js.names().getString(j), js.getString(js.names().getString(j))); 
							}
							news_data.add(h);
						}
						// If a cached copy exists, initList has already rendered it, so the fresh
						// body is only stored here and is shown the next time that URL is
						// requested. Without a cached copy it is rendered now.
						List<?> cache = DatabasePoolAdapter.getInstance(getActivity()).getMyDownloadList(null, null, "tbl_mycache",URLs.get(connString).replace("%", "_"));
						if(cache.size()<=0)
						{
							rendercallback2(data,connString);
						}
						// Any row under this key is deleted before the new body is inserted under
						// the same key.
						DatabasePoolAdapter.getInstance(getActivity()).delete("tbl_mycache", null,URLs.get(connString).replace("%", "_"));
						HashMap<String, String> value = new HashMap<String, String>();
						value.put("url", URLs.get(connString).replace("%", "_"));
						value.put("data", data);
						DatabasePoolAdapter.getInstance(getActivity()).insert("tbl_mycache", value);
						
						

					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
	}
	/**
	 * Parses a response body, from the cache or the network, and merges its items into the list
	 * chosen by the tag. Each item becomes a map of all its JSON fields as strings.
	 */
	public void rendercallback2(final String data,final String connString)
	{
				dismiss(loadingdialog);
				boolean is_success = connString.contains("GET_LIST");
				try
				{
					if (is_success)
					{
						JSONObject json = new JSONObject(data);
						JSONObject response = json.getJSONObject("response");
						JSONObject datas = response.getJSONObject("data");
						JSONObject items = datas.getJSONObject("items");
						JSONArray item = items.getJSONArray("item");
												
						for (int i = 0; i < item.length(); i++)
						{
							JSONObject js = item.getJSONObject(i);
							HashMap<String, String> h = new HashMap<String, String>();
							for (int j = 0; j < js.names().length(); j++)
							{
								h.put(js.names().getString(j), js.getString(js.names().getString(j))); 
							}
							if(connString.contains("TV")){
								// Removing and then adding moves an item already present with
								// identical fields to the end instead of duplicating it. A cached
								// page followed by the same fresh page, or the shared rows when
								// offsets 0 and 10 both fetch 20 items, therefore appear once,
								// while an item with any changed field counts as new.
								news_data.remove(h);
								news_data.add(h);
							}else{
								news_data2.remove(h);
								news_data2.add(h);
							}
						}
						// The first render for a list creates its adapter and binds it; later
						// renders only notify, because the adapter reads the same list instance.
						handle.post(new Runnable()
						{

							@Override
							public void run()
							{
								if(connString.contains("TV"))
								{
									if(adapter==null)
									{
										adapter = new ListAdapter(getActivity(), R.layout.row_news_list,news_data);
										news_fragment_list_news.setAdapter(adapter);
									}
									else
									{
										adapter.notifyDataSetChanged();
									}
								}else{
									if(adapter2==null)
									{
										adapter2 = new ListAdapter(getActivity(), R.layout.row_news_list,news_data2);
										news_fragment_list_news2.setAdapter(adapter2);
									}
									else
									{
										adapter2.notifyDataSetChanged();
									}
								}
								
							}
						});
						
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					// Any parse failure posts a new, empty adapter onto the TV list, whatever the
					// tag was.
					handle.post(new Runnable()
					{

						@Override
						public void run()
						{
							adapter = new ListAdapter(getActivity(), R.layout.row_news_list,new Vector<HashMap<String,String>>());
							news_fragment_list_news.setAdapter(adapter);
						}
					});
				}
		
	}
	
	/**
	 * Keeps a row's child views in its tag so that recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		TextView row_news_title;
		ImageView row_news_image;
		ImageView row_news_image_progress;
	}
	
	/**
	 * Renders one news map per row. getCount and getItem read the list passed in, which is
	 * news_data or news_data2, and item ids are simply positions.
	 */
	class ListAdapter extends ArrayAdapter<HashMap<String, String>>
	{
		private List<HashMap<String, String>> items;
		Context context;
		AQuery aq;
		public ListAdapter(Context context,int textViewResourceId,
				List<HashMap<String, String>> items)
		{
			super(context, textViewResourceId, items);
			this.items = items;
			this.context = context;
			aq = new AQuery(this.context);
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public HashMap<String, String> getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int arg0)
		{
			return arg0;
		}

		@Override
		public View getView(int p, View v, ViewGroup parent)
		{
			final int position = p;
			ViewHolder holder;
			// A recycled row reuses its holder; a new row is inflated and gets one.
			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_news_list, null);
				
				holder = new ViewHolder();
				holder.row_news_image = (ImageView)v.findViewById(R.id.row_news_image);
				holder.row_news_image_progress = (ImageView)v.findViewById(R.id.row_news_image_progress);
				holder.row_news_title = (TextView)v.findViewById(R.id.row_news_title);
				v.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) v.getTag();
			}
			
			final HashMap<String, String> o = items.get(position);
			if (o != null)
			{
				// A missing title or thumbnail becomes the text "null", because String.valueOf is
				// given a null object.
				holder.row_news_title.setText(String.valueOf(o.get("title")));
				String url = "http://images.example/file.php?size=300x215&image=" +String.valueOf(o.get("thumbnail"));
				// AQuery loads the thumbnail into the image view and shows the progress view while
				// it loads.
				aq.id(holder.row_news_image).progress(holder.row_news_image_progress).image(url);
			}
			return v;
		}

	}

	/**
	 * Positions are stored per list by view id; any list other than the TV list writes the movie
	 * fields.
	 */
	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		if(arg0.getId()==R.id.news_fragment_list_news){
			firstVisibleItem = arg1;
			visibleItemCount = arg2;
			totalItemCount = arg3;
		}else{
			firstVisibleItem2 = arg1;
			visibleItemCount2 = arg2;
			totalItemCount2 = arg3;
		}
		
	}

	/**
	 * A new page is requested only when the last row, the footer, is visible, the list is not
	 * empty, the server reports more items, and scrolling has stopped. Example: total 45, 20 TV
	 * items plus the footer give a totalItemCount of 21; with first 14 and 7 visible, 21 equals 21
	 * and 20 is less than 45, so initList("TV") runs.
	 */
	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		if(arg0.getId()==R.id.news_fragment_list_news)
		{
			currentScrollState = arg1;
			if (((firstVisibleItem + visibleItemCount) == totalItemCount)
					&& ((firstVisibleItem + visibleItemCount) != 0)&& totalItemCount - 1 < total_count && currentScrollState == SCROLL_STATE_IDLE){
				initList("TV");
			}else{
				// Once the visible end reaches the server total, the footer's "more" text is
				// hidden; nothing in this code shows it again.
				if(((firstVisibleItem + visibleItemCount) >= total_count) && currentScrollState == SCROLL_STATE_IDLE){
					footerView.findViewById(R.id.text_more).setVisibility(View.GONE);
				}
			}
		}
		else
		{
			currentScrollState2 = arg1;
			if (((firstVisibleItem2 + visibleItemCount2) == totalItemCount2)
					&& ((firstVisibleItem2 + visibleItemCount2) != 0)&& totalItemCount2 - 1 < total_count2 && currentScrollState2 == SCROLL_STATE_IDLE){
				// Movie list, with the same rule applied to its own fields and total_count2.
				initList("Movie");
			}else{
				if(((firstVisibleItem2 + visibleItemCount2) >= total_count2) && currentScrollState2 == SCROLL_STATE_IDLE){
					footerView2.findViewById(R.id.text_more).setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Finds the clicked item in the list that owns the clicked view.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		final HashMap<String, String> data;
		if(arg0.getId()==R.id.news_fragment_list_news){
			// the footer row has no news item behind it
			if(position >= news_data.size()){
				return;
			}
			data = news_data.get(position);
		}else{
			if(position >= news_data2.size()){
				return;
			}
			data = news_data2.get(position);
		}
		// The detail fragment receives only the item's "id" under the key "content_id"; the local
		// map shadows the news_data field.
		HashMap<String,String> news_data = new HashMap<String,String>();
		news_data.put("content_id", data.get("id"));
		Fragment newContent = new NewsDetailFragment(news_data);
		// The detail is pushed on MainActivity's fragment stack under "newsdetail"; with any other
		// host the click does nothing.
		if (getActivity() instanceof MainActivity)
		{
			MainActivity mainactivity = (MainActivity) getActivity();
			mainactivity.stackFragment(newContent,"newsdetail");
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// After this, posts through handle throw; dismiss catches that exception.
		handle = null;
	}
}

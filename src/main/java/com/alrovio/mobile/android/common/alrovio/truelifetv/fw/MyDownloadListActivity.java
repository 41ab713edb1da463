/*
 * Shows the user's downloaded items of one type, read from the local database, or a type-specific
 * empty placeholder when there are none. onCreate opens an analytics session and reads the type,
 * title and user id from the launching intent. init then binds the views and either fills the list
 * through MyDownloadAdapter or shows the placeholder. onDestroy closes the analytics session, and
 * both the back key and the back image just finish the activity.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.adapter.MyDownloadAdapter;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.db.adapter.DatabasePoolAdapter;

import java.util.HashMap;
import java.util.List;

public class MyDownloadListActivity extends Activity implements View.OnClickListener {
	/**
	 * Shared analytics instance; the session started in onCreate is stopped in onDestroy, so
	 * onDestroy relies on onCreate having set this.
	 */
	GoogleAnalyticsTracker tracker;
	/**
	 * Page path reported to analytics once per creation.
	 */
	String THIS_FILE = "/MyDownloadListActivity";

	@Override
	public void onDestroy() {
		super.onDestroy();
		tracker.stopSession();
	}
	/**
	 * Filled from the intent extras; TYPE selects both the database rows and the empty-state
	 * artwork.
	 */
	private String TYPE = "";
	private String TITLE = "";
	private String USER_ID = "";
	private ListView  mydownload_itemlist = null;
	private ImageView mydownload_button_back = null;
	private TextView  mydownload_textview_title = null;
	private RelativeLayout mydownload_nocontent_frame = null;

	private ImageView mydownload_itemlist_bg = null;
	private TextView mydownload_itemlist_bg_title = null;

	private Bundle extras = null;

	Handler handler = new Handler();

	private List<HashMap<String, String>> item = null;
	
	private MyDownloadAdapter adapter = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) 	{
			finish();
		}
		// Returning false for every key, back included, leaves the event unconsumed after finish
		// has been requested.
		return false;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.mydownload_activity);
		tracker = GoogleAnalyticsTracker.getInstance();

		tracker.startNewSession(getString(R.string.analytic), this);
		tracker.trackPageView(THIS_FILE);
		// The launching intent must carry extras; type, title and user_id are read from them
		// directly.
		extras = getIntent().getExtras();	
		TYPE = extras.getString("type");
		TITLE = extras.getString("title");
		USER_ID = extras.getString("user_id");
		
		init();
	}

	private void init(){

		mydownload_itemlist = (ListView) findViewById(R.id.mydownload_itemlist);
		mydownload_button_back  = (ImageView) findViewById(R.id.mydownload_button_back);
		mydownload_textview_title  = (TextView) findViewById(R.id.mydownload_textview_title);
		mydownload_nocontent_frame = (RelativeLayout) findViewById(R.id.mydownload_nocontent_frame);

		mydownload_itemlist_bg = (ImageView) findViewById(R.id.mydownload_itemlist_bg);
		mydownload_itemlist_bg_title = (TextView) findViewById(R.id.mydownload_itemlist_bg_title);

		mydownload_textview_title.setText(TITLE);

		mydownload_button_back.setOnClickListener(this);

		// Rows for this user and type come from the tbl_mydownload table, and their size is read
		// next, so the call is expected to return a list, empty when nothing is stored.
		item = DatabasePoolAdapter.getInstance(this).getMyDownloadList(USER_ID, TYPE, "tbl_mydownload", "");

		// With at least one row the placeholder is hidden and the adapter binds the rows to the
		// ListView; with none, the placeholder is shown instead.
		if(item.size() > 0){
			mydownload_nocontent_frame.setVisibility(View.GONE);
			adapter =  new MyDownloadAdapter(this, mydownload_itemlist, USER_ID, item);
			adapter.render();
		}else{
			mydownload_nocontent_frame.setVisibility(View.VISIBLE);
			// TYPE is compared case-insensitively, so "Audio" or "audio" picks the audio artwork
			// and "video" the clip artwork; any other value, such as "photo", falls to the photo
			// artwork. TYPE must be non-null here.
			if(TYPE.equalsIgnoreCase("audio")){
				mydownload_itemlist_bg.setImageResource(R.drawable.noaudio);
				mydownload_itemlist_bg_title.setText(R.string.mystuff_textview_011);
			}else if(TYPE.equalsIgnoreCase("video")){
				mydownload_itemlist_bg.setImageResource(R.drawable.noclip);
				mydownload_itemlist_bg_title.setText(R.string.mystuff_textview_010);
			}else{
				mydownload_itemlist_bg.setImageResource(R.drawable.nophoto);
				mydownload_itemlist_bg_title.setText(R.string.mystuff_textview_012);
			}
		}
		
		
	}

	/**
	 * Only the back image is registered with this listener, so any other id is ignored.
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mydownload_button_back:
			finish();
			break;		
		}
	}

}

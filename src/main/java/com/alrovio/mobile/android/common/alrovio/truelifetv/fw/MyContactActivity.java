/*
 * Shows the stored contact-backup summary and runs a backup on demand, after onCreate reads the
 * user id and the last summary from serialized maps in the app's settings folder. Tapping backup
 * shows a loading frame and has UtilPhonebookBackup build a zip of the contacts. Its result
 * arrives in onBackupResponse, which records the new count and date in memory and posts the zip as
 * a multipart upload. The upload answer comes back through errorcallback or rendercallback, and
 * only rendercallback writes the summary to disk and refreshes the labels. Every callback posts
 * its work to a main-thread handler before touching views, and an analytics session spans onCreate
 * to onDestroy.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.alrovio.mobile.android.callback.ResponseCallback;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.util.UtilPhonebookBackup;
import com.alrovio.mobile.android.util.UtilGenerator;
import com.alrovio.mobile.android.util.file.CacheObj;
import com.alrovio.mobile.android.util.file.UtilFileObject;
import com.alrovio.mobile.android.util.http.UtilHttpConnection;

import java.io.File;
import java.util.HashMap;

public class MyContactActivity extends Activity implements View.OnClickListener,UtilPhonebookBackup.OnBackupListener,ResponseCallback {
	/**
	 * Started in onCreate and stopped in onDestroy.
	 */
	GoogleAnalyticsTracker tracker;
	String THIS_FILE = "/MyContactActivity";
	private CacheObj cache = null;
	private String fObject_config_name = "";
	private String fObject_config_path = "";
	/**
	 * Points at the login config first, then onCreate reassigns it to the backup config, which
	 * rendercallback later writes.
	 */
	private UtilFileObject file = null;
	private HashMap<String,String> login_config = null;
	private String USER_ID = "";
	private ImageView mycontact_button_back = null;
	private ImageView mycontact_button_backup = null;
	private TextView mycontact_textview_total = null;
	private TextView mycontact_textview_lastupdate = null;
	private LinearLayout mycontact_loadingframe = null;
	Handler handler = new Handler();
	private UtilPhonebookBackup phonebook = null;
	/**
	 * Holds "total" and "last_update"; null until a backup config has been saved at least once.
	 */
	private HashMap<String,String> config_backup = null;
	/**
	 * Tag passed with the upload so its callbacks can be told apart; rendercallback receives it
	 * but does not check it.
	 */
	private String connection_key = "uploadContacts";

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		tracker.stopSession();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Back closes the screen; false is returned for every key, back included.
		return false;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mycontact_activity);
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession(getString(R.string.analytic), this);
		tracker.trackPageView(THIS_FILE);
		cache = new CacheObj(this, getString(R.string.cache_name));
		fObject_config_name = getString(R.string.fobject_phonebook_backup);
		// Settings live under filesDir/<cache id>/cache/setting, shared with the login config.
		fObject_config_path = getFilesDir()+"/"+cache.getcacheId()+"/cache/setting";
		file = new UtilFileObject(fObject_config_path+"/"+getString(R.string.fobject_login_config));
		// The login config must exist as a map, or the get below fails on null. A missing userid
		// becomes the text "null" through String.valueOf.
		login_config = (HashMap<String,String>)file.read();
		USER_ID = String.valueOf(login_config.get("userid"));
		file = new UtilFileObject(fObject_config_path+"/"+fObject_config_name);
		// The backup config may be absent; both init and onBackupResponse handle a null map.
		config_backup = (HashMap<String,String>)file.read();
		init();
	}
	private void init(){
		mycontact_button_back = (ImageView)findViewById(R.id.mycontact_button_back);
		mycontact_button_backup = (ImageView)findViewById(R.id.mycontact_button_backup);
		mycontact_textview_total = (TextView)findViewById(R.id.mycontact_textview_total);
		mycontact_textview_lastupdate = (TextView)findViewById(R.id.mycontact_textview_lastupdate);
		mycontact_loadingframe = (LinearLayout)findViewById(R.id.mycontact_loadingframe);
		if(config_backup!=null){
			mycontact_textview_lastupdate.setText(String.valueOf(config_backup.get("last_update")));
			// A missing count shows as "null Contacts".
			mycontact_textview_total.setText(String.valueOf(String.valueOf(config_backup.get("total")))+" Contacts");
		}
		mycontact_button_back.setOnClickListener(this);
		// The click listener makes the loading frame consume taps, so views beneath it cannot be
		// pressed while it shows.
		mycontact_loadingframe.setOnClickListener(this);
		mycontact_button_backup.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mycontact_button_back:
				finish();
				break;
			case R.id.mycontact_button_backup:
				mycontact_loadingframe.setVisibility(View.VISIBLE);
				// Each backup creates a new helper, which onBackupResponse drops again.
				phonebook = new UtilPhonebookBackup(MyContactActivity.this,getString(R.string.fobject_address_text),getString(R.string.fobject_address_zip),USER_ID);
				phonebook.setBackupListener(this);
				phonebook.generateContact2ZipFile();
				break;
			default:
				break;
		}
	}
	private void backup(){
		HashMap<String,String> param = new HashMap<String,String>();
		param.put("method", "uploadContacts");
		param.put("format", "json");
		param.put("uid", UtilGenerator.getDeviceID(MyContactActivity.this));
		param.put("device", "android");
		param.put("user_id", USER_ID);
		// Uploads the zip from the cache dir under the same name given to UtilPhonebookBackup, as
		// part "addrbook" with type application/zip. The result returns to this activity's
		// ResponseCallback methods.
		UtilHttpConnection.postMultipart(MyContactActivity.this, getString(R.string.api_upload_addr_book), param, null, null, null, "addrbook", "application/zip", new File(getCacheDir()+"/"+getString(R.string.fobject_address_zip)), connection_key, null, 0, this, false);
	}
	@Override
	public void onBackupResponse(int resCode, String desc,int total) {
		// Posted to the main thread because the views below may only be touched there.
		MyContactActivity.this.handler.post(new Runnable() {
			@Override 
			public void run() {
				// The helper is detached and released before the code is checked, so a later tap
				// starts with a fresh one.
				phonebook.setBackupListener(null);
				phonebook = null;
				// Any code other than 200 ends the run: the loading frame is hidden, desc is shown
				// and nothing is uploaded.
				if(resCode != 200){
					mycontact_loadingframe.setVisibility(View.GONE);
					Toast.makeText(MyContactActivity.this, String.valueOf(desc), Toast.LENGTH_SHORT).show();
					return;
				}
				// Count and today's date (yyyy-MM-dd) are set in memory before uploading; they
				// reach disk only if rendercallback runs.
				if(config_backup!=null){
					config_backup.put("total", ""+total);
					config_backup.put("last_update", UtilGenerator.getDateTime("yyyy-MM-dd"));
				}
				else{
					config_backup = new HashMap<String,String>();
					config_backup.put("total", ""+total);
					config_backup.put("last_update", UtilGenerator.getDateTime("yyyy-MM-dd"));
				}
				// config_backup is non-null from here on, which rendercallback relies on.
				backup();
			}
		});
	}
	@Override
	public void errorcallback(String msg) {
		MyContactActivity.this.handler.post(new Runnable() {
			@Override 
			public void run() {
				// On a failed upload the file on disk keeps its old summary, though the in-memory
				// map already holds the new values.
				mycontact_loadingframe.setVisibility(View.GONE);
				Toast.makeText(MyContactActivity.this, String.valueOf(msg), Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	@Override
	public void rendercallback(String data,String connection_key) {
		MyContactActivity.this.handler.post(new Runnable() {
			@Override 
			public void run() {
				// The response data is not inspected; any response arriving here counts as a
				// completed upload.
				mycontact_loadingframe.setVisibility(View.GONE);
				mycontact_textview_lastupdate.setText(String.valueOf(config_backup.get("last_update")));
				mycontact_textview_total.setText(String.valueOf(String.valueOf(config_backup.get("total")))+" Contacts");
				// Writes through file, which onCreate left pointing at the backup config.
				file.write(config_backup);
			}
		});
	}
}

package com.alrovio.HMusic.MusicPlayer;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alrovio.HMusic.MusicPlayer.Database.DB_MusicHistory;
import com.alrovio.HMusic.MusicPlayer.Database.initDatabase;
import com.alrovio.HMusic.MusicPlayer.component.CoverFlowAdapter;
import com.alrovio.HMusic.MusicPlayer.component.CoverFlowView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicPlayer extends Activity implements OnSeekBarChangeListener, OnItemSelectedListener, OnItemClickListener {

	// View
	private TextView txtTitleAudio, txtDescAudio, txtAudioTime, txtPageTitle;
	private ImageView btnNext, btnBack, btnPlay, btnDownload, btnHistory,
			btnPageBack;
	private CoverFlowView coverFlow = null;
	private CoverFlowAdapter coverflowAdt;
	private SeekBar progressBar;

	// Database
	private DB_MusicHistory dbMusic;

	// Item
	private Music music;
	public Music.MusicState state;
	private List<Music> musicList = new ArrayList<Music>();
	private boolean isDownloaded;
	private MyActivityReceiver myReceiver;
	private String dirPath, fileName;
	private DownloadManager mgr = null;
	private long downloadId = -1;
	private Music downloadMusic;
	private String downloadPath;

	// Class Variable
	private String TAG = "MusicPlayer.Activity";
	private boolean isSelectedCoverPlaying = true;
	private int currentMusicSelectedIndex = 0, currentMusicPlayingIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_player);
		// penaltyLog only logs StrictMode violations and does not stop the app.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectAll().penaltyLog().build());

		// Init player controls
		initControls();

		// Create Database
		new initDatabase(getApplicationContext());
		dbMusic = new DB_MusicHistory(getApplicationContext());

		// Get Parameter from another activity
		Bundle bun = getIntent().getExtras();
		// The trailing slash lets dirPath + fileName form a full path. This is the same folder
		// that setDestinationInExternalPublicDir(DIRECTORY_DOWNLOADS, "TureLife/" + ...) writes into, so the exists()
		// check in the download button finds downloaded files.
		dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/TureLife/";

		if (bun != null) {
			music = new Music();
			try {
				music.setMusicEntry(bun.getString("content_id"),
						bun.getString("url"),
						bun.getString("title"),
						bun.getString("desc"),
						bun.getString("thumbnail"),
						bun.getString("can_download"),
						bun.getString("share_url"));
				// Add and display in HISTORY list
				dbMusic.addMusic(music);
				
				// Init value for audio's title and description
				setMusicTitleDesc(music.getTitle(), music.getDesc());
				// Init page title
				setPageTitle(music.getTitle());
				// Init file name of the audio
				setUrlFullPath();

	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		mgr = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
	}
	


	@Override
	protected void onResume() {
		super.onResume();
		
		// The list is rebuilt from the database on every resume, so entries added elsewhere show
		// up. The adapter shares this list object and is notified after the change.
		musicList.clear();
		musicList.addAll(dbMusic.getMusic());
		
		coverflowAdt.notifyDataSetChanged();

		if (musicList.size() > 0) {
			coverFlow.setSelection(1, true);
		}
		
		coverFlow.setSelection(0, true);
		coverflowAdt.notifyDataSetChanged();
		// The playing index resets to the first entry to match the selection above.
		currentMusicPlayingIndex = 0;
		btnNextBack();
	}

	@Override
	protected void onStart() {
		/*
		 * To be able to handle action sent from Service and update UI. to
		 * receive cover's title, can download, process and state from service
		 */
		myReceiver = new MyActivityReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("avtivity.to.service.register");
		// Both receivers are registered before the service is started, so the replies it
		// broadcasts are received. They must stay paired with the unregister calls in onStop,
		// because unregistering a receiver that is not registered throws IllegalArgumentException.
		registerReceiver(myReceiver, intentFilter);
		// for download
		registerReceiver(onDownloadComplete, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		if (music != null) {
			Intent intent2 = new Intent(this, MusicPlayerService.class);
			intent2.putExtra("Content_id", music.getContent_id());
			startService(intent2);
		} else {
			// With no item from the launching intent, this only asks the running service to report
			// its current music.
			startService(new Intent("avtivity.to.service.request").setPackage(getPackageName()));
		}

		super.onStart();

	}

	@Override
	protected void onPause() {

		super.onPause();

	}

	@Override
	protected void onStop() {
		// Unregister the service and download receivers
		unregisterReceiver(myReceiver);
		unregisterReceiver(onDownloadComplete);
		super.onStop();

	}

	/**
	 * Method MyActivityReceiver class BroadcastReceiver Use to receive details
	 */
	private class MyActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The CMD extra picks the message type. Its payload is stored under a key equal to
			// CMD's own value, which is why getXxxExtra(CMD) is used.
			String CMD = intent.getExtras().getString("CMD");
			if (CMD.equals("TimeDisplay")) {
				String timeDisplay = intent.getStringExtra(CMD);
				txtAudioTime.setText(timeDisplay);
			} else if (CMD.equals("PlayProgress")) {
				// The float progress is cut down to an int, so 42.7 shows as 42.
				int play_process = (int) intent.getFloatExtra(CMD, 0);
				progressBar.setProgress(play_process);
			} else if (CMD.equals("PercentDownload")) {
				progressBar.setSecondaryProgress((int) intent.getFloatExtra(CMD, 0));
			} else if (CMD.equals("StateChanged")) {
				String strState = intent.getStringExtra(CMD);
				if (strState.equals("play")) {
					state = Music.MusicState.PLAY;
				} else if (strState.equals("pause")) {
					state = Music.MusicState.PAUSE;
				} else if (strState.equals("end")) {
					state = Music.MusicState.END;
				} else {
					// Any state string other than play, pause or end is treated as LOADING.
					state = Music.MusicState.LOADING;
				}
				Log.w(TAG, "State Changed : " + state);
				// Update Button
				if (state.equals(Music.MusicState.PLAY)) {
					btnPlay.setImageResource(R.drawable.wrapper_play_bt_pause);
				} else {
					btnPlay.setImageResource(R.drawable.wrapper_play_bt_play);
				}
			} else if (CMD.equals("CurrentMusic")) {
				// Here the state arrives as a Serializable MusicState enum, not as a string as in
				// StateChanged.
				state = (Music.MusicState) intent.getExtras().get("State");
				Log.w(TAG, "RECEIVE_CURRENTMUSIC : " + intent.getStringExtra("Title") + " -> " + state);
				setPageTitle(intent.getStringExtra("Title"));

				// Update Button
				if (state.equals(Music.MusicState.PLAY)) {
					btnPlay.setImageResource(R.drawable.wrapper_play_bt_pause);
				} else {
					btnPlay.setImageResource(R.drawable.wrapper_play_bt_play);
				}

			}

		}
	}

	/**
	 * Method onProgressChanged OnSeekBarChangeListener
	 * 
	 * @param seekBar
	 * @param progress
	 * @param fromUser
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	/**
	 * Method onStartTrackingTouch OnSeekBarChangeListener
	 * 
	 * @param seekBar
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Method onStopTrackingTouch OnSeekBarChangeListener
	 * 
	 * @param seekBar
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Method onItemSelected OnItemSelectedListener
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Update now position's value
		isSelectedCoverPlaying = (position == currentMusicPlayingIndex);
		// isSelectedCoverPlaying is true only while the browsed cover is the one playing.
		currentMusicSelectedIndex = position;

		// Update audio's title and description
		setMusicTitleDesc(this.musicList.get(position).getTitle(), this.musicList.get(position).getDesc());
	}

	/**
	 * Method onNothingSelected OnItemSelectedListener
	 * 
	 * @param parent
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Method onItemClick OnItemClickListener
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The playing index is set before btnNextBack so the buttons match the clicked item.
		currentMusicPlayingIndex = position;
		if (musicList.get(position) != null) {
			Intent intent = new Intent(this, MusicPlayerService.class);
			intent.putExtra("Content_id", musicList.get(position).getContent_id());
			startService(intent);
			btnNextBack();
			
			// update selected cover to current playing cover
			coverFlow.setSelection(currentMusicPlayingIndex);
		}

	}

	/**
	 * Method setUrlFullPath Use to build the file name of the currently
	 * playing audio
	 */
	private void setUrlFullPath() {
		// With an empty list, fileName keeps whatever value it already had.
		if (musicList.size() > 0) {
			/*
			 * Replace space and path separators in the title by underscore
			 * "_" and drop apostrophes so the value can be used as a file name
			 */
			fileName = musicList.get(currentMusicPlayingIndex).getTitle()
					+ ".mp3";
			fileName = fileName.replaceAll(" ", "_");
			// The regex is [/\\], so it matches both slash kinds. For example, "Don't Stop / Now"
			// becomes "Dont_Stop___Now.mp3" after the three replacements.
			fileName = fileName.replaceAll("[/\\\\]", "_");
			fileName = fileName.replaceAll("'", "");

		}
	}

	/**
	 * Method initControls Use to init the view and form before the user see
	 * that page
	 */
	private void initControls() {
		// Init txtTitleAudio and txtDescAudio, display title and give some
		// description about the song
		txtTitleAudio = (TextView) findViewById(R.id.txtTitleAudio);
		txtDescAudio = (TextView) findViewById(R.id.txtDescAudio);

		txtAudioTime = (TextView) findViewById(R.id.txtAudioTime);

		txtPageTitle = (TextView) findViewById(R.id.txtPageTitle);

		// Cover flow of the history list
		coverflowAdt = new CoverFlowAdapter(getApplicationContext(), musicList);
		// The adapter wraps musicList itself, so later clear or addAll calls show up after
		// notifyDataSetChanged.
		coverFlow = (CoverFlowView) findViewById(R.id.coverflow);
		coverFlow.setAdapter(coverflowAdt);
		coverFlow.setSelection(0, true);
		coverFlow.setAnimationDuration(1000);
		coverFlow.setOnItemSelectedListener(this);
		coverFlow.setOnItemClickListener(this);

		// Progress Bar
		progressBar = (SeekBar) findViewById(R.id.pgAudio);
		progressBar.setOnSeekBarChangeListener(this);

		// Init btnDownload
		btnDownload = (ImageView) findViewById(R.id.btnDownload);
		btnDownload.setVisibility(View.VISIBLE);
		btnDownload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setUrlFullPath();
				Log.e(TAG, "urlFullPath : " + fileName);
				
				File file = new File(dirPath + fileName);
				if (file.exists()) {
					// create new screen for playing audio from file on local device
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("oneshot", 0);
					intent.putExtra("configchange", 0);
					Uri uri = Uri.fromFile(new File(dirPath + fileName));
					intent.setDataAndType(uri, "audio/*");
					startActivity(intent);
				} else {
					// download song from server
					startDownload();
					// prevent spam press button download
					btnDownload.setEnabled(false);
				}

			}
		});

		// Init btnPlay
		btnPlay = (ImageView) findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button state changes at once, without waiting for the service. A later
				// StateChanged broadcast overwrites it.
				if (Music.MusicState.PLAY.equals(state)) {
					startService(new Intent("avtivity.to.service.pause").setPackage(getPackageName()));
					// Update State
					state = Music.MusicState.PAUSE;
					// Update Button
					btnPlay.setImageResource(R.drawable.wrapper_play_bt_play);
				} else {
					startService(new Intent("avtivity.to.service.play").setPackage(getPackageName()));
					// Update State
					state = Music.MusicState.PLAY;
					// Update Button
					btnPlay.setImageResource(R.drawable.wrapper_play_bt_pause);
				}
				btnNextBack();
				Log.e(TAG, "Click");
			}

		});

		// Init btnNext
		btnNext = (ImageView) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The index moves first, then is bound-checked. The service is asked to play only
				// when the new index falls inside the list.
				currentMusicPlayingIndex++;
				if (currentMusicPlayingIndex < musicList.size()
						&& musicList.get(currentMusicPlayingIndex) != null) {
					Intent intent = new Intent(getApplicationContext(),
							MusicPlayerService.class);
					intent.putExtra("Content_id", musicList.get(
							currentMusicPlayingIndex).getContent_id());
					startService(intent);
					
					coverFlow.setSelection(currentMusicPlayingIndex);
					btnNextBack();
				}

			}
		});

		// Init btnBack
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This mirrors btnNext: decrement first, and request playback only for an index of
				// zero or more.
				currentMusicPlayingIndex--;
				if (currentMusicPlayingIndex >= 0
						&& musicList.get(currentMusicPlayingIndex) != null) {
					Intent intent = new Intent(getApplicationContext(),
							MusicPlayerService.class);
					intent.putExtra("Content_id", musicList.get(
							currentMusicPlayingIndex).getContent_id());
					startService(intent);
					coverFlow.setSelection(currentMusicPlayingIndex);
					btnNextBack();
				}

			}
		});

		// Init btnHistory
		btnHistory = (ImageView) findViewById(R.id.btnHistory);
		btnHistory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						MusicHistory.class);
				startActivity(intent);
			}
		});

		// Init btnPageBack
		btnPageBack = (ImageView) findViewById(R.id.btnPageBack);
		btnPageBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Method btnNextBack Use to show or hide the download, next and back
	 * buttons for the currently playing audio
	 */
	private void btnNextBack() {
		// With an empty list, the visibility of all three buttons is left unchanged. Next is
		// hidden on the last item and Back on the first, so the buttons only offer moves that stay
		// in range.
		if (musicList.size() > 0) {
			if (musicList.get(currentMusicPlayingIndex).canDownload()) {
				btnDownload.setVisibility(View.VISIBLE);
			} else {
				btnDownload.setVisibility(View.INVISIBLE);
			}

			if (currentMusicPlayingIndex < musicList.size() - 1) {
				btnNext.setVisibility(View.VISIBLE);
			} else {
				btnNext.setVisibility(View.INVISIBLE);
			}
			if (currentMusicPlayingIndex > 0) {
				btnBack.setVisibility(View.VISIBLE);
			} else {
				btnBack.setVisibility(View.INVISIBLE);
			}
		}

	}
	

	/**
	 * Method setPageTitle Use to update title when user change the music.
	 * 
	 * @param title
	 */
	private void setPageTitle(String title) {
		txtPageTitle.setText(title);
	}

	/**
	 * Method setMusicTitleDesc Use to update title and description for each cd
	 * audio.
	 * 
	 * @param title
	 * @param desc
	 */
	private void setMusicTitleDesc(String title, String desc) {
		txtTitleAudio.setText(title);
		txtDescAudio.setText(desc);
	}

	BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {

			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (id == -1 || id != downloadId) {
				return;
			}
			Cursor c = mgr.query(new DownloadManager.Query().setFilterById(id));
			boolean ok = c != null && c.moveToFirst()
					&& c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
			if (c != null) {
				c.close();
			}
			// This re-enables the button that the download click disabled.
			btnDownload.setEnabled(true);
			if (!ok) {
				Toast.makeText(ctx, "DOWNLOAD FAILED", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(ctx, "DOWNLOAD COMPLETED", Toast.LENGTH_SHORT).show();

			NotificationManager mNotificationManager = (NotificationManager) MusicPlayer.this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Set the icon, scrolling text and timestamp
			int icons = R.drawable.cover;
			CharSequence tickerText = "DOWNLOAD COMPLETED";
			long when = System.currentTimeMillis();

			Notification notification = new Notification(icons, tickerText, when);

			Context context = getApplicationContext();
			// The title, URL and path are taken from the item and file name recorded when the
			// download was started.
			CharSequence contentTitle = downloadMusic.getTitle();
			CharSequence contentText = "DOWNLOAD COMPLETED";

			Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(new File(downloadPath));
			notificationIntent.setData(uri);
			PendingIntent contentIntent = PendingIntent.getActivity(
					getApplicationContext(), 0, notificationIntent, 0);

			notification.setLatestEventInfo(context, contentTitle, contentText,
					contentIntent);

			// The id is fixed, so each completed download replaces the previous notification
			// instead of adding one.
			mNotificationManager.notify(123, notification);

			// announce the downloaded file to other components
		    String title = downloadMusic.getTitle();
		    try {
		    	sendBroadcastWhenDownloadCompleted(title,
				downloadMusic.getUrl(),
				downloadPath,
				downloadMusic.getThumbnailUrl());
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		
			isDownloaded = true;
		}
	};

	/**
	 * Method startDownload Use to download audio.
	 */
	public void startDownload() {
		// create the download request with title and description,
		// saved into TureLife/ in the public Downloads directory
		Uri uri = Uri.parse(musicList.get(currentMusicPlayingIndex).getUrl());
		Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS).mkdirs();

		// Both Wi-Fi and mobile data are allowed. The destination is relative to the public
		// Downloads directory, which matches dirPath.
		Request request = new Request(uri).setAllowedNetworkTypes(
				DownloadManager.Request.NETWORK_WIFI
						| DownloadManager.Request.NETWORK_MOBILE)
				.setTitle(musicList.get(currentMusicPlayingIndex).getTitle())
				.setDescription(
						musicList.get(currentMusicPlayingIndex).getDesc())
				.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
						"TureLife/" + fileName);

		// start download
		downloadMusic = musicList.get(currentMusicPlayingIndex);
		downloadPath = dirPath + fileName;
		downloadId = mgr.enqueue(request);
		Toast.makeText(getApplicationContext(), "START DOWNLOAD",
				Toast.LENGTH_SHORT).show();
	}
	
	private void sendBroadcastWhenDownloadCompleted(String cTitle, String cUrl, String cPath, String cThum) {
		Intent sendIntent = new Intent();
		// Receivers must use the extra keys title, url, path and thum.
		sendIntent.setAction("com.alrovio.mobile.android.hmusic.downloadcompleted");
        sendIntent.putExtra("title", cTitle);
        sendIntent.putExtra("url", cUrl);
        sendIntent.putExtra("path", cPath);
        sendIntent.putExtra("thum", cThum);
		sendBroadcast(sendIntent);
	}

}

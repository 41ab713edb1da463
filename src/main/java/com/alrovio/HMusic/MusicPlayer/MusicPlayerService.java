/*
 * Plays one streamed track in a started (not bound) service and reports its progress by broadcast.
 * onStartCommand dispatches on the intent action. A null action with a "Content_id" extra looks
 * the track up in DB_MusicHistory and starts streaming it; a null action without that extra
 * toggles play/pause of the track already loaded. StreamingMediaPlayer calls back through the
 * OnStreamingListener methods, and each callback is rebroadcast with action
 * ACTION_ACTIVITY_REGISTER and a "CMD" extra naming the kind of update. The fields state and music
 * are shared by the notification, the broadcasts and the play/pause guards, and closeNotify resets
 * state to LOADING as a side effect, so callers set state after calling it.
 */
package com.alrovio.HMusic.MusicPlayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alrovio.HMusic.MusicPlayer.Database.DB_MusicHistory;
import com.alrovio.HMusic.MusicPlayer.Music.MusicState;
import com.alrovio.HMusic.MusicPlayer.Utilities.StreamingMediaPlayer;

import java.io.IOException;

public class MusicPlayerService extends Service implements StreamingMediaPlayer.OnStreamingListener {
	public String TAG = "MusicPlayer.Service";
	/**
	 * The same id is used to post and to cancel, so each showNotify replaces the previous
	 * notification instead of adding another.
	 */
	private final int NOTIFY_ID = 0x00000141;
	
	/**
	 * These are the actions of intents sent to this service.
	 */
	public static final String ACTION_REQUESTDATA = "avtivity.to.service.request";
	public static final String ACTION_ACTIVITY_REGISTER = "avtivity.to.service.register";
	public static final String ACTION_PLAY = "avtivity.to.service.play";
	public static final String ACTION_PAUSE = "avtivity.to.service.pause";
	public static final String ACTION_BACK = "avtivity.to.service.back";
	public static final String ACTION_NEXT = "avtivity.to.service.next";
	
	/**
	 * These are values of the "CMD" extra in outgoing broadcasts, which tell the receiver which
	 * other extra carries the payload.
	 */
	public static final String RECEIVE_CURRENTMUSIC = "CurrentMusic";
	public static final String RECEIVE_STATECHANGED = "StateChanged";
	public static final String RECEIVE_TIMEDISPLAY = "TimeDisplay";
	public static final String RECEIVE_PERCENDOWNLOAD = "PercentDownload";
	public static final String RECEIVE_PLAYPROGESS = "PlayProgress";
	
	private StreamingMediaPlayer audioStreamer;
	
	private Music.MusicState state;
	private Music music;
	
	private String content_id;
	private DB_MusicHistory dbMusic;
	private int count = 0;
	
	@Override
	public void onCreate() {
		initStreamingAudio();
		dbMusic = new DB_MusicHistory(getApplicationContext());
    }
	
	@Override
	public void onDestroy() {
		// The streaming player is interrupted and dropped so it does not keep running after the
		// service is gone.
		if (audioStreamer != null) {
			audioStreamer.interrupt();
			audioStreamer = null;
		}
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) { 
		return null;
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky service restarted by the system can receive a null intent; such a call changes
		// nothing.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		String action = intent.getAction();
		Log.e(TAG, "action : " + action);
		
		if(action == null) {
			if(intent.getStringExtra("Content_id") != null) {
				Log.e(TAG, "intent.getStringExtra(Content_id) != null");
				content_id = intent.getStringExtra("Content_id");
				
				state = MusicState.LOADING;
				play(content_id);
				processRequestDate();
			} else if(content_id != null) {
				Log.e(TAG, "content_id != null");
				processPlayRequest();
			} else {
				Log.e(TAG, "Error!! Miss Song");
			}
			
		} else if (action.equals(ACTION_ACTIVITY_REGISTER)) {
	    	Log.e(TAG, "ACTION_ACTIVITY_REGISTER");
			
	    } else if (action.equals(ACTION_PLAY)) {
			try {
				if(audioStreamer != null) {
					// Play and pause are ignored while loading. If state is still null, the equals
					// call throws and the catch below swallows it.
					if(!state.equals(MusicState.LOADING)) {
						audioStreamer.getMediaPlayer().start();
						audioStreamer.playProgressUpdater();
						showNotify();
						state = MusicState.PLAY;
						onStateChangedListener(state);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else if (action.equals(ACTION_PAUSE)) {
			try {
				if(audioStreamer != null) {
					if(!state.equals(MusicState.LOADING)) {
						audioStreamer.getMediaPlayer().pause();
						closeNotify();
						// This must follow closeNotify, which sets state to LOADING; without it,
						// every later play request would be ignored.
						state = MusicState.PAUSE;
						onStateChangedListener(state);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else if (action.equals(ACTION_NEXT)) {
			processNextRequest();
			
		} else if (action.equals(ACTION_BACK)) {
			processBackRequest();
			
		} else if (action.equals(ACTION_REQUESTDATA)) {
			processRequestDate();
		}
        
        return super.onStartCommand(intent, flags, startId);
    }
	
	private void initStreamingAudio() {
        // Any previous streamer is interrupted first, so only one stream plays at a time.
        if (audioStreamer != null) {
        	audioStreamer.interrupt();
        	audioStreamer = null;
        }
        
		audioStreamer = new StreamingMediaPlayer(this);
        audioStreamer.setOnStreamingListener(this);
    }
	
	private void play(String Content_id) {
		try {
			// A new streamer is created for each track; the failure path in setPlayMusic throws,
			// which skips starting playback and is swallowed here.
			initStreamingAudio();
			setPlayMusic(Content_id);
			if(!audioStreamer.getMediaPlayer().isPlaying()) {
				audioStreamer.getMediaPlayer().start();
				audioStreamer.playProgressUpdater();
				state = MusicState.PLAY;
				onStateChangedListener(state);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setPlayMusic(String content_id) {
		try {
			music = dbMusic.getMusic(content_id);
			Log.e(TAG, "music url : " + music.getUrl());
			audioStreamer.startStreaming(music.getUrl(), 5208, 216);
			showNotify();
		} catch (IOException e) {
			e.printStackTrace();
			// Reporting END closes the notification and stops the service. The rethrow then stops
			// play from calling start on a stream that failed to open.
			onStateChangedListener(MusicState.END);
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Toggles playback. When PLAY, it pauses. Any other state except LOADING resumes the current
	 * track where it stopped.
	 */
	private void processPlayRequest() {
		Log.d(TAG, "State : " + state);
		// When pausing, closeNotify runs before state becomes PAUSE for the same reason as in the
		// ACTION_PAUSE branch. No state broadcast is sent on this path.
		if(state.equals(MusicState.PLAY)) {
			audioStreamer.getMediaPlayer().pause();
			closeNotify();
			state = MusicState.PAUSE;
		} else if(!state.equals(MusicState.LOADING)) {
			audioStreamer.getMediaPlayer().start();
			audioStreamer.playProgressUpdater();
			state = MusicState.PLAY;
			onStateChangedListener(state);
			showNotify();
		}
	}
	
	
	private void processPauseRequest() {
		
	}
	
	private void processNextRequest() {
	}
	
	private void processBackRequest() {
		
	}
	
	// Broadcasts the current track and its state; stops the service when nothing is loaded.
	private void processRequestDate() {
		if(music != null) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(ACTION_ACTIVITY_REGISTER);
			sendIntent.putExtra("CMD", RECEIVE_CURRENTMUSIC);
			Log.v(TAG, "Title : "+music.getTitle());
			Log.v(TAG, "state : "+state);
			Log.v(TAG, "Content_id : "+content_id);
			// States other than PLAY, PAUSE and END, including LOADING, are reported as "load".
			String strState = "load";
			if(state.equals(MusicState.PLAY)) {
				strState = "play";
			} else if(state.equals(MusicState.PAUSE)) {
				strState = "pause";
			} else if(state.equals(MusicState.END)) {
				strState = "end";
			}
			sendIntent.putExtra("Content_id", music.getContent_id());
			sendIntent.putExtra("Title", music.getTitle());
			sendIntent.putExtra("Desc", music.getDesc());
			// "State" carries the enum value itself, while "MusicState" carries the string form.
			sendIntent.putExtra("State", state);
			sendIntent.putExtra("MusicState", strState);
			sendBroadcast(sendIntent);
		} else {
			// When no track has been loaded, a data request shuts the service down.
			closeNotify();
			stopSelf();
		}
	}
	private void showNotify() {

		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		Notification notification = new Notification(R.drawable.wrapper_play_bt_play, "Playing",0);
		
		Intent notificationIntent = new Intent(this, MusicPlayer.class);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		
		// The ongoing flag keeps the user from clearing the notification while playback runs.
		// Tapping it reopens the MusicPlayer activity.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		
		// This reads the current music, so it may only run after a track has been loaded.
		notification.setLatestEventInfo(this,music.getTitle(), music.getDesc(),pendingIntent);
		
		nm.notify(NOTIFY_ID, notification);
	
	}
	
	public void closeNotify() 
	{
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFY_ID);
		Log.e(TAG, "Close Notify");
		state = MusicState.LOADING;
	}
	
	@Override
	public void onStateChangedListener(MusicState state) {
		Log.d(TAG, "State Changed : "+state);
		// After END, closeNotify overwrites the field with LOADING. The string below is built from
		// the parameter, which shadows the field, so "end" is still broadcast.
		this.state = state;
		if(state.equals(MusicState.END))
		{
			closeNotify();
			stopSelf();
		}
		
		String strState = "load";
		if(state.equals(MusicState.PLAY)) {
			strState = "play";
		} else if(state.equals(MusicState.PAUSE)) {
			strState = "pause";
		} else if(state.equals(MusicState.END)) {
			strState = "end";
		}
		
		Intent intent = new Intent();
		intent.setAction(ACTION_ACTIVITY_REGISTER);
		// The literal "StateChanged" equals RECEIVE_STATECHANGED. The same text is both the CMD
		// value and the key of the payload.
		intent.putExtra("CMD", "StateChanged");
		intent.putExtra("StateChanged", strState);
		intent.putExtra("MusicState", strState);
		sendBroadcast(intent);
	}
	@Override
	public void onTimePlayUpdated(String time) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ACTIVITY_REGISTER);
		intent.putExtra("CMD", RECEIVE_TIMEDISPLAY);
		intent.putExtra(RECEIVE_TIMEDISPLAY, time);
		sendBroadcast(intent);
	}
	@Override
	public void onPercentDownloadUpdated(float percent) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ACTIVITY_REGISTER);
		intent.putExtra("CMD", RECEIVE_PERCENDOWNLOAD);
		intent.putExtra(RECEIVE_PERCENDOWNLOAD, percent);
		sendBroadcast(intent);
	}
	@Override
	public void onPlayProgressUpdated(float percent) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ACTIVITY_REGISTER);
		intent.putExtra("CMD", RECEIVE_PLAYPROGESS);
		intent.putExtra(RECEIVE_PLAYPROGESS, percent);
		sendBroadcast(intent);
	}
}

/*
 * Plays a video full screen in a VideoView, from a URL given in the intent or from a stream URL
 * that GenerateUrlStreaming fetches on a worker thread. In the second case the URL comes back
 * through the handler as message 9852, and only then is it set on the view. Once the player is
 * prepared, the media controller is attached and the loading view is hidden. Completion closes the
 * activity, and every failure path shows a short toast and closes it too.
 */
package com.alrovio.mobile.android.media;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.alrovio.HMusic.MusicPlayer.Utilities.SerializerClass;
import com.alrovio.mobile.android.media.util.GenerateUrlStreaming;

import java.util.HashMap;
import java.util.Map;

/**
 * Full-screen player. Extras: "security" false with "data" the URL to play; "security" true with
 * "data" the serialised stream parameters, whose URL GenerateUrlStreaming gets first; "sso_id",
 * "access_token" of the user.
 */
public class VideoPlayerActivity extends Activity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	/**
	 * Passed to GenerateUrlStreaming, which uses it inside the playlist token.
	 */
	private static final String APP_KEY = "YOUR_APP_KEY";
	private LinearLayout videoViewLoading;
	private VideoView videoView;
	/**
	 * Built when the activity is constructed, so it runs on the main thread and the path is set
	 * there, even though GenerateUrlStreaming sends from the worker; messages with other codes are
	 * ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 9852)
				videoView.setVideoPath(msg.getData().getString("url"));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.videoplayer_activity);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		videoViewLoading = (LinearLayout) findViewById(R.id.videoview_loading);
		videoView = (VideoView) findViewById(R.id.videoview_videoplayer);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		Intent i = getIntent();
		// Without the security flag, "data" is a plain path or URL and no request is made.
		if (!i.getBooleanExtra("security", false)) {
			videoView.setVideoPath(i.getStringExtra("data"));
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			// Keys and values are turned into text whatever their type; a payload that fails to
			// deserialise or is not a HashMap lands in the catch and closes the activity.
			for (Map.Entry<?, ?> e : ((HashMap<?, ?>) SerializerClass.deserializeObject(i.getByteArrayExtra("data"))).entrySet())
				params.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
		} catch (Exception e) {
			errorEvent();
			return;
		}
		// These overwrite same-named payload entries, and a missing extra is stored as a null
		// value.
		params.put("sso_id", i.getStringExtra("sso_id"));
		params.put("access_token", i.getStringExtra("access_token"));
		final GenerateUrlStreaming gen = new GenerateUrlStreaming(this, handler, params, APP_KEY);
		// getUrl blocks on network I/O, so it runs off the main thread; on success it has already
		// sent the URL to the handler, so only the error marker needs handling here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (gen.getUrl().equals("error://network"))
					handler.post(new Runnable() {
						@Override
						public void run() {
							errorEvent();
						}
					});
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		videoView.stopPlayback();
		super.onDestroy();
	}

	private void errorEvent() {
		Toast.makeText(getApplicationContext(), "Can't Play", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		MediaController controller = new MediaController(this);
		controller.setAnchorView(videoView);
		videoView.setMediaController(controller);
		videoView.start();
		videoViewLoading.setVisibility(View.GONE);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	/**
	 * Returning true marks the error as handled, so VideoView neither shows its own error dialog
	 * nor calls onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		errorEvent();
		return true;
	}
}

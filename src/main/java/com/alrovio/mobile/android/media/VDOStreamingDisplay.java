/*
 * Full-screen activity that plays a video either from a direct "url" extra or from an address
 * resolved by StreamingGenerator when a "content_id" extra is present. onCreate reads the extras,
 * chooses a device string, creates the generator with itself as listener and posts its start.
 * onStreamingSuccess hands the address to prepareUI, which binds the VideoView and its listeners;
 * onPrepared starts playback and attaches a MediaController. Completion closes the activity, and
 * missing extras, a failed lookup or a player error all show a "Can't Play" toast and finish.
 */
package com.alrovio.mobile.android.media;

import android.annotation.TargetApi;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.alrovio.mobile.android.media.util.LOG_Streaming;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class VDOStreamingDisplay extends Activity implements StreamingGenerator.StreamingListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {
	StreamingGenerator streamingService;
	protected String TAG = "MediaStreaming.VDO";
	private String content_id;
	private String product_id;
	private String project_id;
	private String scope;
	private String content_type;
	private String lifestyle;
	private LinearLayout videoViewLoading;
	/**
	 * Stays null until prepareUI runs; the stopPlayback calls are wrapped in try so a null view is
	 * absorbed.
	 */
	private VideoView videoView = null;
	private MediaController mediacontroller = null;
	private String device = "android";
	Handler handler = new Handler();

	private String sso_id = "";
	/**
	 * Default ref passed to the generator unless a "ref" extra replaces it.
	 */
	private String ref = "hmusic";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vdo_streaming_display);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.enableDefaults();
		}
		videoViewLoading = (LinearLayout) this
				.findViewById(R.id.videoview_loading);
		// Hidden unless extras exist; onPrepared hides it again once playback can begin.
		videoViewLoading.setVisibility(View.GONE);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			videoViewLoading.setVisibility(View.VISIBLE);
			if (b.containsKey("content_id")) {
				String _content_type = b.getString("content_type").toLowerCase();
				// Any of these substrings forces "android"; e.g. "Music_Video" contains "music".
				// Other types follow the API-level rule.
				if (_content_type.contains("music")
						|| _content_type.contains("song")
						|| _content_type.contains("audio")) {
					device = "android";
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						device = "http_android";
					} else {
						device = "android";
					}
				}
				// A non-empty "device" extra overrides whatever was chosen above.
				if (b.getString("device") != null) {
					if (!b.getString("device").equals("")) {
						device = b.getString("device");
					}
				}
				if (b.getString("sso_id") != null) {
					sso_id = b.getString("sso_id");
				}
				if (b.getString("ref") != null) {
					ref = b.getString("ref");
				}

				streamingService = new StreamingGenerator(
						getApplicationContext(), this, sso_id, ref);
				// Replaces the device the generator's constructor picked from the API level.
				streamingService.setDevice(device);

				content_id = b.getString("content_id");
				product_id = b.getString("product_id");
				project_id = b.getString("project_id");
				scope = b.getString("scope");
				content_type = b.getString("content_type");
				lifestyle = b.getString("lifestyle");
				// Posting defers start until after onCreate returns.
				handler.post(new Runnable() {
					@Override
					public void run() {
						streamingService.start(content_id, product_id,
								project_id, scope, content_type, lifestyle);
					}
				});
			} else if (b.containsKey("url")) {
				prepareUI(b.getString("url"));
			} else {
				errorEvent();
			}
		} else {
			errorEvent();
		}
	}

	@Override
	public void onDestroy() {
		try {
			videoView.stopPlayback();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Stops any earlier playback before rebinding, so a second address replaces the first.
	 */
	private void prepareUI(String url) {
		try {
			videoView.stopPlayback();
		} catch (Exception e) {
		}

		videoView = (VideoView) this.findViewById(R.id.videoview_videoplayer);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		// Preparation is asynchronous; onPrepared fires once the source is ready.
		videoView.setVideoPath(url);
	}

	private void errorEvent() {
		Toast.makeText(getApplicationContext(), "Can't Play",
				Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		errorEvent();
		// Returning false makes MediaPlayer also call onCompletion, which calls finish again.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// Playback starts only once a seek lands at or after 7000 ms; the listener then
		// unregisters itself so it acts once.
		if (mp.getCurrentPosition() >= 7000) {
			mp.setOnSeekCompleteListener(null);
			videoView.start();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		videoView.start();
		try {
			mediacontroller = new MediaController(this);
			mediacontroller.setAnchorView(videoView);
			mediacontroller.setMediaPlayer(videoView);
			videoView.setMediaController(mediacontroller);
			// show(0) keeps the controller up until hide, so it is attached but starts hidden.
			mediacontroller.show(0);
			mediacontroller.hide();
			mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					LOG_Streaming.d(TAG + ".MediaBuffering", "percent--"
							+ percent);
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "Set mediacontroller Error ", e);
		}
		// Runs even if controller setup failed, since that failure is caught above.
		videoViewLoading.setVisibility(View.GONE);
	}

	@Override
	public void onStreamingSuccess(String URL) {
		LOG_Streaming.d(TAG, "URL : " + URL);
		prepareUI(URL);
	}

	@Override
	public void onStreamingError(String message) {
		// Any lookup failure ends the activity with the same toast; the message is only in the
		// generator's callback.
		errorEvent();

	}
}

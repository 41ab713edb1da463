/*
 * Plays a remote video stream full screen in landscape on a SurfaceView through a MediaPlayer,
 * resuming from a position fetched from a keep-state web service and reporting the reached
 * position back when the fragment is destroyed. onCreateView requests the saved position and wires
 * up the player and surface. surfaceCreated starts async preparation, and onPrepared seeks if a
 * position has arrived, starts playback, binds the controller and starts a one-second poll.
 * Picking a quality in the popup fetches a new stream URL on a worker thread, and streamUrlHandler
 * then replaces this fragment with a new one for that URL. The handler field is the shared
 * liveness flag that the asynchronous callbacks check, and when playback ends a suggestion grid is
 * filled whose items open a details screen.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jess.ui.TwoWayGridView;
import com.alrovio.mobile.android.callback.ResponseCallback;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.MainActivity;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.R;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view.VideoControllerView.MediaPlayerControl;
import com.alrovio.mobile.android.media.util.GenerateUrlStreaming;
import com.alrovio.mobile.android.util.http.UtilHttpConnection;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoPlayerFragment extends Fragment implements ResponseCallback,
		OnPreparedListener, OnCompletionListener, OnSeekCompleteListener,
		SurfaceHolder.Callback, MediaPlayerControl, OnTouchListener {
	
	static final int DELTA = 120;
	SurfaceHolder videoHolder;
	SurfaceView videoSurface;
	MediaPlayer player;
	VideoControllerView controller;
	private View rootView;
	/**
	 * MV_URL is the stream address handed to setDataSource after trimming; Title is only passed on
	 * to the replacement fragment.
	 */
	private String MV_URL = "", Title = "";
	private HashMap<String, String> hashmap = null;
	private boolean lock = false;
	private int cur_time = 0;
	/**
	 * Resume position in ms from the getTime response; -1 means none or unreadable. onPrepared
	 * resets it to -1 after seeking so the resume happens once, and sendTime uses it as a floor.
	 */
	private int played = -1;
	/**
	 * Only when true does onDestroy report the reached position to the keep-state service.
	 */
	private boolean fullmovie = false;
	private Handler handler = new Handler();
	/**
	 * Both are written by the one-second poll; duration is also the value onDestroy reports.
	 */
	private int old_duration = 0;
	private int duration = 0;
	LinearLayout videoViewLoading;

	/**
	 * Third '|' segment after "os=" in the extras string, filled by getSub.
	 */
	private String sounds = "";

	private String getsubExtras = "";
	private boolean FULLSCREEN = true;
	private int display_width = 0;
	private int display_hight = 0;
	private Display display;
	private LinearLayout video_container;

	List<HashMap<String, String>> suggestion_list1 = null;
	ImageButton vol, fps;
	AudioManager audio;
	SettingsContentObserver mSettingsContentObserver;
	private TwoWayGridView gridview;
	double historicX = 0.0;
	double historicY = 0.0;
	/**
	 * Value passed to controller.show, flipped between 0 and 1 on each tap; the volume popup sets
	 * it to 1 when it opens and back to 0 when it closes.
	 */
	int show = 0;

	/**
	 * Stores the playback inputs and leaves sb at 0, the auto-quality code.
	 * setRetainInstance(true) keeps this instance, and so the player and its fields, across
	 * configuration changes.
	 */
	public VideoPlayerFragment(String title,
			HashMap<String, String> hashmap, String url, String getsubExtras,
			boolean fullmovie) {
		this.Title = title;
		this.MV_URL = url;
		this.hashmap = hashmap;
		this.getsubExtras = getsubExtras;
		this.fullmovie = fullmovie;
		setRetainInstance(true);
	}

	/**
	 * Same as the constructor above, but it also takes the quality code sb, which streamUrlHandler
	 * passes on so the new fragment shows the quality the user picked.
	 */
	public VideoPlayerFragment(String title,
			HashMap<String, String> hashmap, String url, String getsubExtras,
			boolean fullmovie,int sb) {
		this.Title = title;
		this.MV_URL = url;
		this.hashmap = hashmap;
		this.getsubExtras = getsubExtras;
		this.fullmovie = fullmovie;
		this.sb=sb;
		setRetainInstance(true);
	}
	/**
	 * The list is shown in the grid once playback completes, and streamUrlHandler hands it on to
	 * the replacement fragment.
	 */
	public void setSuggesstion(List<HashMap<String, String>> suggestion_list1) {
		this.suggestion_list1 = suggestion_list1;
	}
	
	
	/**
	 * Tears down in order: reports the position, clears the liveness flag, releases the player,
	 * unregisters the volume observer, then restores the non-fullscreen window and the orientation
	 * (sensor on large or xlarge screens, portrait otherwise).
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// duration is the last position sampled by the poll; sendTime sends whichever is larger,
		// that or a resume value not yet used.
		if(fullmovie)
			sendTime(duration);
		
		// handler doubles as the "still alive" flag: once it is null, onPrepared, rendercallback,
		// onCompletion, onSeekComplete, streamUrlHandler and the one-second poll all do nothing, and the
		// poll stops rescheduling itself.
		handler = null;
		// Release comes after handler is cleared, so any later player callback finds the flag
		// already null.
		player.release();
		if (mSettingsContentObserver != null)
			getActivity().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
		getActivity().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getActivity().getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		if (isTablet(getActivity()))
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		else
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public boolean isFullScreen() {
		return FULLSCREEN;
	}

	/**
	 * Swaps the window flags that onDestroy swaps back and locks landscape. getTime goes out
	 * first, but onPrepared seeks only if its response has already set played; a later response
	 * does not move playback.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getActivity().getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		rootView = inflater.inflate(R.layout.activity_video_player, null);
		getTime();    
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		this.videoViewLoading = (LinearLayout) this.rootView
				.findViewById(R.id.videoview_loading);
		video_container = (LinearLayout) this.rootView
				.findViewById(R.id.video_container);
		gridview = (TwoWayGridView) this.rootView.findViewById(R.id.gridview);
		// The click listener is cleared and taps go to onTouch, which returns false so the touch
		// still reaches other handlers.
		video_container.setOnClickListener(null);
		video_container.setOnTouchListener(this);
		videoSurface = (SurfaceView) rootView.findViewById(R.id.videoSurface);
		videoHolder = videoSurface.getHolder();
		videoHolder.addCallback(this);

		// Only the data source and listeners are set here; prepareAsync waits for surfaceCreated,
		// because the display must be attached first.
		player = new MediaPlayer();
		controller = new VideoControllerView(getActivity());
		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(getActivity(), Uri.parse(MV_URL.trim()));
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Failures while reading the extras are only printed, so sounds keeps its empty default.
		try {
			getSub(this.getsubExtras);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rootView;
	}

	/**
	 * Finds "os=" in the extras, takes the text from there to the end and splits it on '|'. For
	 * "a&os=x|en|th" this gives "os=x|en|th", split into ["os=x","en","th"], so sounds becomes
	 * "th". It acts only when "os=" occurs after the first character; null extras throw inside the
	 * first try, leave start at -1 and change nothing.
	 */
	public void getSub(String extras) {
		int start = -1;
		String extras1 = "";
		try {
			start = extras.indexOf("os=");
		} catch (Exception e) {
		}

		if (start > 0) {
			try {
				extras1 = extras.substring(start, extras.length());
			} catch (Exception e) {
				extras1 = "null";
				e.printStackTrace();
			}
			try {
				// With fewer than three segments the index throws, the exception is caught and
				// sounds stays as it was.
				String sound = extras1.split("\\|")[2];
				this.sounds = sound;
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				String sub = extras1.split("\\|")[1];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	/**
	 * Sends a setstate request keyed by sso_id and content_id from the shared map; String.valueOf
	 * turns a missing key into "null". The reply reaches rendercallback under the name "sendTime",
	 * which does not parse it.
	 */
	public void sendTime(int time) {
		String url = "http://playlist.example/services/keepstate/keepstate.php";
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("action", "setstate");
		param.put("sso_id", String.valueOf(hashmap.get("sso_id")));
		param.put("content_id", String.valueOf(hashmap.get("content_id")));
		
		// For time 5000 and played -1, 5000 is sent; for time 0 while a resume of 30000 is still
		// pending, 30000 is sent.
		if(time>played)		
			param.put("duration", String.valueOf(time));
		else
			param.put("duration", String.valueOf(this.played));
		
		param.put("device", "android");
		param.put("ref", "movie");
		param.put("format", "json");
		UtilHttpConnection.get(getActivity(), url, param, "sendTime", null, 0,
				this, false, false);
	}

	/**
	 * Asks for the saved position with getstate; the answer comes back to rendercallback under the
	 * name "getTime".
	 */
	public void getTime() {
		String url = "http://playlist.example/services/keepstate/keepstate.php";
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("action", "getstate");
		param.put("sso_id", String.valueOf(hashmap.get("sso_id")));
		param.put("content_id", String.valueOf(hashmap.get("content_id")));
		param.put("format", "json");
		UtilHttpConnection.get(getActivity(), url, param, "getTime", null, 0,
				this, false, false);
	}

	/**
	 * Request failures are ignored, so played keeps its prior value, -1 at the start.
	 */
	@Override
	public void errorcallback(String arg1) {
	
	}

	/**
	 * Only getTime replies are parsed. The reply must look like
	 * {"states":{"state":[{"duration":"42000"}]}}, which sets played to 42000. Any missing key,
	 * empty array or non-numeric value sets played to -1, so no resume seek happens.
	 */
	@Override
	public void rendercallback(String arg1, String conname) {
		if (handler != null)
			if (conname.equalsIgnoreCase("getTime")) {
				try {
					JSONObject response_obj = new JSONObject(arg1);
					JSONArray array = response_obj.getJSONObject("states")
							.getJSONArray("state");
					played = Integer.parseInt(String.valueOf(array
							.getJSONObject(0).get("duration")));
				} catch (Exception e) {
					played = -1;
				}
			}
	}

	/**
	 * Shows the loading view and empties the controller, then stores the chosen quality in the
	 * shared map under "sband", or removes it for auto. The same map supplies the ids for sendTime
	 * and getTime and becomes msg.obj for the next fragment.
	 */
	public void reGenerateUrl(String sband) {
		videoViewLoading.setVisibility(View.VISIBLE);
		controller.removeAllViews();
		if (sband != null)
			hashmap.put("sband", sband);
		else
			try{
				// Removing an absent key from a HashMap just returns null.
				hashmap.remove("sband");
			}catch(Exception e){} 

		final GenerateUrlStreaming gen = new GenerateUrlStreaming(
				getActivity(), streamUrlHandler, hashmap, "APP_KEY_PLACEHOLDER");
		// getUrl runs off the main thread. Its result comes back only through streamUrlHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				gen.getUrl();
			}
		}).start();
		
	}

	/**
	 * Runs once the async prepare finishes. Later stages all depend on the player being ready: the
	 * controller is bound, playback starts, the volume and quality buttons are wired, and the
	 * position poll begins.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		if (handler != null) {
			videoViewLoading.setVisibility(View.GONE);
			controller.setMediaPlayer(this);
			controller.setAnchorView((FrameLayout) rootView
					.findViewById(R.id.videoSurfaceContainer));
	
			// The seek listener restarts playback when the seek lands. Resetting played to -1 also
			// means a later sendTime reports the time argument alone.
			if (played > 0) {
				mp.setOnSeekCompleteListener(this);
				player.seekTo(played);
				player.start();
				played = -1;

			} else
				player.start();
			audio = (AudioManager) getActivity().getSystemService(
					Context.AUDIO_SERVICE);
			vol = (ImageButton) controller.getView().findViewById(R.id.vol);
			fps = (ImageButton) controller.getView().findViewById(R.id.fps);
			// Quality codes other than 0, 2, 3, 4 and 6 leave the button with its layout
			// background.
			if(sb==0)
				fps.setBackgroundResource(R.drawable.icon_auto);
			else if(sb==6)
				fps.setBackgroundResource(R.drawable.icon_hd);
			else if(sb==4)
				fps.setBackgroundResource(R.drawable.icon_high);
			else if(sb==3)
				fps.setBackgroundResource(R.drawable.icon_med);
			else if(sb==2)
				fps.setBackgroundResource(R.drawable.icon_low);
			// Opens the volume popup beside the button at the button's x offset; when the
			// manufacturer or product string contains the checked text, the offset is halved and
			// shifted by 25. The controller is switched to mode 0 while the popup is open and back
			// to 1 on dismiss.
			vol.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View src) {
					HintQuickAction hq = new HintQuickAction(src);

					int x = (int) (src.getX());
					if (Build.MANUFACTURER.toLowerCase().contains("htc")
							|| Build.PRODUCT.toLowerCase().contains("htc"))
						hq.showLikeQuickAction((x / 2) + 25, -10);
					else
						hq.showLikeQuickAction(x, -10);

					hq.setOnDismissListener(new PopupWindow.OnDismissListener() {
						public void onDismiss() {
							controller.show(1);
							show=0;
						}
					});
					controller.show(0);
					show=1;
				}
			});

			// Opens the quality popup along the bottom edge; a choice there ends up in
			// reGenerateUrl.
			fps.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View src) {
					HintQuickAction2 hq = new HintQuickAction2(src);

					hq.showLikeQuickActionFullBottom();
				}
			});
			// Sets the volume icon before the controller appears, so the icon matches the current
			// stream volume.
			updateStuff();
			controller.show();

			// Watches all of Settings.System, including descendants, so hardware volume key
			// changes refresh the volume icon. A new observer replaces the previous one on every
			// onPrepared.
			if (mSettingsContentObserver != null)
				getActivity().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
			mSettingsContentObserver = new SettingsContentObserver(
					new Handler());
			getActivity()
					.getContentResolver()
					.registerContentObserver(
							Settings.System.CONTENT_URI, true,
							mSettingsContentObserver);

			// The first post starts the poll, which keeps rescheduling itself every 1000 ms until
			// handler becomes null.
			handler.post(runnable);
		}
	}

	/**
	 * Refreshes the volume icon on every change under Settings.System. It is constructed with a
	 * Handler created on the thread running onPrepared, so onChange is delivered through that
	 * thread's looper.
	 */
	public class SettingsContentObserver extends ContentObserver {

		public SettingsContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			updateStuff();
		}
	}

	/**
	 * Maps the music volume as a percentage of its maximum onto four icons in quarter steps. For
	 * volume 7 of 15, the percentage is 46.7, so the second icon (50 or less) is chosen. It does
	 * nothing until onPrepared has set audio.
	 */
	public void updateStuff() {
		if (audio != null) {
			double currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
			double maxVolume = audio
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			if ((currentVolume / maxVolume * 100) <= 25)
				vol.setBackgroundResource(R.drawable.icon_volumn_21);
			else if ((currentVolume / maxVolume * 100) <= 50)
				vol.setBackgroundResource(R.drawable.icon_volumn_22);
			else if ((currentVolume / maxVolume * 100) <= 75)
				vol.setBackgroundResource(R.drawable.icon_volumn_23);
			else if ((currentVolume / maxVolume * 100) <= 100)
				vol.setBackgroundResource(R.drawable.icon_volumn_24);
		}
	}

	/**
	 * Stops playback, ignoring state errors, and fills the grid with the suggestions if any were
	 * set, so the user can pick the next item.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (handler != null) {
			try{
				player.pause();
				player.stop();
			}catch(Exception e){}
			if (this.suggestion_list1 != null)
				gridview.setAdapter(new ListAdapter2(getActivity(),
						R.layout.ondemand_items2, this.suggestion_list1));
		}
		
	}

	/**
	 * Completes the resume path from onPrepared by starting playback once the seek has landed,
	 * unless the fragment is already destroyed.
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (handler != null)
			player.start();
		
	}

	/**
	 * Ignores its argument: it always stops playback and asks MainActivity to dismiss the video.
	 */
	public void setFullscreen(boolean fullscreen) {
		try{
			player.pause();
			player.stop();
		}catch(Exception e){}
		((MainActivity) getActivity()).dismissVideo(null);
	}

	/**
	 * Converts dp to px, rounding half up. At density 1.5 a value of 5 gives 7.5 + 0.5 = 8.0, so
	 * the result is 8.
	 */
	public int dpToPx(int value) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return (int) (metrics.density * value + 0.5F);
	}

	// Polls playback position every second to show the loading view while stalled
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (handler != null) {
				try {
					// If the player rejects the call, duration keeps the previous sample, which
					// counts as no movement.
					duration = player.getCurrentPosition();
				} catch (Exception e) {

				}
				// duration holds the current playback position in ms, not the clip length. If it
				// has not moved since the last one-second tick while the player plays, playback counts
				// as stalled and the loading view is shown. The first tick always sees both at 0.
				if (old_duration == duration && player.isPlaying()) {
					videoViewLoading.setVisibility(View.VISIBLE);
				} else {
					videoViewLoading.setVisibility(View.GONE);
					onConfigurationChanged(null);
				}
				old_duration = duration;
				handler.postDelayed(runnable, 1000);
			}
		}
	};

	
	/**
	 * Attaching the display and starting prepareAsync here is what leads to onPrepared. A second
	 * call on an already-prepared player throws IllegalStateException, which is swallowed.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		player.setDisplay(holder);
		try {
			player.prepareAsync();
		} catch (IllegalStateException e) {
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

	/**
	 * The MediaPlayerControl methods below let VideoControllerView drive the player directly; only
	 * start checks the liveness flag, so the controller cannot restart playback after onDestroy.
	 */
	@Override
	public void start() {
		if (handler != null)
			player.start();
	}

	@Override
	public void pause() {
		player.pause();
	}

	@Override
	public int getDuration() {
		return player.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		return player.getCurrentPosition();
	}

	@Override
	public void seekTo(int pos) {

		player.seekTo(pos);
	}

	@Override
	public boolean isPlaying() {
		return player.isPlaying();
	}

	/**
	 * Always reports 0 as the buffered amount.
	 */
	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public void toggleFullScreen() {
	}

	/**
	 * Volume popup with a vertical seek bar bound to the music stream. The bar's max and progress
	 * are the stream's max and current volume, and dragging sets the volume with flags 0, so no
	 * system volume UI appears. The settings observer then refreshes the icon. If audio is still
	 * null, the layout is shown without being bound.
	 */
	private class HintQuickAction extends QuickAction {
		public HintQuickAction(View anchor) {
			super(anchor);
		}

		@Override
		protected void onCreate() {

			ViewGroup root = (ViewGroup) ((LayoutInflater) anchor.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.vol_con, null);
			if (audio != null) {
				VerticalSeekBar volumeBar = (VerticalSeekBar) root
						.findViewById(R.id.calculatorVerticalSeekBar);
				// getting the current and maximum volume

				double currentVolume = audio
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				double maxVolume = audio
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

				if ((currentVolume / maxVolume * 100) <= 25)
					vol.setBackgroundResource(R.drawable.icon_volumn_21);
				else if ((currentVolume / maxVolume * 100) <= 50)
					vol.setBackgroundResource(R.drawable.icon_volumn_22);
				else if ((currentVolume / maxVolume * 100) <= 75)
					vol.setBackgroundResource(R.drawable.icon_volumn_23);
				else if ((currentVolume / maxVolume * 100) <= 100)
					vol.setBackgroundResource(R.drawable.icon_volumn_24);
				// setting up the seekbar
				volumeBar.setMax((int) maxVolume);
				volumeBar.setProgress((int) currentVolume);
				volumeBar
						.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							// For changing the progress of seekbar
							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								audio.setStreamVolume(AudioManager.STREAM_MUSIC,
										progress, 0);
							}

							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							public void onStopTrackingTouch(SeekBar seekBar) {
							}
						});
			}
			setContentView(root);
		}
	}
	/**
	 * Current quality code: 0 is auto, and 6, 4, 3 and 2 match the HD, high, medium and low
	 * buttons in the quality popup.
	 */
	int sb=0;
	/**
	 * Quality popup, using a separate layout on tablets. Each button stores its code in sb, calls
	 * reGenerateUrl with it as a string (auto passes null so "sband" is removed) and closes. The
	 * button that matches the current sb is disabled and highlighted, so the current choice cannot
	 * be picked again.
	 */
	private class HintQuickAction2 extends QuickAction {
		public HintQuickAction2(View anchor) {
			super(anchor);
		}

		@Override
		protected void onCreate() {
			LayoutInflater inflater = (LayoutInflater) anchor.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup root;

			if (isTablet(getActivity()))
				root = (ViewGroup) inflater.inflate(R.layout.fps_con2, null);
			else
				root = (ViewGroup) inflater.inflate(R.layout.fps_con, null);
			final Button bt_auto = (Button) root.findViewById(R.id.bt_auto);
			final Button bt_hd = (Button) root.findViewById(R.id.bt_hd);
			final Button bt_hi = (Button) root.findViewById(R.id.bt_hi);
			final Button bt_med = (Button) root.findViewById(R.id.bt_med);
			final Button bt_low = (Button) root.findViewById(R.id.bt_low);

			Button bt_can = (Button) root.findViewById(R.id.bt_can);

			bt_can.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
				}
			});

			bt_auto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					sb=0;
					reGenerateUrl(null);
					dismiss();
				}
			});
			bt_hd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					sb=6;
					reGenerateUrl("6");
					dismiss();
				}
			});
			bt_hi.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					sb=4;
					reGenerateUrl("4");
					dismiss();
				}
			});
			bt_med.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					sb=3;
					reGenerateUrl("3");
					dismiss();
				}
			});
			
			bt_low.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					sb=2;
					reGenerateUrl("2");
					dismiss();
				}
			});
			
			 if(sb==0){
				 bt_auto.setEnabled(false);
				 bt_auto.setBackgroundResource(R.drawable.butt1);
				 bt_auto.setTextColor(Color.parseColor("#1B75BB"));
			 }
			 else if(sb==6){
				 bt_hd.setEnabled(false);
				 bt_hd.setBackgroundResource(R.drawable.butt1);
				 bt_hd.setTextColor(Color.parseColor("#1B75BB"));
			 }
			 else if(sb==4){
				 bt_hi.setEnabled(false);
				 bt_hi.setBackgroundResource(R.drawable.butt1);
				 bt_hi.setTextColor(Color.parseColor("#1B75BB"));
			 }
			 else if(sb==3){
				 bt_med.setEnabled(false);
				 bt_med.setBackgroundResource(R.drawable.butt1);
				 bt_med.setTextColor(Color.parseColor("#1B75BB"));
			 }
			 else if(sb==2){
				 bt_low.setEnabled(false);
				 bt_low.setBackgroundResource(R.drawable.butt1);
				 bt_low.setTextColor(Color.parseColor("#1B75BB"));
			 }
				
			setContentView(root);
		}
	}

	/**
	 * Reads the size bits of screenLayout; 4 is the xlarge size value, and either xlarge or large
	 * counts as a tablet.
	 */
	public boolean isTablet(Context context) {
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);

		return (xlarge || large);
	}

	/**
	 * Each finger lift shows the controller in the current mode and flips the mode between 0 and
	 * 1; returning false leaves the event unconsumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if (event.getAction() == MotionEvent.ACTION_UP ){
			controller.show(show);
			if(show==0)
				show=1;
			else
				show=0;
		}
		return false;
	}

	// Receives the regenerated streaming URL and restarts playback in a new fragment
	private Handler streamUrlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 9852 is acted on. It reads "url" from the message data, stops and
			// dismisses this player, then adds a new fragment built from the map in msg.obj, the
			// "arg0" extras, the same fullmovie flag and the current sb.
			if (handler != null) {
				switch (msg.what) {
				case 9852:
					String url = msg.getData().getString("url");
					MV_URL = url.trim();
					getTime();
					try {
						player.pause();
						player.stop();
					} catch (Exception e) {
					}

					 ((MainActivity) getActivity())
								.dismissVideo(null);
					 // The new fragment calls getTime in its own onCreateView, so it can resume
					 // from the stored position.
					 VideoPlayerFragment vp = new VideoPlayerFragment(Title,(HashMap<String, String>) msg.obj, url,	
					 msg.getData().getString("arg0"),fullmovie,sb); 
					 vp.setSuggesstion(suggestion_list1);
					 MainActivity m=(MainActivity)getActivity();
					 m.addViedoView(vp);
					 
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Renders suggestion maps as grid cells with a thumbnail, title and badge, reusing cell views
	 * through ViewHolder2.
	 */
	class ListAdapter2 extends ArrayAdapter<HashMap<String, String>> {
		private List<HashMap<String, String>> items;
		Context context;

		public ListAdapter2(Context context, int textViewResourceId,
				List<HashMap<String, String>> media) {
			super(context, textViewResourceId, media);
			this.items = media;
			this.context = context;
			resId = textViewResourceId;

		}

		int resId = 0;

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public HashMap<String, String> getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the holder cached in the tag when a cell is recycled. The badge image is hidden
		 * first, so a recycled cell does not keep the previous item's badge.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder2 holder;
			int positions = position;

			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(resId, null);
				holder = new ViewHolder2();
				holder.ondemand_item_img = (ImageView) v
						.findViewById(R.id.ondemand_item_img);
				holder.ondemand_item_img_hd = (ImageView) v
						.findViewById(R.id.ondemand_item_img_hd);
				holder.ondemand_item_img_syncs = (ImageView) v
						.findViewById(R.id.ondemand_item_img_syncs);
				holder.ondemand_item_txt = (TextView) v
						.findViewById(R.id.ondemand_item_txt);
				v.setTag(holder);

			} else {
				holder = (ViewHolder2) v.getTag();
			}
			AQuery aq = new AQuery(context);

			holder.ondemand_item_img_hd.setVisibility(View.GONE);

			final HashMap<String, String> o = items.get(positions);
			if (o != null) {
				holder.ondemand_item_txt.setText(String
						.valueOf(o.get("title")));

				// find badge and hd
				boolean ishd = false;
				String badge = "";

				// An "hd" value that is missing, "null" or empty counts as not HD, since
				// String.valueOf maps a missing value to "null".
				try {
					String s = String.valueOf(o.get("hd"));
					if (!s.equals("null") && !(s.equals("")))
						ishd = true;
				} catch (Exception e1) {
				}

				try {
					badge = String.valueOf(o.get("badge"));
				} catch (Exception e1) {
				}

				try {
					if (String.valueOf(badge).equalsIgnoreCase("null"))
						badge = "";
				} catch (Exception e1) {
				}

				// Without a badge, an HD item shows the plain HD icon. With one of the six known
				// badge names, the icon combines HD and the badge, or shows the badge alone for
				// non-HD items; for example hd "1" with badge "hot" gives hdhot. Unknown badge
				// names leave the image hidden.
				if (String.valueOf(badge).equalsIgnoreCase("null")
						|| String.valueOf(badge).equals("")) {// no badge

					if (ishd) {
						holder.ondemand_item_img_hd.setVisibility(View.VISIBLE);
						holder.ondemand_item_img_hd
								.setBackgroundResource(R.drawable.hd);
					}
				} else {// has badge

					if (ishd) {
						if (badge.equalsIgnoreCase("best_seller")) {

							holder.ondemand_item_img_hd
									.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.hdbs);
						} else if (badge.equalsIgnoreCase("dont_miss")) {

							holder.ondemand_item_img_hd
									.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.hddm);
						} else if (badge.equalsIgnoreCase("new")) {

							holder.ondemand_item_img_hd
									.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.hdnews);
						} else if (badge.equalsIgnoreCase("hot")) {

							holder.ondemand_item_img_hd
									.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.hdhot);
						} else if (badge.equalsIgnoreCase("free")) {

							holder.ondemand_item_img_hd
									.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.hdfree);
						} else if (badge.equalsIgnoreCase("editor_pick")) {
							holder.ondemand_item_img_hd
									.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.hdep);
						}

					} else {
						if (badge.equalsIgnoreCase("best_seller")) {
							holder.ondemand_item_img_hd
									.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.bs);
						} else if (badge.equalsIgnoreCase("dont_miss")) {
							holder.ondemand_item_img_hd
									.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.dm);
						} else if (badge.equalsIgnoreCase("new")) {
							holder.ondemand_item_img_hd
									.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.news);
						} else if (badge.equalsIgnoreCase("hot")) {
							holder.ondemand_item_img_hd
									.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.hot);
						} else if (badge.equalsIgnoreCase("free")) {
							holder.ondemand_item_img_hd
									.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.free);
						} else if (badge.equalsIgnoreCase("editor_pick")) {
							holder.ondemand_item_img_hd
									.setVisibility(View.VISIBLE);
							holder.ondemand_item_img_hd
									.setBackgroundResource(R.drawable.ep);
						}
					}
				}

				// The thumbnail is requested through the image service URL and loaded by AQuery,
				// with the sync view shown as progress.
				String url = "http://images.example/file.php?size=375x500&image="
						+ String.valueOf(o.get("thumbnail"));

				aq.id(holder.ondemand_item_img)
						.progress(holder.ondemand_item_img_syncs).image(url);
				// Tapping a suggestion stops playback, pops the back stack, dismisses the video
				// and pushes a details fragment for that item under the tag "detail".
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View vv) {
						try{
							player.pause();
							player.stop();
						}catch(Exception e){}
						getActivity().getSupportFragmentManager().popBackStack();
						Fragment newContent = new DetailsFragment(o, false, false);
						MainActivity fca = ((MainActivity) getActivity());
						fca.dismissVideo(null);
						fca.stackFragment(newContent, "detail");
					}
				});
			}
			return v;
		}

	}

	/**
	 * Child views of one grid cell, cached in the cell's tag so getView skips the findViewById
	 * lookups on reuse.
	 */
	static class ViewHolder2 {
		ImageView ondemand_item_img;
		TextView ondemand_item_txt;
		ImageView ondemand_item_img_hd;
		ImageView ondemand_item_img_syncs;
	}
}

/*
 * A FrameLayout of playback controls that attaches itself at the bottom of an anchor ViewGroup
 * while showing and removes itself on fade-out. setAnchorView, which inflates the layout and wires
 * the buttons, and setMediaPlayer must both be called before show does anything. Two Runnables on
 * one Handler drive it: mShowProgress refreshes the bar and times while playing, and mFadeOut
 * detaches the view after the timeout. mShowing tracks whether it is attached, and mDragging stops
 * refreshes while the user drags the seek bar.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.view;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.R;

import java.util.Locale;

/**
 * Playback controls laid at the bottom of a player's anchor view: play/pause, a seek bar with the
 * current and total time, and the volume and quality buttons the player wires itself (getView()).
 * show(timeout) hides them again after timeout ms; 0 keeps them up.
 */
public class VideoControllerView extends FrameLayout {

	/** What the controls drive. */
	public interface MediaPlayerControl {
		void start();

		void pause();

		int getDuration();

		int getCurrentPosition();

		void seekTo(int pos);

		boolean isPlaying();

		int getBufferPercentage();

		boolean canPause();

		boolean canSeekBackward();

		boolean canSeekForward();

		void toggleFullScreen();
	}

	/**
	 * Time in ms the controls stay up after each interaction.
	 */
	private static final int sDefaultTimeout = 3000;
	private MediaPlayerControl mPlayer;
	private ViewGroup mAnchor;
	private View mRoot;
	private ImageButton mPauseButton;
	private SeekBar mProgress;
	private TextView mEndTime, mCurrentTime;
	private boolean mShowing, mDragging;
	private Handler mHandler = new Handler();

	public VideoControllerView(Context context) {
		super(context);
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
	}

	public void setAnchorView(ViewGroup view) {
		mAnchor = view;
		// Clearing old children means a repeated call replaces the layout instead of stacking a
		// second one.
		removeAllViews();
		mRoot = LayoutInflater.from(getContext()).inflate(R.layout.video_controller, null);
		addView(mRoot, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPauseButton = (ImageButton) mRoot.findViewById(R.id.pause);
		mPauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles playback, then show refreshes the icon and restarts the timeout.
				if (mPlayer.isPlaying())
					mPlayer.pause();
				else
					mPlayer.start();
				show(sDefaultTimeout);
			}
		});
		mProgress = (SeekBar) mRoot.findViewById(R.id.mediacontroller_progress);
		// Progress is in thousandths of the duration: 30000 ms of 120000 ms is 250.
		mProgress.setMax(1000);
		mProgress.setOnSeekBarChangeListener(mSeekListener);
		mEndTime = (TextView) mRoot.findViewById(R.id.time);
		mCurrentTime = (TextView) mRoot.findViewById(R.id.time_current);
	}

	public View getView() {
		return mRoot;
	}

	public void show() {
		show(sDefaultTimeout);
	}

	public void show(int timeout) {
		// a tap before the player is prepared finds nothing to control
		if (mAnchor == null || mPlayer == null)
			return;
		// mShowing guards against adding this view to the anchor twice.
		if (!mShowing) {
			mAnchor.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
			mShowing = true;
		}
		mPauseButton.setEnabled(mPlayer.canPause());
		mProgress.setEnabled(mPlayer.canSeekBackward() || mPlayer.canSeekForward());
		mPauseButton.setImageResource(mPlayer.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
		// Removed before posting so only one refresh chain runs at a time.
		mHandler.removeCallbacks(mShowProgress);
		mHandler.post(mShowProgress);
		mHandler.removeCallbacks(mFadeOut);
		// With 0 no fade-out is queued, so the controls stay until a later show with a timeout.
		if (timeout != 0)
			mHandler.postDelayed(mFadeOut, timeout);
	}

	private Runnable mFadeOut = new Runnable() {
		@Override
		public void run() {
			if (mShowing) {
				mAnchor.removeView(VideoControllerView.this);
				mHandler.removeCallbacks(mShowProgress);
				mShowing = false;
			}
		}
	};

	// moves the seek bar and times once a second while playing
	private Runnable mShowProgress = new Runnable() {
		@Override
		public void run() {
			int position = setProgress();
			// The next refresh lands on the next whole second: at 12345 ms the delay is 655 ms.
			if (!mDragging && mShowing && mPlayer.isPlaying())
				mHandler.postDelayed(mShowProgress, 1000 - (position % 1000));
		}
	};

	private int setProgress() {
		// During a drag the views are left to the seek listener.
		if (mDragging)
			return 0;
		int position = mPlayer.getCurrentPosition();
		int duration = mPlayer.getDuration();
		// A duration of 0 or less leaves the bar as it is; long arithmetic keeps 1000 times a long
		// position from overflowing int.
		if (duration > 0)
			mProgress.setProgress((int) (1000L * position / duration));
		// Buffer percent 0 to 100 maps onto the 0 to 1000 scale.
		mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
		mEndTime.setText(stringForTime(duration));
		mCurrentTime.setText(stringForTime(position));
		return position;
	}

	private String stringForTime(int ms) {
		// Negative times show as zero: 3725000 ms gives "1:02:05", and 65000 ms gives "01:05".
		int s = Math.max(ms, 0) / 1000;
		if (s >= 3600)
			return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
		return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
	}

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// show(0) keeps the controls up for the whole drag.
			show(0);
			mDragging = true;
			mHandler.removeCallbacks(mShowProgress);
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (fromuser) {
				// Seeks while dragging: progress 250 of a 120000 ms duration seeks to 30000 ms.
				int position = (int) ((long) mPlayer.getDuration() * progress / 1000L);
				mPlayer.seekTo(position);
				mCurrentTime.setText(stringForTime(position));
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			mDragging = false;
			// Restarts the refresh chain and the fade-out timeout.
			show(sDefaultTimeout);
		}
	};
}

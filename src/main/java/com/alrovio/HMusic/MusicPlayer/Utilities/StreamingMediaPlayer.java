package com.alrovio.HMusic.MusicPlayer.Utilities;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import com.alrovio.HMusic.MusicPlayer.Music.MusicState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Plays a track while it downloads. startStreaming fetches the file into the cache folder on a
 * worker thread; playback starts once the first BUFFER_SECONDS are there (or the whole file, if
 * shorter), and moves on to the complete file when the download ends. The media player exists
 * from then on (getMediaPlayer is null before). State, time text, buffered and played percent go
 * to the listener on the main thread.
 */
public class StreamingMediaPlayer {

	public interface OnStreamingListener {
		void onStateChangedListener(MusicState state);

		void onTimePlayUpdated(String time);

		void onPercentDownloadUpdated(float percent);

		void onPlayProgressUpdated(float percent);
	}

	private static final int BUFFER_SECONDS = 10;

	private Context context;
	private Handler handler;
	private OnStreamingListener listener;
	private MediaPlayer mediaPlayer;
	private File file;
	private volatile boolean interrupted;

	private final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			playProgressUpdater();
		}
	};

	public StreamingMediaPlayer(Context context) {
		this.context = context;
		handler = new Handler(context.getMainLooper());
	}

	public void setOnStreamingListener(OnStreamingListener l) {
		listener = l;
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * @param mediaLengthInKb and mediaLengthInSeconds give the bytes a second, hence how much
	 *            makes BUFFER_SECONDS; the length in KB also stands for the size when the server
	 *            gives none.
	 */
	public void startStreaming(final String url, final long mediaLengthInKb, long mediaLengthInSeconds)
			throws IOException {
		file = new File(context.getCacheDir(), Uri.parse(url).getLastPathSegment());
		final OutputStream out = new FileOutputStream(file);
		final long buffer = mediaLengthInKb * 1024 * BUFFER_SECONDS / mediaLengthInSeconds;
		new Thread() {
			@Override
			public void run() {
				InputStream in = null;
				try {
					URLConnection connection = new URL(url).openConnection();
					in = connection.getInputStream();
					long size = connection.getContentLength() > 0 ? connection.getContentLength() : mediaLengthInKb * 1024;
					byte[] bytes = new byte[8192];
					long read = 0;
					for (int n; !interrupted && (n = in.read(bytes)) > 0;) {
						out.write(bytes, 0, n);
						out.flush();
						boolean buffered = read < buffer && read + n >= buffer;
						if (buffered || read * 100 / size != (read + n) * 100 / size) {
							handler.post(new Progress((read + n) * 100f / size, buffered));
						}
						read += n;
					}
					in.close();
					handler.post(new Progress(100, true));
				} catch (IOException e) {
					handler.post(new Progress(-1, false));
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}.start();
	}

	/**
	 * Runs on the main thread: reports the buffered percent and starts playback or moves it on to
	 * the longer file; a failed download (percent -1) ends the track.
	 */
	private class Progress implements Runnable {
		private float percent;
		private boolean play;

		Progress(float percent, boolean play) {
			this.percent = percent;
			this.play = play;
		}

		@Override
		public void run() {
			if (interrupted) {
				return;
			}
			if (percent < 0) {
				listener.onStateChangedListener(MusicState.END);
				return;
			}
			listener.onPercentDownloadUpdated(percent);
			if (play) {
				try {
					startMediaPlayer();
				} catch (Exception e) {
					listener.onStateChangedListener(MusicState.END);
				}
			}
		}
	}

	private void startMediaPlayer() throws IOException {
		boolean playing = true;
		int position = 0;
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					playProgressUpdater();
					listener.onStateChangedListener(MusicState.END);
				}
			});
		} else {
			playing = mediaPlayer.isPlaying();
			position = mediaPlayer.getCurrentPosition();
			mediaPlayer.reset();
		}
		mediaPlayer.setDataSource(file.getAbsolutePath());
		mediaPlayer.prepare();
		mediaPlayer.seekTo(position);
		if (playing) {
			mediaPlayer.start();
			listener.onStateChangedListener(MusicState.PLAY);
			playProgressUpdater();
		}
	}

	/** Reports the played percent and time text, and again every second while playing. */
	public void playProgressUpdater() {
		int position = mediaPlayer.getCurrentPosition();
		int duration = mediaPlayer.getDuration();
		listener.onPlayProgressUpdated(duration > 0 ? position * 100f / duration : 0);
		listener.onTimePlayUpdated(time(position) + " / " + time(duration));
		handler.removeCallbacks(progressUpdater);
		if (mediaPlayer.isPlaying()) {
			handler.postDelayed(progressUpdater, 1000);
		}
	}

	private static String time(int millis) {
		int seconds = millis / 1000;
		return seconds / 60 + ":" + String.format("%02d", seconds % 60);
	}

	/** Stops the download and the playback; nothing more is reported. */
	public void interrupt() {
		interrupted = true;
		handler.removeCallbacksAndMessages(null);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}

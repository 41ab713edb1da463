package com.alrovio.mobile.android.media.MusicHelper;

/**
 * Action names of MusicPlayerService: the commands it is started with, and the action of the
 * state and position broadcasts it sends.
 */
public class ServicesKey {

	public static String ACTION_PLAY() {
		return "com.alrovio.mobile.android.media.action.PLAY";
	}

	public static String ACTION_RESUME() {
		return "com.alrovio.mobile.android.media.action.RESUME";
	}

	public static String ACTION_PAUSE() {
		return "com.alrovio.mobile.android.media.action.PAUSE";
	}

	public static String ACTION_STOP() {
		return "com.alrovio.mobile.android.media.action.STOP";
	}

	public static String ACTION_SEEKTO() {
		return "com.alrovio.mobile.android.media.action.SEEKTO";
	}

	public static String ACTION_MUSIC_SERVICE() {
		return "com.alrovio.mobile.android.media.action.MUSIC_SERVICE";
	}
}

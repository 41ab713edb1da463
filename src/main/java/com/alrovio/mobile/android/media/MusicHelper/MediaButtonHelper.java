package com.alrovio.mobile.android.media.MusicHelper;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Makes a receiver (MusicIntentReceiver) the one that gets the media buttons.
 */
public class MediaButtonHelper {

	public static void registerMediaButtonEventReceiverCompat(AudioManager audioManager,
			ComponentName receiver) {
		audioManager.registerMediaButtonEventReceiver(receiver);
	}
}

package com.alrovio.mobile.android.media.MusicHelper;

/**
 * Told by AudioFocusHelper when the audio focus is gained or lost. canDuck: the loss allows
 * playing on at a low volume.
 */
public interface MusicFocusable {
	void onGainedAudioFocus();

	void onLostAudioFocus(boolean canDuck);
}

package com.alrovio.mobile.android.media.MusicHelper;

import android.media.AudioManager;

/**
 * Registers a remote control with the audio manager, so the lock screen shows it.
 */
public class RemoteControlHelper {

	public static void registerRemoteControlClient(AudioManager audioManager,
			RemoteControlClientCompat remoteControlClient) {
		audioManager.registerRemoteControlClient(remoteControlClient.remoteControlClient);
	}
}

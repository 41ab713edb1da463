package com.alrovio.mobile.android.media.MusicHelper;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

/**
 * The lock-screen remote control of the playing song: its playback state, the buttons it offers
 * and the song's metadata, on android.media.RemoteControlClient.
 */
public class RemoteControlClientCompat {

	final RemoteControlClient remoteControlClient;

	// mediaButtonIntent: the broadcast the remote control's buttons send
	public RemoteControlClientCompat(PendingIntent mediaButtonIntent) {
		remoteControlClient = new RemoteControlClient(mediaButtonIntent);
	}

	public void setPlaybackState(int state) {
		remoteControlClient.setPlaybackState(state);
	}

	public void setTransportControlFlags(int transportControlFlags) {
		remoteControlClient.setTransportControlFlags(transportControlFlags);
	}

	public MetadataEditorCompat editMetadata(boolean startEmpty) {
		return new MetadataEditorCompat(remoteControlClient.editMetadata(startEmpty));
	}

	/**
	 * Collects metadata values; apply() hands them to the remote control.
	 */
	public static class MetadataEditorCompat {

		private RemoteControlClient.MetadataEditor editor;

		MetadataEditorCompat(RemoteControlClient.MetadataEditor editor) {
			this.editor = editor;
		}

		public void putString(int key, String value) {
			editor.putString(key, value);
		}

		public void putLong(int key, long value) {
			editor.putLong(key, value);
		}

		public void putBitmap(int key, Bitmap bitmap) {
			editor.putBitmap(key, bitmap);
		}

		public void apply() {
			editor.apply();
		}
	}
}

package com.alrovio.mobile.android.media.MusicHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the ACTION_MUSIC_SERVICE broadcasts of MusicPlayerService and hands their contents to
 * the listener: every intent as it came, then the state or the position it carries.
 */
public class MusicPlayerReceiver extends BroadcastReceiver {

	public interface OnMusicDataReceive {
		void getDataReceive(Intent _intent);

		void onMusicStateChanged(String _title, String _desc, String _state);

		void onMusicUpdatePosition(String _title, String _desc, int _pos, int _duration);
	}

	private OnMusicDataReceive onMusicDataReceive;

	public void setOnMusicDataReceiveListener(OnMusicDataReceive _listener) {
		this.onMusicDataReceive = _listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		onMusicDataReceive.getDataReceive(intent);
		String cmd = intent.getStringExtra("CMD");
		if ("CMD_STATE_CHANGED".equals(cmd)) {
			onMusicDataReceive.onMusicStateChanged(intent.getStringExtra("Title"),
					intent.getStringExtra("Description"), intent.getStringExtra("MusicState"));
		} else if ("CMD_UPDATE_POSITION".equals(cmd)) {
			onMusicDataReceive.onMusicUpdatePosition(intent.getStringExtra("Title"),
					intent.getStringExtra("Description"), intent.getIntExtra("Position", 0),
					intent.getIntExtra("Duration", 0));
		}
	}
}

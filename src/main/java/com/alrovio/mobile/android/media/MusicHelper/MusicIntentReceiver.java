package com.alrovio.mobile.android.media.MusicHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Receives the media buttons (headset, lock screen) and sends MusicPlayerService the matching
 * action: play/pause and play toggle, pause pauses, stop stops.
 */
public class MusicIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		KeyEvent key = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (key.getAction() != KeyEvent.ACTION_DOWN) {
			return;
		}
		String action;
		switch (key.getKeyCode()) {
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				action = ServicesKey.ACTION_RESUME();
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				action = ServicesKey.ACTION_PAUSE();
				break;
			case KeyEvent.KEYCODE_MEDIA_STOP:
				action = ServicesKey.ACTION_STOP();
				break;
			default:
				return;
		}
		context.startService(new Intent(action).setPackage(context.getPackageName()));
	}
}

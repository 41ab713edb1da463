/*
 * Runs the demo music screen and MusicPlayerService without a real service connection. Taps on the
 * screen only record start-service intents, and each helper takes the next recorded intent, checks
 * its action and hands it to a service controller by hand. The shadow media player is told the
 * stream lasts 200000 ms, so the time label reads position over 3:20. play creates the service
 * from the first command and waits for Playing. The tests then drive pause, stop, seek, binding
 * and audio-focus loss from that state.
 */
package com.alrovio.mobile.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alrovio.mobile.android.media.MusicHelper.ServicesKey;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DemoMusicPlayerTest {

	private Application app;
	private DemoMusicPlayer demo;
	/**
	 * Set by play and reused by command, so command only works after play has run in the same
	 * test.
	 */
	private ServiceController<MusicPlayerService> service;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		// the stand-in's stream of content 2072916, 3:20 long
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://audio.example/song/2072916/playlist.m3u8"),
				new ShadowMediaPlayer.MediaInfo(200000, 0));
		demo = Robolectric.setupActivity(DemoMusicPlayer.class);
		// Clearing here means the first intent sent reads later is the play command rather than
		// anything recorded during setup.
		shadowOf(app).clearStartedServices(); // its bind
	}

	private String text(DemoMusicPlayer screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the next command the screen sent the service
	private Intent sent(String action) {
		Intent i = shadowOf(app).getNextStartedService();
		assertEquals(action, i.getAction());
		return i;
	}

	private void command(String action) {
		// startId 2 follows the 1 that play used. The looper is drained afterwards so state
		// updates posted to the screen show before the assertions.
		service.withIntent(sent(action)).startCommand(0, 2);
		idle();
	}

	// fills the form with the music preset, taps play and runs the service on what the screen sent
	private MusicPlayerService play() throws Exception {
		demo.findViewById(R.id.btnGenMusic).performClick();
		demo.findViewById(R.id.btnPlay).performClick();
		service = Robolectric.buildService(MusicPlayerService.class, sent(ServicesKey.ACTION_PLAY())).create().startCommand(0, 1);
		// Waits up to 200 rounds of 50 ms for the state label, since it updates asynchronously. If
		// Playing never appears the method still returns and the caller's assertion fails.
		for (int i = 0; i < 200 && !text(demo, R.id.txtState).equals("Playing"); i++) {
			idle();
			Thread.sleep(50);
		}
		return service.get();
	}

	@Test
	public void playStreamsTheStandInSongAndShowsStateAndPosition() throws Exception {
		assertTrue(play().mPlayer.isPlaying());
		assertEquals("Playing", text(demo, R.id.txtState));
		assertEquals("myMusic", text(demo, R.id.txtTitle));
		// Advancing the main looper clock by one second moves the position to 1000 ms, shown as
		// 0:01 of 3:20.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("0:01 / 3:20", text(demo, R.id.txtTime));
	}

	@Test
	public void pauseAndStopChangeTheState() throws Exception {
		MusicPlayerService s = play();
		demo.findViewById(R.id.btnPause).performClick();
		// The pause button's intent carries ACTION_RESUME; once the service handles it the state
		// label reads Paused.
		command(ServicesKey.ACTION_RESUME());
		assertEquals("Paused", text(demo, R.id.txtState));
		demo.findViewById(R.id.btnStop).performClick();
		command(ServicesKey.ACTION_STOP());
		assertEquals("Stopped", text(demo, R.id.txtState));
		assertTrue(shadowOf(s).isStoppedBySelf());
	}

	@Test
	public void seekMovesThePosition() throws Exception {
		play();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		SeekBar bar = (SeekBar) demo.findViewById(R.id.seekBar);
		// Progress is in milliseconds. Seeking to 60000 and then playing one more second gives
		// 61000 ms, shown as 1:01. onStopTrackingTouch is called directly because setProgress
		// alone does not report the end of a drag.
		bar.setProgress(60000);
		demo.onStopTrackingTouch(bar);
		command(ServicesKey.ACTION_SEEKTO());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("1:01 / 3:20", text(demo, R.id.txtTime));
	}

	@Test
	public void boundServiceGivesTitleAndState() throws Exception {
		MusicPlayerService s = play();
		// Binding is faked by registering the running service's binder for its component, so the
		// second screen's bind reaches this service and reads the title and state from it.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayerService.class), s.onBind(null));
		DemoMusicPlayer other = Robolectric.setupActivity(DemoMusicPlayer.class);
		idle();
		assertEquals("Playing", text(other, R.id.txtState));
		assertEquals("myMusic", text(other, R.id.txtTitle));
	}

	@Test
	public void losingAudioFocusPauses() throws Exception {
		MusicPlayerService s = play();
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Delivers a permanent focus loss to the listener from the service's last audio focus
		// request.
		shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertFalse(s.mPlayer.isPlaying());
	}
}

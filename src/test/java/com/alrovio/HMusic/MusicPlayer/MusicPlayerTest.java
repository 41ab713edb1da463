/*
 * Robolectric tests for the MusicPlayer activity and MusicPlayerService, run against StubServer.
 * Each player is built from an intent, and toService hands the service the intents the activity
 * started. Assertions read the activity's state field, the play button's drawable and the
 * notification with id 0x141. The tests cover the example screen, play and pause, next and back
 * through history, an absent track, and downloading.
 */
package com.alrovio.HMusic.MusicPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovio.HMusic.MusicPlayer.Database.DB_MusicHistory;
import com.alrovio.HMusic.MusicPlayer.Music.MusicState;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Collections;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

	private static final String BROBOB = "http://audio.example/sound/brobob.mp3";
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<MusicPlayerService> service;

	@Before
	public void startServer() throws Exception {
		// Later calls to StubServer.start() are also used to read the requests the server has
		// recorded.
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	private MusicPlayer open(String id, String url, String title, String canDownload) {
		Intent i = new Intent(app, MusicPlayer.class);
		i.putExtra("content_id", id);
		i.putExtra("url", url);
		i.putExtra("title", title);
		i.putExtra("desc", "desc " + title);
		i.putExtra("can_download", canDownload);
		i.putExtra("share_url", "-");
		return Robolectric.buildActivity(MusicPlayer.class, i).setup().get();
	}

	/** Hands the next intent the activity sent to the service, as the system would. */
	private Intent toService() {
		// Robolectric only records started services. This helper takes the next recorded intent
		// and delivers it to the service.
		Intent i = shadowOf(app).getNextStartedService();
		// The service is created once per test and reused, so later intents reach the same
		// instance with its playback state.
		if (service == null) {
			service = Robolectric.buildService(MusicPlayerService.class, i).create();
		}
		// Delivers the intent with flags 0 and start id 1, then idles the looper to run anything
		// the command queued on the main thread.
		service.withIntent(i).startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		return i;
	}

	private void waitFor(MusicPlayer player, MusicState state) throws InterruptedException {
		// Polls up to 500 times at 10 ms, about five seconds, idling each time so main-thread
		// posts can change the state.
		for (int i = 0; i < 500 && player.state != state; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(state, player.state);
	}

	private static int image(MusicPlayer player) {
		// The resource id the play button's drawable was created from, which tells the play and
		// pause icons apart.
		return shadowOf(((ImageView) player.findViewById(R.id.btnPlay)).getDrawable()).getCreatedFromResId();
	}

	private Object notification() {
		// The notification posted under id 0x141, or null when none is showing.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0x141);
	}

	@Test
	public void exampleThaiTitleShowsAndIsStoredAsWritten() {
		MusicPlayerExample example = Robolectric.setupActivity(MusicPlayerExample.class);
		example.findViewById(R.id.btnBaiMon).performClick();
		// The click is expected to start MusicPlayer. The test takes that intent from the shadow
		// and builds the activity itself.
		MusicPlayer player = Robolectric.buildActivity(MusicPlayer.class, shadowOf(example).getNextStartedActivity()).setup().get();

		assertEquals("มันคงเป็นความรัก", ((TextView) player.findViewById(R.id.txtTitleAudio)).getText().toString());
		assertEquals("ใบหม่อน พิมพ์วลัญช์  ศรีเมือง", ((TextView) player.findViewById(R.id.txtDescAudio)).getText().toString());
		// The title must be identical in the view and in the stored row for id 530882.
		assertEquals("มันคงเป็นความรัก", new DB_MusicHistory(app).getMusic("530882").getTitle());
	}

	@Test
	public void exampleTrackIsStoredStreamedAndPlaysAndPauses() throws Exception {
		MusicPlayerExample example = Robolectric.setupActivity(MusicPlayerExample.class);
		example.findViewById(R.id.btnSoe).performClick();
		Intent intent = shadowOf(example).getNextStartedActivity();
		// Gives the cached file path a 3000 ms duration with no preparation delay, so
		// ShadowMediaPlayer accepts it as a data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(app.getCacheDir(), "brobob.mp3").getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		MusicPlayer player = Robolectric.buildActivity(MusicPlayer.class, intent).setup().get();

		Music stored = new DB_MusicHistory(app).getMusic("123456");
		assertEquals(BROBOB, stored.getUrl());
		assertEquals(intent.getStringExtra("thumbnail"), stored.getThumbnailUrl());
		assertNotNull(stored.getThumbnailUrl());

		toService();
		waitFor(player, MusicState.PLAY);
		// StubServer records each request as host, a space, then the path.
		assertTrue(StubServer.start().requests.contains("audio.example /sound/brobob.mp3"));
		// The whole track body, 24044 bytes, is expected in the cache folder.
		assertEquals(24044, new File(app.getCacheDir(), "brobob.mp3").length());
		assertEquals(R.drawable.wrapper_play_bt_pause, image(player));
		assertNotNull(notification());

		player.findViewById(R.id.btnPlay).performClick();
		// toService delivers the click's intent and also returns it, so its action can be checked.
		assertEquals(MusicPlayerService.ACTION_PAUSE, toService().getAction());
		assertEquals(MusicState.PAUSE, player.state);
		assertEquals(R.drawable.wrapper_play_bt_play, image(player));
		// Pausing is expected to remove the notification; resuming is expected to post it again.
		assertNull(notification());

		player.findViewById(R.id.btnPlay).performClick();
		assertEquals(MusicPlayerService.ACTION_PLAY, toService().getAction());
		assertEquals(MusicState.PLAY, player.state);
		assertNotNull(notification());

		// a start with neither action nor track resumes the paused track, without fetching it again
		player.findViewById(R.id.btnPlay).performClick();
		toService();
		// The count is taken after the pause reaches the service, so any new fetch of the track
		// would raise it.
		int fetched = Collections.frequency(StubServer.start().requests, "audio.example /sound/brobob.mp3");
		service.withIntent(new Intent(app, MusicPlayerService.class)).startCommand(0, 2);
		// Gives background work time to run before the looper is idled.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MusicState.PLAY, player.state);
		assertEquals(fetched, Collections.frequency(StubServer.start().requests, "audio.example /sound/brobob.mp3"));
		service.destroy();
	}

	@Test
	public void playTappedBeforeTheServiceReportsAStateAsksToPlay() {
		MusicPlayer player = open("1", BROBOB, "First", "n");
		// Clears earlier service starts, so the next one read is the tap's intent.
		shadowOf(app).clearStartedServices();
		player.findViewById(R.id.btnPlay).performClick();
		assertEquals(MusicPlayerService.ACTION_PLAY, shadowOf(app).getNextStartedService().getAction());
	}

	@Test
	public void serviceRestartedWithoutAnIntentKeepsRunning() {
		// The system passes a null intent when it restarts a sticky service. The test passes as
		// long as this does not throw.
		Robolectric.buildService(MusicPlayerService.class).create().get().onStartCommand(null, 0, 1);
	}

	@Test
	public void trackTheServerLacksEnds() throws Exception {
		MusicPlayer player = open("9", "http://audio.example/sound/missing.mp3", "missing", "n");
		toService();
		// A track the server cannot supply is expected to reach END and reset the icon to play.
		waitFor(player, MusicState.END);
		assertEquals(R.drawable.wrapper_play_bt_play, image(player));
	}

	@Test
	public void nextAndBackMoveThroughHistory() {
		open("1", BROBOB, "First", "n");
		// Track 2 is now the newest in history. From it, next leads to the older track 1, and back
		// is hidden.
		MusicPlayer player = open("2", BROBOB, "Second", "y");
		shadowOf(app).clearStartedServices();
		View next = player.findViewById(R.id.btnNext), back = player.findViewById(R.id.btnBack);
		assertEquals(View.VISIBLE, next.getVisibility());
		assertEquals(View.INVISIBLE, back.getVisibility());

		next.performClick();
		// The service intent uses the key "Content_id", not the activity's "content_id".
		assertEquals("1", shadowOf(app).getNextStartedService().getStringExtra("Content_id"));
		assertEquals(View.INVISIBLE, next.getVisibility());
		assertEquals(View.VISIBLE, back.getVisibility());
		// Track 1 was opened with can_download "n", so the download button is hidden.
		assertEquals(View.INVISIBLE, player.findViewById(R.id.btnDownload).getVisibility());

		back.performClick();
		assertEquals("2", shadowOf(app).getNextStartedService().getStringExtra("Content_id"));
		assertEquals(View.VISIBLE, next.getVisibility());
	}

	@Test
	public void downloadOpensTheStoredFileOrAsksTheDownloadManager() throws Exception {
		MusicPlayer player = open("7", BROBOB, "Don't Stop", "y");
		// The title "Don't Stop" is expected to map to Dont_Stop.mp3 under Downloads/TureLife: the
		// apostrophe is dropped and the space becomes an underscore.
		File stored = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "TureLife/Dont_Stop.mp3");
		stored.getParentFile().mkdirs();
		stored.createNewFile();
		View download = player.findViewById(R.id.btnDownload);
		download.performClick();
		// With the file present, download opens it with ACTION_VIEW instead of fetching it again.
		Intent view = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(stored), view.getData());

		stored.delete();
		download.performClick();
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals(Uri.parse(BROBOB), shadowOf(shadowOf(dm).getRequest(0)).getUri());
		// Once the file is gone, one DownloadManager request for the track URL is expected, and
		// the button is left disabled.
		assertFalse(download.isEnabled());
	}
}

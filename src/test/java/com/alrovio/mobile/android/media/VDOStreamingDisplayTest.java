/*
 * Checks which address VDOStreamingDisplay gives its video view. The static play helper builds a
 * screen from an intent and polls until the view has a path or the screen finishes;
 * VideoPlayerActivityTest reuses it. Content-id extras are resolved through StubServer into a
 * playlist URL, and a url extra is played unchanged. An id the server doesn't know leaves no path
 * and shows a Can't Play toast.
 */
package com.alrovio.mobile.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VDOStreamingDisplayTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
	}

	// runs the screen until its video view has a path or it finishes; returns the path
	static String play(Class<? extends android.app.Activity> screen, Intent intent) throws Exception {
		android.app.Activity a = Robolectric.buildActivity(screen, intent).setup().get();
		VideoView v = (VideoView) a.findViewById(R.id.videoview_videoplayer);
		// At most 200 rounds of 50 ms. The finishing check ends the wait early when the screen
		// gives up, as with the unknown id, and then null is returned.
		for (int i = 0; i < 200 && shadowOf(v).getVideoPath() == null && !a.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return shadowOf(v).getVideoPath();
	}

	/**
	 * Every extra except content_id is fixed, so the tests differ only in the id.
	 */
	private Intent content(String contentId) {
		return new Intent().putExtra("content_id", contentId).putExtra("product_id", "2801229")
				.putExtra("project_id", "6").putExtra("scope", "platform").putExtra("content_type", "clip")
				.putExtra("lifestyle", "music").putExtra("sso_id", "673573");
	}

	@Test
	public void contentIdsGiveTheStreamOfTheStandIn() throws Exception {
		assertEquals("http://media2.example/clip/2801225/playlist.m3u8", play(VDOStreamingDisplay.class, content("2801225")));
	}

	@Test
	public void urlIsPlayedAsGiven() throws Exception {
		assertEquals("rtsp://media1.example/a.3gp", play(VDOStreamingDisplay.class, new Intent().putExtra("url", "rtsp://media1.example/a.3gp")));
	}

	@Test
	public void unknownContentIdIsReported() throws Exception {
		assertNull(play(VDOStreamingDisplay.class, content("999")));
		assertEquals("Can't Play", ShadowToast.getTextOfLatestToast());
	}
}

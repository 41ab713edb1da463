package com.alrovio.mobile.android.media.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GenerateUrlStreamingTest {
	private Message received;
	private final Handler target = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message.obtain(msg) takes a copy because the dispatched message is recycled once
			// handleMessage returns.
			received = Message.obtain(msg);
		}
	};

	// the map the app's screens build (SlimHomeViewFragment.genUrl)
	private GenerateUrlStreaming gen(String contentId, HashMap<String, String> maps) {
		// Fills the caller's map in place, so keys set beforehand remain and the same object can
		// be checked as the message's obj.
		maps.put("sso_id", "1");
		maps.put("content_id", contentId);
		maps.put("product_id", contentId);
		maps.put("project_id", "6");
		maps.put("scope", "platform");
		maps.put("content_type", "movie");
		maps.put("lifestyle", "movie");
		maps.put("ref", "MODTV");
		maps.put("channel", "app");
		maps.put("eplisode", "");
		maps.put("sample_flag", "");
		maps.put("device", "android");
		return new GenerateUrlStreaming(RuntimeEnvironment.getApplication(), target, maps, "YOUR_STREAMING_KEY");
	}

	@Test
	public void sendsMessage9852WithTheUrl() throws Exception {
		StubServer.start();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("sband", "4");
		String url = gen("3000001", maps).getUrl();
		// The message is posted to the main looper, so it is handled only after idle() runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://media3.example/movie/3000001/playlist.m3u8?sband=4", url);
		assertEquals(9852, received.what);
		assertEquals(url, received.getData().getString("url"));
		// VideoPlayerFragment.getSub reads subtitle and sound after "os="
		String arg0 = received.getData().getString("arg0");
		assertEquals("android|th|en", arg0.substring(arg0.indexOf("os=") + 3));
		assertSame(maps, received.obj);
	}

	@Test
	public void unknownContentOrServerDownIsErrorNetwork() throws Exception {
		StubServer.start();
		assertEquals("error://network", gen("999", new HashMap<String, String>()).getUrl());
		// With the server stopped, the second lookup cannot connect. The finally block restarts
		// the server so later tests still find it running.
		StubServer.stop();
		try {
			assertEquals("error://network", gen("3000001", new HashMap<String, String>()).getUrl());
		} finally {
			StubServer.start();
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Neither failure posts a message, so received is still null after the looper drains.
		assertNull(received);
	}
}

/*
 * Checks the address VideoPlayerActivity plays, using the polling helper from
 * VDOStreamingDisplayTest. With security false, the data extra is the URL itself. With security
 * true, data holds a serialized parameter map, and together with the sso id and access token it
 * resolves to a live playlist URL from StubServer.
 */
package com.alrovio.mobile.android.media;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.alrovio.HMusic.MusicPlayer.Utilities.SerializerClass;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

	@Test
	public void playsTheUrlGiven() throws Exception {
		Intent i = new Intent().putExtra("security", false).putExtra("data", "http://media4.example/v.mp4");
		assertEquals("http://media4.example/v.mp4", VDOStreamingDisplayTest.play(VideoPlayerActivity.class, i));
	}

	@Test
	public void securityGetsTheUrlFromTheParams() throws Exception {
		StubServer.start();
		// the parameters of a streamingPlayer command, as LevelDView serialises them
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("content_id", "104614");
		params.put("product_id", "104614");
		params.put("project_id", "4");
		params.put("scope", "platform");
		params.put("content_type", "live");
		params.put("lifestyle", "tv");
		Intent i = new Intent().putExtra("security", true).putExtra("sso_id", "1").putExtra("access_token", "t")
				.putExtra("data", SerializerClass.serializeObject(params));
		assertEquals("http://media1.example/live/104614/playlist.m3u8", VDOStreamingDisplayTest.play(VideoPlayerActivity.class, i));
	}
}

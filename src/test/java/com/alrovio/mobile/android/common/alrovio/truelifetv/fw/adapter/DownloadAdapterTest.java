/*
 * Exercises DownloadAdapter against the server that StubServer.start() brings up for the localhost
 * URLs. Each test runs download(), which starts a photo download and then polls the notification
 * posted under the URL's hash code. Polling stops once the notification text begins with "Download
 * ". The test then checks the file under folder() and the tbl_mydownload row that
 * DatabasePoolAdapter returns for user u-down.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.R;
import com.alrovio.mobile.android.common.alrovio.truelifetv.fw.db.adapter.DatabasePoolAdapter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadAdapterTest {

	// downloads as LevelDView's "download" command does, and waits for the notification's last word
	private String download(String title, String url) throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "photo");
		params.put("thumbnail", url);
		// params marks the item as type "photo", and the first test reads back the tbl_mydownload
		// row under that same type.
		new DownloadAdapter(app, "u-down", title, url, new HashMap<String, Object>(), params).start2Download();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		String text = "";
		// The loop polls at most 200 times, 50 ms apart, which is about ten seconds. It ends at
		// the first text beginning with "Download ", so progress texts in between are passed over.
		// If no final text arrives, the last text seen is returned and the caller's assertEquals
		// fails.
		for (int i = 0; i < 200 && !text.startsWith("Download "); i++) {
			Thread.sleep(50);
			// Idling the main looper lets posted notification updates run before the notification
			// is read.
			shadowOf(Looper.getMainLooper()).idle();
			// String.valueOf turns a notification with no EXTRA_TEXT into "null" rather than
			// throwing, so polling continues.
			text = String.valueOf(shadowOf(nm).getNotification(url.hashCode()).extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		return text;
	}

	private static File folder() {
		Application app = RuntimeEnvironment.getApplication();
		// This path must be the directory DownloadAdapter writes to: external storage, then the
		// cache_name resource, then the download_folder resource.
		return new File(Environment.getExternalStorageDirectory() + "/" + app.getString(R.string.cache_name) + "/" + app.getString(R.string.download_folder));
	}

	@Test
	public void downloadLandsInTheFolderAndTheTable() throws Exception {
		assertEquals("Download complete", download("Poster", "http://localhost/files/poster.jpg"));
		// The saved name comes from the title with a .jpeg extension, not from the URL's .jpg file
		// name.
		File file = new File(folder(), "Poster.jpeg");
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/poster.jpg")), Files.readAllBytes(file.toPath()));
		// The empty last argument lists every download of user u-down with type photo.
		List<HashMap<String, String>> rows = DatabasePoolAdapter.getInstance(RuntimeEnvironment.getApplication()).getMyDownloadList("u-down", "photo", "tbl_mydownload", "");
		assertEquals(1, rows.size());
		assertEquals(file.getPath(), rows.get(0).get("file_path"));
	}

	@Test
	public void missingFileReportsFailure() throws Exception {
		assertEquals("Download failed", download("Gone", "http://localhost/files/gone.jpg"));
		// A failed download leaves no file behind under its title.
		assertFalse(new File(folder(), "Gone.jpeg").exists());
	}
}

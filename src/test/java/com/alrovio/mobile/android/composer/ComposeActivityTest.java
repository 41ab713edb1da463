/*
 * Checks the composer's upload against StubServer's UploadService. setUp empties the recorded
 * uploads and requests and writes the login settings object holding user id u42. start builds
 * ComposeActivity with the extras a compose command carries. The photo test answers the camera
 * request with a small JPEG, types a description and taps upload, then compares the recorded form
 * fields and file bytes. The text test taps upload with nothing filled in and expects a request to
 * /upload/, no stored upload and the error text.
 */
package com.alrovio.mobile.android.composer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alrovio.mobile.android.components.camera.CameraCapture;
import com.alrovio.mobile.android.util.file.UtilFileObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;
import stubserver.UploadService;

@RunWith(RobolectricTestRunner.class)
public class ComposeActivityTest {

	private UploadService uploads;
	private String cacheName;

	@Before
	public void setUp() throws Exception {
		// Both recorded lists are cleared here because the tests count and search them after the
		// upload, and entries from an earlier test would change those results.
		uploads = StubServer.start().service(UploadService.class);
		uploads.uploads.clear();
		StubServer.start().requests.clear();
		// the login file the login library writes
		cacheName = RuntimeEnvironment.getApplication().getString(R.string.cache_name);
		// The same cache name is put into the intent in start, so the composer reads its login
		// object from this folder, and the photo test expects the userid u42 written here to reach
		// the upload.
		String dir = RuntimeEnvironment.getApplication().getFilesDir() + "/" + cacheName + "/cache/setting";
		UtilFileObject.chkDir(dir);
		HashMap<String, String> login = new HashMap<String, String>();
		login.put("userid", "u42");
		new UtilFileObject(dir + "/" + RuntimeEnvironment.getApplication().getString(R.string.fobject_login_config)).write(login);
	}

	// extras as LevelDView's "composer" command gives them
	private ComposeActivity start(String tab) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComposeActivity.class);
		intent.putExtra("cache_name", cacheName);
		intent.putExtra("type", tab);
		intent.putExtra("tags", "food");
		intent.putExtra("lifestyle", "7");
		return Robolectric.buildActivity(ComposeActivity.class, intent).setup().get();
	}

	/**
	 * Polls up to 200 times about 50 ms apart, roughly 10 s, because the reply comes back
	 * asynchronously. Each round drains the main looper so posted UI work runs. A ProgressDialog
	 * is skipped because only the reply dialog carries the result text. When nothing arrives the
	 * method throws AssertionError.
	 */
	private AlertDialog awaitResult() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && !(d instanceof ProgressDialog)) {
				return d;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no reply");
	}

	@Test
	public void postsTextAndPhotoToTheUploadServer() throws Exception {
		ComposeActivity activity = start("photo");
		// Opening the photo tab starts the camera screen at once, so the first started activity
		// must be that request.
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(CameraCapture.class.getName(), camera.getComponent().getClassName());

		File photo = new File(activity.getCacheDir(), "p.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		// An 8 by 8 bitmap compressed as JPEG at quality 90 gives a real image file. Its bytes are
		// read back so the uploaded picture part can be compared byte for byte.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		byte[] bytes = Files.readAllBytes(photo.toPath());
		Intent result = new Intent();
		result.putExtra(CameraCapture.FILE_FULLPATH, photo.getPath());
		result.putExtra(CameraCapture.FILE_TYPE, CameraCapture.TYPE_PHOTO);
		// The reply copies what CameraCapture returns: the file path and the photo type under its
		// own extra keys.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, result);

		((EditText) activity.findViewById(R.id.composer_edittext_desc)).setText("Lunch");
		activity.findViewById(R.id.composer_header_button_upload).performClick();
		AlertDialog reply = awaitResult();

		// Exactly one upload is expected. It carries the login user id, the typed text as message,
		// and the tags and lifestyle extras from start unchanged.
		assertEquals(1, uploads.uploads.size());
		UploadService.Upload up = uploads.uploads.get(0);
		assertEquals("u42", up.params.get("userid"));
		assertEquals("Lunch", up.params.get("message"));
		assertEquals("food", up.params.get("tags"));
		assertEquals("7", up.params.get("lifestyle"));
		assertArrayEquals(bytes, up.files.get("picture"));
		assertEquals(activity.getString(R.string.dialog_upload_text_02),
				((TextView) reply.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void refusedUploadShowsTheErrorText() throws Exception {
		// No description or photo is given here. The server still receives the request but stores
		// no upload, and the composer shows dialog_upload_text_03.
		ComposeActivity activity = start("text");
		activity.findViewById(R.id.composer_header_button_upload).performClick();
		AlertDialog reply = awaitResult();

		assertTrue(StubServer.start().requests.contains("localhost /upload/"));
		assertTrue(uploads.uploads.isEmpty());
		assertEquals(activity.getString(R.string.dialog_upload_text_03),
				((TextView) reply.findViewById(android.R.id.message)).getText().toString());
	}
}

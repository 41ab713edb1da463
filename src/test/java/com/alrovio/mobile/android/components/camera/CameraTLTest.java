/*
 * Drives a photo through two screens under Robolectric. Tapping done on CameraTL starts
 * CameraCapture, whose preview surface callbacks are run by hand before the shutter is tapped.
 * Firing the auto-focus callback makes the capture screen finish with RESULT_OK and the path of a
 * non-empty file. That result intent is fed back to CameraTL, whose image view must then hold a
 * bitmap.
 */
package com.alrovio.mobile.android.components.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraTLTest {

	@Test
	public void takesPhotoThroughCameraCaptureAndShowsIt() {
		CameraTL tl = Robolectric.setupActivity(CameraTL.class);
		tl.findViewById(R.id.btnDone).performClick();
		Intent started = shadowOf(tl).getNextStartedActivity();
		assertEquals(CameraCapture.class.getName(), started.getComponent().getClassName());

		CameraCapture capture = Robolectric.buildActivity(CameraCapture.class, started).setup().get();
		SurfaceView preview = capture.findViewById(R.id.preview);
		// Robolectric's fake holder doesn't report a surface on its own, so each registered
		// callback is told it exists before the take-picture button is clicked.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(preview.getHolder());
		}
		capture.findViewById(R.id.takepicture).performClick();
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		// The shadow camera's auto-focus callback is fired with success right after the click, and
		// the finishing and result checks below depend on what the capture screen does once it
		// runs.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);

		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		Intent result = shadowOf(capture).getResultIntent();
		String path = result.getStringExtra(CameraCapture.FILE_FULLPATH);
		assertTrue(new File(path).length() > 0);

		// The result is delivered for the same intent CameraTL started, so its result handler sees
		// RESULT_OK together with the saved file path.
		shadowOf(tl).receiveResult(started, Activity.RESULT_OK, result);
		ImageView img = tl.findViewById(R.id.img);
		assertNotNull(((BitmapDrawable) img.getDrawable()).getBitmap());
	}
}

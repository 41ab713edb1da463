/*
 * Feeds hand-made camera frames to the QR scanner screen. After the preview surface callbacks run,
 * the screen's camera field is read, and its preview size sets the frame layout. A blank frame
 * must leave the result view hidden. A frame whose luminance plane draws a QR code of a URL must
 * show that text, and tapping the result button must start a VIEW intent for the URL.
 */
package com.alrovio.mobile.android.qrcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	@Test
	public void frameWithQrCodeShowsItsTextAndOpensTheLink() throws Exception {
		CaptureActivity activity = Robolectric.setupActivity(CaptureActivity.class);
		SurfaceView preview = activity.findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(preview.getHolder());
		}
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();

		// a frame with no code: still scanning
		byte[] blank = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(blank, (byte) 0xff);
		shadowOf(camera).invokePreviewCallback(blank);
		assertEquals(View.GONE, activity.findViewById(R.id.result_view).getVisibility());

		// an NV21 frame whose luminance plane holds a QR code
		String url = "http://example.com/qr?id=7";
		// The matrix is requested at the preview size, so m.get(x, y) lines up with frame index
		// y*width+x. Dark modules become 0 and light ones 0xff. Only the luminance part is
		// overwritten, and the cloned chroma bytes stay as in the blank frame.
		BitMatrix m = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, size.width, size.height);
		byte[] frame = blank.clone();
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = m.get(x, y) ? 0 : (byte) 0xff;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);

		assertEquals(url, ((TextView) activity.findViewById(R.id.contents_text_view)).getText().toString());
		activity.findViewById(R.id.result_button_view).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(url, open.getDataString());
	}
}

/*
 * Scans QR codes from the camera preview. The camera opens in onResume, and the preview starts
 * once both the camera and the surface exist, whichever comes second. Each frame arrives through a
 * one-shot callback and is decoded by one shared reader. A decoded frame is shown as text; a frame
 * with no code registers the callback again for the next frame. While a result is visible the
 * preview is not restarted, and onPause releases the camera.
 */
package com.alrovio.mobile.android.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/*-----------------------------------------------------------------------------------------
 *@desc QR scanner: camera preview frames are decoded one at a time until a code is found;
 *      its text is shown, with a button to open it when it is a link
 *-----------------------------------------------------------------------------------------
 **/
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private String TAG = "CaptureActivity";

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * One reader serves every frame and is reset after each decode attempt.
	 */
	private QRCodeReader reader = new QRCodeReader();

	private TextView statusView;
	private View resultView;
	private TextView contentsView;
	private View openButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.capture);

		statusView = (TextView) findViewById(R.id.status_view);
		resultView = findViewById(R.id.result_view);
		contentsView = (TextView) findViewById(R.id.contents_text_view);
		openButton = findViewById(R.id.result_button_view);
		openButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(contentsView.getText().toString())));
			}
		});
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open returns null when there is no back-facing camera and throws when the
			// camera can't be opened; both cases leave camera null, which the check below reports.
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "Camera.open", e);
		}
		if (camera == null) {
			statusView.setText(R.string.msg_camera_framework_bug);
			return;
		}
		startPreview();
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before release so no frame arrives for a released camera;
			// nulling camera makes startPreview and the next onResume treat it as gone.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		// Runs only when camera (from onResume) and holder (from surfaceCreated) are both set, and
		// never while a result is shown, so coming back to the activity keeps the result on
		// screen.
		if (camera == null || holder == null || resultView.getVisibility() == View.VISIBLE) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.e(TAG, "setPreviewDisplay", e);
		}
		camera.startPreview();
		// A one-shot callback delivers a single frame, so it has to be registered again after
		// every failed decode.
		camera.setOneShotPreviewCallback(this);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		// Uses the whole frame with no mirroring; luminance is read from the first width*height
		// bytes, e.g. 307200 for a 640x480 preview.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			cam.stopPreview();
			showResult(result.getText());
		} catch (ReaderException e) {
			// no code in this frame: try the next one
			cam.setOneShotPreviewCallback(this);
		} finally {
			reader.reset();
		}
	}

	private void showResult(String text) {
		statusView.setVisibility(View.GONE);
		contentsView.setText(text);
		// The open button appears only for http or https text, because its click hands that text
		// to ACTION_VIEW.
		openButton.setVisibility(URLUtil.isNetworkUrl(text) ? View.VISIBLE : View.GONE);
		resultView.setVisibility(View.VISIBLE);
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
	}
}

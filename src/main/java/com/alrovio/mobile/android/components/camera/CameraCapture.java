/*
 * Full-screen landscape photo screen that opens the back camera on a preview surface, takes one
 * picture on a button tap and returns the file location to the caller as an activity result.
 * onCreate reads the file type, name and folder from the starting intent. It wires the preview,
 * button and orientation sensor only for the photo type. A tap autofocuses and takes the picture;
 * the picture callback writes the raw bytes to a temp file, then fixOrientation downsamples and
 * rotates them by the last tilt reading and writes the final JPEG before finish sends the result.
 * The surface callbacks own the camera: it is opened when the surface is created, previewed when
 * it changes and released when it is destroyed.
 */
package com.alrovio.mobile.android.components.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraCapture extends Activity implements SurfaceHolder.Callback,
		SensorEventListener, View.OnClickListener {

	private SurfaceView preview;
	private SurfaceHolder previewHolder;
	private ImageButton btnTakePhoto;
	private Camera camera;

	/**
	 * Last tilt bucket from onSensorChanged, one of the PICTH_ constants, which fixOrientation
	 * uses to pick the rotation. It starts at PICTH_TOP, so a picture taken before any sensor
	 * event is rotated 90 degrees.
	 */
	private int CUR_PICTH = 0;
	static final int PICTH_TOP = 0;
	static final int PICTH_LEFT = 1;
	static final int PICTH_RIGHT = 2;
	static final int PICTH_BOTTOM = 3;
	private String TAG = "CameraAlrovio";

	/**
	 * True while the preview runs; surfaceDestroyed calls stopPreview only when it is set.
	 */
	private boolean inPreview = false;

	/**
	 * Output folder; the temp file and the final file paths are formed by plain concatenation onto
	 * it, so any separator must already be at its end.
	 */
	public String dirPath;

	private String fileType = TYPE_PHOTO;
	private String fileName = null;
	private String fileExtention = ".jpg";
	private String filePath;

	/**
	 * Set by SavePhotoTask and cleared on any write or decode failure; finish returns RESULT_OK
	 * with the extras only while it is true.
	 */
	private boolean isHasData = false;

	public static final String TYPE_PHOTO = "photo";
	public static final String TYPE_VIDEO = "video";

	/**
	 * Extra keys shared with VideoCapture and callers: FILE_TYPE, FILE_NAME and FILE_PATH are read
	 * on start, and all five are written to the result. FILE_PATH is a folder relative to external
	 * storage on input but an absolute folder on output.
	 */
	public static final String FILE_PATH = "components.camera.path";
	public static final String FILE_FULLPATH = "components.camera.FULLpath";
	public static final String FILE_TYPE = "components.camera.type";
	public static final String FILE_NAME = "components.camera.filename";
	public static final String FILE_EXTENTION = "components.camera.extention";

	SensorManager sm;

	private LinearLayout recZone;

	public enum CameraMode {
		PhotoMode, VideoMode
	}

	private int count =0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// Remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.photo_camera);
		count ++;
		Log.i("CameraComponent", "CameraCapture->onCreate "+count);
		
		// Default folder under external storage; a FILE_PATH extra replaces it, and changeMode
		// then appends the photo subfolder to whichever folder was chosen.
		dirPath = Environment.getExternalStorageDirectory()  + getString(R.string.dir_path_main);
		
		Intent appIntent = getIntent();
		if (appIntent.hasExtra(FILE_TYPE)) {
			fileType = appIntent.getStringExtra(FILE_TYPE);
		}
		if (appIntent.hasExtra(FILE_NAME)) {
			fileName = appIntent.getStringExtra(FILE_NAME);
		}
		if (appIntent.hasExtra(FILE_PATH)) {
			dirPath = Environment.getExternalStorageDirectory()+appIntent.getStringExtra(FILE_PATH);
		}
		// Only the photo type sets up the preview, button and sensor; any other type leaves the
		// layout shown with nothing wired.
		if (fileType.equals(TYPE_PHOTO)) {
			inPreview = true;
			
			initControls();

			changeMode();

			// The folder is created after changeMode so that the photo subfolder exists before the
			// temp and final files are written there.
			new File(dirPath).mkdirs();

			previewHolder = preview.getHolder();
			previewHolder.addCallback(this);
			previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			
			sm = (SensorManager) getSystemService(SENSOR_SERVICE);
			Sensor s = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			// The orientation sensor updates CUR_PICTH at UI rate until onDestroy unregisters this
			// listener.
			sm.registerListener(this, s,SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	public void finish() {
		// With a saved picture, the result carries the absolute folder, full path, type, name and
		// extension; otherwise the caller gets RESULT_CANCELED with no data.
		if (isHasData) {
			Log.i("CameraComponent", "CameraCapture->finish : HasData");

			Intent returnIntent = new Intent();
			returnIntent.putExtra(FILE_PATH, dirPath);
			returnIntent.putExtra(FILE_FULLPATH, filePath);
			returnIntent.putExtra(FILE_TYPE, fileType);
			returnIntent.putExtra(FILE_NAME, fileName);
			returnIntent.putExtra(FILE_EXTENTION, fileExtention);
			setResult(RESULT_OK, returnIntent);
		} else {
			Log.i("CameraComponent", "CameraCapture->finish : not HasData");

			setResult(RESULT_CANCELED);
		}
		// Cleared after the result is set, so any later finish call takes the cancel branch.
		isHasData = false;
		super.finish();
	}

	@Override
	protected void onDestroy() {
		if (sm != null) {
			sm.unregisterListener(this);
		}
		super.onDestroy();
	}

	private void initControls() {
		preview = (SurfaceView) findViewById(R.id.preview);
		
		btnTakePhoto = (ImageButton) findViewById(R.id.takepicture);
		btnTakePhoto.setOnClickListener(this);
		
		recZone = (LinearLayout) findViewById(R.id.recZone);
		recZone.setVisibility(View.INVISIBLE);
	}

	private void changeMode() {
		if (fileType.equals(TYPE_PHOTO)) {
			btnTakePhoto.setImageResource(R.drawable.btn_camera);
			dirPath += getString(R.string.dir_path_photos);
		} else {
			btnTakePhoto.setImageResource(R.drawable.btn_vdo);
			dirPath += getString(R.string.dir_path_videos);
		}
	}

	private Camera.PictureCallback photoCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(final byte[] data, final Camera camera) {
			// fixOrientation runs even when the save failed: the deleted temp file then decodes to
			// null and the activity closes with RESULT_CANCELED. Either way, fixOrientation ends
			// by finishing the activity.
			SavePhotoTask(data);
			fixOrientation(filePath);
			inPreview = true;
		}
	};

	/**
	 * Fixes the output path and marks data present before writing, then stores the unprocessed
	 * bytes in the temp file; the final file is written later by fixOrientation. Without a
	 * FILE_NAME extra, the name is the current time in milliseconds, giving dirPath + millis +
	 * ".jpg".
	 */
	private void SavePhotoTask(byte[] data) {

		if (fileName == null) {
			fileName = String.valueOf(System.currentTimeMillis());
		}
		fileExtention = ".jpg";
		filePath = dirPath + fileName + fileExtention;
		fileType = TYPE_PHOTO;
		isHasData = true;
		
		// Raw picture data goes to a temporary file first
		File fileResult = new File(dirPath + "temp");
		if (fileResult.exists()) {
			fileResult.delete();
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileResult.getPath());
			
			fos.write(data);
			fos.flush();
			fos.close();

		} catch (IOException e) {
			Log.e(TAG, "Exception in photoCallback", e);
			// On a write failure the partial temp file is deleted and the flag cleared, so the
			// later decode fails and the caller gets RESULT_CANCELED.
			isHasData = false;
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
			}
			fileResult.delete();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		// A surface change can arrive after surfaceCreated failed to open the camera; with no
		// camera there is nothing to preview.
		if (camera == null) {
			return;
		}
		Camera.Parameters lParam = camera.getParameters();

		camera.setParameters(lParam);

		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			inPreview = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// Camera.open returns null when the device has no back-facing camera, and throws when
		// another app holds it; the activity then closes with no result.
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
		}

		if (camera == null) {
			Toast.makeText(getApplicationContext(),
					"Camera is not available!",
					Toast.LENGTH_SHORT).show();

			finish();
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The field is nulled and the preview flag cleared so that a later surfaceCreated and
		// surfaceChanged start from a fresh camera.
		if (camera == null) {
			return;
		}

		if (inPreview) {
			camera.stopPreview();
		}

		camera.release();
		camera = null;
		inPreview = false;
	}

	/**
	 * Two-pass decode of the temp file: the first pass with inJustDecodeBounds only fills outWidth
	 * and outHeight, which size the downsampling, and the second loads the sampled bitmap. The
	 * parameter is only the output path. Every branch ends in finish, with RESULT_OK only after
	 * the JPEG is written at quality 100.
	 */
	private void fixOrientation(String file_path) {
		Log.e(TAG, "CUR_PICTH : " + CUR_PICTH);
		Matrix mtx = new Matrix();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		Bitmap original = BitmapFactory.decodeFile(dirPath+"temp", options);
		
		options.inSampleSize = calculateInSampleSize(options, 480, 720);
		
		options.inJustDecodeBounds = false;
		
		original = BitmapFactory.decodeFile(dirPath+"temp",options);
		if (original == null) {
			isHasData = false;
			finish();
			return;
		}
		
		// Rotation per tilt bucket: BOTTOM 270, TOP 90, LEFT 180; RIGHT keeps the identity matrix,
		// so the image is written unrotated.
		if (CUR_PICTH == PICTH_BOTTOM) { 	
			mtx.postRotate(270);  
		} else if (CUR_PICTH == PICTH_TOP) {
			mtx.postRotate(90);  
		} else if (CUR_PICTH == PICTH_LEFT) {
			mtx.postRotate(180);  
		} 
		
		Bitmap bmp = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), mtx, true);
		
		try {
			FileOutputStream out = new FileOutputStream(file_path);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();

			finish();
		} catch (Exception e) {
			e.printStackTrace();
			isHasData = false;
			finish();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Computes a decode downscale from the first-pass bounds, where 1 means no scaling. When
	 * either side exceeds its limit, the shorter side is divided by its target and rounded: a
	 * 2592x1944 picture with limits 480x720 gives round(1944/720) = round(2.7) = 3. For an image
	 * that is not wider than tall, width is divided by reqWidth instead. BitmapFactory rounds the
	 * value down to a power of two, so 3 decodes at half size.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width > height)
				inSampleSize = Math.round((float) height / (float) reqHeight);
			else
				inSampleSize = Math.round((float) width / (float) reqWidth);
		}
		
		return inSampleSize;
	}
	@Override
	public void onSensorChanged(SensorEvent event) {

		// values[2] is treated as pitch and values[1] as roll. Within ±45, the sign of values[1]
		// picks TOP or BOTTOM; beyond that range, values[2] alone picks LEFT or RIGHT. Example:
		// values[2]=10 and values[1]=-30 give PICTH_TOP, a 90-degree turn, while values[2]=60
		// gives PICTH_RIGHT and no turn.
		float pitch = event.values[2];
	    float roll = event.values[1];
	    
	    if(pitch <= 45 && pitch >= -45)
        {
            if(roll < 0 )
            {
                CUR_PICTH = PICTH_TOP;
            }
            else if(roll >= 0 )
            {
                CUR_PICTH = PICTH_BOTTOM;
            }
        }
        else if(pitch < -45)
        {
            CUR_PICTH = PICTH_LEFT;
        }
        else if(pitch > 45)
        {
            CUR_PICTH = PICTH_RIGHT;
        }
	    
	}

	@Override
	public void onClick(View v) {
		// Capture waits for autofocus, but the success flag is ignored, so a failed focus still
		// takes the picture. The button is disabled so that only one capture runs, since the
		// picture callback ends by finishing the activity.
		camera.autoFocus( new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				if (fileType.equals(TYPE_PHOTO)) {
					btnTakePhoto.setEnabled(false);
					btnTakePhoto.setAlpha(100);
					camera.takePicture(null, null, photoCallback);
					// Taking a picture stops the preview, so the flag is cleared to keep
					// surfaceDestroyed from calling stopPreview.
					inPreview = false;
				}
			}
		});
	}

}

/*
 * Full-screen landscape screen that records one video clip from the back camera and returns its
 * file location as an activity result. The camera is opened in onCreate and shown through the
 * surface callbacks. The first button tap releases it, reopens it inside a newly prepared
 * MediaRecorder and starts recording. The second tap stops recording, releases the recorder and
 * finishes with the same extra keys CameraCapture uses. onPause releases both the recorder and the
 * camera, and recording is capped at 30 seconds or 5 MB with the low-quality camcorder profile.
 */
package com.alrovio.mobile.android.components.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class VideoCapture extends Activity implements
	android.view.SurfaceHolder.Callback {
	
	// Set Profile Param
	private int maxRecordDurationInMs = 30000;	// Recording time (30 sec)
	private long maxFileSizeInBytes = 5000000;	// Maximum File Size (5 MB)
	
	// UI
	private ImageButton myButton;
	private ImageView imgRec;
	private TextView txtRec;
	
	private String TAG = "CameraComponent";
	
	private Camera myCamera;
	private MediaRecorder mediaRecorder;
    private SurfaceView myCameraSurfaceView;
    private SurfaceHolder surfaceHolder;
	/**
	 * Camera previewed by the surface callbacks, set once in initCam from myCamera. myCamera is
	 * released and reopened by the record button, so after the first tap the two fields refer to
	 * different objects.
	 */
	private Camera mCamera;
	private SurfaceHolder mHolder;
	
	private String dirPath;
	
	private String fileName;
	private String fileExtention;
	private String filePath;
	private String fileType;
	
	/**
	 * True between mediaRecorder.start and stop; it selects which branch the button runs.
	 */
	boolean recording;
	
	// Body //////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		// Remove title bar
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        recording = false;
        
        setContentView(R.layout.photo_camera);
        
        // The default folder is created here; a FILE_PATH extra read below replaces dirPath with a
        // folder relative to external storage, and this class does not create that folder.
        dirPath = Environment.getExternalStorageDirectory()  + getString(R.string.dir_path_main);
        dirPath += getString(R.string.dir_path_videos);
		new File(dirPath).mkdirs();
		
		Log.i(TAG, "AndroidVideoCapture->onCreate : onCreate");
		
		Intent intent = getIntent();
		if (intent.hasExtra(CameraCapture.FILE_NAME)) {
			fileName = intent.getStringExtra(CameraCapture.FILE_NAME);
		}
		if (intent.hasExtra(CameraCapture.FILE_PATH)) {
			dirPath = Environment.getExternalStorageDirectory()+intent.getStringExtra(CameraCapture.FILE_PATH);
		}
		// A failed open only shows a toast; initCam still registers the surface callbacks, whose
		// preview calls on the null camera throw inside their catch blocks.
		myCamera = getCameraInstance();

		if(myCamera == null){
    		Toast.makeText(VideoCapture.this, "Fail to get Camera", 
					Toast.LENGTH_LONG).show();
		}
		
		myCameraSurfaceView = (SurfaceView)findViewById(R.id.preview);
		
		initCam(myCamera);
		
		initConteols();
	}
	
	private void initConteols() {
		myButton = (ImageButton) findViewById(R.id.takepicture);
        myButton.setOnClickListener(myButtonOnClickListener);
        
        txtRec = (TextView) findViewById(R.id.txtRec);
        imgRec = (ImageView) findViewById(R.id.imgRec);
        setRecSymbolVisible(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "AndroidVideoCapture->onResume");
	}
    
	/**
	 * Set only after a recording stops; finish reports RESULT_OK with the extras only while it is
	 * true, and, unlike in CameraCapture, finish does not clear it.
	 */
	protected boolean isHasData;
	
	@Override
	public void finish() {
		if(isHasData) {
			Log.i(TAG, "AndroidVideoCapture->finish : HasData");
			
			Intent returnIntent = new Intent();
			returnIntent.putExtra(CameraCapture.FILE_PATH, dirPath);
			returnIntent.putExtra(CameraCapture.FILE_FULLPATH, filePath);
			returnIntent.putExtra(CameraCapture.FILE_TYPE, fileType);
            returnIntent.putExtra(CameraCapture.FILE_NAME, fileName);
            returnIntent.putExtra(CameraCapture.FILE_EXTENTION, fileExtention);
			setResult(RESULT_OK,returnIntent);
		} else {
			Log.i(TAG, "AndroidVideoCapture->finish : Not HasData");
			setResult(RESULT_CANCELED);
		}
		super.finish();
	}
	
	// My Method //////////////////////////////////////////////////////////////////////////////////////
	
	private void setRecSymbolVisible(boolean isVisible) {
		if(isVisible) {
			txtRec.setText("REC");
		} else {
			txtRec.setText("");
		}
	}
	
	/**
	 * Returns null instead of throwing when the camera cannot be opened, for example while another
	 * process holds it.
	 */
	private Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {
		}
		return c;
	}
	
	/**
	 * Fixes the output path first: the name defaults to the current time in milliseconds and the
	 * extension is .mp4. It then reopens the camera and configures the recorder. The camera is
	 * unlocked before setCamera so the recorder can use it, and both sources are set before
	 * setProfile, which also sets the output format and encoders. Returns false when the camera
	 * cannot be opened or prepare fails; in the latter case the recorder is released and the
	 * camera relocked.
	 */
	private boolean prepareMediaRecorder() {
		if (fileName == null) {
			fileName = String.valueOf(System.currentTimeMillis());
		}
		fileExtention = ".mp4";
		filePath = dirPath + fileName + fileExtention;
		fileType = CameraCapture.TYPE_VIDEO;
		
		myCamera = getCameraInstance();
		if (myCamera == null) {
			return false;
		}
		mediaRecorder = new MediaRecorder();
		myCamera.unlock();

		mediaRecorder.setCamera(myCamera);

		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
		
		mediaRecorder.setOutputFile(filePath);
		// Caps taken from the fields, 30000 ms and 5000000 bytes; the recorder stops writing when
		// either is reached.
		mediaRecorder.setMaxDuration(maxRecordDurationInMs);
		mediaRecorder.setMaxFileSize(maxFileSizeInBytes);
		mediaRecorder.setPreviewDisplay(myCameraSurfaceView.getHolder()
				.getSurface());
		try {
			mediaRecorder.prepare();
		} catch (IllegalStateException e) {
			releaseMediaRecorder();
			return false;
		} catch (IOException e) {
			releaseMediaRecorder();
			return false;
		}
		return true;

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The recorder goes first because releaseMediaRecorder relocks myCamera, which
		// releaseCamera then releases and nulls.
		releaseMediaRecorder();
		releaseCamera();
		Log.i(TAG, "AndroidVideoCapture->onPause");
	}

	/**
	 * reset and release free the recorder, and lock takes the camera back from it. This relies on
	 * myCamera being non-null whenever a recorder exists, which holds because a recorder is only
	 * created after the camera opens.
	 */
	private void releaseMediaRecorder() {
		if (mediaRecorder != null) {
			mediaRecorder.reset(); // clear recorder configuration
			mediaRecorder.release(); // release the recorder object
			mediaRecorder = null;
			myCamera.lock(); // lock camera for later use
		}
	}

	private void releaseCamera() {
		if (myCamera != null) {
			myCamera.release(); // release the camera for other applications
			myCamera = null;
		}
	}
	
	//Button /////////////////////////////////////////////////////////////////////////////////////
	
	View.OnClickListener myButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// On the second tap, stop finalizes the clip, then the recorder is released and the
			// activity finishes with RESULT_OK.
			if (recording) {
				// stop recording and release camera
				mediaRecorder.stop(); // stop the recording
				releaseMediaRecorder(); // release the MediaRecorder object
				isHasData = true;
				recording = false;	
				finish();
			} else {

				//  change to recording
				releaseCamera();
				// The preview camera was released just before because prepareMediaRecorder opens
				// it again and only one open is allowed at a time; on failure the activity closes
				// with RESULT_CANCELED.
				if (!prepareMediaRecorder()) {
					Toast.makeText(VideoCapture.this, "Fail in prepareMediaRecorder()!\n - Ended -",
							Toast.LENGTH_LONG).show();
					isHasData = false;
					finish();
					return;
				}
				mediaRecorder.start(); 		// start recording
				recording = true;
				setRecSymbolVisible(recording);
			}
		}
	};

	// Camera Method //////////////////////////////////////////////////////////////////////////////////////
	
	void initCam(Camera camera) {
		mCamera = camera;
		mHolder = myCameraSurfaceView.getHolder();
		mHolder.addCallback(VideoCapture.this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Restarts the preview on each size or format change; the exception from stopPreview is
		// ignored so the restart still runs when no preview was active.
		if (mHolder.getSurface() == null) {
			return;
		}
		try {
			mCamera.stopPreview();
		} catch (Exception e) {

		}
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();

		} catch (Exception e) {
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
		}
	}

	/**
	 * Nothing is released here; the camera and recorder are freed in onPause.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
}

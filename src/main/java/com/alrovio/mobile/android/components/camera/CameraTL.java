/*
 * Portrait test screen that launches CameraCapture for a result and shows what comes back. Both
 * buttons start it with the same request code: the retake button asks for the video type and the
 * done button for the photo type. onActivityResult reads the full path and type from the result
 * extras and, for a photo, decodes the file into the image view.
 */
package com.alrovio.mobile.android.components.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

public class CameraTL extends Activity {

	private String filePath;
	private String fileType;
	
	/**
	 * Request code checked in onActivityResult; both buttons use it, so the two launches can be
	 * told apart only by the returned FILE_TYPE.
	 */
	protected int REQUEST_CAMERA=787;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.photo_preview);

		findViewById(R.id.btnRetake).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(getApplicationContext(),CameraCapture.class);
						i.putExtra(CameraCapture.FILE_TYPE, CameraCapture.TYPE_VIDEO);
					    startActivityForResult(i, REQUEST_CAMERA);
					}
				});
		
		findViewById(R.id.btnDone).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(getApplicationContext(),CameraCapture.class);
						i.putExtra(CameraCapture.FILE_TYPE, CameraCapture.TYPE_PHOTO);
					    startActivityForResult(i, REQUEST_CAMERA);
					}
				});
	

	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    
        // A capture that saved nothing comes back as RESULT_CANCELED and lands in the error branch
        // below.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CAMERA) {
        	
            Bundle cameraBundle = data.getExtras();
            
            if(cameraBundle != null) {
            	filePath 	= cameraBundle.getString(CameraCapture.FILE_FULLPATH);
            	fileType 	= cameraBundle.getString(CameraCapture.FILE_TYPE);
                final String info = ("Path : " + filePath + "\n" + "Type : " + fileType);
                
                // The photo is decoded at full size from the absolute path CameraCapture returned
                // under FILE_FULLPATH.
                if (fileType.equals(CameraCapture.TYPE_PHOTO)) {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    ((ImageView) findViewById(R.id.img)).setImageBitmap(bitmap);
                    Log.e(null, "TYPE_PHOTO");
                } else {
                	Log.e(null, "TYPE_VIDEO");
                	
                    Toast.makeText(getApplicationContext(), 
                    		"TYPE_VIDEO", 
                    		Toast.LENGTH_SHORT).show();
                }
                Log.e(null, info);
                Toast.makeText(getApplicationContext(),
                		info, Toast.LENGTH_SHORT).show();
            }
        } else {
        	Log.e(null, "Error");
            Toast.makeText(getApplicationContext(),
                    "Error", Toast.LENGTH_SHORT).show();
        }
    }
}

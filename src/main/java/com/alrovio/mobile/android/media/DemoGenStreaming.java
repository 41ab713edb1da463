/*
 * A form screen for opening the streaming display. Three preset buttons fill the text fields with
 * fixed values, and the user may edit any field afterwards. The go button copies the text of each
 * field into string extras on an Intent that starts VDOStreamingDisplay. Each time the screen
 * resumes, it shows the last log entry kept in AppPreferences.
 */
package com.alrovio.mobile.android.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alrovio.mobile.android.media.data.AppPreferences;

public class DemoGenStreaming extends Activity 
{
	private TextView						txtSDK;
	private EditText						txt_content_id;
	private EditText						txt_product_id;
	private EditText						txt_project_id;
	private EditText						txt_scope;
	private EditText						txt_content_type;
	private EditText						txt_lifestyle;
	private EditText						txt_device;
	/**
	 * Set once in onCreate from the SDK level: "http_android" on Honeycomb (API 11) and newer,
	 * "android" below that; the live and clip presets copy it into the device field.
	 */
	protected String						device;
	private AppPreferences					appPreferences;
	private EditText						logMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_input);
		
		// The StrictMode class only exists from Gingerbread (API 9), so the call is guarded to
		// keep older devices from failing to resolve it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
			StrictMode.enableDefaults();
		
		// Read in onResume to show the last log entry.
		appPreferences = new AppPreferences( this );
		
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			device = "http_android";
		} else {
			device = "android";
		}
		
		txtSDK = (TextView)findViewById(R.id.txtSDK);
		txtSDK.setText(android.os.Build.VERSION.RELEASE+" (SDK : "+android.os.Build.VERSION.SDK_INT+")");
		
		this.logMessage						= (EditText)findViewById(R.id.logMessage);
		this.txt_content_id					= (EditText) findViewById(R.id.txt_content_id);
		this.txt_product_id					= (EditText) findViewById(R.id.txt_product_id);
		this.txt_project_id					= (EditText) findViewById(R.id.txt_project_id);
		this.txt_scope						= (EditText) findViewById(R.id.txt_scope);
		this.txt_content_type				= (EditText) findViewById(R.id.txt_content_type);
		this.txt_lifestyle					= (EditText) findViewById(R.id.txt_lifestyle);
		this.txt_device						= (EditText) findViewById(R.id.txt_device);
		
		Button btnGenLive					= (Button)findViewById(R.id.btnGenLive);
		Button btnGenMV						= (Button)findViewById(R.id.btnGenMV);
		Button btnGenMusic					= (Button)findViewById(R.id.btnGenMusic);
		// Replaces whatever label the layout gives this button.
		btnGenLive.setText("gen live");
		
		btnGenLive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				txt_content_id.setText("104614");
				txt_product_id.setText("104614");
				txt_project_id.setText("4");
				txt_scope.setText("platform");
				txt_content_type.setText("live");
				txt_lifestyle.setText("tv");
				txt_device.setText(device);
			}
		});
		
		btnGenMV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				txt_content_id.setText("2801225");
				txt_product_id.setText("2801229");
				txt_project_id.setText("6");
				txt_scope.setText("platform");
				txt_content_type.setText("clip");
				txt_lifestyle.setText("music");
				txt_device.setText(device);
			}
		});
		
		// Unlike the other two presets, this one writes "android" literally, so its device value
		// is the same on every SDK level.
		btnGenMusic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				txt_content_id.setText("2072916");
				txt_product_id.setText("2072889");
				txt_project_id.setText("6");
				txt_scope.setText("platform");
				txt_content_type.setText("audio");
				txt_lifestyle.setText("song");
				txt_device.setText("android");
			}
		});
		
		// Each field is read when the button is tapped, so edits made after choosing a preset are
		// what gets sent; every value goes as a String, numeric ones included.
		findViewById(R.id.btnGo).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent i = new Intent(DemoGenStreaming.this,VDOStreamingDisplay.class);
				// sso_id and ref are fixed here and do not come from the form.
				i.putExtra("sso_id","673573");
				i.putExtra("content_id",txt_content_id.getText().toString());
				i.putExtra("product_id",txt_product_id.getText().toString());
				i.putExtra("project_id",txt_project_id.getText().toString());
				i.putExtra("scope",txt_scope.getText().toString());
				i.putExtra("content_type",txt_content_type.getText().toString());
				i.putExtra("lifestyle",txt_lifestyle.getText().toString());
				i.putExtra("device",txt_device.getText().toString());
				i.putExtra("ref","myMusic");
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		});
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Runs on every resume, so returning from the display screen refreshes the text with
		// whatever getLastLog now returns.
		this.logMessage.setText( this.appPreferences.getLastLog() );
	}
}

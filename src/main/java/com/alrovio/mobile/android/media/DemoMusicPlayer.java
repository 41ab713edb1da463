/*
 * A control screen for a music playback service. Commands go out as startService intents that are
 * limited to this package: play with the form fields as extras, two more transport buttons, and a
 * seek when the user lets go of the seek bar. Status comes back two ways. The first is a
 * MusicPlayerReceiver, registered in onResume, with this activity as its listener. The second is a
 * bound AidlMusicService, read once when it connects. onStop unregisters the receiver and unbinds
 * the service, so both are set up again each time the screen returns. isTrackingTouch stops
 * position updates from moving the seek bar while the user drags it.
 */
package com.alrovio.mobile.android.media;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StrictMode;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alrovio.mobile.android.media.MusicHelper.MusicPlayerReceiver;
import com.alrovio.mobile.android.media.MusicHelper.ServicesKey;
import com.alrovio.mobile.android.media.util.LOG_Streaming;
import com.alrovio.mobile.android.media.util.TimeProgress;

public class DemoMusicPlayer extends Activity implements MusicPlayerReceiver.OnMusicDataReceive,SeekBar.OnSeekBarChangeListener
{
	private TextView			 		txtTitle;
	private TextView			 		txtDecs;
	private TextView			 		txtTime;
	private TextView					txtState;
	private SeekBar						progressBar;
	private TextView					txtSDK;
	private MusicPlayerReceiver 		musicPlayerReceiver;
	/**
	 * True from onStartTrackingTouch until onStopTrackingTouch; while it is true,
	 * onMusicUpdatePosition leaves the seek bar untouched.
	 */
	private boolean						isTrackingTouch;
	/**
	 * Non-null once a bind has been requested; initService checks it so it does not bind twice,
	 * and releaseService clears it.
	 */
	private AdditionServiceConnection 	connection;
	/**
	 * Set when the service connects and cleared when it disconnects; only initDataFromService
	 * reads it.
	 */
	private AidlMusicService 			service;
	private ServicesKey					servicesKey;
	private EditText 					txt_content_id;
	private EditText 					txt_product_id;
	private EditText 					txt_project_id;
	private EditText 					txt_scope;
	private EditText 					txt_content_type;
	private EditText 					txt_lifestyle;
	private EditText 					txt_device;
	private String 						TAG = "MusicService";	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.servicesKey 	= new ServicesKey();
		setContentView(R.layout.form_input_service);	
		
		// Logging is turned on before any of the click handlers can log.
		LOG_Streaming.setIsLoggable(true);
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
			StrictMode.enableDefaults();
		
		this.initControls();
		
		findViewById(R.id.btnPlay).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				LOG_Streaming.d(TAG, "btnPlay Click : "+ServicesKey.ACTION_PLAY()); 
				// setPackage makes the intent explicit to this app's package; Android 5.0 and
				// later reject implicit intents passed to startService.
				Intent i 	= new Intent(ServicesKey.ACTION_PLAY()).setPackage(getPackageName());
				i.putExtra("sso_id","673573");
				i.putExtra("content_id",txt_content_id.getText().toString());
				i.putExtra("product_id",txt_product_id.getText().toString());
				i.putExtra("project_id",txt_project_id.getText().toString());
				i.putExtra("scope",txt_scope.getText().toString());
				i.putExtra("content_type",txt_content_type.getText().toString());
				i.putExtra("lifestyle",txt_lifestyle.getText().toString());
				i.putExtra("device",txt_device.getText().toString());
				i.putExtra("ref","myMusic");
				// title and desc are fixed and do not come from the form.
				i.putExtra("title","myMusic");
				i.putExtra("desc","myMusic");
				startService(i);
			}
		});
		
		findViewById(R.id.btnPause).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				LOG_Streaming.d(TAG, "btnPause Click : "+ServicesKey.ACTION_PAUSE()); 
				Intent i 	= new Intent(ServicesKey.ACTION_RESUME()).setPackage(getPackageName());
				startService(i);
			}
		});
		
		findViewById(R.id.btnStop).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				LOG_Streaming.d(TAG, "btnStop Click : "+ServicesKey.ACTION_STOP()); 
				Intent i 	= new Intent(ServicesKey.ACTION_STOP()).setPackage(getPackageName());
				startService(i);
			}
		});
		
		// Only fills the fields; playback starts when Play is pressed.
		findViewById(R.id.btnGenMusic).setOnClickListener(new View.OnClickListener() 
		{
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
	}
	
	/**
	 * Must run after setContentView, because findViewById searches the layout set there.
	 */
	private void initControls()
	{
		progressBar = (SeekBar)findViewById(R.id.seekBar);
		progressBar.setOnSeekBarChangeListener(this);
		
		txtSDK 				= (TextView)findViewById(R.id.txtSDK);
		txtSDK.setText(android.os.Build.VERSION.RELEASE+" (SDK : "+android.os.Build.VERSION.SDK_INT+")");

		this.txt_content_id	= (EditText) findViewById(R.id.txt_content_id);
		this.txt_product_id	= (EditText) findViewById(R.id.txt_product_id);
		this.txt_project_id	= (EditText) findViewById(R.id.txt_project_id);
		this.txt_scope		= (EditText) findViewById(R.id.txt_scope);
		this.txt_content_type= (EditText) findViewById(R.id.txt_content_type);
		this.txt_lifestyle	= (EditText) findViewById(R.id.txt_lifestyle);
		this.txt_device		= (EditText) findViewById(R.id.txt_device);
		
		this.txtTitle 		= (TextView)findViewById(R.id.txtTitle);
		this.txtDecs 		= (TextView)findViewById(R.id.txtDecs);
		this.txtTime		= (TextView)findViewById(R.id.txtTime);
		this.txtState 		= (TextView)findViewById(R.id.txtState);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Bind first; initDataFromService runs once the connection callback arrives.
		this.initService();
		// A receiver is made on resume only when none is registered, and it is registered for
		// ACTION_MUSIC_SERVICE broadcasts only. onStop clears it.
		if (this.musicPlayerReceiver == null)
		{
			this.musicPlayerReceiver = new MusicPlayerReceiver();
			this.musicPlayerReceiver.setOnMusicDataReceiveListener(this);
			
			IntentFilter filter = new IntentFilter();
			filter.addAction(ServicesKey.ACTION_MUSIC_SERVICE());
			
			this.registerReceiver(this.musicPlayerReceiver, filter);
		}
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		
		// Clearing the field lets the next onResume register a fresh receiver, so each receiver is
		// live only from resume to stop.
		this.unregisterReceiver(this.musicPlayerReceiver);
		this.musicPlayerReceiver = null;
		// Pairs with the bind made in initService during onResume.
		this.releaseService();
	}
	
	@Override
	public void getDataReceive(Intent _intent) 
	{
		
	}
	
	@Override
	public void onMusicStateChanged(String _title,String _desc,String _state) 
	{
		this.txtState.setText(_state);
		this.txtTitle.setText(_title);
		this.txtDecs.setText(_desc);
		// The text fields are always updated; the toast shows only when the state equals "Playing"
		// exactly, with matching case.
		if(_state.equals("Playing"))
			Toast.makeText(this, "Playing", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onMusicUpdatePosition(String _title,String _desc,int _pos, int _duration) 
	{
		// Joins the formatted position and duration with " / ".
		String sDuration 	= String.format("%s / %s",TimeProgress.milliSecondsToTimer(_pos),TimeProgress.milliSecondsToTimer(_duration));
		this.txtTime.setText(sDuration);
		
		// Leave the seek bar alone while the user is dragging it
		if(!isTrackingTouch) {
			// The maximum is reset to the duration on every update, so progress and maximum stay
			// in the same unit; a position of 30000 with a duration of 180000 puts the thumb one
			// sixth of the way along.
			progressBar.setMax(_duration); 
			progressBar.setProgress(_pos);
		}
		
		this.txtTitle.setText(_title);
		this.txtDecs.setText(_desc);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
	{
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) 
	{
		isTrackingTouch 	= true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) 
	{
		isTrackingTouch 	= false;
		// The seek target is the bar's progress, which uses the same unit as the positions that
		// onMusicUpdatePosition writes to it.
		Intent i = new Intent(ServicesKey.ACTION_SEEKTO()).setPackage(getPackageName());
		i.putExtra("seekto", seekBar.getProgress());
		startService(i);
	}
	
	/**
	 * Routes the service's current values through the same callbacks the broadcasts use, so the
	 * screen is filled before the first broadcast arrives; any failure, including a null service,
	 * leaves the views unchanged.
	 */
	private void initDataFromService()
	{
		try {
			this.onMusicStateChanged(this.service.getTitle(),this.service.getDesc(),this.service.getCurrentState());
			this.onMusicUpdatePosition(this.service.getTitle(),this.service.getDesc(),this.service.getCurrentPosition(),this.service.getMusicDuration());
		} catch (RemoteException e) {
		} catch (Exception e) {
		}
	}
	
	private void initService()
	{
		
		try {
			if(this.connection == null)
			{
				this.connection = new AdditionServiceConnection();
				Intent i 		= new Intent(getApplicationContext(),MusicPlayerService.class);
				this.bindService(i, this.connection, Context.BIND_AUTO_CREATE);
			}
		}catch(Exception e) {

		}
	}
	
	private void releaseService()
	{
		this.unbindService(connection);
		this.connection = null;
	}
	
	/**
	 * On connect, wraps the binder as an AidlMusicService proxy and pulls the current state right
	 * away.
	 */
	class AdditionServiceConnection implements ServiceConnection 
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder boundService) 
		{
			service = AidlMusicService.Stub.asInterface(boundService);
			initDataFromService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) 
		{
			service = null;
		}
	}
}

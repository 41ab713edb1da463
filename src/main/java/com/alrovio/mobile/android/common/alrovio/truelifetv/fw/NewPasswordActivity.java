/*
 * Lets a signed-in user replace their password by entering the current one, a new one and a
 * confirmation, then sends the change to the SSO service. onCreate loads the saved login settings
 * map from the app's cache directory and the time offset stored in it, and init shows the
 * account's email or mobile number. The sign-in button validates the fields, builds a signed
 * request and shows a loading overlay. The reply arrives through rendercallback or errorcallback,
 * which post their UI work to the handler, and a successful status closes the screen.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.alrovio.mobile.android.callback.ResponseCallback;
import com.alrovio.mobile.android.service.sso.api.SSOAPIs;
import com.alrovio.mobile.android.service.sso.json.SSOResultParser;
import com.alrovio.mobile.android.service.sso.model.BeanUpdatePasswordByUserId;
import com.alrovio.mobile.android.util.UtilGenerator;
import com.alrovio.mobile.android.util.UtilNetwork;
import com.alrovio.mobile.android.util.file.CacheObj;
import com.alrovio.mobile.android.util.file.UtilFileObject;
import com.alrovio.mobile.android.util.http.UtilHttpConnection;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;

public class NewPasswordActivity extends Activity implements View.OnClickListener,ResponseCallback {
	/**
	 * Shared analytics instance; the session opened in onCreate is stopped in onDestroy.
	 */
	GoogleAnalyticsTracker tracker;
	String THIS_FILE = "/NewPasswordActivity";

	@Override
	public void onDestroy() {
		super.onDestroy();
		tracker.stopSession();
	}
	private TextView newpassword_account = null;
	private Button    newpassword_button_signin = null;
	private ImageView newpassword_button_back = null;
	private EditText newpassword_edittext_pin = null;
	private EditText newpassword_edittext_password = null;
	private EditText newpassword_edittext_confirmpassword = null;
	private LinearLayout newpassword_loadingframe = null;

	/**
	 * cache, file and login_config together locate and hold the saved login settings map, whose
	 * email, mobile, userid and timestamp entries are read below.
	 */
	private CacheObj cache = null;
	private String fObject_config_name  = "";
	private String fObject_config_path  = "";
	private UtilFileObject file = null;
	private HashMap<String, String> login_config = null;
	private String UID = "";

	/**
	 * Offset in milliseconds added to the device clock when timestamping the token.
	 */
	private long DIV_TIME = 0;
	private SSOResultParser json = null;
	/**
	 * Created while the activity is constructed, so posted runnables run on the main thread, where
	 * the callbacks' view changes must happen.
	 */
	public  Handler handler   = new Handler();

	private AlertDialog.Builder builder = null;
	private String token = "";
	private BeanUpdatePasswordByUserId param = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) 	{
			// The back key deletes the stored login settings file before finishing, while the back
			// image in onClick only finishes.
			file.delete();
			finish();
		}
		return false;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.newpassword_activity);
		tracker = GoogleAnalyticsTracker.getInstance();

		tracker.startNewSession(getString(R.string.analytic), this);
		tracker.trackPageView(THIS_FILE);
		//Init class or object
		cache = new CacheObj(this, getString(R.string.cache_name));
		fObject_config_name  = getString(R.string.fobject_login_config);		
		fObject_config_path  = getFilesDir()+"/"+cache.getcacheId()+"/cache/setting";			
		file = new UtilFileObject(fObject_config_path+"/"+fObject_config_name);
		// A null result is replaced by an empty map, so later get calls still work and simply
		// return null.
		login_config = (HashMap<String, String>) file.read();
		if(login_config == null ) {
			login_config = new HashMap<String, String>();
		}
		try{
			// String.valueOf turns a missing timestamp into "null", which fails to parse and
			// leaves the offset at 0; a stored "5000" gives an offset of 5000 ms.
			DIV_TIME = Long.parseLong(String.valueOf(login_config.get("timestamp")));
		}catch(Exception e){
			DIV_TIME = 0;
		}				

		init();
	}

	private void init(){

		newpassword_account = (TextView) findViewById(R.id.newpassword_account);
		newpassword_button_back  = (ImageView) findViewById(R.id.newpassword_button_back);
		newpassword_button_signin  = (Button) findViewById(R.id.newpassword_button_signin);
		newpassword_edittext_pin = (EditText) findViewById(R.id.newpassword_edittext_pin);
		newpassword_edittext_password = (EditText) findViewById(R.id.newpassword_edittext_password);
		newpassword_edittext_confirmpassword = (EditText) findViewById(R.id.newpassword_edittext_confirmpassword);
		newpassword_loadingframe = (LinearLayout) findViewById(R.id.newpassword_loadingframe);

		// A missing email becomes the string "null" through String.valueOf, so both an empty and
		// an absent email fall back to the mobile number, which itself shows as "null" when
		// absent.
		if(String.valueOf(login_config.get("email")).equalsIgnoreCase("")||String.valueOf(login_config.get("email")).equalsIgnoreCase("null")){
			newpassword_account.setText(String.valueOf(login_config.get("mobile")));
		}else{
			newpassword_account.setText(String.valueOf(login_config.get("email")));
		}

		newpassword_button_back.setOnClickListener(this);
		// Registering a listener makes the overlay clickable; onClick has no case for it, so taps
		// on the overlay do nothing.
		newpassword_loadingframe.setOnClickListener(this);
		newpassword_button_signin.setOnClickListener(this);
	}

	/**
	 * Both overloads show a one-button dialog titled with the app name; this one takes a string
	 * resource, the other literal text such as a server message.
	 */
	private void showAlertDialog(int msg){
		builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.button_ok, null);
		builder.show();
	}

	private void showAlertDialog(String msg){
		builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.button_ok, null);
		builder.show();
	}	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.newpassword_button_back:
			finish();
			break;
		case R.id.newpassword_button_signin:
			try{
				// Checks run in order: empty new password, then empty confirmation, then mismatch,
				// and a request is sent only when all pass. The empty-field message depends on
				// whether the account has a mobile number.
				if(String.valueOf(newpassword_edittext_password.getText()).length() > 0){
					if(String.valueOf(newpassword_edittext_password.getText()).length() > 0 && 
					   String.valueOf(newpassword_edittext_confirmpassword.getText()).length() > 0){
						if(String.valueOf(newpassword_edittext_password.getText()).equals(String.valueOf(newpassword_edittext_confirmpassword.getText()))){
							
							//Calculate Token
							token = SSOAPIs.generateToken(UID, "update_password_by_userid",String.valueOf(UtilGenerator.getMilisec() + DIV_TIME));
							token = URLEncoder.encode(token, "UTF-8");
							param = new BeanUpdatePasswordByUserId(token,UtilGenerator.getDeviceID(this));
							// An account whose mobile is absent or stored as "null" is identified
							// by email; otherwise it is identified by mobile.
							if(String.valueOf(login_config.get("mobile")).equalsIgnoreCase("null")){
								param.setEMAIL(String.valueOf(login_config.get("email")));	
							}else{
								param.setMOBILE(String.valueOf(login_config.get("mobile")));
							}
							param.setUSER_ID(String.valueOf(login_config.get("userid")));
							// The PIN field's text is sent as the old password.
							param.setOLD_PASSWORD(String.valueOf(newpassword_edittext_pin.getText()));
							param.setNEW_PASSWORD(String.valueOf(newpassword_edittext_password.getText()));
							param.setCOUNTRY_CODE(URLEncoder.encode(UtilNetwork.getCountryCode(this), "UTF-8"));
							param.setCARRIER_NAME(URLEncoder.encode(UtilNetwork.getNetworkOperatorName(this), "UTF-8"));
							// The overlay stays up until one of the callbacks hides it.
							newpassword_loadingframe.setVisibility(View.VISIBLE);
							// The connection key passed here is the one rendercallback matches to
							// recognise this reply.
							UtilHttpConnection.get(this, "https://sso.example/rest/", param.getParamObj(), "update_password_by_userid", null, 0, this, false,false);		
						}else{
							showAlertDialog(R.string.error_msg_003);	
						}
					}else{
						if(String.valueOf(login_config.get("mobile")).equalsIgnoreCase("null")){
							showAlertDialog(R.string.error_msg_011);
						}else{
							showAlertDialog(R.string.error_msg_004);	
						}
					}						
				}else{
					if(String.valueOf(login_config.get("mobile")).equalsIgnoreCase("null")){
						showAlertDialog(R.string.error_msg_011);
					}else{
						showAlertDialog(R.string.error_msg_004);	
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			break;		
		}
	}

	@Override
	public void errorcallback(final String msg) {
		// The message may be null, in which case String.valueOf shows it as "null".
		handler.post(new Runnable(){			
			public void run(){
				newpassword_loadingframe.setVisibility(View.GONE);
				Toast.makeText(NewPasswordActivity.this, String.valueOf(msg), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void rendercallback(final String data, String connection_key) {
		// Replies with any other connection key are ignored.
		if(connection_key.equalsIgnoreCase("update_password_by_userid")){
			try{
				json = new SSOResultParser(data);
				final HashMap<String, Object> result = json.getResult();
				// Success needs code "200" and data.status "1", which hides the overlay and closes
				// the screen. A 200 with any other status only hides the overlay, and a non-200
				// code shows the server's display_msg.
				if(String.valueOf(result.get("code")).equals("200")){
					if(String.valueOf(((HashMap<String,Object>) result.get("data")).get("status")).equalsIgnoreCase("1")){
						handler.post(new Runnable(){	
							public void run(){
								newpassword_loadingframe.setVisibility(View.GONE);
								finish();
							}
						});						
					}else{
						handler.post(new Runnable(){	
							public void run(){
								newpassword_loadingframe.setVisibility(View.GONE);
							}
						});						
					}
				}else{
					handler.post(new Runnable(){	
						public void run(){
							newpassword_loadingframe.setVisibility(View.GONE);
							showAlertDialog(String.valueOf(result.get("display_msg")));
						}
					});					
				}
			}catch(final JSONException e){
				e.printStackTrace();
				handler.post(new Runnable(){	
					public void run(){
						newpassword_loadingframe.setVisibility(View.GONE);
						showAlertDialog(String.valueOf(e.getMessage()));
					}
				});
			}catch(final Exception e){
				e.printStackTrace();
				handler.post(new Runnable(){	
					public void run(){
						newpassword_loadingframe.setVisibility(View.GONE);
						showAlertDialog(String.valueOf(e.getMessage()));
					}
				});	
			}	
		}
	}
}

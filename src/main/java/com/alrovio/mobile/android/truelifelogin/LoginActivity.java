/*
 * Runs a sign-in screen for a single-sign-on service. It reads its settings from the launching
 * intent's extras, falling back to string and drawable resources, and then either rechecks a saved
 * access token or shows the username and password form. A config map saved in a per-cache settings
 * file decides the start path: a token that passes the check is refreshed through Login and leads
 * to the next activity, while a token that fails deletes the file and brings up the form. A form
 * sign-in calls Login.loginAll, onLoginSuccess keeps the token fields and requests the user
 * profile, and rendercallback merges both into the saved map before opening the next activity.
 * Network and SSO callbacks hand their UI work to a Handler, and a second file keeps the chosen
 * label language between launches.
 */
package com.alrovio.mobile.android.truelifelogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.alrovio.mobile.android.callback.ResponseCallback;
import com.alrovio.mobile.android.mylife.service.sso.Login;
import com.alrovio.mobile.android.mylife.service.sso.json.SSOJSONParser;
import com.alrovio.mobile.android.mylife.service.sso.model.BeanLoginAll;
import com.alrovio.mobile.android.mylife.service.sso.model.BeanReAccessToken;
import com.alrovio.mobile.android.mylife.service.sso.model.BeanValidateAccessToken;
import com.alrovio.mobile.android.util.UtilGenerator;
import com.alrovio.mobile.android.util.UtilNetwork;
import com.alrovio.mobile.android.util.file.CacheObj;
import com.alrovio.mobile.android.util.file.UtilFileObject;
import com.alrovio.mobile.android.util.http.UtilHttpConnection;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, Login listener, HTTP response callback and location listener, so
 * every network result and button press comes back into methods of this one instance and shares
 * its fields.
 */
public class LoginActivity extends FragmentActivity implements
		View.OnClickListener, Login.LoginListener, ResponseCallback, LocationListener {

	/**
	 * Set at the end of init() and cleared in onDestroy only when it still points at the instance
	 * being destroyed, so a newer instance that has already replaced it is not wiped by an older
	 * one going away.
	 */
	public static LoginActivity activity = null;

	/**
	 * Stops the network location updates registered in onCreate before the activity goes away. The
	 * static reference is released only if it is still this instance.
	 */
	@Override
	public void onDestroy() {
		if (lm != null)
			lm.removeUpdates(this);
		if (activity == this)
			activity = null;
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after every finish(), including the one from the back key, the exit dialog and
		// openHomeActivity, so each exit from this screen slides out to the right with no enter
		// animation.
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity through the overridden finish(), which plays the slide-out
		// animation. Returning false for every key lets any other key reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * Stays null unless the launcher passed an "analytic" extra. Every trackPageView call checks
	 * it first, so analytics are skipped when no id was given.
	 */
	GoogleAnalyticsTracker tracker;
	/**
	 * Page-view names sent to the tracker. The register name is used by the mobile, email and card
	 * registration buttons, and the login name by the sign-in button.
	 */
	public final static String analy_register = "myLife_Widget_App_Android_Free_Register";
	public final static String analy_login = "myLife_Widget_App_Android_Free_LogIn";
	public final static String analy_logout = "myLife_Widget_App_Android_Free_LogOut";

	/**
	 * Reads all configuration before setContentView, because the layout itself comes from the
	 * optional "theme" extra. Only then does it build the cache paths and the Login client, start
	 * location updates, fire the time request and call init().
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// check extras
		extras = getIntent().getExtras();
		// These extras are read with no fallback. A launch without app_version makes APP_VERSION
		// null, and the equalsIgnoreCase call below then throws.
		APP_NAME = extras.getString("app_name");// Application Name
		APP_VERSION = extras.getString("app_version");// Application Version
		NEXT_INTENT = extras.getString("desc_classname");
		// The launcher may pass the literal text "null". It is replaced by "n/a", which is what
		// the info dialog and the web-view intents show.
		if (APP_VERSION.equalsIgnoreCase("null"))
			APP_VERSION = "n/a";
		
		// A missing "lang" extra gives null rather than an exception, so later code checks lang
		// for null as well as for the empty string.
		try {
			lang = extras.getString("lang");
		} catch (Exception e) {
			lang = "";
		}

		String analytic = null;
		try {
			analytic = extras.getString("analytic");
		} catch (Exception e) {
		}
		// A session is started only when an analytics id was supplied. With no id, tracker stays
		// null for the life of the activity.
		if (analytic != null) {
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.startNewSession(analytic, LoginActivity.this);
		}
		/*
		 * -----------------------------------------------------------------------
		 * ----------------------------
		 */
		/* App ID */
		if (extras.containsKey("app_id"))
			APP_ID = extras.getString("app_id");
		else
			APP_ID = this.getString(R.string.truelifelogin_app_id);
		/* App Display Name */
		if (extras.containsKey("app_displayname"))
			APP_DISPLAYNAME = extras.getString("app_displayname");
		else
			APP_DISPLAYNAME = APP_NAME;
		/* App Secret */
		if (extras.containsKey("sso_secret"))
			SSO_SECRET = extras.getString("sso_secret");
		else
			SSO_SECRET = this.getString(R.string.truelifelogin_sso_secret);
		/* App API Key */
		if (extras.containsKey("sso_api_key"))
			SSO_API_KEY = extras.getString("sso_api_key");
		else
			SSO_API_KEY = this.getString(R.string.truelifelogin_sso_api_key);
		/* App Cache Name */
		if (extras.containsKey("cache_name"))
			CACHE_NAME = extras.getString("cache_name");
		else
			CACHE_NAME = this.getString(R.string.truelifelogin_cache_name);

		/* Logo resource */
		if (extras.containsKey("res_logo"))
			RES_LOGO = extras.getInt("res_logo");
		else
			RES_LOGO = R.drawable.header_logo_mylife;

		/* Icon resource */
		if (extras.containsKey("res_icon"))
			RES_ICON = extras.getInt("res_icon");
		else
			RES_ICON = R.drawable.ic_launcher;// app icon

		/* Register native Activity */
		if (extras.containsKey("register_native"))
			REGISTER_isNATIVE = extras.getBoolean("register_native");
		else
			REGISTER_isNATIVE = true;

		/* Register next intent */
		if (extras.containsKey("register_desc_classname"))
			REGISTER_NEXT_INTENT = extras.getString("register_desc_classname");
		else
			REGISTER_NEXT_INTENT = extras.getString("desc_classname");

		/* Theme activity resource */
		if (extras.containsKey("theme"))
			THEME = extras.getInt("theme");
		else
			THEME = R.layout.truelifelogin_activity;
		/*----------------------------------------------------------------------------------------*/
		// hide the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// set the content view
		setContentView(THEME);

		// Device id from the util generator. In this class it is only stored.
		UID = UtilGenerator.getDeviceID(this);

		cache = new CacheObj(LoginActivity.this, CACHE_NAME);

		fObject_config_name = this
				.getString(R.string.truelifelogin_fobject_login_file_config);
		// The settings directory sits under the app's private files directory and is keyed by the
		// cache id. Different cache_name extras therefore keep separate saved logins and separate
		// language files.
		fObject_config_path = getFilesDir() + "/"
				+ cache.getcacheId() + "/cache/setting";
		// Makes sure the directory exists before the two file objects below read or write inside
		// it.
		UtilFileObject.chkDir(fObject_config_path);

		// Holds the serialized HashMap of login data: token, expiry, profile fields and verify
		// status. It is written only by the profile branch of rendercallback and deleted when a
		// token fails its check or its refresh.
		file = new UtilFileObject(fObject_config_path + "/"
				+ fObject_config_name);
		// Holds only the current label language string. settingupLanguage and the switch button
		// rewrite it on every change.
		file_lan = new UtilFileObject(fObject_config_path + "/"
				+ fObject_config_lan);
		// SSO client. Its results arrive in onLoginSuccess or onLoginError through the listener
		// registered on the next line.
		login = new Login(this);
		login.setOnListener(this);

		// Any failure here, such as a missing service or a null last-known location, ends in the
		// fixed fallback coordinates. Each later location update overwrites the pair in
		// onLocationChanged.
		try {
			lm = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);
			// Asks for network-provider updates at least 100 ms apart and after at least 1 metre
			// of movement. They are removed in onDestroy.
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100,
					1f, this);
			// getLastKnownLocation may return null when no fix is cached, which throws on
			// getLatitude and falls into the catch below.
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			latitude = String.valueOf(location.getLatitude());
			longitude = String.valueOf(location.getLongitude());
		} catch (Exception e) {
			latitude = "13.727118";
			longitude = "100.540792";
		}

		// Requests the server time in JSON. The response comes back to rendercallback under the
		// API_KEY_GETMSISDN connection key, where it fills MSISDN and the clock offset.
		UtilHttpConnection.get(this, "http://widget.service.example/time/getTime.php?format=json", null, API_KEY_GETMSISDN, null, 0, (ResponseCallback) this, false, false);

		// init() is called after the time request has been sent, so the saved-token check and that
		// request run at the same time.
		init();
	}

	/**
	 * Chooses the start path from the saved login file and the network state. The loading frame is
	 * shown, opaque, until a path either hides it or leaves the screen.
	 */
	private void init() {

		// The loading frame also gets this activity as its click listener, so it takes taps on the
		// form while it is visible. No onClick branch matches its id, so those taps do nothing.
		login_loadingframe = (LinearLayout) findViewById(R.id.truelifelogin_loadingframe);
		login_loadingframe.setBackgroundResource(R.drawable.black);
		login_loadingframe.setOnClickListener(this);
		login_loadingframe.setVisibility(View.VISIBLE);

		if (file.isFile()) {
			login_config = (HashMap<String, String>) file.read();
			// The saved map is read back from the file object. A missing access_token key gives
			// null, which String.valueOf turns into "null", so a missing token is treated the same
			// as a stored literal "null".
			if (!String.valueOf(login_config.get("access_token")).equalsIgnoreCase("null")) {
				// Online, the saved token is checked through validateAccessToken. Offline, the
				// saved login is trusted and the next activity opens with no check.
				if (UtilNetwork.chkNetworkConnect(this)) {
					reValidateToken();
				} else {
					openHomeActivity();
				}
			} else {
				// Without a usable token the form is shown when online. Offline, an alert is shown
				// whose OK button finishes the activity.
				if (UtilNetwork.chkNetworkConnect(this)) {
					initLoginView();
				} else {
					showAlertAndExitDialog(this
							.getString(R.string.truelifelogin_error_msg_002));
				}
			}
		} else {
			if (UtilNetwork.chkNetworkConnect(this)) {
				initLoginView();
			} else {
				showAlertAndExitDialog(this
						.getString(R.string.truelifelogin_error_msg_002));
			}
		}

		// The static reference is set only after the start path has been chosen, even when that
		// path has already begun opening the next activity.
		activity = this;
	}

	/**
	 * Binds the form views and wires their listeners. It can run more than once, after a failed
	 * token check or refresh, and each run simply rebinds and resets the same listeners.
	 */
	private void initLoginView() {
		// Hides the frame and switches it to a semi-transparent background, so later network calls
		// that show it again dim the form instead of covering it.
		login_loadingframe.setVisibility(View.GONE);
		login_loadingframe
				.setBackgroundResource(R.drawable.black_transparent_200);

		login_button_signin = (Button) findViewById(R.id.truelifelogin_button_signin);
		truelifelogin_header_frame_button_switch_lan = (Button) findViewById(R.id.truelifelogin_header_frame_button_switch_lan);
		truelifelogin_text_username = (TextView) findViewById(R.id.truelifelogin_text_username);
		truelifelogin_text_password = (TextView) findViewById(R.id.truelifelogin_text_password);
		login_edittext_username = (EditText) findViewById(R.id.truelifelogin_edittext_username);
		login_edittext_password = (EditText) findViewById(R.id.truelifelogin_edittext_password);
		login_button_register = (Button) findViewById(R.id.truelifelogin_button_register);
		login_button_register_email = (Button) findViewById(R.id.truelifelogin_button_register_email);
		login_button_forgetpassword = (TextView) findViewById(R.id.truelifelogin_button_forgetpassword);
		truelifelogin_button_register_truecard = (Button) findViewById(R.id.truelifelogin_button_register_truecard);
		
		
		// A non-empty "lang" extra is first shown on the switch button. settingupLanguage then
		// sets the final labels, including this button's text, from the stored language.
		if(lang!=null && !lang.equals("")){
			truelifelogin_header_frame_button_switch_lan.setText(lang);
		}
		// Must run after every view above is bound, because it sets text and hints on all of them.
		settingupLanguage();
		try {
			login_header_frame_logo = (ImageView) findViewById(R.id.truelifelogin_header_frame_logo);
			if (login_header_frame_logo != null)
				login_header_frame_logo.setImageResource(RES_LOGO);
		} catch (Exception e) {
		}

		// Both edit fields get a Send IME action that starts the same login() as the sign-in
		// button, so the keyboard can submit from either field.
		login_edittext_username
				.setImeActionLabel("Send", EditorInfo.IME_ACTION_SEND);
		login_edittext_username
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_SEND) {
							login();
							handled = true;
						}
						return handled;
					}
				});

		login_edittext_password
				.setImeActionLabel("Send", EditorInfo.IME_ACTION_SEND);
		login_edittext_password
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_SEND) {
							login();
							handled = true;
						}
						return handled;
					}
				});

		// Sign-in goes through onClick, which records the analytics page view before calling
		// login(). The keyboard Send action calls login() directly without tracking.
		login_button_signin.setOnClickListener(this);
		login_button_register.setOnClickListener(this);
		login_button_register_email.setOnClickListener(this);
		login_button_forgetpassword.setOnClickListener(this);
		truelifelogin_button_register_truecard.setOnClickListener(this);
		truelifelogin_header_frame_button_switch_lan.setOnClickListener(this);
	}

	/**
	 * Makes sure a stored language exists, then applies the Thai or English labels from it. The
	 * caller's "lang" extra is used only when nothing has been stored yet, and "TH" is the default
	 * when neither exists.
	 */
	private void settingupLanguage() {

		// A stored value wins over the extra: the extra is written only when the file reads back
		// as null.
		if (lang != null) {
			if (String.valueOf(file_lan.read()).equalsIgnoreCase("null")) {
				if (!lang.equals("")) {
					file_lan.write(lang);
				}
			}
		}

		if (String.valueOf(file_lan.read()).equalsIgnoreCase("null")) {
			file_lan.write("TH");
		}
		Log.e("Language", String.valueOf(file_lan.read()));
		// If the stored value matches the switch_02 string, the Thai labels are applied and the
		// switch button shows switch_01. Any other value, including the "TH" default if it differs
		// from switch_02, falls into the English branch.
		if (String.valueOf(file_lan
				.read())
				.equalsIgnoreCase(
						this.getString(R.string.truelifelogin_text_switch_02))) {
			
			// th
			truelifelogin_text_username
					.setText(getResources().getText(R.string.truelifelogin_text_01));
			truelifelogin_text_password
					.setText(getResources().getText(R.string.truelifelogin_text_02));
			login_edittext_username
					.setHint(getResources().getText(R.string.truelifelogin_text_03));
			login_edittext_password
					.setHint(getResources().getText(R.string.truelifelogin_text_04));
			login_button_signin
					.setText(getResources().getText(R.string.truelifelogin_text_05));
			login_button_forgetpassword
					.setText(getResources().getText(R.string.truelifelogin_text_06));
			login_button_register_email
					.setText(getResources().getText(R.string.truelifelogin_text_07));
			login_button_register
					.setText(getResources().getText(R.string.truelifelogin_text_08));
			truelifelogin_button_register_truecard
					.setText(getResources().getText(R.string.truelifelogin_text_09));
			truelifelogin_header_frame_button_switch_lan
					.setText(getResources().getText(R.string.truelifelogin_text_switch_01));
			
			// Rewrites the same value so that the file and the switch button stay in their fixed
			// pairing: stored switch_02 goes with button switch_01.
			file_lan.write(this.getString(R.string.truelifelogin_text_switch_02));
		} else {
			
			// en
			truelifelogin_text_username
					.setText(getResources().getText(R.string.truelifelogin_text_en_01));
			truelifelogin_text_password
			.setText(getResources().getText(R.string.truelifelogin_text_en_02));
	login_edittext_username
			.setHint(getResources().getText(R.string.truelifelogin_text_en_03));
	login_edittext_password
			.setHint(getResources().getText(R.string.truelifelogin_text_en_04));
	login_button_signin
			.setText(getResources().getText(R.string.truelifelogin_text_en_05));
	login_button_forgetpassword
			.setText(getResources().getText(R.string.truelifelogin_text_en_06));
	login_button_register_email
			.setText(getResources().getText(R.string.truelifelogin_text_en_07));
	login_button_register
			.setText(getResources().getText(R.string.truelifelogin_text_en_08));
	truelifelogin_button_register_truecard
			.setText(getResources().getText(R.string.truelifelogin_text_en_09));
	truelifelogin_header_frame_button_switch_lan
			.setText(getResources().getText(R.string.truelifelogin_text_switch_02));
	
	// In the English branch the file gets switch_01, which replaces whatever unmatched value was
	// there. A later launch then also lands in this branch.
	file_lan.write(this.getString(R.string.truelifelogin_text_switch_01));
			
		}

	}

	/**
	 * Validates the two fields and sends a loginAll request. Validation messages pick their
	 * language from the switch-button label.
	 */
	private void login() {
		// The one-argument URLEncoder.encode uses the platform default charset. The emptiness
		// checks below run on the encoded text, which is empty only when the field is empty.
		String username = URLEncoder.encode(
				String.valueOf(login_edittext_username.getText()));
		String password = URLEncoder.encode(
				String.valueOf(login_edittext_password.getText()));
		if (username.length() > 0 && password.length() > 0) {
			try {
				/* --- LoginAll --- */
				model_loginall = new BeanLoginAll();
				model_loginall.setAPP_ID(APP_ID);
				model_loginall.setDEVICE("android");
				model_loginall.setFORMAT("json");
				model_loginall.setPASSWORD(password);
				model_loginall.setSECRET_KEY(SSO_SECRET);
				model_loginall.setUSERNAME(username);
				model_loginall.setTYPE("mobile");
				// The switch button names the other language, so a label of "en" means the screen
				// is in Thai and the request asks for "th". Any other label sends "en".
				if (String.valueOf(
						truelifelogin_header_frame_button_switch_lan.getText())
						.toLowerCase().equalsIgnoreCase("en")) {
					model_loginall.setLANGUAGE("th");
				} else {
					model_loginall.setLANGUAGE("en");
				}

				// The loading frame is shown only after loginAll returns. If building or sending
				// the request throws, the catch only prints the stack and the form stays usable.
				login.loginAll(model_loginall);
				login_loadingframe.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// Both fields empty gets its own message before the single-field cases. With the "th"
			// label the _en message ids are used, following the same other-language rule as the
			// request language.
			if (username.length() == 0 && password.length() == 0) {
				/* --- InLength Every Case --- */
				
				if (String.valueOf(
						truelifelogin_header_frame_button_switch_lan.getText())
						.toLowerCase().equalsIgnoreCase("th")) {
					showAlertDialog(this
							.getString(R.string.truelifelogin_error_msg_017_en));
				} else {
					showAlertDialog(this
							.getString(R.string.truelifelogin_error_msg_017));
				}
			} else if (username.length() == 0) {
				/* --- InLength Username --- */
				
				if (String.valueOf(
						truelifelogin_header_frame_button_switch_lan.getText())
						.toLowerCase().equalsIgnoreCase("th")) {
					showAlertDialog(this
							.getString(R.string.truelifelogin_error_msg_015_en));
				} else {
					showAlertDialog(this
							.getString(R.string.truelifelogin_error_msg_015));
				}
			} else {
				/* --- InLength Password --- */
				
				if (String.valueOf(
						truelifelogin_header_frame_button_switch_lan.getText())
						.toLowerCase().equalsIgnoreCase("th")) {
					showAlertDialog(this
							.getString(R.string.truelifelogin_error_msg_016_en));
				} else {
					showAlertDialog(this
							.getString(R.string.truelifelogin_error_msg_016));
				}
			}
		}
	}

	/**
	 * Leaves this screen after a successful or restored login. With a desc_classname extra it
	 * starts that activity; without one it returns RESULT_OK to the caller. It finishes in both
	 * cases.
	 */
	private void openHomeActivity() {
		// A missing desc_classname gives null, which String.valueOf turns into "null" and treats
		// as absent.
		if (!String.valueOf(NEXT_INTENT).equalsIgnoreCase("null")) {
			Intent i;
			i = new Intent();
			i.setClassName(LoginActivity.this, NEXT_INTENT);
			try {
				// A missing "type" extra is null, and the call on it throws into the empty catch,
				// so the target simply gets no "type" extra.
				String type = extras.getString("type");
				if (!type.equalsIgnoreCase("null") && !type.equals("")) {
					i.putExtra("type", type);
				}
			} catch (Exception e) {
			}
			
			startActivity(i);
		} else {
			// The template extra is copied onto this activity's own launch intent, which is then
			// handed back as the result data. A missing template is sent as the text "null".
			getIntent().putExtra("template", String.valueOf(extras.get("template")));
			setResult(Activity.RESULT_OK, getIntent());
		}
		
		// The overridden finish() already sets the slide-out transition, and the call after it
		// sets the same transition again.
		finish();
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}

	/**
	 * Sends the saved access token, UTF-8 encoded, for validation. The answer arrives in
	 * onLoginSuccess under the method name "validAccessToken", and a status of "1" leads on to
	 * reAuthentication.
	 */
	private void reValidateToken() {
		try {
			/* -- Valid Session -- */
			model_validate_access_token = new BeanValidateAccessToken();
			model_validate_access_token.setACCESS_TOKEN(URLEncoder
					.encode(String.valueOf(login_config.get("access_token")), "UTF-8"));
			login.validateAccessToken(model_validate_access_token);

			login_loadingframe.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes the session using the saved token. The answer arrives in onLoginSuccess as
	 * "reAccessToken", where a returned uid opens the next activity.
	 */
	private void reAuthentication() {
		try {
			/* -- Refresh Session -- */
			model_reaccess_token = new BeanReAccessToken();
			model_reaccess_token.setACCESS_TOKEN(URLEncoder
					.encode(String.valueOf(login_config.get("access_token")), "UTF-8"));
			// The refresh call receives the token string from the saved map exactly as stored.
			login.reAccessToken(String.valueOf(login_config.get("access_token")));

			login_loadingframe.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Its only button finishes the activity, so it is used for conditions the screen cannot
	 * recover from: no network at start-up or a failed time response.
	 */
	private void showAlertAndExitDialog(String text) {
		builder = new AlertDialog.Builder(this);
		builder.setIcon(RES_ICON);
		builder.setTitle(APP_DISPLAYNAME);
		builder.setMessage(text);
		builder.setPositiveButton(R.string.truelifelogin_button_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				});
		builder.show();
	}

	/**
	 * Same dialog with no button action, so the user stays on the form. It is used for validation
	 * and server error messages.
	 */
	private void showAlertDialog(String text) {
		builder = new AlertDialog.Builder(this);
		builder.setIcon(RES_ICON);
		builder.setTitle(APP_DISPLAYNAME);
		builder.setMessage(text);
		builder.setPositiveButton(R.string.truelifelogin_button_ok, null);
		builder.show();
	}

	/**
	 * Class Variable
	 */
	private ImageView login_header_frame_logo = null;
	/**
	 * Labeled with the language to switch to, not the current one. login(), onClick and the
	 * validation messages all read its text to work out the current language.
	 */
	private Button truelifelogin_header_frame_button_switch_lan = null;

	private TextView truelifelogin_text_username = null;
	private TextView truelifelogin_text_password = null;

	private Button login_button_signin = null;
	private EditText login_edittext_username = null;
	private EditText login_edittext_password = null;

	private Button login_button_register = null;
	private Button login_button_register_email = null;
	private TextView login_button_forgetpassword = null;
	private Button truelifelogin_button_register_truecard = null;

	private LinearLayout login_loadingframe = null;

	/**
	 * Filled from UtilGenerator.getDeviceID in onCreate.
	 */
	private String UID = "";
	/**
	 * Local clock minus server clock in milliseconds, set when the time response arrives. It stays
	 * 0 if that response never comes or fails to parse.
	 */
	private long DIV_TIME = 0;

	/**
	 * Mobile number from the time response in local form, with a leading "66" replaced by "0".
	 * Empty means no number, and the register button then uses the OTP or plain web path.
	 */
	private String MSISDN = "";

	/**
	 * Launch extras, kept because openHomeActivity reads "type" and "template" from them long
	 * after onCreate.
	 */
	private Bundle extras = null;
	/**
	 * Created when the activity is constructed, on the main thread. Callbacks post UI work through
	 * it so views are only changed on that thread.
	 */
	Handler handler = new Handler();
	private AlertDialog.Builder builder = null;
	private CacheObj cache = null;
	private SSOJSONParser json = null;

	private UtilFileObject file = null;
	private UtilFileObject file_lan = null;

	private String fObject_config_name = "";
	private String fObject_config_path = "";
	private String fObject_config_lan = "language.dat";

	/**
	 * The saved login map. init() loads it from the file; the profile response replaces it with a
	 * fresh map before writing it back.
	 */
	private HashMap<String, String> login_config = null;
	/**
	 * Used as the connection key of the time request, and rendercallback matches it to route that
	 * response.
	 */
	private final String API_KEY_GETMSISDN = "api_get_msisdn";

	private Login login = null;
	private BeanLoginAll model_loginall = null;
	private BeanReAccessToken model_reaccess_token = null;
	private BeanValidateAccessToken model_validate_access_token = null;

	/**
	 * Resource ids from the extras or the library defaults. THEME is the content layout, so it
	 * must contain every view id this class looks up.
	 */
	private int THEME = 0;
	private int RES_ICON = 0;
	private int RES_LOGO = 0;

	private String APP_ID = "";
	private String APP_NAME = "";
	private String APP_DISPLAYNAME = "";
	private String APP_VERSION = "";
	private String SSO_SECRET = "";
	private String SSO_API_KEY = "";
	private String CACHE_NAME = "";
	/**
	 * Fully qualified class name of the next activity. When it is absent, openHomeActivity returns
	 * a result instead of starting an activity.
	 */
	private String NEXT_INTENT = "";
	private String REGISTER_NEXT_INTENT = "";
	/**
	 * Chooses native registration and password activities when true, and WebViewActivity pages
	 * when false. It defaults to true when the extra is missing.
	 */
	private boolean REGISTER_isNATIVE = true;

	/**
	 * Set in onCreate and kept current by onLocationChanged.
	 */
	private String latitude = "";
	private String longitude = "";
	private Location location = null;
	private LocationManager lm = null;
	/**
	 * Caller's language extra. onClick declares a local of the same name, so inside onClick "lang"
	 * means the value derived from the switch button.
	 */
	String lang = "";

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ callback handler
	// ------------------------------

	String m_access_token, m_unix_expires, m_verify_status;

	/**
	 * Handles raw HTTP responses by connection key: the time and MSISDN response, and the profile
	 * response requested from onLoginSuccess. m_access_token, m_unix_expires and m_verify_status
	 * must already be set by the loginAll result before the profile response is handled.
	 */
	@SuppressWarnings({ "unused", "rawtypes" })
	@Override
	public void rendercallback(String data, final String connection_key) {
		if (connection_key.equalsIgnoreCase(API_KEY_GETMSISDN)) {
			try {
				json = new SSOJSONParser(data);
				MSISDN = json.getStringValueFromNodeName("msisdn");
				// Offset example: a server value of 1000 with a local clock of 1500 gives DIV_TIME
				// 500. A missing or non-numeric value throws, and the catch below shows the exit
				// dialog.
				DIV_TIME = Long.parseLong(json.getStringValueFromNodeName("millisecond"));
				DIV_TIME = UtilGenerator.getMilisec() - DIV_TIME;
				// Example: "66812345678" becomes "0812345678". A one-character value throws in
				// substring and lands in the generic catch, which shows the exit dialog.
				if (!MSISDN.equalsIgnoreCase("") && MSISDN.length() > 0
						&& MSISDN.substring(0, 2).equalsIgnoreCase("66")) {
					MSISDN = "0" + MSISDN.substring(2, MSISDN.length());
				}
				// A literal "null" from the parser is normalized to empty, which the register
				// button treats as no number.
				if (String.valueOf(MSISDN).equalsIgnoreCase("null")) {
					MSISDN = "";
				}

			} catch (final JSONException e) {
				// -----Error Exception----//
				e.printStackTrace();
				// Either parse failure closes the screen through the exit dialog, posted so that
				// the dialog is built on the main thread.
				handler.post(new Runnable() {

					@Override
					public void run() {
						showAlertAndExitDialog(String.valueOf(e.getMessage()));
					}
				});
			} catch (final Exception e) {
				// -----Error Exception----//
				e.printStackTrace();
				handler.post(new Runnable() {

					@Override
					public void run() {
						showAlertAndExitDialog(String.valueOf(e.getMessage()));
					}
				});
			}
		}else 
			if (connection_key.equalsIgnoreCase("http://profile.platform.example/me?access_token")) {
				// This key is the profile URL without the token, the same string onLoginSuccess
				// passes as the connection key. The map built here becomes the saved login.
				try {
					final JSONObject me = new JSONObject(data);
					// A new map replaces any loaded one, so keys from an earlier saved login do
					// not carry over.
					login_config = new HashMap<String, String>();
					login_config.put("email", String.valueOf(me.get("email")));
					login_config.put("userid", String.valueOf(me.get("uid")));
					
					// Stores the username as typed, not the URL-encoded form sent in the login
					// request.
					login_config.put("username", String.valueOf(login_edittext_username.getText()));
		
					// Token fields come from the loginAll result kept in the m_ fields. The
					// profile response supplies the rest.
					login_config.put("access_token", m_access_token);
					login_config.put("unix_expires", m_unix_expires);
					login_config.put("role_id", "");
					login_config.put("employee_id", String.valueOf(me.get("emp_id")));
					login_config.put("gender", String.valueOf(me.get("gender")));
					login_config.put("name", String.valueOf(me.get("display_name")));
					// The first entry of the "mobile" array is optional. A missing or empty array
					// leaves the key out instead of failing the whole save.
					try {
						JSONArray mobile = me.getJSONArray("mobile");
						login_config.put("mobile", String.valueOf(mobile.get(0)));
					} catch (Exception e) {
					}
					login_config.put("birthday", String.valueOf(me.get("birthday")));
					login_config.put("verify_status", m_verify_status);
					// The file is written before the next activity opens, so the next launch takes
					// the saved-token path in init().
					file.write(login_config);
					// A missing required profile field throws before this point. The catch then
					// hides the loading frame and shows the exception message, and nothing is
					// saved.
					handler.post(new Runnable() {
						@Override
						public void run() {
							openHomeActivity();
						}
					});
				} catch (final Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							login_loadingframe.setVisibility(View.GONE);
							showAlertDialog(String.valueOf(e.getMessage()));
						}
					});
				}
				
			} 
	}

	/**
	 * Generic HTTP failure for any request. It hides the loading frame and shows the message as a
	 * toast.
	 */
	@Override
	public void errorcallback(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The sign-in button is bound only by initLoginView, so before the form exists,
				// for example while a saved token is being checked, the loading frame stays
				// visible.
				if (login_button_signin != null)
					login_loadingframe.setVisibility(View.GONE);
				Toast.makeText(LoginActivity.this, String.valueOf(msg),
						Toast.LENGTH_SHORT).show();
			}
		});

	}

	// ~~~~~~~~~~~~~~~~~~~~~~~~ callback sso api ~~~~~
	// ~~~~~~~~~~~~~~~~~~~~~~~~
	@Override
	public void onLoginError(final String msg) {
		// SSO failures hide the loading frame unconditionally, so the form becomes usable again
		// even if it is only partly set up.
		handler.post(new Runnable() {
			@Override
			public void run() {
				login_loadingframe.setVisibility(View.GONE);
				Toast.makeText(LoginActivity.this, String.valueOf(msg),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Routes SSO results by method name, but only when rescode is "200". Any other code shows
	 * res_description as a toast.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void onLoginSuccess(final HashMap<String, Object> data, final String method) {
		if (String.valueOf(data.get("rescode")).equalsIgnoreCase("200")) {
			if (method.equalsIgnoreCase("loginAll")) {
				// dataReturn is cast directly to a map. An "error" entry holds a nested map whose
				// "message" is shown in a dialog.
				final HashMap<String, Object> dataReturn = (HashMap<String, Object>) data.get("dataReturn");
				if (!dataReturn.containsKey("error")) {
					
					m_access_token = String.valueOf(dataReturn.get("access_token"));
					m_verify_status = String.valueOf(dataReturn.get("verify_status"));
					m_unix_expires = String.valueOf(dataReturn.get("expires"));
					
					// Sends the token to the profile endpoint. The connection key is that URL
					// without the token, which rendercallback matches to finish the login. The
					// last two flags differ from the time request's.
					UtilHttpConnection.get(this, "https://profile.platform.example/me?access_token="+URLEncoder.encode(m_access_token), null, "http://profile.platform.example/me?access_token", null, 0, (ResponseCallback) this, false, true);
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							HashMap<String, Object> error = (HashMap<String, Object>) dataReturn.get("error");
							login_loadingframe.setVisibility(View.GONE);
							showAlertDialog(String.valueOf(error.get("message")));
						}
					});
					
				}

			} else if (method.equalsIgnoreCase("validAccessToken")) {
				final HashMap<String, Object> _dataReturn = (HashMap<String, Object>) data.get("dataReturn");
				// Status "1" means the token is still accepted, so it is refreshed next. Any other
				// status deletes the saved login and shows the form.
				if (String.valueOf(_dataReturn.get("status")).equalsIgnoreCase(
						"1")) {
					/* -- next process session expired -- */
					reAuthentication();
				} else {
					/* -- call login page -- */
					file.delete();// delete cache
					handler.post(new Runnable() {
						@Override
						public void run() {
							login_loadingframe.setVisibility(View.GONE);
							initLoginView();
						}
					});

				}
			} else if (method.equalsIgnoreCase("reAccessToken")) {
				// If the returned string does not parse, datas keeps the outer result map and the
				// uid check below runs on that instead.
				HashMap<String, Object> datas = data;
				try {
					datas = new SSOJSONParser(String.valueOf(data
							.get("dataReturn"))).parserData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A uid in the refresh answer opens the next activity; the saved file is not
				// rewritten here. Without a uid the saved login is deleted and the form is shown.
				if (!String.valueOf(datas.get("uid")).equalsIgnoreCase("null")) {
					/* -- open home -- */
					handler.post(new Runnable() {
						@Override
						public void run() {
							login_loadingframe.setVisibility(View.VISIBLE);
							openHomeActivity();
						}
					});

				} else {
					/* -- clear temp session and init form -- */
					file.delete();// delete cache
					handler.post(new Runnable() {
						@Override
						public void run() {
							login_loadingframe.setVisibility(View.GONE);
							initLoginView();
						}
					});

				}
			}
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					login_loadingframe.setVisibility(View.GONE);
					Toast.makeText(LoginActivity.this,
							String.valueOf(data.get("res_description")),
							Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	// ~~~~~~~~~~callback code~~~~~~
	@Override
	public void onClick(View v) {
		// Works out the current language from the switch-button label, since the label names the
		// other language. It is appended to the registration and password web URLs.
		String lang = "th";
		try{
			if (String.valueOf(truelifelogin_header_frame_button_switch_lan.getText()).toLowerCase()
					.equalsIgnoreCase("en")) {
				lang = "th";
			} else {
				lang = "en";
			}
		}catch(Exception ee){
			
		}
		// Every branch compares the clicked view's id. An id with no branch, such as the loading
		// frame's, does nothing.
		if (v.getId() == R.id.truelifelogin_button_signin) {
			if (tracker != null)
				tracker.trackPageView(analy_login);
			login();
		} else if (v.getId() == R.id.truelifelogin_button_register) {
			// OTPActivity
			if (tracker != null)
				tracker.trackPageView(analy_register);
			if (REGISTER_isNATIVE == true) {
				// With a known mobile number the native flow goes straight to mobile registration
				// with that number. Without one it goes to the OTP activity.
				if (!MSISDN.equalsIgnoreCase("") && !MSISDN.equalsIgnoreCase("null")) {
					Intent intent = new Intent(LoginActivity.this, RegisterMobileActivity.class);
					intent.putExtra("msisdn", MSISDN);// Mobile number
					intent.putExtra("app_name", APP_NAME);// Application Name
					intent.putExtra("app_displayname", APP_DISPLAYNAME);// Application Display Name
					intent.putExtra("app_id", APP_ID);// Application Id
					intent.putExtra("sso_secret", SSO_SECRET);// Application Secret
					intent.putExtra("sso_api_key", SSO_API_KEY);// Application API KEY
					intent.putExtra("res_icon", RES_ICON);
					intent.putExtra("desc_classname", REGISTER_NEXT_INTENT);// Application NEXT INTENT
					intent.putExtra("cache_name", CACHE_NAME);// Application Cache Name
					startActivity(intent);
				} else {
					Intent intent = new Intent(LoginActivity.this, OTPActivity.class);
					intent.putExtra("app_name", APP_NAME);// Application Name
					intent.putExtra("app_displayname", APP_DISPLAYNAME);// Application Display Name
					intent.putExtra("app_id", APP_ID);// Application Id
					intent.putExtra("sso_secret", SSO_SECRET);// Application Secret
					intent.putExtra("sso_api_key", SSO_API_KEY);// Application
																// API KEY
					intent.putExtra("res_icon", RES_ICON);
					intent.putExtra("desc_classname", REGISTER_NEXT_INTENT);// Application NEXT INTENT
					intent.putExtra("cache_name", CACHE_NAME);// Application Cache Name
					startActivity(intent);
				}

			} else {
				Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
				intent.putExtra("app_name", APP_NAME);// Application Name
				intent.putExtra("app_displayname", APP_DISPLAYNAME);// Application Display Name
				intent.putExtra("app_id", APP_ID);// Application Id
				intent.putExtra("app_version", APP_VERSION);// Application Version
				intent.putExtra("sso_secret", SSO_SECRET);// Application Secret
				intent.putExtra("sso_api_key", SSO_API_KEY);// Application API KEY
				intent.putExtra("res_icon", RES_ICON);
				intent.putExtra("desc_classname", REGISTER_NEXT_INTENT);// Application NEXT INTENT
				intent.putExtra("cache_name", CACHE_NAME);// Application Cache Name
				intent.putExtra("title", "register");
				// The web registration URL is the resource prefix followed by the language, app id
				// and secret, plus the mobile number when one is known.
				if (!MSISDN.equalsIgnoreCase("") && !MSISDN.equalsIgnoreCase("null")) {
					intent.putExtra(
							"register_api",
							getString(R.string.truelifelogin_register_mobile_api)
									+ lang+"&appid="+APP_ID+"&secretkey="+SSO_SECRET + "&true_id=" + MSISDN);
				} else {
					intent.putExtra(
							"register_api",
							getString(R.string.truelifelogin_register_mobile_api)+ lang+"&appid="+APP_ID+"&secretkey="+SSO_SECRET);
				}
				// ----
				startActivityForResult(intent, 65533);
			}

		} else if (v.getId() == R.id.truelifelogin_button_register_email) {
			// use intent web // use intent native
			if (tracker != null)
				tracker.trackPageView(analy_register);
			// Email registration follows REGISTER_isNATIVE: a native activity or the email
			// registration web page, with the same configuration extras.
			if (REGISTER_isNATIVE == true) {
				Intent intent = new Intent(LoginActivity.this,
						RegisterEmailActivity.class);
				intent.putExtra("app_name", APP_NAME);// Application Name
				intent.putExtra("app_displayname", APP_DISPLAYNAME);// Application Display Name
				intent.putExtra("app_id", APP_ID);// Application Id
				intent.putExtra("sso_secret", SSO_SECRET);// Application Secret
				intent.putExtra("sso_api_key", SSO_API_KEY);// Application API KEY
				intent.putExtra("res_icon", RES_ICON);
				intent.putExtra("desc_classname", REGISTER_NEXT_INTENT);// Application NEXT INTENT
				intent.putExtra("cache_name", CACHE_NAME);// Application Cache Name
				startActivity(intent);
			} else {
				Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
				intent.putExtra("app_name", APP_NAME);// Application Name
				intent.putExtra("app_displayname", APP_DISPLAYNAME);// Application Display Name
				intent.putExtra("app_id", APP_ID);// Application Id
				intent.putExtra("app_version", APP_VERSION);// Application Version
				intent.putExtra("sso_secret", SSO_SECRET);// Application Secret
				intent.putExtra("sso_api_key", SSO_API_KEY);// Application API KEY
				intent.putExtra("res_icon", RES_ICON);
				intent.putExtra("desc_classname", REGISTER_NEXT_INTENT);// Application NEXT INTENT
				intent.putExtra("cache_name", CACHE_NAME);// Application Cache Name
				intent.putExtra("title", "register");
				intent.putExtra("register_api",
										getString(R.string.truelifelogin_register_email_api)+ lang+"&appid="+APP_ID+"&secretkey="+SSO_SECRET);
				startActivityForResult(intent, 65533);
			}

		} else if (v.getId() == R.id.truelifelogin_button_forgetpassword) {
			// WebView ------------------
			if (REGISTER_isNATIVE == true) {
				// The native password activity gets a shorter set of extras: no icon and no
				// next-activity name.
				Intent intent = new Intent(LoginActivity.this,ForgetPasswordActivity.class);
				intent.putExtra("app_name", APP_NAME);// Application Name
				intent.putExtra("app_displayname", APP_DISPLAYNAME);// Application Display Name
				intent.putExtra("app_id", APP_ID);// Application Id
				intent.putExtra("sso_secret", SSO_SECRET);// Application Secret
				intent.putExtra("sso_api_key", SSO_API_KEY);// Application API KEY
				intent.putExtra("cache_name", CACHE_NAME);// Application Cache Name
				startActivity(intent);
			} else {
				Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
				intent.putExtra("app_name", APP_NAME);// Application Name
				intent.putExtra("app_displayname", APP_DISPLAYNAME);// Application Display Name
				intent.putExtra("app_id", APP_ID);// Application Id
				intent.putExtra("app_version", APP_VERSION);// Application Version
				intent.putExtra("sso_secret", SSO_SECRET);// Application Secret
				intent.putExtra("sso_api_key", SSO_API_KEY);// Application API KEY
				intent.putExtra("res_icon", RES_ICON);
				intent.putExtra("desc_classname", REGISTER_NEXT_INTENT);// Application NEXT INTENT
				intent.putExtra("cache_name", CACHE_NAME);// Application Cache Name
				intent.putExtra("title", "password");
				intent.putExtra("register_api",
						getString(R.string.truelifelogin_forget_password)
								+ lang+"&appid="+APP_ID+"&secretkey="+SSO_SECRET);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.truelifelogin_button_register_truecard) {
			// WebView ------------------
			if (tracker != null)
				tracker.trackPageView(analy_register);
			// Card registration always uses the web page and does not depend on REGISTER_isNATIVE.
			Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
			intent.putExtra("app_name", APP_NAME);// Application Name
			intent.putExtra("app_displayname", APP_DISPLAYNAME);// Application Display Name
			intent.putExtra("app_id", APP_ID);// Application Id
			intent.putExtra("app_version", APP_VERSION);// Application Version
			intent.putExtra("sso_secret", SSO_SECRET);// Application Secret
			intent.putExtra("sso_api_key", SSO_API_KEY);// Application API KEY
			intent.putExtra("res_icon", RES_ICON);
			intent.putExtra("desc_classname", REGISTER_NEXT_INTENT);// Application NEXT INTENT
			intent.putExtra("cache_name", CACHE_NAME);// Application Cache Name
			intent.putExtra("title", "register");
			intent.putExtra("register_api",
									getString(R.string.truelifelogin_register_truecard_api)+ lang+"&appid="+APP_ID+"&secretkey="+SSO_SECRET);
			startActivityForResult(intent, 65533);

		} else // *****************************************************
		if (v.getId() == R.id.truelifelogin_header_frame_button_switch_lan) {
			// *****************************************************
			if (String.valueOf(
					truelifelogin_header_frame_button_switch_lan.getText())
					.equalsIgnoreCase(
							getString(R.string.truelifelogin_text_switch_02))) {
				// th
				truelifelogin_text_username
						.setText(getResources().getText(R.string.truelifelogin_text_01));
				truelifelogin_text_password
						.setText(getResources().getText(R.string.truelifelogin_text_02));
				login_edittext_username
						.setHint(getResources().getText(R.string.truelifelogin_text_03));
				login_edittext_password
						.setHint(getResources().getText(R.string.truelifelogin_text_04));
				login_button_signin
						.setText(getResources().getText(R.string.truelifelogin_text_05));
				login_button_forgetpassword
						.setText(getResources().getText(R.string.truelifelogin_text_06));
				login_button_register_email
						.setText(getResources().getText(R.string.truelifelogin_text_07));
				login_button_register
						.setText(getResources().getText(R.string.truelifelogin_text_08));
				truelifelogin_button_register_truecard
						.setText(getResources().getText(R.string.truelifelogin_text_09));
				truelifelogin_header_frame_button_switch_lan
						.setText(getResources().getText(R.string.truelifelogin_text_switch_01));

				// This branch and the next swap the labels and store the new language, using the
				// same label and file pairing as settingupLanguage. A button text that matches
				// neither string leaves everything unchanged.
				file_lan.write(this.getString(R.string.truelifelogin_text_switch_02));
			} else if (String
					.valueOf(truelifelogin_header_frame_button_switch_lan
							.getText())
					.equalsIgnoreCase(
							getString(R.string.truelifelogin_text_switch_01))) {
				// en
				truelifelogin_text_username
						.setText(getResources().getText(R.string.truelifelogin_text_en_01));
				truelifelogin_text_password
						.setText(getResources().getText(R.string.truelifelogin_text_en_02));
				login_edittext_username
						.setHint(getResources().getText(R.string.truelifelogin_text_en_03));
				login_edittext_password
						.setHint(getResources().getText(R.string.truelifelogin_text_en_04));
				login_button_signin
						.setText(getResources().getText(R.string.truelifelogin_text_en_05));
				login_button_forgetpassword
						.setText(getResources().getText(R.string.truelifelogin_text_en_06));
				login_button_register_email
						.setText(getResources().getText(R.string.truelifelogin_text_en_07));
				login_button_register
						.setText(getResources().getText(R.string.truelifelogin_text_en_08));
				truelifelogin_button_register_truecard
						.setText(getResources().getText(R.string.truelifelogin_text_en_09));
				truelifelogin_header_frame_button_switch_lan
						.setText(getResources().getText(R.string.truelifelogin_text_switch_02));

				file_lan.write(this.getString(R.string.truelifelogin_text_switch_01));
			}
		}
	}

	/**
	 * Inflates the menu resource and retitles its first item as an info entry, so the resource
	 * must have at least one item.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_item, menu);
		menu.getItem(0).setTitle("Info")
                .setIcon(android.R.drawable.ic_menu_info_details);
		
		return true;
	}

	/**
	 * Every menu item opens the same info dialog with the app name and version. Its negative
	 * button starts a phone call to the support number.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		builder = new AlertDialog.Builder(this);
		builder.setIcon(RES_ICON);
		builder.setTitle(APP_NAME);
		builder.setMessage("Application: "+APP_NAME+"\n" +
							"Version: "+APP_VERSION+"\n\n" +
							"E-mail: \nsupport@mail.example\n\n" +
							"Phone: \n5550100");
																	
		builder.setPositiveButton("Ok", null);
		
		builder.setNegativeButton("Call Support",  new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   startActivity(new Intent(
			                       Intent.ACTION_CALL, Uri.parse("tel:5550100")));
		           }
		       });
		builder.show();

		return true;
	}

	/**
	 * Refreshes the coordinates on each update from the provider registered in onCreate. The
	 * parameter name hides the field lm inside this method.
	 */
	@Override
	public void onLocationChanged(Location lm) {
		latitude = String.valueOf(lm.getLatitude());
		longitude = String.valueOf(lm.getLongitude());

	}

	/**
	 * Provider status changes need no handling here, so these callbacks are empty.
	 */
	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
	
	/**
	 * Results from the web pages started with startActivityForResult are passed to the superclass
	 * only and are not read here.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}

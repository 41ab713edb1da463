/*
 * Requests a password reset. onClick checks the account field, fills a BeanForgetPassword with the
 * app id, the secret and the URL-encoded account, and hands it to UserProfile, which answers
 * through onProfileSuccess or onProfileError. The loading frame shows from the request until
 * either callback. Every message goes through one alert built from the launching intent's extras,
 * and only the success alert closes the activity.
 */
package com.alrovio.mobile.android.truelifelogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alrovio.mobile.android.mylife.service.sso.UserProfile;
import com.alrovio.mobile.android.mylife.service.sso.model.BeanForgetPassword;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Forgotten password: the account (e-mail or mobile number) goes to UserProfile.setForgetPassword;
 * the service's answer is shown, and on success OK goes back to sign-in.
 */
public class ForgetPasswordActivity extends Activity implements View.OnClickListener,
		UserProfile.UserProfileListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extras = getIntent().getExtras();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.truelifeforgetpassword_activity);

		edittext_username = (EditText) findViewById(R.id.truelifeforgetpassword_email_edittext_username);
		loadingframe = (LinearLayout) findViewById(R.id.truelifeforgetpassword_loadingframe);
		findViewById(R.id.truelifeforgetpassword_email_button_forget).setOnClickListener(this);

		profile = new UserProfile(this);
		profile.setOnListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only an empty field is rejected; spaces count as input.
		String username = String.valueOf(edittext_username.getText());
		if (username.length() == 0) {
			showAlertDialog(getString(R.string.truelifelogin_error_msg_015), null);
		} else {
			BeanForgetPassword model = new BeanForgetPassword();
			model.setAPP_ID(extras.getString("app_id"));
			model.setSECRET_KEY(extras.getString("sso_secret"));
			// The one-argument encode uses the platform's default charset.
			model.setUSERNAME(URLEncoder.encode(username));
			profile.setForgetPassword(model);
			loadingframe.setVisibility(View.VISIBLE);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onProfileSuccess(HashMap<String, Object> data, String method) {
		loadingframe.setVisibility(View.GONE);
		// The reply map carries rescode, res_description and dataReturn. A rescode other than
		// "200" takes precedence; after it comes an error entry in dataReturn, and last the plain
		// message.
		HashMap<String, Object> dataReturn = (HashMap<String, Object>) data.get("dataReturn");
		if (!String.valueOf(data.get("rescode")).equalsIgnoreCase("200")) {
			showAlertDialog(String.valueOf(data.get("res_description")), null);
		} else if (dataReturn.containsKey("error")) {
			showAlertDialog(String.valueOf(((HashMap<String, Object>) dataReturn.get("error")).get("message")), null);
		} else {
			showAlertDialog(String.valueOf(dataReturn.get("message")), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}
	}

	@Override
	public void onProfileError(String msg) {
		loadingframe.setVisibility(View.GONE);
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	private void showAlertDialog(String text, DialogInterface.OnClickListener ok) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// extras must hold res_icon and app_displayname as well as app_id and sso_secret; a null
		// listener lets OK just close the dialog.
		builder.setIcon(extras.getInt("res_icon"));
		builder.setTitle(extras.getString("app_displayname"));
		builder.setMessage(text);
		builder.setPositiveButton(R.string.truelifelogin_button_ok, ok);
		builder.show();
	}

	private EditText edittext_username = null;
	private LinearLayout loadingframe = null;

	/**
	 * Extras of the launching intent, read in onCreate before any click or callback uses them.
	 */
	private Bundle extras = null;
	private UserProfile profile = null;
}

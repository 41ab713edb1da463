/*
 * Holds what the two sign-up screens share: the Register callbacks and an alert titled from the
 * intent extras. A reply with rescode "200" and no error entry in dataReturn shows a toast and
 * finishes. Any other reply shows res_description or the error message. Subclasses must set
 * loadingframe and extras in onCreate, since every method here reads them.
 */
package com.alrovio.mobile.android.truelifelogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alrovio.mobile.android.mylife.service.sso.Register;

import java.util.HashMap;

/**
 * What the two sign-up screens (RegisterEmailActivity, RegisterMobileActivity) share: the reply of
 * Register, which goes back to the sign-in screen once signed up, and the alert dialog.
 */
public abstract class RegisterFormActivity extends Activity implements Register.RegisterListener {

	@Override
	@SuppressWarnings("unchecked")
	public void onRegisterSuccess(HashMap<String, Object> data, String key) {
		loadingframe.setVisibility(View.GONE);
		HashMap<String, Object> dataReturn = (HashMap<String, Object>) data.get("dataReturn");
		// A non-200 rescode is reported before dataReturn's contents are looked at.
		if (!String.valueOf(data.get("rescode")).equalsIgnoreCase("200")) {
			showAlertDialog(String.valueOf(data.get("res_description")));
		} else if (dataReturn.containsKey("error")) {
			showAlertDialog(String.valueOf(((HashMap<String, Object>) dataReturn.get("error")).get("message")));
		} else {
			Toast.makeText(this, R.string.truelifelogin_register_text_06, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onRegisterError(String msg) {
		loadingframe.setVisibility(View.GONE);
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	protected void showAlertDialog(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(extras.getInt("res_icon"));
		builder.setTitle(extras.getString("app_displayname"));
		builder.setMessage(text);
		builder.setPositiveButton(R.string.truelifelogin_button_ok, null);
		builder.show();
	}

	/**
	 * Set by the subclass; it is shown while a request is out and hidden by both callbacks.
	 */
	protected LinearLayout loadingframe = null;
	protected Bundle extras = null;
}

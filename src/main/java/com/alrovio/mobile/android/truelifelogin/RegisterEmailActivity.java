/*
 * Checks the four sign-up fields and builds a BeanRegisterGlobal from them, each text value
 * URL-encoded as UTF-8, along with the device id and a token. The bean goes to Register. Replies
 * come back to the shared handlers in RegisterFormActivity, which hide the loading frame that this
 * class shows. extras and loadingframe are inherited and are set in onCreate, before any click or
 * callback reads them.
 */
package com.alrovio.mobile.android.truelifelogin;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alrovio.mobile.android.mylife.service.sso.Register;
import com.alrovio.mobile.android.mylife.service.sso.model.BeanRegisterGlobal;
import com.alrovio.mobile.android.service.sso.api.SSOAPIs;
import com.alrovio.mobile.android.util.UtilGenerator;

import java.net.URLEncoder;

/**
 * Sign-up with an e-mail address (display name, e-mail, password twice) through
 * Register.registerGlobal. Once signed up it goes back to the sign-in screen, where the new
 * member signs in.
 */
public class RegisterEmailActivity extends RegisterFormActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extras = getIntent().getExtras();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trueliferegister_email_activity);

		edittext_displayname = (EditText) findViewById(R.id.trueregister_email_edittext_displayname);
		edittext_username = (EditText) findViewById(R.id.trueregister_email_edittext_username);
		edittext_password = (EditText) findViewById(R.id.trueregister_email_edittext_password);
		edittext_comfirm_password = (EditText) findViewById(R.id.trueregister_email_edittext_comfirm_password);
		loadingframe = (LinearLayout) findViewById(R.id.trueregister_email_loadingframe);
		findViewById(R.id.trueregister_email_button_back).setOnClickListener(this);
		findViewById(R.id.trueregister_email_button_register).setOnClickListener(this);

		register = new Register(this);
		register.setOnListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.trueregister_email_button_back) {
			finish();
		} else if (v.getId() == R.id.trueregister_email_button_register) {
			String displayname = String.valueOf(edittext_displayname.getText());
			String email = String.valueOf(edittext_username.getText());
			String password = String.valueOf(edittext_password.getText());
			// Emptiness is checked before the match, so an empty display name shows msg_006 even
			// when the passwords also differ.
			if (displayname.length() == 0 || email.length() == 0 || password.length() == 0) {
				showAlertDialog(getString(R.string.truelifelogin_error_msg_006));
			} else if (!password.equals(String.valueOf(edittext_comfirm_password.getText()))) {
				showAlertDialog(getString(R.string.truelifelogin_error_msg_005));
			} else {
				try {
					String uid = String.valueOf(UtilGenerator.getDeviceID(this));
					BeanRegisterGlobal model = new BeanRegisterGlobal();
					model.setAPP_ID(extras.getString("app_id"));
					model.setSECRET_KEY(extras.getString("sso_secret"));
					model.setDISPLAY_NAME(URLEncoder.encode(displayname, "UTF-8"));
					model.setEMAIL(URLEncoder.encode(email, "UTF-8"));
					model.setPASSWORD(URLEncoder.encode(password, "UTF-8"));
					model.setUID(uid);
					// The token is made from the same device id, the registerGlobal method name
					// and the current time in milliseconds, then URL-encoded.
					model.setTOKEN(URLEncoder.encode(SSOAPIs.generateToken(uid, BeanRegisterGlobal.METHOD_VALUE,
							String.valueOf(UtilGenerator.getMilisec())), "UTF-8"));
					register.registerGlobal(model);
					// Shown only after registerGlobal returns; any exception above is printed and
					// leaves the screen as it was.
					loadingframe.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private EditText edittext_displayname = null;
	private EditText edittext_username = null;
	private EditText edittext_password = null;
	private EditText edittext_comfirm_password = null;

	private Register register = null;
}

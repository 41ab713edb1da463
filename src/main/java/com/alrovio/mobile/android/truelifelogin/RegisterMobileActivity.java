/*
 * Shows the number passed as msisdn and checks the password and its confirmation. It then sends a
 * BeanRegisterMobilePassword to Register, with the number and password URL-encoded, the device id
 * and a token. Replies go to RegisterFormActivity's handlers. extras and loadingframe are set in
 * onCreate before any click, since the inherited methods read them.
 */
package com.alrovio.mobile.android.truelifelogin;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrovio.mobile.android.mylife.service.sso.Register;
import com.alrovio.mobile.android.mylife.service.sso.model.BeanRegisterMobilePassword;
import com.alrovio.mobile.android.service.sso.api.SSOAPIs;
import com.alrovio.mobile.android.util.UtilGenerator;

import java.net.URLEncoder;

/**
 * Sign-up with the mobile number given as "msisdn" (known to the operator or checked by
 * OTPActivity) and a password typed twice, through Register.registerMobilePassword. Once signed
 * up it goes back to the sign-in screen, where the new member signs in.
 */
public class RegisterMobileActivity extends RegisterFormActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extras = getIntent().getExtras();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trueliferegister_activity);

		((TextView) findViewById(R.id.trueregister_textview_msisdn)).setText(extras.getString("msisdn"));
		edittext_password = (EditText) findViewById(R.id.trueregister_edittext_password);
		edittext_comfirm_password = (EditText) findViewById(R.id.trueregister_edittext_comfirm_password);
		loadingframe = (LinearLayout) findViewById(R.id.trueregister_loadingframe);
		findViewById(R.id.trueregister_button_register).setOnClickListener(this);

		register = new Register(this);
		register.setOnListener(this);
	}

	@Override
	public void onClick(View v) {
		String password = String.valueOf(edittext_password.getText());
		// Only emptiness and a match are checked, and the comparison uses the raw text before
		// encoding.
		if (password.length() == 0) {
			showAlertDialog(getString(R.string.truelifelogin_error_msg_016));
		} else if (!password.equals(String.valueOf(edittext_comfirm_password.getText()))) {
			showAlertDialog(getString(R.string.truelifelogin_error_msg_005));
		} else {
			try {
				String uid = String.valueOf(UtilGenerator.getDeviceID(this));
				BeanRegisterMobilePassword model = new BeanRegisterMobilePassword();
				model.setAPP_ID(extras.getString("app_id"));
				model.setSECRET_KEY(extras.getString("sso_secret"));
				// e.g. "+123" becomes "%2B123".
				model.setMOBILE(URLEncoder.encode(extras.getString("msisdn"), "UTF-8"));
				// The bean Base64-encodes what it receives, so the value sent is the Base64 of the
				// URL-encoded text; e.g. "a b" first becomes "a+b".
				model.setPASSWORD(URLEncoder.encode(password, "UTF-8"));
				model.setUID(uid);
				// Token inputs are the same device id, the registerMobile method name and the
				// current time in milliseconds.
				model.setTOKEN(URLEncoder.encode(SSOAPIs.generateToken(uid, BeanRegisterMobilePassword.METHOD_VALUE,
						String.valueOf(UtilGenerator.getMilisec())), "UTF-8"));
				register.registerMobilePassword(model);
				// Shown only once registerMobilePassword returns; an exception above is printed
				// and nothing else changes.
				loadingframe.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private EditText edittext_password = null;
	private EditText edittext_comfirm_password = null;

	private Register register = null;
}

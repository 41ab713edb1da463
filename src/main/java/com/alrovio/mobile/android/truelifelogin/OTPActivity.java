/*
 * Runs the two PIN requests of a number check. One button asks the service to send a PIN to the
 * typed number, and the other checks the typed PIN. Both go out as GETs built by SSOAPIs, carrying
 * the device id and the app name. Each request is tagged with a key that comes back to
 * rendercallback, which moves on to RegisterMobileActivity only after a successful validation. The
 * callbacks post to the handler before touching views, and msisdn is kept in a field between the
 * click and the reply.
 */
package com.alrovio.mobile.android.truelifelogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrovio.mobile.android.callback.ResponseCallback;
import com.alrovio.mobile.android.mylife.service.sso.json.SSOJSONParser;
import com.alrovio.mobile.android.service.sso.api.SSOAPIs;
import com.alrovio.mobile.android.util.UtilGenerator;
import com.alrovio.mobile.android.util.http.UtilHttpConnection;

import java.net.URLEncoder;

import org.json.JSONException;

/**
 * Checks a mobile number before sign-up: a PIN is sent to the number by SMS, and once the PIN
 * typed here is found right RegisterMobileActivity goes on with the number as "msisdn".
 */
public class OTPActivity extends Activity implements View.OnClickListener, ResponseCallback {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extras = getIntent().getExtras();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.truelifeotp_activity);

		// The device id goes with both requests; String.valueOf turns a null id into the text
		// "null".
		UID = String.valueOf(UtilGenerator.getDeviceID(this));
		edittext_username = (EditText) findViewById(R.id.trueotp_edittext_username);
		edittext_password = (EditText) findViewById(R.id.trueotp_edittext_password);
		loadingframe = (LinearLayout) findViewById(R.id.trueotp_loadingframe);
		loadingframe_text = (TextView) findViewById(R.id.trueotp_loadingframe_text);
		findViewById(R.id.trueotp_button_request_pin).setOnClickListener(this);
		findViewById(R.id.trueotp_button_validate_pin).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read on every click, so the number passed on to registration is the one in the field
		// when validate was pressed.
		msisdn = String.valueOf(edittext_username.getText());
		String pin = String.valueOf(edittext_password.getText());
		String project = URLEncoder.encode(String.valueOf(extras.getString("app_name")));
		// The number is checked for both buttons and the PIN only for validation; e.g. an empty
		// number with a filled PIN still shows msg_003.
		if (msisdn.length() == 0) {
			showAlertDialog(getString(R.string.truelifelogin_error_msg_003));
		} else if (v.getId() == R.id.trueotp_button_request_pin) {
			loadingframe_text.setText(R.string.truelifelogin_loading_msg_01);
			loadingframe.setVisibility(View.VISIBLE);
			UtilHttpConnection.get(this, SSOAPIs.getRequestPin(UID, URLEncoder.encode(msisdn), project), null,
					API_KEY_REQUEST_PIN, null, 0, this, false, false);
		} else if (pin.length() == 0) {
			showAlertDialog(getString(R.string.truelifelogin_error_msg_004));
		} else {
			loadingframe_text.setText(R.string.truelifelogin_loading_msg_02);
			loadingframe.setVisibility(View.VISIBLE);
			UtilHttpConnection.get(this, SSOAPIs.getValidatePin(UID, URLEncoder.encode(msisdn), URLEncoder.encode(pin), project),
					null, API_KEY_VALIDATE_PIN, null, 0, this, false, false);
		}
	}

	// the OTP service answers {"code": "200" when done, "description": its message}
	@Override
	public void rendercallback(final String data, final String connection_key) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadingframe.setVisibility(View.GONE);
				try {
					SSOJSONParser json = new SSOJSONParser(data);
					// A "200" on request_pin leads to no hand-off: it falls to the else branch,
					// which shows its description.
					if (json.getStringValueFromNodeName("code").equals("200")
							&& connection_key.equals(API_KEY_VALIDATE_PIN)) {
						Intent intent = new Intent(OTPActivity.this, RegisterMobileActivity.class);
						// All launching extras travel on, since RegisterMobileActivity reads
						// app_id, sso_secret, res_icon and app_displayname as well.
						intent.putExtras(extras);
						intent.putExtra("msisdn", msisdn);// Mobile number
						startActivity(intent);
						// finish removes this screen, so Back from registration skips it.
						finish();
					} else {
						showAlertDialog(json.getStringValueFromNodeName("description"));
					}
				} catch (JSONException e) {
					// A reply that isn't JSON is reported through the parser's exception message.
					showAlertDialog(String.valueOf(e.getMessage()));
				}
			}
		});
	}

	@Override
	public void errorcallback(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadingframe.setVisibility(View.GONE);
				Toast.makeText(OTPActivity.this, String.valueOf(msg), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showAlertDialog(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(extras.getInt("res_icon"));
		builder.setTitle(extras.getString("app_displayname"));
		builder.setMessage(text);
		builder.setPositiveButton(R.string.truelifelogin_button_ok, null);
		builder.show();
	}

	private EditText edittext_username = null;
	private EditText edittext_password = null;
	private LinearLayout loadingframe = null;
	private TextView loadingframe_text = null;

	private Bundle extras = null;
	private Handler handler = new Handler();
	private String UID = "";
	private String msisdn = "";
	/**
	 * Connection keys passed with each request and matched in rendercallback.
	 */
	private final String API_KEY_REQUEST_PIN = "request_pin";
	private final String API_KEY_VALIDATE_PIN = "validate_pin";
}

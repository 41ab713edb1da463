/*
 * Builds the About dialog in the constructor from the app name, package version, device, network
 * and account details, with buttons for feedback, a support call and closing. Feedback swaps the
 * content view for a form inside the same dialog. send posts that form through UtilHttpConnection
 * with the dialog as its callback, and rendercallback or errorcallback report the result on the
 * handler's thread. The send button stays disabled while a request is out and comes back only on
 * error.
 */
package com.alrovio.mobile.android.truelifecommon.Views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alrovio.mobile.android.callback.ResponseCallback;
import com.alrovio.mobile.android.util.UtilNetwork;
import com.alrovio.mobile.android.util.http.UtilHttpConnection;
import com.alrovio.mobile.android.viewcommon.R;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The About dialog: app, version, device, network and account lines, a call to support, and the
 * feedback form that posts a topic and a message to api_feedback. A null icon shows the app's own.
 */
public class AboutDialog extends Dialog implements View.OnClickListener, ResponseCallback {

	private static final String CALL_SUPPORT = "020000000";

	private Context context = null;
	private String appName = "";
	private String userId = "";
	private String email = "";
	private String version = "";
	/**
	 * Created with the dialog, so it posts to the thread that built it; both callbacks go through
	 * it before touching views.
	 */
	private Handler handler = new Handler();

	public AboutDialog(Context context, String appName, String userId, String email, Drawable icon) {
		super(context);
		this.context = context;
		this.appName = appName;
		this.userId = userId;
		this.email = email;
		try {
			// If the package lookup fails, version stays empty and the label reads just "Version
			// ".
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_dialog);
		((ImageView) findViewById(R.id.imgIcon)).setImageDrawable(icon != null ? icon : context.getApplicationInfo().loadIcon(context.getPackageManager()));
		((TextView) findViewById(R.id.txtAppName)).setText(appName);
		((TextView) findViewById(R.id.txtAppVersion)).setText("Version " + version);
		((TextView) findViewById(R.id.txtDevice)).setText("Device: " + Build.MANUFACTURER + " " + Build.MODEL);
		((TextView) findViewById(R.id.txtAndroidVersion)).setText("Android " + Build.VERSION.RELEASE);
		((TextView) findViewById(R.id.txtNetwork)).setText("Network: " + UtilNetwork.getNetworkType(context));
		((TextView) findViewById(R.id.txtCN)).setText("Carrier: " + UtilNetwork.getNetworkOperatorName(context));
		((TextView) findViewById(R.id.txtSSOID)).setText("ID: " + userId);
		((TextView) findViewById(R.id.txtAccount)).setText("Account: " + email);
		findViewById(R.id.btnFeedback).setOnClickListener(this);
		findViewById(R.id.btnCallSupport).setOnClickListener(this);
		findViewById(R.id.btnClose).setOnClickListener(this);
	}

	/** Turns the dialog into the feedback form. */
	public void clickFeedback() {
		// Replaces the whole layout, so from here on findViewById sees only the feedback views;
		// only btnSend is wired to onClick.
		setContentView(R.layout.feedback);
		ArrayAdapter<CharSequence> topics = ArrayAdapter.createFromResource(context, R.array.list_topic, android.R.layout.simple_spinner_item);
		topics.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		((Spinner) findViewById(R.id.spnTopic)).setAdapter(topics);
		findViewById(R.id.btnSend).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnFeedback:
			clickFeedback();
			break;
		case R.id.btnCallSupport:
			context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + CALL_SUPPORT)));
			break;
		case R.id.btnClose:
			dismiss();
			break;
		case R.id.btnSend:
			send();
			break;
		}
	}

	private void send() {
		// A message of only spaces trims to empty and shows the warning instead of sending.
		String message = ((EditText) findViewById(R.id.txtMessage)).getText().toString().trim();
		TextView warning = (TextView) findViewById(R.id.txtWarnning);
		if (message.length() == 0) {
			warning.setVisibility(View.VISIBLE);
			return;
		}
		warning.setVisibility(View.GONE);
		// Stays disabled until errorcallback enables it, so only one send is in flight; on success
		// the dialog is dismissed instead.
		findViewById(R.id.btnSend).setEnabled(false);
		HashMap<String, String> params = new HashMap<String, String>();
		// Each value is URL-encoded as UTF-8, and String.valueOf turns a null userId or email into
		// the text "null". Any exception stops filling the map, and the request still goes out
		// with the keys put so far.
		try {
			params.put("topic", URLEncoder.encode(String.valueOf(((Spinner) findViewById(R.id.spnTopic)).getSelectedItem()), "UTF-8"));
			params.put("message", URLEncoder.encode(message, "UTF-8"));
			params.put("app_name", URLEncoder.encode(appName, "UTF-8"));
			params.put("app_version", URLEncoder.encode(version, "UTF-8"));
			params.put("device", URLEncoder.encode(Build.MANUFACTURER + " " + Build.MODEL, "UTF-8"));
			params.put("os_version", URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
			params.put("userid", URLEncoder.encode(String.valueOf(userId), "UTF-8"));
			params.put("email", URLEncoder.encode(String.valueOf(email), "UTF-8"));
		} catch (Exception e) {
		}
		// The URL comes from the api_feedback string resource, and the reply comes back tagged
		// "feedback".
		UtilHttpConnection.get(context, context.getString(R.string.api_feedback), params, "feedback", null, 0, this, false, true);
	}

	@Override
	public void rendercallback(String data, String key) {
		String code = "";
		// Starts as the raw reply, so a reply that isn't JSON is shown as it is; a JSON reply
		// without a description shows an empty warning.
		String description = data;
		try {
			JSONObject reply = new JSONObject(data);
			code = reply.optString("code");
			description = reply.optString("description");
		} catch (Exception e) {
		}
		// Only code "200" counts as success: e.g. {"code":"500","description":"x"} goes to
		// errorcallback and shows "x".
		if (code.equals("200")) {
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(context, "Thank you for your feedback", Toast.LENGTH_SHORT).show();
					dismiss();
				}
			});
		} else {
			errorcallback(description);
		}
	}

	@Override
	public void errorcallback(final String msg) {
		handler.post(new Runnable() {
			public void run() {
				// Reuses the empty-message warning view for the service's error and enables send
				// again for another try.
				TextView warning = (TextView) findViewById(R.id.txtWarnning);
				warning.setText(String.valueOf(msg));
				warning.setVisibility(View.VISIBLE);
				findViewById(R.id.btnSend).setEnabled(true);
			}
		});
	}
}

/*
 * Decides whether an activity may go on, based on the reply to an access check. A caller gets an
 * instance with the next and previous intents, then calls checking. The reply arrives on the main
 * thread. If access is allowed with no update, the next intent starts and this activity finishes.
 * Otherwise a dialog that cannot be cancelled shows the reply's description and buttons. Those
 * buttons either open a link or end the activity with RESULT_CANCELED and the pre intent.
 */
package com.alrovio.mobile.android.access_blocking.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrovio.mobile.android.access_blocking.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccessBlocking {

	private final Activity activity;
	private final Intent next;
	private final Intent pre;

	private AccessBlocking(Activity activity, Intent next, Intent pre) {
		this.activity = activity;
		this.next = next;
		this.pre = pre;
	}

	public static AccessBlocking getInstance(Activity activity, Intent next, Intent pre) {
		return new AccessBlocking(activity, next, pre);
	}

	/** Asks the access server whether this app and version may start; the os also names the device kind. */
	public void checking(String appName, String version, String udid, String os) {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Bound to the main looper, so the dialog and activity calls run on the UI thread
		// whichever thread sends the reply.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// Any code other than 200 counts as failure and shows Param.error_1 with the
				// default Close button.
				if (msg.what != 200) {
					show(Param.error_1, null);
					return;
				}
				List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) msg.obj;
				HashMap<String, Object> main = list.get(0);
				// The app goes on only when "allow" is exactly "true" and "update" is not "true".
				// For example, allow "true" with update "true" still shows the dialog, using the
				// first map's description and the second map, if any, as its controls.
				if ("true".equals(main.get("allow")) && !"true".equals(main.get("update"))) {
					activity.startActivity(next);
					activity.finish();
				} else {
					show((String) main.get("description"), list.size() > 1 ? list.get(1) : null);
				}
			}
		};
		// The SIM country and operator name are URL-encoded before being passed on.
		Blocking.checkAccessBlocking(handler, appName, version, URLEncoder.encode(tm.getSimCountryIso()),
				URLEncoder.encode(tm.getNetworkOperatorName()), os, udid, os);
	}

	@SuppressWarnings("unchecked")
	private void show(String description, HashMap<String, Object> control) {
		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.setCancelable(false);
		((TextView) dialog.findViewById(android.R.id.message)).setText(description);
		// "button" is read as a list of maps, each with a caption, a type and, for links, a param.
		List<HashMap<String, Object>> items = control == null ? null : (List<HashMap<String, Object>>) control.get("button");
		if (control != null) {
			dialog.setTitle((String) control.get("title"));
		}
		// With no controls or no button list, a single Close button is added so the dialog can
		// always be left.
		if (items == null) {
			HashMap<String, Object> close = new HashMap<String, Object>();
			close.put("caption", "Close");
			close.put("type", "close");
			items = new ArrayList<HashMap<String, Object>>();
			items.add(close);
		}
		LinearLayout buttons = (LinearLayout) dialog.findViewById(android.R.id.widget_frame);
		for (final HashMap<String, Object> item : items) {
			Button button = new Button(activity);
			button.setText((String) item.get("caption"));
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A link opens its param and leaves the dialog up. Every other type dismisses
					// it and finishes with RESULT_CANCELED and pre.
					if ("link".equals(item.get("type"))) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) item.get("param"))));
					} else {
						dialog.dismiss();
						activity.setResult(Activity.RESULT_CANCELED, pre);
						activity.finish();
					}
				}
			});
			buttons.addView(button);
		}
		dialog.show();
	}
}

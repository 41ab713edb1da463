/*
 * Decides on each app launch whether to show a rate-this-app dialog, and records the user's answer
 * in the "apprater" SharedPreferences. app_launched counts launches and stores the first-launch
 * time. Unless the user declined or already rated, it then compares these against the thresholds
 * in count according to mode. showRateDialog builds the dialog in code and gets the same editor,
 * so each choice is saved through it. Rating sets "rated", declining sets "dontshowagain", and
 * reminding or cancelling restarts the launch count and first-launch time.
 */
package com.vellelia.apprating;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

public class AppRater {
	/**
	 * Modes for app_launched: launches only, days since first launch only, either threshold, or
	 * both.
	 */
	public final static int BY_LAUNCHES = 0;
	public final static int BY_DAY = 1;
	public final static int BY_DAY_OR_LAUNCHES = 2;
	public final static int BY_DAY_AND_LAUNCHES = 3;

	/*
	 * mContext = the calling Activity (the dialog needs its window; an application context has none).
	 * count[0] = DAYS_UNTIL_PROMPT; count[1] = LAUNCHES_UNTIL_PROMPT;
	 * popup_desc[0] = TITLE; popup_desc[1] = NAME_APP_PACKAGE; popup_desc[2] = MESSAGE; button[0] = RATE;
	 * button[1] = REMIND; button[2] = NO;
	 */
	public static void app_launched(Context mContext, int mode, int[] count, String[] popup_desc, String[] button) {
		try {
			// count needs two entries and popup_desc at least two. A missing message at index 2 is
			// handled later by a default. A null array throws here, and the catch returns without
			// prompting.
			if (count.length < 2) {
				System.out.print("count parameter only 2");
				return;
			}
			if (popup_desc.length < 2) {
				System.out.print("popup_desc less parameter ");
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}

		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// Once the user chose the decline button, nothing is counted or shown again.
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		// Increment launch counter
		SharedPreferences.Editor editor = prefs.edit();
		boolean rated = prefs.getBoolean("rated", false);
		// The count is saved before any decision, so this launch already counts; with a threshold
		// of 3, the third call is the first that can prompt.
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// A stored 0 means no first launch was recorded yet, so the current time is taken and
		// saved.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		editor.commit();

		final int DAYS_UNTIL_PROMPT = count[0];
		final int LAUNCHES_UNTIL_PROMPT = count[1];

		if (!rated) {
			if (mode == BY_LAUNCHES) { // By Launch
				if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
					showRateDialog(mContext, editor, popup_desc, button);
				}
			} else if (mode == BY_DAY) { // By Day
				// The 24L makes the product long, so large day counts don't overflow int. With 3
				// days, the prompt waits 259,200,000 ms after the first launch.
				if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000)) {
					showRateDialog(mContext, editor, popup_desc, button);
				}
			} else if (mode == BY_DAY_OR_LAUNCHES) { // Day OR Launch
				if (launch_count >= LAUNCHES_UNTIL_PROMPT
						|| System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000)) {
					showRateDialog(mContext, editor, popup_desc, button);
				}
			} else if (mode == BY_DAY_AND_LAUNCHES) { // Day AND Launch
				if (launch_count >= LAUNCHES_UNTIL_PROMPT
						&& System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000)) {
					showRateDialog(mContext, editor, popup_desc, button);
				}
			}
		}

	}

	/**
	 * Titles and labels fall back to English defaults when missing, empty, or the array is too
	 * short; popup_desc[1] is the package used in the store link.
	 */
	private static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor, final String[] popup_desc, String[] button) {
		String TITLE;
		String MESSAGE;
		String RATE;
		String REMIND;
		String NO;

		final Dialog dialog = new Dialog(mContext);
		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);

		// Button Linear Layout
		final LinearLayout llbtn = new LinearLayout(mContext);
		llbtn.setOrientation(LinearLayout.VERTICAL);
		LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		llbtn.setLayoutParams(llp);
		llbtn.setGravity(Gravity.BOTTOM);

		// Title
		try {
			TITLE = popup_desc[0];
			if (TITLE.equals("")) {
				TITLE = "Rate this app";
			}
		} catch (Exception e) {
			TITLE = "Rate this App";
		}

		// Message
		try {
			MESSAGE = popup_desc[2];
			if (MESSAGE.equals("")) {
				MESSAGE = "If you enjoy using this app, please take a moment to rate it. Thanks for your support!";
			}
		} catch (Exception e) {
			MESSAGE = "If you enjoy using this app, please take a moment to rate it. Thanks for your support!";
		}

		dialog.setTitle(TITLE);

		TextView tv = new TextView(mContext);
		tv.setText(MESSAGE);
		tv.setPadding(20, 20, 20, 20);
		ll.addView(tv);

		// Button
		RATE = "Rate this app";
		REMIND = "Remind me later";
		NO = "No, thanks";
		if (button != null) {
			try {
				RATE = button[0];
				if (RATE.equals("")) {
					RATE = "Rate this app";
				}
			} catch (Exception e) {
				RATE = "Rate this app";
			}
			try {
				REMIND = button[1];
				if (REMIND.equals("")) {
					REMIND = "Remind me later";
				}
			} catch (Exception e) {
				REMIND = "Remind me later";
			}
			try {
				NO = button[2];
				if (NO.equals("")) {
					NO = "No, thanks";
				}
			} catch (Exception e) {
				NO = "No, thanks";
			}

		}

		Button b1 = new Button(mContext);
		b1.setText(RATE);
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				editor.putBoolean("rated", true);
				editor.commit();
				try {
					// Opens the store page through a market: URI. If no app handles it, the
					// exception is logged and the dialog still closes, with "rated" already saved.
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + popup_desc[1])));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		llbtn.addView(b1);

		Button b2 = new Button(mContext);
		b2.setText(REMIND);
		b2.setOnClickListener(new View.OnClickListener() {
			// Restarting both counters makes the wait start over, so the prompt returns after the
			// same number of launches or days.
			public void onClick(View v) {

				// Set launch_count = 0 // Restart Count
				editor.putLong("launch_count", 0);

				// Reset date of first launch
				long date_firstLaunch = System.currentTimeMillis();
				editor.putLong("date_firstlaunch", date_firstLaunch);

				editor.commit();
				dialog.dismiss();
			}
		});
		llbtn.addView(b2);

		Button b3 = new Button(mContext);
		b3.setText(NO);
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		// Cancelling the dialog, for example with Back, is treated like the remind button and
		// restarts both counters.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				editor.putLong("launch_count", 0);
				// Reset date of first launch
				long date_firstLaunch = System.currentTimeMillis();
				editor.putLong("date_firstlaunch", date_firstLaunch);
				editor.commit();
			}
		});
		llbtn.addView(b3);

		ll.addView(llbtn);

		dialog.setContentView(ll);
		dialog.show();
	}

}

/*
 * Runs the access check through AccessBlocking against StubServer and checks each outcome. A
 * current version starts the next intent and finishes. An outdated version shows an update dialog
 * with a store link and a close button. An unknown app shows the server's refusal text. An
 * unreachable server shows Param.error_1.
 */
package com.alrovio.mobile.android.access_blocking.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The access check as the splash runs it: AccessBlocking over Blocking against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccessBlockingTest {

	private Activity activity;
	/**
	 * The intent started on success, recognisable by its action "next".
	 */
	private final Intent next = new Intent("next");

	@Before
	public void start() throws Exception {
		StubServer.start();
		// A plain Activity hosts the check; the tests read its dialogs, started intents and
		// finishing state.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void check(String app, String version) throws Exception {
		AccessBlocking.getInstance(activity, next, new Intent()).checking(app, version, TrueAppUtility.getIMEI(activity), "android");
		// The check finishes asynchronously. The loop waits up to 400 × 25 ms, ten seconds, for a
		// dialog or for the activity to start finishing, idling the main looper each time.
		for (int i = 0; i < 400 && ShadowDialog.getLatestDialog() == null && !activity.isFinishing(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private String message() {
		// Reads the text from the dialog's standard android.R.id.message view.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void currentVersionStartsNextScreen() throws Exception {
		// The app's own versionName is expected to count as current.
		check("truelifetv", activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
		assertEquals("next", shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void oldVersionGetsUpdateDialogWithLinkAndCloseLeaves() throws Exception {
		check("truelifetv", "0.9");
		assertTrue(message().startsWith("Version 1.0"));
		// The dialog's buttons are expected inside android.R.id.widget_frame: the first opens the
		// store page for this package and the second closes the screen.
		ViewGroup buttons = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.widget_frame);
		buttons.getChildAt(0).performClick();
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("market://details?id=" + activity.getPackageName(), link.getDataString());
		buttons.getChildAt(1).performClick();
		assertTrue(activity.isFinishing());
		// Closing from the update dialog leaves with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void unknownAppIsRefusedWithServerDescription() throws Exception {
		check("otherapp", "1.0");
		assertEquals("Unknown application: otherapp", message());
		// A refused app must not start the next screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void serverDownShowsNetworkError() throws Exception {
		// Stopping the server before the check turns the request into a connection failure.
		StubServer.stop();
		check("truelifetv", "1.0");
		assertEquals(Param.error_1, message());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}

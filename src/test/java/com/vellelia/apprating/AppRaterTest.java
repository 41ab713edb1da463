/*
 * Tests AppRater.app_launched under the rule that 3 days since first launch and 2 launches are
 * both needed, using the apprater shared preferences. Days are faked by moving date_firstlaunch
 * back, and the rating dialog's buttons are clicked by their position inside its content view.
 */
package com.vellelia.apprating;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("apprater", 0);

	// 3 days and 2 launches, both needed; each launch from an Activity, as the method asks
	private int launch() {
		AppRater.app_launched(Robolectric.setupActivity(Activity.class), AppRater.BY_DAY_AND_LAUNCHES, new int[] { 3, 2 },
				new String[] { "Rate", "com.example.app", "Like it?" }, null);
		return ShadowDialog.getShownDialogs().size();
	}

	private void daysPass(int days) {
		prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - days * 24L * 60 * 60 * 1000).commit();
	}

	private void click(int button) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The content's first child holds, as its second child, the button row in the order rate,
		// remind later, no thanks.
		ViewGroup ll = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) ll.getChildAt(1)).getChildAt(button).performClick();
	}

	@Test
	public void asksOnlyAfterDaysAndLaunchesAndStopsOnNoThanks() {
		assertEquals(0, launch());
		assertEquals(0, launch()); // launches reached, days not
		daysPass(4);
		assertEquals(1, launch());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		click(1); // remind me later: both thresholds start again
		daysPass(4);
		assertEquals(1, launch()); // days reached, launches not
		assertEquals(2, launch());

		click(2); // no, thanks
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		daysPass(30);
		long launches = prefs.getLong("launch_count", 0);
		// After no thanks, the shown-dialog count stays at 2 and launch_count stops changing, even
		// with every threshold met.
		assertEquals(2, launch());
		assertEquals(2, launch());
		assertEquals(launches, prefs.getLong("launch_count", 0));
	}

	@Test
	public void rateWithNoStoreAppClosesTheDialogAndStopsAsking() {
		Activity caller = Robolectric.setupActivity(Activity.class);
		// checkActivities makes starting an activity that nothing handles throw, as on a device.
		// Rating with no store app must still close the dialog.
		shadowOf(app).checkActivities(true);
		daysPass(4);
		// Two launches with the days already passed make the dialog appear.
		for (int i = 0; i < 2; i++) {
			AppRater.app_launched(caller, AppRater.BY_DAY_AND_LAUNCHES, new int[] { 3, 2 },
					new String[] { "Rate", "com.example.app", "Like it?" }, null);
		}
		click(0);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, launch());
	}
}

/*
 * Drives the About dialog against the stub feedback service. It checks the account and ID lines,
 * then checks that sending before a message is typed shows the warning. It then checks that a
 * filled form is posted exactly once, with the chosen topic, the message, the e-mail and the app
 * name, and that the dialog closes afterwards.
 */
package com.alrovio.mobile.android.truelifecommon.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrovio.mobile.android.viewcommon.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.FeedbackService;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {

	@Test
	public void showsTheAccountAndSendsFeedback() throws Exception {
		FeedbackService service = StubServer.start().service(FeedbackService.class);
		// The received list is emptied first, so the later count of one can only be this test's
		// post.
		service.feedback.clear();
		// as the About screen opens it
		AboutDialog dialog = new AboutDialog(Robolectric.setupActivity(Activity.class), "TV", "1001", "somchai@mail.example", null);
		dialog.show();
		assertEquals("Account: somchai@mail.example", ((TextView) dialog.findViewById(R.id.txtAccount)).getText().toString());
		assertEquals("ID: 1001", ((TextView) dialog.findViewById(R.id.txtSSOID)).getText().toString());
		dialog.clickFeedback();

		dialog.findViewById(R.id.btnSend).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.txtWarnning).getVisibility());
		((Spinner) dialog.findViewById(R.id.spnTopic)).setSelection(2);
		((EditText) dialog.findViewById(R.id.txtMessage)).setText("The player stops & restarts");
		dialog.findViewById(R.id.btnSend).performClick();
		// The send completes asynchronously, so this polls up to 200 times, 50 ms apart (about 10
		// seconds). It idles the main looper on each pass so that work posted back to it, such as
		// closing the dialog, gets to run.
		for (int i = 0; i < 200 && dialog.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(dialog.isShowing());
		assertEquals(1, service.feedback.size());
		Map<String, String> sent = service.feedback.get(0);
		// Spinner position 2 is expected to arrive as the topic "Problem".
		assertEquals("Problem", sent.get("topic"));
		assertEquals("The player stops & restarts", sent.get("message"));
		assertEquals("somchai@mail.example", sent.get("email"));
		assertEquals("TV", sent.get("app_name"));
	}
}

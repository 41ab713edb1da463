/*
 * Checks the new-password screen against the stub server. start writes a login file for user 1002
 * with an e-mail and mobile number, fills the old-password, new-password and confirmation fields,
 * and taps submit. A matching change must finish the screen, send the mobile number in the first
 * request, and let the login library sign in with the new password. A mismatched confirmation must
 * show error_msg_003 and send nothing.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.alrovio.mobile.android.mylife.service.sso.Login;
import com.alrovio.mobile.android.mylife.service.sso.model.BeanLoginAll;
import com.alrovio.mobile.android.util.file.UtilFileObject;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewPasswordActivityTest {

	// the login file as the login library writes it, for user 1002 of data/users.json
	private NewPasswordActivity start(String old, String password, String confirm) throws Exception {
		// Clearing the recorded requests lets each test see only its own, so requests.get(0) below
		// is the first request sent after this point.
		StubServer.start().requests.clear();
		// A plain Activity is set up only to reach the files dir and string resources before the
		// screen under test exists.
		Activity app = Robolectric.setupActivity(Activity.class);
		String dir = app.getFilesDir() + "/" + app.getString(R.string.cache_name) + "/cache/setting";
		UtilFileObject.chkDir(dir);
		HashMap<String, String> login = new HashMap<String, String>();
		login.put("userid", "1002");
		login.put("email", "malee@mail.example");
		login.put("mobile", "0898765432");
		new UtilFileObject(dir + "/" + app.getString(R.string.fobject_login_config)).write(login);
		NewPasswordActivity a = Robolectric.buildActivity(NewPasswordActivity.class).setup().get();
		((EditText) a.findViewById(R.id.newpassword_edittext_pin)).setText(old);
		((EditText) a.findViewById(R.id.newpassword_edittext_password)).setText(password);
		((EditText) a.findViewById(R.id.newpassword_edittext_confirmpassword)).setText(confirm);
		a.findViewById(R.id.newpassword_button_signin).performClick();
		return a;
	}

	@Test
	public void changedPasswordSignsIn() throws Exception {
		NewPasswordActivity a = start("secret2", "fresh22", "fresh22");
		// Polls up to 200 times at 50 ms for the screen to finish, idling the main looper so its
		// callbacks run.
		for (int i = 0; i < 200 && !a.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(a.isFinishing());
		assertTrue(StubServer.start().requests.get(0).contains("mobile=0898765432"));

		// A one-slot array holds the reply, because the anonymous listener can only capture
		// effectively final locals.
		final Map<String, Object>[] reply = new Map[1];
		Login login = new Login(a);
		login.setOnListener(new Login.LoginListener() {
			public void onLoginSuccess(HashMap<String, Object> data, String key) {
				reply[0] = (Map<String, Object>) data.get("dataReturn");
			}

			public void onLoginError(String msg) {
			}
		});
		BeanLoginAll bean = new BeanLoginAll();
		bean.setUSERNAME("malee@mail.example");
		bean.setPASSWORD("fresh22");
		// Signing in again with the new password shows that the stub server stored the change.
		login.loginAll(bean);
		for (int i = 0; i < 200 && reply[0] == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(reply[0].containsKey("access_token"));
	}

	@Test
	public void differentConfirmationIsRefused() throws Exception {
		NewPasswordActivity a = start("secret2", "fresh22", "fresh23");
		assertEquals(a.getString(R.string.error_msg_003), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(a.isFinishing());
		// The mismatch is caught before any request is sent.
		assertTrue(StubServer.start().requests.isEmpty());
	}
}

package com.alrovio.mobile.android.truelifelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alrovio.mobile.android.util.file.UtilFileObject;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.SsoService;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private static final String NEXT = "com.alrovio.mobile.android.common.alrovio.truelifetv.fw.GetMenuActivity";
	private SsoService sso;
	private UtilFileObject loginFile;

	@Before
	public void setUp() throws Exception {
		sso = StubServer.start().service(SsoService.class);
		String dir = Environment.getExternalStorageDirectory() + "/tvcache/cache/setting";
		UtilFileObject.chkDir(dir);
		loginFile = new UtilFileObject(dir + "/"
				+ RuntimeEnvironment.getApplication().getString(R.string.truelifelogin_fobject_login_file_config));
	}

	// the extras the app's splash screen gives
	private LoginActivity start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		intent.putExtra("app_name", "TV");
		intent.putExtra("app_id", "YOUR_APP_ID");
		intent.putExtra("app_version", "1.0");
		intent.putExtra("desc_classname", NEXT);
		intent.putExtra("sso_secret", "YOUR_SSO_SECRET");
		intent.putExtra("sso_api_key", "YOUR_SSO_API_KEY");
		intent.putExtra("cache_name", "tvcache");
		intent.putExtra("res_icon", R.drawable.ic_launcher);
		intent.putExtra("register_native", false);
		intent.putExtra("register_desc_classname", NEXT);
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static void signIn(LoginActivity activity, String name, String password) {
		((EditText) activity.findViewById(R.id.truelifelogin_edittext_username)).setText(name);
		((EditText) activity.findViewById(R.id.truelifelogin_edittext_password)).setText(password);
		activity.findViewById(R.id.truelifelogin_button_signin).performClick();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void rightPasswordWritesTheLoginFileAndOpensTheNextScreen() throws Exception {
		LoginActivity activity = start();
		signIn(activity, "somchai@mail.example", "secret1");
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		assertEquals(NEXT, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		HashMap<String, String> saved = (HashMap<String, String>) loginFile.read();
		assertEquals("1001", saved.get("userid"));
		assertEquals("somchai@mail.example", saved.get("username"));
		assertEquals("Somchai", saved.get("name"));
		assertEquals("0812345678", saved.get("mobile"));
		assertEquals("1001", sso.tokens.get(saved.get("access_token")).uid);
	}

	@Test
	public void wrongPasswordShowsTheServiceMessageAndWritesNothing() throws Exception {
		LoginActivity activity = start();
		signIn(activity, "somchai@mail.example", "wrong");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Invalid account or password", shadowOf(dialog).getMessage().toString());
		assertFalse(loginFile.isFile());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void emptyPasswordGetsTheFormMessage() {
		LoginActivity activity = start();
		signIn(activity, "somchai@mail.example", "");

		assertEquals(activity.getString(R.string.truelifelogin_error_msg_016),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void savedExpiredTokenIsRefreshedAndSkipsTheForm() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		String token = sso.issue("1001", now - 60);
		HashMap<String, String> saved = new HashMap<String, String>();
		saved.put("access_token", token);
		loginFile.write(saved);

		LoginActivity activity = start();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		assertEquals(NEXT, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(sso.tokens.get(token).expires > now);
	}

	@Test
	public void unknownSavedTokenIsDroppedAndTheFormShown() throws Exception {
		HashMap<String, String> saved = new HashMap<String, String>();
		saved.put("access_token", "0123456789abcdef");
		loginFile.write(saved);

		LoginActivity activity = start();
		waitFor(() -> !loginFile.isFile());
		waitFor(() -> activity.findViewById(R.id.truelifelogin_loadingframe).getVisibility() == View.GONE);

		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}

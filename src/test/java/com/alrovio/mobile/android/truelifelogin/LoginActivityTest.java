/*
 * Runs the sign-in screen and the screens it opens (e-mail and mobile sign-up, OTP, forgotten
 * password) against the stub SSO service. Each test starts LoginActivity with the extras a splash
 * screen would pass and clicks through the form. It waits for network replies by polling while
 * idling the main looper. Results are read from three places: the activity started next, the alert
 * dialog shown, and the login file that setUp locates, whose map holds the saved user fields and
 * access token.
 */
package com.alrovio.mobile.android.truelifelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

	/**
	 * Passed both as the destination after sign-in and after registration; tests compare the
	 * started activity's class name with it.
	 */
	private static final String NEXT = "com.alrovio.mobile.android.common.alrovio.truelifetv.fw.GetMenuActivity";
	private SsoService sso;
	private UtilFileObject loginFile;

	@Before
	public void setUp() throws Exception {
		// The service's tokens, pins and resets maps let tests seed or inspect server state.
		sso = StubServer.start().service(SsoService.class);
		// The login file sits under the cache name the intent passes (tvcache) plus
		// /cache/setting. chkDir is called on that folder before any test writes the file
		// directly.
		String dir = RuntimeEnvironment.getApplication().getFilesDir() + "/tvcache/cache/setting";
		UtilFileObject.chkDir(dir);
		loginFile = new UtilFileObject(dir + "/"
				+ RuntimeEnvironment.getApplication().getString(R.string.truelifelogin_fobject_login_file_config));
	}

	private LoginActivity start() {
		return start(false);
	}

	// the extras the app's splash screen gives
	private LoginActivity start(boolean registerNative) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		intent.putExtra("app_name", "TV");
		intent.putExtra("app_id", "YOUR_APP_ID");
		intent.putExtra("app_version", "1.0");
		intent.putExtra("desc_classname", NEXT);
		intent.putExtra("sso_secret", "YOUR_SSO_SECRET");
		intent.putExtra("sso_api_key", "YOUR_SSO_API_KEY");
		intent.putExtra("cache_name", "tvcache");
		intent.putExtra("res_icon", R.drawable.ic_launcher);
		// Tests that open the sign-up or forgot-password screens start with true.
		intent.putExtra("register_native", registerNative);
		intent.putExtra("register_desc_classname", NEXT);
		// setup() takes the activity through create, start and resume, so its views exist and any
		// start-up check has begun before the test acts.
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/**
	 * Polls up to 400 times, 25 ms apart (about 10 seconds), idling the main looper after each
	 * sleep so results posted from background work are delivered. The final assert fails the test
	 * if the condition never held.
	 */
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

	// the screen a button of the sign-in form starts, built with the intent it was given
	private static <T extends Activity> T open(LoginActivity login, int button, Class<T> type) {
		login.findViewById(button).performClick();
		// getNextStartedActivity removes the recorded intent from the queue, so a second call on
		// the same activity would see the intent after it.
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void rightPasswordWritesTheLoginFileAndOpensTheNextScreen() throws Exception {
		LoginActivity activity = start();
		signIn(activity, "somchai@mail.example", "secret1");
		// peek leaves the intent queued, so the get on the next check still finds it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		assertEquals(NEXT, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// The file holds a HashMap of strings. The saved token must be one the service issued to
		// the same user id that was saved.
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
		// A failed sign-in must show the service's own text and must neither write the login file
		// nor start another screen.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Invalid account or password", shadowOf(dialog).getMessage().toString());
		assertFalse(loginFile.isFile());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void emptyPasswordGetsTheFormMessage() {
		LoginActivity activity = start();
		// The message comes from the form itself, so it is read at once, with no wait.
		signIn(activity, "somchai@mail.example", "");

		assertEquals(activity.getString(R.string.truelifelogin_error_msg_016),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void savedExpiredTokenIsRefreshedAndSkipsTheForm() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		// A token that expired 60 seconds ago is seeded in both the service and the file. The test
		// expects the screen to refresh it, shown by an expiry now in the future, and to go
		// straight to the next screen.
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
		// The service never issued this token. The screen is expected to delete the file, then
		// hide the loading frame, leaving the form up and starting nothing.
		saved.put("access_token", "0123456789abcdef");
		loginFile.write(saved);

		LoginActivity activity = start();
		waitFor(() -> !loginFile.isFile());
		waitFor(() -> activity.findViewById(R.id.truelifelogin_loadingframe).getVisibility() == View.GONE);

		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void registerByEmailThenSignInWithIt() throws Exception {
		LoginActivity login = start(true);
		RegisterEmailActivity register = open(login, R.id.truelifelogin_button_register_email, RegisterEmailActivity.class);
		type(register, R.id.trueregister_email_edittext_displayname, "Nok");
		type(register, R.id.trueregister_email_edittext_username, "nok@mail.example");
		type(register, R.id.trueregister_email_edittext_password, "nok-pass1");
		type(register, R.id.trueregister_email_edittext_comfirm_password, "nok-pass1");
		register.findViewById(R.id.trueregister_email_button_register).performClick();
		// Registering finishes that screen without starting another. The account is then proved by
		// signing in on the original screen, whose saved name must be the display name given.
		waitFor(() -> register.isFinishing());
		assertNull(shadowOf(register).getNextStartedActivity());

		signIn(login, "nok@mail.example", "nok-pass1");
		waitFor(() -> loginFile.isFile());
		assertEquals("Nok", ((HashMap<String, String>) loginFile.read()).get("name"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void registerByMobileThroughTheOtpScreen() throws Exception {
		LoginActivity login = start(true);
		OTPActivity otp = open(login, R.id.truelifelogin_button_register, OTPActivity.class);
		type(otp, R.id.trueotp_edittext_username, "0861112222");
		otp.findViewById(R.id.trueotp_button_request_pin).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The pin is read from the service's record for this number once the alert confirming the
		// request has appeared.
		type(otp, R.id.trueotp_edittext_password, sso.pins.get("0861112222"));
		otp.findViewById(R.id.trueotp_button_validate_pin).performClick();
		waitFor(() -> otp.isFinishing());

		// The OTP screen hands the checked number on as the msisdn extra, and the mobile sign-up
		// screen is built from that same intent.
		Intent next = shadowOf(otp).getNextStartedActivity();
		assertEquals("0861112222", next.getStringExtra("msisdn"));
		RegisterMobileActivity register = Robolectric.buildActivity(RegisterMobileActivity.class, next).setup().get();
		type(register, R.id.trueregister_edittext_password, "mobile1");
		type(register, R.id.trueregister_edittext_comfirm_password, "mobile1");
		register.findViewById(R.id.trueregister_button_register).performClick();
		waitFor(() -> register.isFinishing());

		signIn(login, "0861112222", "mobile1");
		waitFor(() -> loginFile.isFile());
		assertEquals("0861112222", ((HashMap<String, String>) loginFile.read()).get("mobile"));
	}

	@Test
	public void forgotPasswordOfAKnownAccountIsSentAndLeadsBackToSignIn() throws Exception {
		// The address is expected to belong to user 1002, and the reset is recorded under that id
		// rather than the address.
		ForgetPasswordActivity forget = open(start(true), R.id.truelifelogin_button_forgetpassword, ForgetPasswordActivity.class);
		type(forget, R.id.truelifeforgetpassword_email_edittext_username, "malee@mail.example");
		forget.findViewById(R.id.truelifeforgetpassword_email_button_forget).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		assertTrue(sso.resets.contains("1002"));
		// Pressing the positive button and then idling the looper must finish the screen, leading
		// back to sign-in.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(forget.isFinishing());
	}

	@Test
	public void passwordsThatDifferGetTheSignUpMessage() {
		// Mismatched passwords are caught by the form with message 005, which is read at once with
		// no wait.
		RegisterEmailActivity register = open(start(true), R.id.truelifelogin_button_register_email, RegisterEmailActivity.class);
		type(register, R.id.trueregister_email_edittext_displayname, "Nok");
		type(register, R.id.trueregister_email_edittext_username, "nok2@mail.example");
		type(register, R.id.trueregister_email_edittext_password, "one");
		type(register, R.id.trueregister_email_edittext_comfirm_password, "two");
		register.findViewById(R.id.trueregister_email_button_register).performClick();

		assertEquals(register.getString(R.string.truelifelogin_error_msg_005),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void theLanguageChosenStaysAtTheNextLaunch() {
		// The language switched on one launch must persist, so a fresh LoginActivity shows the
		// English username hint.
		start().findViewById(R.id.truelifelogin_header_frame_button_switch_lan).performClick();
		LoginActivity again = start();
		assertEquals(again.getString(R.string.truelifelogin_text_en_03),
				((EditText) again.findViewById(R.id.truelifelogin_edittext_username)).getHint().toString());
		again.findViewById(R.id.truelifelogin_header_frame_button_switch_lan).performClick(); // back to Thai
	}
}

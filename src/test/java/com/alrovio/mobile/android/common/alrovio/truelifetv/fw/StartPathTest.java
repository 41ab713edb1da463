/*
 * Follows the launch path against the stub server: the splash runs an access check and starts
 * LoginActivity, signing in starts GetMenuActivity, and a user without a subscription sees a
 * payment popup. The helpers chain in order. splash returns the splash's next intent, signIn
 * builds LoginActivity from it and returns the GetMenuActivity it starts, and popup waits for the
 * latest alert dialog. waitFor is also used by MainActivityTest to poll for work finished on
 * background threads. post sends forms straight to the sign-up and password-reset pages.
 */
package com.alrovio.mobile.android.common.alrovio.truelifetv.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alrovio.mobile.android.truelifelogin.WebViewActivity;
import com.alrovio.mobile.android.util.file.CacheObj;
import com.alrovio.mobile.android.util.file.UtilFileObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.SsoService;
import stubserver.StubServer;

/** From the launcher to the subscription gate: splash, access check, sign-in, payment popup. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

	private StubServer server;
	/**
	 * The login file's path; whether it exists shows whether the user is signed in.
	 */
	private UtilFileObject loginFile;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		Context c = RuntimeEnvironment.getApplication();
		String dir = c.getFilesDir() + "/" + new CacheObj(c, c.getString(R.string.cache_name)).getcacheId() + "/cache/setting";
		UtilFileObject.chkDir(dir);
		loginFile = new UtilFileObject(dir + "/" + c.getString(R.string.fobject_login_config));
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 400 times, sleeping 25 ms and idling the main looper each time, about 10 s
		// in all. A condition still false after that fails the test through the final assertTrue.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	// what the splash starts once its delay is over and the access check let it through
	private static Intent splash() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Moves the main looper's clock 4500 ms forward so the splash's delayed step runs without
		// real waiting. The access check replies on another thread, hence the poll that follows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return shadowOf(splash).getNextStartedActivity();
	}

	// signs in on the sign-in screen the splash opens, and opens the screen it starts
	static GetMenuActivity signIn(String account, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, splash()).setup().get();
		((EditText) login.findViewById(R.id.truelifelogin_edittext_username)).setText(account);
		((EditText) login.findViewById(R.id.truelifelogin_edittext_password)).setText(password);
		login.findViewById(R.id.truelifelogin_button_signin).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// The intent LoginActivity started builds the GetMenuActivity that runs the subscription
		// check.
		return Robolectric.buildActivity(GetMenuActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	private static AlertDialog popup() throws Exception {
		// The popup appears only after the subscription reply, so it is polled for.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void splashChecksAccessAndOpensSignInWithTheLoginLibrarysExtras() throws Exception {
		Intent intent = splash();

		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// These extras configure the sign-in screen: destinations after sign-in and registration,
		// app version, cache name, icon, and whether registration is native.
		assertEquals(GetMenuActivity.class.getName(), intent.getStringExtra("desc_classname"));
		assertEquals(GetMenuActivity.class.getName(), intent.getStringExtra("register_desc_classname"));
		assertEquals("1.0", intent.getStringExtra("app_version"));
		assertEquals("tvcache", intent.getStringExtra("cache_name"));
		assertEquals(R.drawable.ic_launcher2, intent.getIntExtra("res_icon", 0));
		assertFalse(intent.getBooleanExtra("register_native", true));
		// The stub server records each request as host plus path and query; the prefix pins the
		// app name and version of the access check.
		assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("widget.example /accessblocking/rest/?method=validate&appname=truelifetv&ver=1.0")));
	}

	@Test
	public void noSubscriptionShowsThePaymentPopupWhoseOkOpensThePaymentPage() throws Exception {
		GetMenuActivity menu = signIn("somchai@mail.example", "secret1");
		// On this popup the negative button is OK and opens the payment page.
		popup().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);

		Intent web = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The payment URL carries the signed-in user's SSO id, 1001, and the device.
		assertEquals("http://localhost/payment?m_ssoid=1001&device=android", web.getDataString());
		waitFor(menu::isFinishing); // the reply's thread starts the page, then finishes
	}

	@Test
	public void cancelOnThePaymentPopupSignsOutAndReturnsToSignIn() throws Exception {
		GetMenuActivity menu = signIn("somchai@mail.example", "secret1");
		AlertDialog popup = popup();
		assertTrue(loginFile.isFile());
		// The positive button is Cancel: it signs out by deleting the login file and starts
		// sign-in again.
		popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(loginFile.isFile());
		Intent login = shadowOf(menu).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(GetMenuActivity.class.getName(), login.getStringExtra("desc_classname"));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void infoButtonOfSignInOpensAbout() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, splash()).setup().get();
		login.findViewById(R.id.truelifelogin_header_frame_button_info).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// About is shown as a DialogFragment tagged "about" in the sign-in screen's fragment
		// manager.
		DialogFragment about = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("about");
		assertTrue(about.getDialog().isShowing());
		assertEquals("About", ((TextView) about.getView().findViewById(R.id.def_header_title)).getText().toString());
	}

	// posts the form to the page as a browser does, without following a redirect
	private static HttpURLConnection post(String page, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
		// Redirects are not followed, so the 302 and its Location header can be read.
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(form.getBytes("UTF-8"));
		return c;
	}

	@Test
	public void signUpOnTheWebPageWelcomesTheNewMemberWhoThenSignsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, splash()).setup().get();
		login.findViewById(R.id.truelifelogin_button_register_email).performClick();
		ShadowActivity.IntentForResult web = shadowOf(login).getNextStartedActivityForResult();
		// The register page's address comes from the register_api extra that the sign-in screen
		// passes to the web view.
		String page = web.intent.getStringExtra("register_api");
		// An e-mail that already has an account is refused with a message in the page body.
		String taken = new String(post(page, "display_name=M&email=malee%40mail.example&password=x").getInputStream().readAllBytes(), "UTF-8");
		assertTrue(taken.contains("This account is already registered"));
		HttpURLConnection signUp = post(page, "display_name=Ploy&email=ploy%40mail.example&password=ploy-pass1");
		// A new account is answered with a redirect whose Location the web view must intercept.
		assertEquals(302, signUp.getResponseCode());

		WebViewActivity register = Robolectric.buildActivity(WebViewActivity.class, web.intent).setup().get();
		WebView view = (WebView) register.findViewById(R.id.trueregisterwebview_webview);
		// The web view client claims the redirect URL and sets the result that the sign-in screen
		// then receives.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, signUp.getHeaderField("Location")));
		shadowOf(login).receiveResult(web.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		assertEquals(login.getString(R.string.text_welcome_true_id), ((TextView) login.findViewById(R.id.text_activity_user)).getText().toString());

		// Clears the started intents so the check below sees only the one from this sign-in.
		shadowOf(login).clearNextStartedActivities();
		((EditText) login.findViewById(R.id.truelifelogin_edittext_username)).setText("ploy@mail.example");
		((EditText) login.findViewById(R.id.truelifelogin_edittext_password)).setText("ploy-pass1");
		login.findViewById(R.id.truelifelogin_button_signin).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(GetMenuActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forgottenPasswordPageSendsTheLinkToAKnownAccountOnly() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, splash()).setup().get();
		login.findViewById(R.id.truelifelogin_button_forgetpassword).performClick();
		String page = shadowOf(login).getNextStartedActivity().getStringExtra("register_api");
		// An unknown account gets an error message in the page.
		String unknown = new String(post(page, "account=nobody%40mail.example").getInputStream().readAllBytes(), "UTF-8");
		assertTrue(unknown.contains("No account with this e-mail or mobile number"));
		// getResponseCode makes the request complete; the SSO service then records a reset for
		// user 1002.
		post(page, "account=malee%40mail.example").getResponseCode();
		assertTrue(server.service(SsoService.class).resets.contains("1002"));
	}
}

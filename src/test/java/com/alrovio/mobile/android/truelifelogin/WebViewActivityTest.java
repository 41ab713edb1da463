/*
 * Opens the web sign-up screen with a register address and checks the behaviour of its WebView
 * client. Ordinary pages must load in place, while the register_success address finishes the
 * screen with RESULT_OK and a register extra that the caller reads.
 */
package com.alrovio.mobile.android.truelifelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Test
	public void registerSuccessPageReturnsTheResultTheAppReads() {
		String page = "http://localhost/register/mobile?lang=en&appid=YOUR_APP_ID&secretkey=YOUR_SSO_SECRET";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		intent.putExtra("title", "register");
		intent.putExtra("register_api", page);
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.trueregisterwebview_webview);
		WebViewClient client = shadowOf(web).getWebViewClient();

		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// false means the WebView loads the next step itself and the screen stays open.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://localhost/register/mobile?step=2"));
		assertFalse(activity.isFinishing());
		// true means the client handled the address itself, here by finishing with the result.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://localhost/register/register_success"));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("register_success", shadowOf(activity).getResultIntent().getStringExtra("register"));
	}
}

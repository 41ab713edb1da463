/*
 * Shows a web page inside the app and watches where it navigates. The page address and the initial
 * header text both come from the starting intent. A chrome client copies load progress and the
 * page title into the header views. A view client intercepts link navigation and closes the screen
 * with a result once the address carries the success marker.
 */
package com.alrovio.mobile.android.truelifelogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The register / password web page given as "register_api": page title in the header, loading
 * progress under it. When the page goes to a "register_success" address the screen ends with the
 * result extra "register" = "register_success".
 */
public class WebViewActivity extends Activity {

	private TextView header_title = null;
	private ProgressBar progress_horizontal = null;
	private WebView webview = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the platform refuses window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trueliferegister_webview);

		header_title = (TextView) findViewById(R.id.trueregisterwebview_header_title);
		progress_horizontal = (ProgressBar) findViewById(R.id.trueregisterwebview_progress_horizontal);
		webview = (WebView) findViewById(R.id.trueregisterwebview_webview);

		header_title.setText(getIntent().getStringExtra("app_displayname"));
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progress_horizontal.setProgress(newProgress);
				// Progress 37 keeps the bar visible, while 100 sets GONE so the bar stops taking
				// layout space.
				progress_horizontal.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				header_title.setText(title);
			}
		});
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// This is a substring match, so the marker counts anywhere in the address, even
				// inside a query string. Returning true stops the WebView from loading that
				// address; returning false lets it load as usual.
				if (url.contains("register_success")) {
					setResult(RESULT_OK, new Intent().putExtra("register", "register_success"));
					finish();
					return true;
				}
				return false;
			}
		});
		webview.loadUrl(getIntent().getStringExtra("register_api"));
	}
}

/*
 * Shows in a WebView the page whose address arrives in the url intent extra, with a progress bar
 * until it loads. A main-frame load error hides both views, sets errorOnLoad and shows an alert,
 * and onPageFinished checks that flag so the page is not revealed after a failure.
 */
package com.jallevan.Quantofa.Activities.Browser;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jallevan.Quantofa.R;

public class BrowserActivity extends AppCompatActivity {
	private WebView webView;
	private ProgressBar loader;
	/**
	 * Set only by main-frame errors and never reset, so once set the loader and the page stay
	 * hidden for this activity.
	 */
	private Boolean errorOnLoad = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);

		// Widget
		loader = (ProgressBar) findViewById(R.id.BrowserActivityLoader);
		webView = (WebView) findViewById(R.id.browserActivityWebView);
		final String url = getIntent().getStringExtra("url");

		// Properties
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// A failed image or script leaves the page itself shown.
				if (!request.isForMainFrame())
					return;

				// Stop loading and show an alert
				webView.setVisibility(View.GONE);
				loader.setVisibility(View.GONE);
				errorOnLoad = true;

				AlertDialog.Builder builder = new AlertDialog.Builder(BrowserActivity.this);
				builder.setTitle(getString(R.string.browserErrorTitle));
				builder.setMessage(getString(R.string.browserErrorMessage));
				builder.create().show();
			}

			public void onPageFinished(WebView view, String url) {
				if (!errorOnLoad) {
					loader.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				}
			}
		});
		// JavaScript is enabled for every page shown here.
		webView.getSettings().setJavaScriptEnabled(true);

		// Load the url
		if (url.length() > 0) {
			webView.loadUrl(url);
		}
	}
}

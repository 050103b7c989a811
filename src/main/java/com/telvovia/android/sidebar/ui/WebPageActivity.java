package com.telvovia.android.sidebar.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvovia.android.sidebar.R;

/**
 * Shows the page given in the "url" extra in an in-app web view, with links opened in the same
 * view. Back goes back through the pages first and only then closes the screen.
 */
public class WebPageActivity extends BaseHeaderActivity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content must be set before the header helpers run, since they look up header views
		// in it.
		setContentView(R.layout.web_page);
		noHeaderButton();

		webView = (WebView)findViewById(R.id.web_page_view);
		// A plain WebViewClient keeps clicked links inside this view instead of handing them to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}

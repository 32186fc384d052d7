/*
 * Keeps navigation inside the app's WebView. Each requested URL is tracked and then loaded in the
 * same view, and returning true tells the WebView the request was handled.
 */
package com.dalverix.freedomdeals.activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalverix.freedomdeals.utils.Analytics;

final class InAppWebViewClient extends WebViewClient {
	final InAppWebviewActivity activity;

	InAppWebViewClient(final InAppWebviewActivity webActivity) {
		super();
		this.activity = webActivity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		Analytics.getInstance();
		Analytics.logWebPage(url);
		view.loadUrl(url);
		return true;
	}
}

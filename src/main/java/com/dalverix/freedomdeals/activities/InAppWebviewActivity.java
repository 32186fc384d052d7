/*
 * Shows one web page inside the app. The page URL comes from the "URL" extra, with JavaScript
 * enabled and navigation handled by InAppWebViewClient. The URL is logged to Analytics before
 * loading. Without that extra, the layout shows a WebView with nothing loaded.
 */
package com.dalverix.freedomdeals.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dalverix.freedomdeals.R;
import com.dalverix.freedomdeals.utils.Analytics;
import com.flurry.android.FlurryAgent;

public class InAppWebviewActivity extends Activity {

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.getInstance();
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.getInstance();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        this.setContentView(R.layout.web);

        WebView webView = (WebView) this.findViewById(R.id.mainwebview);
        // The client is set before loadUrl so that it also governs the first page load.
        webView.setWebViewClient(new InAppWebViewClient(this));

        webView.getSettings().setJavaScriptEnabled(true);

        if (getIntent().hasExtra("URL")) {

            String url = getIntent().getExtras().getString("URL");
            Analytics.getInstance();
            Analytics.logWebPage(url);
            webView.loadUrl(url);
            // The view is made visible, brought to the front and focused so that it takes key
            // input once the page is loaded.
            webView.setVisibility(View.VISIBLE);
            webView.bringToFront();
            webView.setFocusable(true);
            webView.requestFocus(View.FOCUS_DOWN);
        }

        Analytics.getInstance();
        FlurryAgent.onPageView();
    }
}

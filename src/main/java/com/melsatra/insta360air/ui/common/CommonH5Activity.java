/*
 * handleIntent reads the extras before initUI puts the title in the header, and initData then
 * loads the url; both fields stay null when their extras are missing. The loading spinner is shown
 * when a load starts and hidden by the client's onPageFinished.
 */
package com.melsatra.insta360air.ui.common;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.view.CircularProgress;
import com.melsatra.insta360air.widget.HeaderBar;
import com.melsatra.insta360air.widget.InstaWebView;

/**
 * Plain web page (service agreement, privacy policy...) given by the "title" and "url" intent
 * extras. Back walks back through the page history before it closes the screen.
 */
@LayoutId(R.layout.activity_common_h5)
public class CommonH5Activity extends BaseActivity {

    private InstaWebView webView;
    private CircularProgress loadingProgress;
    private String title;
    private String url;

    @Override
    protected void handleIntent(Intent intent) {
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
    }

    @Override
    protected void initUI() {
        ((HeaderBar) findViewById(R.id.headerBar)).setTitle(title);
        loadingProgress = (CircularProgress) findViewById(R.id.loading_progress);
        webView = (InstaWebView) findViewById(R.id.webView);
        // Setting a client keeps tapped links inside this WebView; this client also hides the
        // spinner whenever a page finishes.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingProgress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void initData() {
        // With no url extra, no page is loaded.
        if (url != null) {
            loadingProgress.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Each back press undoes one page of history; only when none is left does the screen
        // close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown runs.
        webView.destroy();
        super.onDestroy();
    }
}

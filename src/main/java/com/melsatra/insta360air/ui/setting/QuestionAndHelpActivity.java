/*
 * Shows the help page in a WebView under a header titled with the feedback string, and offers an
 * entry that opens the customer-service screen. initUI prepares the WebView and title, and
 * initData then loads the URL that WebPageManager returns for the key "question_and_help".
 * onDestroy releases the WebView before the activity finishes tearing down.
 */
package com.melsatra.insta360air.ui.setting;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.service.meta.WebPageManager;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.support.CustomerServiceActivity;
import com.melsatra.insta360air.widget.HeaderBar;

@LayoutId(R.layout.activity_question_and_help)
public class QuestionAndHelpActivity extends BaseActivity {

    @Bind(R.id.headerBar)
    HeaderBar headerBar;

    @Bind(R.id.webView)
    WebView webView;

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy while the view is still bound, so its resources are
        // freed.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void initUI() {
        initWebView();
        headerBar.setTitle(getString(R.string.feedback));
    }

    @Override
    protected void initData() {
        String url = WebPageManager.getInstance().getWebPage("question_and_help");
        webView.loadUrl(url);
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        // JavaScript is turned on, so the help page can run its scripts.
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // Setting a client keeps link navigation inside this WebView instead of handing it to a
        // browser. The finished-page hook does nothing.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
    }

    @OnClick(R.id.customerServiceEntry)
    public void onClickCustomerServiceEntry(View v) {
        // The launcher sets this extra. It defaults to false, so the click is counted only when
        // the extra is true.
        boolean isQuestionAndHelpActivity = getIntent().getBooleanExtra("isQuestionAndHelpActivity", false);
        if (isQuestionAndHelpActivity) {
            ARVAnalytics.count(this, AnalyticsEvent.CAMERA_PAGE_CLICK_CONNECTION_PROBLEM_BTN_CLICK_SERVICE_CUSTOMER);
        }
        // Opens customer service whether or not the analytics event was recorded.
        quickStartActivity(CustomerServiceActivity.class);
    }
}

/*
 * Shows a web page whose title and address come from the launching intent, with back, forward,
 * refresh and share buttons. handleIntent stores the extras, initUI sets up the WebView and
 * header, and initData loads the stored address. Sharing runs through a popup, where the chosen
 * target logs in. The login result comes back as an AirLoginEvent matched by event id, and on
 * success the address and title are shared as a link.
 */
package com.melsatra.insta360air.ui.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.event.AirLoginEvent;
import com.melsatra.insta360air.service.share.ShareParamsLink;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.view.CircularProgress;
import com.melsatra.insta360air.ui.view.popupwindow.SharePopupWindow;
import com.melsatra.insta360air.widget.HeaderBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_webpage)
public class WebPageActivity extends BaseActivity implements SharePopupWindow.OnShareTargetSelectListener {

    @Bind(R.id.webView)
    WebView webView;
    @Bind(R.id.headerBar)
    HeaderBar headerBar;
    @Bind(R.id.help_left)
    ImageView ivHelpLeft;
    @Bind(R.id.help_right)
    ImageView ivHelpRight;
    @Bind(R.id.help_refresh)
    ImageView ivHelpRefresh;
    @Bind(R.id.help_share)
    ImageView ivHelpShare;

    @Bind(R.id.loading_progress)
    CircularProgress loadingProgress;

    private String title;
    private String url;
    private ShareTarget mShareTarget;
    /**
     * Event id of the login started by the latest share, used to pick out that login's reply.
     */
    private int mEventId;

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void handleIntent(Intent intent) {
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");

        // A scheme is added only when none is present. A value starting with "http", including
        // "https", is kept, and an empty or missing url is left unchanged.
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")){
            url= "http://"+url;
        }

        logger.i("zxz","title: "+title);
        logger.i("zxz","url: "+url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share target so its login flow can finish. The target stays
        // null until one has been chosen.
        if (mShareTarget != null) {
            mShareTarget.onLoginResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void initUI() {
        initWebView();
        headerBar.setTitle(title);
    }

    @Override
    protected void initData() {
        // This loads the url normalized in handleIntent, so handleIntent must have run first.
        webView.loadUrl(url);
    }

    private void initWebView(){
        WebSettings webSettings = webView.getSettings();
        // The spinner shows only until the first page starts loading, not until it finishes.
        loadingProgress.setVisibility(View.VISIBLE);

        webSettings.setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingProgress.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.help_left, R.id.help_right, R.id.help_refresh, R.id.help_share})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.help_left:
                // These checks make back and forward taps do nothing at either end of the history.
                if (webView.canGoBack()){
                    webView.goBack();
                }
                break;
            case R.id.help_right:
                if (webView.canGoForward()){
                    webView.goForward();
                }
                break;
            case R.id.help_refresh:
                webView.reload();
                break;
            case R.id.help_share:
                showSharePopWindow();
                break;
        }
    }

    private void showSharePopWindow() {
        SharePopupWindow sharePopupWindow = new SharePopupWindow();
        sharePopupWindow.setOnShareTargetSelectListener(this);
        sharePopupWindow.setType(SharePopupWindow.Type.RECOMMEND);
        sharePopupWindow.show(this);
    }

    @Override
    public void onShareTargetSelected(ShareTarget shareTarget) {
        mShareTarget = shareTarget;
        // A fresh event id ties the AirLoginEvent replies to this login request.
        mEventId = AirApplication.getInstance().getEventId();
        shareTarget.login(mEventId, this);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirLoginEvent(AirLoginEvent event) {
        // Events with other ids belong to other logins and are ignored.
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                // login succeeded
                case 0:
                    ShareParamsLink shareParamsLink = new ShareParamsLink();
                    shareParamsLink.mActivity = this;
                    // This shares the url from the intent, not any page the user has navigated to
                    // since.
                    shareParamsLink.mUrl = url;
                    shareParamsLink.mTitle_cn = "Insta360Air "+title;
                    shareParamsLink.mTitle_en = "Insta360Air "+title;
                    mShareTarget.shareAsLink(mEventId, shareParamsLink);
                    break;

                // login canceled
                case 2:
                    break;

                default:
                    // Any error code other than success or cancel shows a login tip naming the
                    // platform.
                    toastTop(event.getErrorCode(), getString(R.string.login_tip, event.getPlatform()));
                    break;
            }
        }
    }
}

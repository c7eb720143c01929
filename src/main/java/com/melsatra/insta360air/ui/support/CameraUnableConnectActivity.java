/*
 * Shows a help web page whose title and address arrive as intent extras. It has buttons for back,
 * forward, reload, sharing the page and a firmware repair prompt. handleIntent stores the extras,
 * initUI sets up the WebView and the header title, and initData loads the address. Sharing runs in
 * steps: the share panel gives a ShareTarget, the target logs in under a new event id, and the
 * AirLoginEvent carrying that id triggers sharing the page as a link. onActivityResult passes
 * results to the chosen target so its login can finish.
 */
package com.melsatra.insta360air.ui.support;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.event.AirLoginEvent;
import com.melsatra.insta360air.service.share.ShareParamsLink;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.view.CircularProgress;
import com.melsatra.insta360air.ui.view.popupwindow.SharePopupWindow;
import com.melsatra.insta360air.widget.HeaderBar;
import com.melsatra.insta360air.widget.dialog.CommonConfirmDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_unable_connect)
public class CameraUnableConnectActivity extends BaseActivity implements SharePopupWindow.OnShareTargetSelectListener {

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
    @Bind(R.id.fw_repair)
    LinearLayout fwRepair;

    /**
     * Set when a share target is picked. It is read again when the login event arrives and in
     * onActivityResult.
     */
    private ShareTarget mShareTarget;
    private String title;
    private String url;
    /**
     * Event id of the current share login. Each AirLoginEvent is compared with it, so events for
     * other requests are ignored.
     */
    private int mEventId;

    @Override
    protected void onDestroy() {
        // Destroys the WebView before the base class tears down the activity.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mShareTarget != null) {
            mShareTarget.onLoginResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        // Logs both extras. Either one is null if the starting intent left it out.
        logger.i("zxz", "title: " + title);
        logger.i("zxz", "url: " + url);
    }

    @Override
    protected void initUI() {
        // Relies on handleIntent having run first, because the header title comes from the stored
        // extra.
        initWebView();
        headerBar.setTitle(title);
    }

    @Override
    protected void initData() {
        webView.loadUrl(url);
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        // The spinner is shown during setup and hidden by onPageStarted as soon as any page begins
        // loading. onPageFinished does nothing.
        loadingProgress.setVisibility(View.VISIBLE);
        // JavaScript is on for every page loaded in this view, including pages reached through
        // links.
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingProgress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.help_left, R.id.help_right, R.id.help_refresh, R.id.help_share, R.id.fw_repair})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fw_repair:
                // Counts the tap for analytics whether or not the user goes on to confirm.
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_CLICK_REPAIR_FIRMWARE_BTN);
                final CommonConfirmDialog fwRepairDialog = new CommonConfirmDialog();
                // The dialog has an empty title. Confirming calls showFirmwareUpdateDialog with 5,
                // and the cancel callback does nothing here.
                fwRepairDialog.configureDialog("", getString(R.string.fw_repair_desc), getString(R.string.fw_repair), getString(R.string.cancel), R.mipmap.all_ic_hardware);
                fwRepairDialog.setCommonConfirmDialogListener(new CommonConfirmDialog.CommonConfirmDialogListener() {
                    @Override
                    public void onCommonConfirmDialogConfirm() {
                        showFirmwareUpdateDialog(5);
                    }

                    @Override
                    public void onCommonConfirmDialogCancel() {
                    }
                });
                fwRepairDialog.show(getSupportFragmentManager());
                break;
            case R.id.help_left:
                // Back and forward move only when the WebView history allows it, so taps at either
                // end are ignored.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            case R.id.help_right:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            case R.id.help_refresh:
                webView.reload();
                break;
            case R.id.help_share:
                showSharePannel();
                break;
            default:break;
        }
    }

    private void showSharePannel() {
        SharePopupWindow sharePopupWindow = new SharePopupWindow();
        sharePopupWindow.setOnShareTargetSelectListener(CameraUnableConnectActivity.this);
        sharePopupWindow.setType(SharePopupWindow.Type.ALBUM);
        sharePopupWindow.show(this);
    }

    @Override
    public void onShareTargetSelected(ShareTarget shareTarget) {
        mShareTarget = shareTarget;
        // The new event id ties this login request to the AirLoginEvent that reports its result.
        mEventId = AirApplication.getInstance().getEventId();
        shareTarget.login(mEventId, this);
    }

    /**
     * Runs on the main thread, as ThreadMode.MAIN asks the event bus to do.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onAirLoginEvent(AirLoginEvent airLoginEvent) {
        if (mEventId == airLoginEvent.getEventId()) {
            switch (airLoginEvent.getErrorCode()) {
                // Code 0 goes on to share the link, with mTitle_cn and mTitle_en set to the same
                // prefixed title. Code 2 is ignored. Any other code shows a top toast that names
                // the platform.
                case 0:
                    ShareParamsLink shareParamsLink = new ShareParamsLink();
                    shareParamsLink.mActivity = this;
                    // Shares url, the address the activity was opened with, not a page reached
                    // later by navigation.
                    shareParamsLink.mUrl = url;
                    shareParamsLink.mTitle_cn = "Insta360Air " + title;
                    shareParamsLink.mTitle_en = "Insta360Air " + title;
                    mShareTarget.shareAsLink(mEventId, shareParamsLink);
                    break;
                case 2:
                    break;
                default:
                    toastTop(airLoginEvent.getErrorCode(), getString(R.string.login_tip, airLoginEvent.getPlatform()));
                    break;
            }
        }
    }
}

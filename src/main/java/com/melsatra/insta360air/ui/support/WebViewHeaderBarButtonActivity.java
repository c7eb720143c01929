/*
 * Shows a web page with a title from the launching intent, along with back, forward, refresh and
 * share controls and a header action button whose role is set by a HeaderBarButtonOperate extra.
 * handleIntent reads the title, url and operation; initUI, which relies on those values, sets up
 * the web view and labels the button; initData loads the url. Sharing runs in two steps: picking a
 * target starts a login under an event id from the application, and the AirLoginEvent carrying
 * that id triggers sharing the page as a link. onActivityResult passes results on to the chosen
 * share target so its login can complete.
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
import android.widget.TextView;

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
import com.melsatra.insta360air.widget.InstaWebView;
import com.melsatra.insta360air.widget.dialog.CommonConfirmDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_headerbar_button)
public class WebViewHeaderBarButtonActivity extends BaseActivity implements SharePopupWindow.OnShareTargetSelectListener {

    /**
     * Selects what the header action button does; only FIRMWARE has behavior here, and
     * PERISCOPE_LIVE sets no label and opens nothing.
     */
    public enum HeaderBarButtonOperate {
        FIRMWARE,
        PERISCOPE_LIVE
    }

    @Bind(R.id.headerbar_button_tv)
    TextView headerbarButtonTv;
    @Bind(R.id.headerbar_button)
    LinearLayout headerbarButton;
    @Bind(R.id.headerBar)
    HeaderBar headerBar;
    @Bind(R.id.help_left)
    ImageView helpLeft;
    @Bind(R.id.help_right)
    ImageView helpRight;
    @Bind(R.id.help_refresh)
    ImageView helpRefresh;
    @Bind(R.id.help_share)
    ImageView helpShare;
    @Bind(R.id.v_line)
    View vLine;
    @Bind(R.id.webView)
    InstaWebView webView;
    @Bind(R.id.loading_progress)
    CircularProgress loadingProgress;

    private String title;
    private String url;
    private HeaderBarButtonOperate headerBarButtonOperate;
    /**
     * Share target chosen in the popup, kept so that login results and the later share can reach
     * it; null until a target is picked.
     */
    private ShareTarget mShareTarget;
    /**
     * Event id of the pending share login; login events with any other id are ignored.
     */
    private int mEventId;

    @Override
    protected void onDestroy() {
        webView.destroy();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mShareTarget != null) {
            // Once a target is chosen it receives every activity result, so its login flow can
            // read what a sign-in screen returned.
            mShareTarget.onLoginResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        headerBarButtonOperate = (HeaderBarButtonOperate) intent.getSerializableExtra("headerBarButtonOperate");
        logger.i("zxz", "title: " + title);
        logger.i("zxz", "url: " + url);
    }

    @Override
    protected void initUI() {
        initWebView();
        headerBar.setTitle(title);
        // Only FIRMWARE gives the button a label; the other cases leave its text unchanged.
        switch (headerBarButtonOperate) {
            case FIRMWARE:
                headerbarButtonTv.setText(getString(R.string.unable_connect_fwrepair));
                break;
            case PERISCOPE_LIVE:
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {
        webView.loadUrl(url);
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        // The spinner is shown once here and hidden when the first page starts loading; nothing in
        // this class shows it again.
        loadingProgress.setVisibility(View.VISIBLE);

        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Because the spinner is hidden on page start rather than page finish, later
                // reloads and navigations leave it hidden too.
                loadingProgress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.headerbar_button, R.id.help_left, R.id.help_right, R.id.help_refresh, R.id.help_share})
    public void onClick(View v) {
        // One handler serves all five clickable views, dispatched by view id.
        switch (v.getId()) {
            case R.id.headerbar_button:
                switch (headerBarButtonOperate) {
                    case FIRMWARE:
                        CommonConfirmDialog fwRepairDialog = new CommonConfirmDialog();
                        fwRepairDialog.configureDialog("", getString(R.string.fw_repair_desc), getString(R.string.fw_repair), getString(R.string.cancel), R.mipmap.all_ic_hardware);
                        fwRepairDialog.setCommonConfirmDialogListener(new CommonConfirmDialog.CommonConfirmDialogListener() {
                            @Override
                            public void onCommonConfirmDialogConfirm() {
                                // firmware repair
                                showFirmwareUpdateDialog(5);
                            }

                            @Override
                            public void onCommonConfirmDialogCancel() {

                            }
                        });
                        fwRepairDialog.show(getSupportFragmentManager());
                        break;
                    case PERISCOPE_LIVE:

                        break;
                    default:
                        break;
                }
                break;
            case R.id.help_left:
                // Back and forward do nothing when the web view has no history in that direction.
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
                // Reload repeats the current page, which may differ from the starting url after
                // navigation.
                webView.reload();
                break;
            case R.id.help_share:
                showSharePopupWindow();
                break;
            default:
                break;
        }
    }

    private void showSharePopupWindow() {
        SharePopupWindow sharePopupWindow = new SharePopupWindow();
        sharePopupWindow.setOnShareTargetSelectListener(this);
        // The popup opens in its ALBUM type and reports the chosen target back to
        // onShareTargetSelected.
        sharePopupWindow.setType(SharePopupWindow.Type.ALBUM);
        sharePopupWindow.show(this);
    }

    @Override
    public void onShareTargetSelected(ShareTarget shareTarget) {
        mShareTarget = shareTarget;
        // The event id ties this login attempt to its result event, so a result carrying an
        // earlier attempt's id is ignored.
        mEventId = AirApplication.getInstance().getEventId();
        shareTarget.login(mEventId, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onAirLoginEvent(AirLoginEvent airLoginEvent) {
        // Only the login started by the latest share selection is handled.
        if (mEventId == airLoginEvent.getEventId()) {
            switch (airLoginEvent.getErrorCode()) {
                // Error code 2 ends the share silently, with no toast.
                case 2:
                    break;
                case 0:
                    // After a successful login the page is shared as a link using the starting
                    // url, not the page currently shown, and both title fields get the same
                    // prefixed title.
                    ShareParamsLink shareParamsLink = new ShareParamsLink();
                    shareParamsLink.mActivity = this;
                    shareParamsLink.mUrl = url;
                    shareParamsLink.mTitle_cn = "Insta360Air " + title;
                    shareParamsLink.mTitle_en = "Insta360Air " + title;
                    mShareTarget.shareAsLink(mEventId, shareParamsLink);
                    break;
                default:
                    // Any other code shows a login tip naming the platform, with the code passed
                    // along to toastTop.
                    toastTop(airLoginEvent.getErrorCode(), getString(R.string.login_tip, airLoginEvent.getPlatform()));
                    break;
            }
        }
    }
}

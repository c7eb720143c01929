/*
 * Shows the customer-service web page and lets the user upload device logs. initData requests the
 * page link and loads it into the web view, while initUI configures the view and prompts sign-in
 * when there is no logged-in token. Tapping the upload button opens a dialog and starts an upload
 * tagged with an event id from the application. onUploadLogResult, delivered through the event bus
 * on the main thread, acts only on results whose id matches mEventId. On success it offers to copy
 * the account name or equipment code to the clipboard.
 */
package com.melsatra.insta360air.ui.support;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.apiresult.customer.GetcustomerServiceLinkResultData;
import com.melsatra.insta360air.api.packapi.CustomerApi;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.event.AirUploadLogResultEvent;
import com.melsatra.insta360air.event.RefreshSettingsEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.CustomerServiceParam;
import com.melsatra.insta360air.service.AirNetworkManager;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.account.AccountSigninActivity;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.view.dialog.AirUploadLogDialog;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.widget.HeaderBar;
import com.melsatra.insta360air.widget.toast.InstaToast;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_customer_service)
public class CustomerServiceActivity extends BaseActivity {

    private static final Logger sLogger = Logger.getLogger(CustomerServiceActivity.class);
    private final static String DIALOG_UPLOAD_LOG_TAG = "dialog_upload_log_tag";

    @Bind(R.id.webView)
    WebView webView;
    @Bind(R.id.headerBar)
    HeaderBar headerBar;
    @Bind(R.id.uploadLogBtn)
    ImageView uploadLogBtn;

    private CustomerServiceParam mParam;
    private AirUploadLogDialog mAirUploadLogDialog;
    /**
     * Identifier shown after a successful upload, kept in a field so the copy action can read it
     * later: the account name when signed in, otherwise the equipment code.
     */
    private String mPossessor;
    /**
     * Event id of the latest upload; onUploadLogResult compares against it, and each uploadLogs
     * call replaces it.
     */
    private int mEventId;

    @Override
    protected void initUI() {
        initWebView();
        headerBar.setTitle(getString(R.string.help_title));
        String token = null;
        // A token is read only when an account name is present; with no user or an empty account,
        // token stays null and the sign-in toast appears.
        if ((LoginUser.getInstance() != null) && !TextUtils.isEmpty(LoginUser.getInstance().getAccount())) {
            token = LoginUser.getInstance().getUserToken();
        }
        if (token == null) {
            InstaToast.makeText(CustomerServiceActivity.this, getString(R.string.login_save_note), Toast.LENGTH_SHORT).withOperation(getString(R.string.login), new Runnable() {
                @Override
                public void run() {
                    quickStartActivity(AccountSigninActivity.class);
                }
            }).show();
        }
    }

    @Override
    protected void initData() {
        mParam = new CustomerServiceParam();
        LoginUser loginUser = LoginUser.getInstance();
        // Unlike initUI, the token is requested whenever a user object exists, even without an
        // account name; null is passed when there is no user.
        String token = loginUser == null ? null : loginUser.getUserToken();
        CustomerApi.getCustomerServiceLink(mParam, token).subscribe(new InstaApiSubscriber<GetcustomerServiceLinkResultData>() {
            @Override
            public void onApiSuccess(GetcustomerServiceLinkResultData data) {
                final String url = data.url;
                // runOnUiThread keeps the WebView call on the main thread, whichever thread
                // delivers the API result.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(url);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        webView.destroy();

        super.onDestroy();
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
    }

    @Subscribe
    public void hideSigninToast(RefreshSettingsEvent event) {
        // A settings refresh hides the sign-in prompt shown by initUI.
        InstaToast.get(this).hide();
    }

    @OnClick(R.id.uploadLogBtn)
    public void onClickUploadLogButton(View v) {
        // The button stays disabled until the upload succeeds or the dialog is cancelled, so a
        // second dialog cannot be opened meanwhile.
        uploadLogBtn.setEnabled(false);
        mAirUploadLogDialog = new AirUploadLogDialog();
        mAirUploadLogDialog.setAirUploadLogDialogButtonClickListener(new AirUploadLogDialog.AirUploadLogDialogButtonClickListener() {
            @Override
            public void onConfirmClicked() {
                // Confirm switches the dialog back to the uploading state and starts another
                // upload under a newly fetched event id, so later results carrying the earlier id
                // no longer match.
                mAirUploadLogDialog.setStatus(AirUploadLogDialog.Status.UPLOADING);
                uploadLogs();
            }

            @Override
            public void onCancelClicked() {
                // mark the upload as cancelled
                mEventId = -2;
                mAirUploadLogDialog.dismiss();
                uploadLogBtn.setEnabled(true);
            }
        });
        mAirUploadLogDialog.show(getSupportFragmentManager(), DIALOG_UPLOAD_LOG_TAG);
        // The upload starts as soon as the dialog is shown, without waiting for confirm.
        uploadLogs();
    }

    private void uploadLogs() {
        // An id is taken from the application for each upload and sent with the logs; the result
        // event carries it back.
        mEventId = AirApplication.getInstance().getEventId();
        AirNetworkManager.getInstance().uploadLogs(mEventId, SystemUtils.collectLogs());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadLogResult(AirUploadLogResultEvent event) {
        // Results whose id differs from the latest upload's are dropped.
        if (event.getEventId() == mEventId) {
            // An error code of 0 is success; any other value keeps the dialog open in the failure
            // state.
            if (event.getErrorCode() == 0) {
                mAirUploadLogDialog.dismiss();
                uploadLogBtn.setEnabled(true);
                String copyuploadlog;
                if ((LoginUser.getInstance() != null) && !TextUtils.isEmpty(LoginUser.getInstance().getAccount())) {
                    mPossessor = LoginUser.getInstance().getAccount();
                    copyuploadlog = getString(R.string.uploadlog_copy_accout, mPossessor);
                } else {
                    mPossessor = mParam.equipment_code;
                    copyuploadlog = getString(R.string.uploadlog_copy_deviceid, mPossessor);
                }
                InstaToast.makeText(CustomerServiceActivity.this, copyuploadlog, Toast.LENGTH_SHORT).withOperation(getString(R.string.uploadlog_uploadsucess_copy), new Runnable() {
                    @Override
                    public void run() {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clipboard receives mPossessor as it is when the action is tapped.
                        ClipData cd = ClipData.newPlainText("label", mPossessor);
                        cmb.setPrimaryClip(cd);
                    }
                }).show();
            } else {
                // Shows which file failed out of how many, plus the error code: with currentIndex
                // 2, five files and code 7, the text is 3/5, 7.
                mAirUploadLogDialog.setErrorInfo((event.getCurrentIndex() + 1) + "/" + event.getFiles().length + ", " + event.getErrorCode());
                mAirUploadLogDialog.setStatus(AirUploadLogDialog.Status.UPLOAD_FAIL);
            }
        }
    }
}

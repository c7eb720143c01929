/*
 * Lets a user turn an existing cloud account into an app account by entering an email and
 * password. Text-change events switch the submit button between an empty-state look and an active
 * one. doSignup validates both values, locks the button behind a spinner and calls the signup API.
 * On success the returned token logs the user in, settings are told to refresh and the stack
 * returns to the main screen. On any failure the button is restored and a toast explains what went
 * wrong.
 */
package com.melsatra.insta360air.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.api.apiresult.account.SignupWithCloudResultData;
import com.melsatra.insta360air.api.error.ErrorMsg;
import com.melsatra.insta360air.api.packapi.AccountApi;
import com.melsatra.insta360air.api.support.InstaApiError;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.app.ActivityStack;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.event.EdittextChangeEvent;
import com.melsatra.insta360air.event.RefreshSettingsEvent;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.home.MainActivity;
import com.melsatra.insta360air.ui.view.CircularProgress;
import com.melsatra.insta360air.util.KeyboardUtils;
import com.melsatra.insta360air.widget.AccountEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_signup_with_cloud)
public class SignupWithCloudActivity extends BaseActivity {

    @Bind(R.id.accountEditText)
    AccountEditText accountEditText;
    @Bind(R.id.passwordEditText)
    AccountEditText passwordEditText;
    @Bind(R.id.okButton)
    Button mOkButton;

    @Bind(R.id.pb_requesting)
    CircularProgress mPbRequesting;

    @Override
    protected void initUI() {
        // The fields start empty, so the button starts with the empty-state look.
        disableOkBtnWithEmptyState();
    }

    @Override
    protected void initData() {

    }

    @OnClick(R.id.okButton)
    public void doSignup(View view) {
        // account is final because the success callback reads it to log the user in.
        final String account = accountEditText.getText();
        String password = passwordEditText.getText();
        // Invalid input stops here after a toast, before the button is locked or any request is
        // sent.
        if (!isEnableRequest(account, password))
            return;

        // Locking shows the spinner and disables the button while the request is pending; each
        // failure path unlocks it again, while success leaves the screen.
        enableOkBtn(false);
        KeyboardUtils.hideKeyboard(this);

        AccountApi
                .signupWithCloud(account, password)
                .subscribe(new InstaApiSubscriber<SignupWithCloudResultData>() {
                    @Override
                    public void onApiSuccess(final SignupWithCloudResultData result) {
                        // 埋点
                        ARVAnalytics.count(SignupWithCloudActivity.this, AnalyticsEvent.USER_UPGRADE_CLOUD_ACCOUNT_SUCCESS);
                        LoginUser.build(account, result.userToken);
                        EventBus.getDefault().post(new RefreshSettingsEvent());

                        ActivityStack activityStack = Singleton.get(ActivityStack.class);
                        activityStack.backToActivity(MainActivity.class);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        // 埋点
                        ARVAnalytics.count(SignupWithCloudActivity.this, AnalyticsEvent.USER_UPGRADE_CLOUD_ACCCOUT_FAILED);
                        toast(error.errorCode, ErrorMsg.get(error.errorCode));
                        enableOkBtn(true);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        // 埋点
                        ARVAnalytics.count(SignupWithCloudActivity.this, AnalyticsEvent.USER_UPGRADE_CLOUD_ACCCOUT_FAILED);
                        super.onPlainError(e);
                        enableOkBtn(true);
                        // Network and other non-API failures get the generic network message,
                        // passed with -1000 as its code instead of an API error code.
                        toast(-1000, getString(R.string.network_error));
                    }
                });
    }

    private boolean isEnableRequest(String account, String password) {
        if (account.isEmpty() || !account.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}")) {
            toast(getString(R.string.email_error));
            return false;
        }

        // Passwords must be 8 to 20 characters, each a letter, a digit or one of the listed ASCII
        // symbols; spaces and non-ASCII letters fail.
        if (password.isEmpty() || !password.matches("^[a-zA-Z0-9\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\`\\-\\=\\[\\]{\\}\\'\\\"\\:\\;\\<\\>\\?\\/\\\\,\\.\\|\\?]{8,20}$")) {
            toast(getString(R.string.pwd_error));
            return false;
        }

        return true;
    }

    /**
     * false shows the spinner in place of the button text; true restores the submit text and hides
     * the spinner.
     */
    private void enableOkBtn(boolean enable) {
        if (!enable) {
            mOkButton.setText("");
            mPbRequesting.setVisibility(View.VISIBLE);
            mOkButton.setBackgroundResource(R.drawable.btn_shape_enable_press);
        } else {
            mOkButton.setText(getString(R.string.submit));
            mPbRequesting.setVisibility(View.GONE);
            mOkButton.setBackgroundResource(R.drawable.btn_shape_enable);
        }

        mOkButton.setEnabled(enable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        // Both fields must be non-empty for the active look; their format is checked only on
        // submit.
        if (passwordEditText.getText().isEmpty() || accountEditText.getText().isEmpty()) {
            disableOkBtnWithEmptyState();
        } else {
            enableOkBtn(true);
        }
    }

    private void disableOkBtnWithEmptyState(){
        mOkButton.setText(getString(R.string.submit));
        mPbRequesting.setVisibility(View.GONE);
        mOkButton.setBackgroundResource(R.drawable.btn_shape_disable);
    }
}

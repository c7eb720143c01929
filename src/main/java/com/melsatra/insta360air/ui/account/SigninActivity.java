/*
 * Email and password sign-in screen. initUI puts the button into its idle empty look and prefills
 * the account from the cached value. doSignin checks both inputs locally, hides the keyboard,
 * calls AccountApi.signin and shows the button's busy state while the request runs. On success it
 * builds LoginUser from the returned token, posts RefreshSettingsEvent and finishes. On any
 * failure it records analytics, shows a toast and restores the button. EdittextChangeEvent from
 * the event bus keeps the button's look in step with whether both fields have text.
 */
package com.melsatra.insta360air.ui.account;

import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.api.apiresult.account.SigninResultData;
import com.melsatra.insta360air.api.error.ErrorMsg;
import com.melsatra.insta360air.api.packapi.AccountApi;
import com.melsatra.insta360air.api.support.InstaApiError;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.event.EdittextChangeEvent;
import com.melsatra.insta360air.event.RefreshSettingsEvent;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.view.CircularProgress;
import com.melsatra.insta360air.util.KeyboardUtils;
import com.melsatra.insta360air.widget.AccountEditText;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_signin)
public class SigninActivity extends BaseActivity {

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
        disableOkBtnWithEmptyState();

        // Prefills the last account stored under this key.
        String cacheAccount = AppValue.get("LOGIN_USER_ACCOUNT");
        accountEditText.setText(cacheAccount);
    }

    @Override
    protected void initData() {

    }

    /**
     * Both entries only record the click and open the next screen; this activity stays underneath.
     */
    @OnClick(R.id.resetPasswordEntry)
    public void onClickResetPasswordEntry(View v) {
        ARVAnalytics.count(this, AnalyticsEvent.USER_CLICK_FORGET_PWD);
        quickStartActivity(ResetPasswordActivity.class);
    }

    @OnClick(R.id.signupEntry)
    public void onClickSignupEntry(View v) {
        ARVAnalytics.count(this, AnalyticsEvent.USER_CLICK_REGISTER);
        quickStartActivity(SignupEntryActivity.class);
    }

    @OnClick(R.id.okButton)
    public void doSignin(View v) {
        // final because the anonymous subscriber below reads it when success arrives.
        final String account = accountEditText.getText();
        String password = passwordEditText.getText();
        // isEnableRequest shows its own toast when it refuses, so nothing else happens on invalid
        // input.
        if (isEnableRequest(account, password)) {
            KeyboardUtils.hideKeyboard(this);
            AccountApi.signin(account, password).subscribe(new InstaApiSubscriber<SigninResultData>() {
                @Override
                public void onApiSuccess(SigninResultData result) {
                    ARVAnalytics.count(SigninActivity.this, AnalyticsEvent.USER_LOGIN_SUCCESS);
                    // The account typed here, not one from the result, is paired with the returned
                    // token.
                    LoginUser.build(account, result.userToken);
                    EventBus.getDefault().post(new RefreshSettingsEvent());
                    finish();
                }

                @Override
                public void onApiError(InstaApiError error) {
                    Map<String, String> params = new HashMap<>();
                    // API errors carry the server message into analytics. Plain failures below are
                    // recorded with the fixed value NetError instead.
                    params.put("error", error.getMessage());
                    ARVAnalytics.count(SigninActivity.this, AnalyticsEvent.USER_LOGIN_FAILED, params);
                    logger.i("zxz", error.errorMsg);
                    // The toast text is looked up by the error code.
                    toast(error.errorCode, ErrorMsg.get(error.errorCode));
                    enableOkBtn(true);
                }

                @Override
                public void onPlainError(Throwable e) {
                    Map<String, String> params = new HashMap<>();
                    params.put("error", "NetError");
                    ARVAnalytics.count(SigninActivity.this, AnalyticsEvent.USER_LOGIN_FAILED, params);
                    logger.i("zxz", e);
                    enableOkBtn(true);
                    toast(-1000, getString(R.string.network_error));
                }
            });
            // Puts the button into its busy state while the request is pending. Failures restore
            // it, and success finishes the screen.
            enableOkBtn(false);
        }
    }

    /**
     * false hides the label, shows the spinner, applies the pressed background and disables
     * clicks. true restores the login label and a clickable button.
     */
    private void enableOkBtn(boolean enableOkBtn) {
        if (!enableOkBtn) {
            mOkButton.setText("");
            mPbRequesting.setVisibility(View.VISIBLE);
            mOkButton.setBackgroundResource(R.drawable.btn_shape_enable_press);
        } else {
            mOkButton.setText(getString(R.string.login));
            mPbRequesting.setVisibility(View.GONE);
            mOkButton.setBackgroundResource(R.drawable.btn_shape_enable);
        }
        mOkButton.setEnabled(enableOkBtn);
    }

    public boolean isEnableRequest(String account, String password) {
        String regex = "\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}";
        boolean isEnable = false;
        // The email is checked first, so a password message appears only once the email is valid.
        if (account.isEmpty() || !account.matches(regex)) {
            toast(getString(R.string.email_error));
        } else {
            if (password.isEmpty()){
                toast(getString(R.string.pwd_null));
            }else {
                isEnable = true;
            }
        }
        return isEnable;
    }

    /**
     * Runs on the main thread because it changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        if (!passwordEditText.getText().isEmpty() && !accountEditText.getText().isEmpty()) {
            enableOkBtn(true);
        } else {
            disableOkBtnWithEmptyState();
        }
    }

    /**
     * Restores the login label, hides the spinner and applies the disabled background.
     */
    private void disableOkBtnWithEmptyState() {
        mOkButton.setText(getString(R.string.login));
        mPbRequesting.setVisibility(View.GONE);
        mOkButton.setBackgroundResource(R.drawable.btn_shape_disable);
    }
}

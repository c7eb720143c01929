/*
 * Collects a password for the address passed in by the previous screen, checks it locally, and
 * sends a sign-up request through AirAccountController tagged with a fresh event id.
 * onAirAccountSignupEvent, a main-thread EventBus subscriber, accepts only the reply carrying that
 * id. On success it stores the login, posts refresh and login-status events, and opens the success
 * screen. On failure it shows a toast and records analytics. State is DISABLE while a request is
 * pending and ENABLE otherwise, and updateUI applies it to the field and button.
 */
package com.melsatra.insta360air.ui.account;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.api.error.ErrorMsg;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.event.AirAccountSignupEvent;
import com.melsatra.insta360air.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360air.event.EdittextChangeEvent;
import com.melsatra.insta360air.event.RefreshSettingsEvent;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.view.popupwindow.AirToast;
import com.melsatra.insta360air.util.KeyboardUtils;
import com.melsatra.insta360air.widget.AccountEditText;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 注册界面
 */
@LayoutId(R.layout.activity_account_signup)
public class AccountSignupActivity extends BaseActivity {
    @Bind(R.id.account_signup_tv_account)
    TextView mTvAccount;

    @Bind(R.id.account_signup_et_password)
    AccountEditText mEtPwd;
    @Bind(R.id.account_signup_btn_signup)
    Button mBtnSignup;

    /**
     * Address read from the "account" intent extra in initData; used for the request and for
     * storing the login.
     */
    private String mAccount;
    /**
     * Id of the pending sign-up request; replies carrying any other id are ignored.
     */
    private int mEventId;

    private enum State {
        ENABLE, DISABLE;
    }

    private State mState;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the success screen returns 1012, the same code is passed on to the screen that
        // started this one, and this screen closes.
        if (requestCode == 1015 && resultCode == 1012) {
            setResult(1012);
            finish();
        }
    }

    @Override
    protected void initUI() {
    }

    @Override
    protected void initData() {
        mAccount = getIntent().getStringExtra("account");
        // The address is only displayed here and cannot be edited on this screen.
        mTvAccount.setText(getString(R.string.signin_email_title, mAccount));
        mState = State.ENABLE;
        updateUI();
    }

    private void updateUI() {
        switch (mState) {
            case ENABLE:
                mEtPwd.setEnabled(true);
                // The sign-up button is enabled only while the password field has text.
                if (mEtPwd.getText().isEmpty()) {
                    mBtnSignup.setEnabled(false);
                } else {
                    mBtnSignup.setEnabled(true);
                }
                break;

            case DISABLE:
                mEtPwd.setEnabled(false);
                mBtnSignup.setEnabled(false);
                break;
        }
    }

    @OnClick(R.id.account_signup_btn_signup)
    public void doSignup(View view) {
        //点击注册
        String password = mEtPwd.getText();
        KeyboardUtils.hideKeyboard(this);

        // A password must have 8–20 characters, each a letter, digit or listed ASCII symbol.
        // Spaces are rejected, so "abcdefg1" passes and "abc 1234" fails.
        if (password.isEmpty() || !password.matches("^[a-zA-Z0-9\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\`\\-\\=\\[\\]{\\}\\'\\\"\\:\\;\\<\\>\\?\\/\\\\,\\.\\|\\?]{8,20}$")) {
            this.toast(getString(R.string.pwd_error));
        } else {
            // A new id is taken before sending, so only this request's reply is handled.
            mEventId = AirApplication.getInstance().getEventId();
            AirAccountController.getInstance().signup(mEventId, mAccount, password, "air");
            mState = State.DISABLE;
            updateUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        mState = State.ENABLE;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountSignupEvent(AirAccountSignupEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        switch (event.getErrorCode()) {
            case -9998:
                AirToast airToast = new AirToast().setInfoText(R.string.network_error).setErrorCode(-9998);
                showToastBelowHeadbar(airToast);
                mState = State.ENABLE;
                updateUI();
                // Network failures are logged with the fixed error label "NetError".
                Map<String, String> params = new HashMap<>();
                params.put("error", "NetError");
                ARVAnalytics.count(this, AnalyticsEvent.USER_REGISTER_EMAIL_FAILED, params);
                break;
            case 0:
                ARVAnalytics.count(this, AnalyticsEvent.USER_REGISTER_EMAIL_SUCCESS);
                // The login is stored under the address from the intent, together with the token,
                // uid, password tag and avatar from the reply.
                LoginUser.build(mAccount, event.mToken, event.mUid, event.mPasswordTag, event.mAvatar);
                EventBus.getDefault().post(new RefreshSettingsEvent());
                EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(AirApplication.getInstance().getEventId()));
                Intent intent = new Intent(this, AccountSuccessActivity.class);
                intent.putExtra("activity", "activity_signup");
                startActivityForResult(intent, 1015);
                // The screen stays DISABLE on success while the success screen is shown.
                break;
            default:
                AirToast airApiToast = new AirToast().setInfoText(ErrorMsg.getMsgId(event.getErrorCode())).setErrorCode(event.getErrorCode());
                showToastBelowHeadbar(airApiToast);
                mState = State.ENABLE;
                updateUI();
                Map<String, String> params2 = new HashMap<>();
                // The server's error message is recorded as the analytics error parameter.
                params2.put("error", event.mErrorMsg);
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.USER_REGISTER_EMAIL_FAILED, params2);
                // Code 1000 also logs the USER_EMAIL_ALREADY_REGISTERED event.
                if (event.getErrorCode() == 1000) {
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.USER_EMAIL_ALREADY_REGISTERED);
                }
                break;
        }
    }

}

/*
 * Signs in an existing account. The account comes from the launching intent, the user types a
 * password, and doSignin sends both through AirAccountController tagged with a fresh event id. The
 * reply arrives as an AirAccountSignInEvent on the main thread and is handled only if its id
 * matches. mState drives the button: DISABLE while a request is pending, ENABLE otherwise. On
 * success the activity finishes with result 1007; the reset-password screen is opened for a result
 * and can also close this one.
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
import com.melsatra.insta360air.event.AirAccountSignInEvent;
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

@LayoutId(R.layout.activity_account_signin)
public class AccountSigninActivity extends BaseActivity {

    @Bind(R.id.account_signin_tv_account)
    TextView mTvAccount;
    @Bind(R.id.account_signin_et_pwd)
    AccountEditText mEtPwd;
    @Bind(R.id.account_signin_btn_signin)
    Button mBtnSignIn;

    private enum State {ENABLE, DISABLE}

    private State mState;

    private String mAccount;
    /**
     * Holds the id of the latest sign-in request; onAccountSignInEvent ignores replies that carry
     * any other id.
     */
    private int mEventId;

    @Override
    protected void initUI() {
        mState = State.ENABLE;
        updateUI();

    }

    private void updateUI() {
        switch (mState) {

            case ENABLE:
                mBtnSignIn.setText(getString(R.string.login));

                // In ENABLE the button is usable only when the password is non-empty. For example,
                // an empty field gives a disabled button showing the plain login text.
                if (mEtPwd.getText().isEmpty()) {
                    mBtnSignIn.setEnabled(false);
                } else {
                    mBtnSignIn.setEnabled(true);
                }
                break;

            case DISABLE:
                // DISABLE appends "..." to the label and disables the button, so a second submit
                // is blocked while the request is pending.
                mBtnSignIn.setText(getString(R.string.login) + "...");
                mBtnSignIn.setEnabled(false);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1012 is the request code used by onClickResetPasswordEntry. This screen closes as well
        // only when that screen returns 1009.
        if(requestCode == 1012 && resultCode == 1009){
            finish();
        }
    }

    @Override
    protected void initData() {
        mAccount = getIntent().getStringExtra("account");
        mTvAccount.setText(getString(R.string.signup_email_title, mAccount));
    }

    @OnClick(R.id.signIn_tv_reset_pwd)
    public void onClickResetPasswordEntry(View view) {
        ARVAnalytics.count(this, AnalyticsEvent.USER_CLICK_FORGET_PWD);
        Intent intent = new Intent(this, AccountResetPasswordActivity.class);
        startActivityForResult(intent, 1012);
    }


    @OnClick(R.id.account_signin_btn_signin)
    public void doSignin(View view) {
        String password = mEtPwd.getText();
        if (password.isEmpty()) {
            toast(getString(R.string.pwd_null));
            return;
        }

        KeyboardUtils.hideKeyboard(this);

        // A new id is taken before each request so that its reply can be told apart from replies
        // to earlier attempts.
        mEventId = AirApplication.getInstance().getEventId();
        AirAccountController.getInstance().signIn(mEventId, mAccount, password);

        mState = State.DISABLE;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent editTextChangeEvent) {
        mState = State.ENABLE;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountSignInEvent(AirAccountSignInEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }

        switch (event.getErrorCode()) {

            case 0:
                // Error code 0 is success. The session is built from the stored account plus the
                // token, uid, password tag and avatar in the event, and settings and login-status
                // listeners are notified before the activity closes.
                LoginUser.build(mAccount, event.mToken, event.mUid, event.mPasswordTag, event.mAvatar);
                EventBus.getDefault().post(new RefreshSettingsEvent());
                EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(AirApplication.getInstance().getEventId()));
                this.setResult(1007);
                finish();
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.USER_LOGIN_SUCCESS);
                break;

            // -9998 shows the network-error text and is logged as "NetError". Like the default
            // branch, it returns to ENABLE so the user can retry.
            case -9998:
                AirToast airToast = new AirToast()
                        .setInfoText(R.string.network_error)
                        .setErrorCode(-9998);
                showToastBelowHeadbar(airToast);
                mState = State.ENABLE;
                updateUI();

                Map<String, String> isOnline = new HashMap<>();
                isOnline.put("error", "NetError");
                ARVAnalytics.count(this, AnalyticsEvent.USER_LOGIN_FAILED, isOnline);
                break;

            // Other codes are mapped to a message id through ErrorMsg, and the event's own error
            // message is sent with the failure analytics.
            default:
                // handle error
                AirToast apiAirToast = new AirToast()
                        .setInfoText(ErrorMsg.getMsgId(event.getErrorCode()))
                        .setErrorCode(event.getErrorCode());
                showToastBelowHeadbar(apiAirToast);

                mState = State.ENABLE;
                updateUI();

                Map<String, String> apiParams = new HashMap<>();
                apiParams.put("error", event.mErrorMsg);
                ARVAnalytics.count(this, AnalyticsEvent.USER_LOGIN_FAILED, apiParams);
                break;
        }
    }
}

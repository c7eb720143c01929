/*
 * Second step of binding a third-party account to an email: asks for the password of the email
 * given on the previous screen and sends the bind request with it. The credentials and the email
 * arrive as intent extras. doBind() requires a non-empty password, sends the request under a fresh
 * event id and locks the form until the matching AirAccountDoBindEvent comes back. Success signs
 * the user in and returns 1008, which the email screen passes on; every other reply shows a toast
 * and unlocks the form.
 */
package com.melsatra.insta360air.ui.account;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.error.ErrorMsg;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.event.AirAccountDoBindEvent;
import com.melsatra.insta360air.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360air.event.EdittextChangeEvent;
import com.melsatra.insta360air.event.RefreshSettingsEvent;
import com.melsatra.insta360air.service.thirdparty.login.AirThirdPartyLoginManager;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.view.popupwindow.AirToast;
import com.melsatra.insta360air.util.KeyboardUtils;
import com.melsatra.insta360air.widget.AccountEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_account_bind_email_with_pwd)
public class AccountBindEmailWithPwdActivity extends BaseActivity {

    @Bind(R.id.account_bind_email_with_pwd_tv_title)
    TextView mTvTitle;
    @Bind(R.id.account_bind_email_with_pwd_et_pwd)
    AccountEditText mEtPwd;
    @Bind(R.id.account_bind_email_with_pwd_btn_ok)
    Button mBtnOk;

    private String mToken;
    private String mBindName;
    private AirThirdPartyLoginManager.LoginPlatform mPlatform;
    private String mUserName;
    private String mPwd;
    private String mAvatar;
    private int mEventId;

    private State mState;

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        mToken = intent.getStringExtra("token");
        mBindName = intent.getStringExtra("bindName");
        mPlatform = (AirThirdPartyLoginManager.LoginPlatform) intent.getSerializableExtra("platform");
        // The email typed on the previous screen, sent as the account in the bind request.
        mUserName = intent.getStringExtra("userName");
        mAvatar = intent.getStringExtra("avatar");

        // Starts unlocked, with the confirm button disabled until the field has text.
        mState = State.ENABLE;
        updateUI();
    }

    private void updateUI() {
        switch (mState) {
            case ENABLE:
                mEtPwd.setEnabled(true);
                mBtnOk.setEnabled(!mEtPwd.getText().isEmpty());
                break;
            case DISABLE:
                mEtPwd.setEnabled(false);
                mBtnOk.setEnabled(false);
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.account_bind_email_with_pwd_btn_ok)
    public void doBind(View view) {
        mPwd = mEtPwd.getText();
        KeyboardUtils.hideKeyboard(this);
        // Only emptiness is checked here; a wrong password comes back as an error code and is
        // shown by the default case.
        if (mPwd.isEmpty()) {
            AirToast airToast = new AirToast().setInfoText(R.string.pwd_null);
            showToastBelowHeadbar(airToast);
            return;
        }
        mEventId = AirApplication.getInstance().getEventId();
        // The same call as the email screen, but with the typed password in place of the empty
        // string.
        AirAccountController.getInstance().doBind(mEventId, mPlatform.name(), mToken, mBindName, mUserName, "air", mPwd, mAvatar);

        mState = State.DISABLE;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        mState = State.ENABLE;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountDoBindEvent(AirAccountDoBindEvent event) {
        // Ignores replies to other requests, including those of the email screen beneath, which
        // handles the same event type.
        if (mEventId != event.getEventId()) {
            return;
        }
        switch (event.getErrorCode()) {
            case 0:
                // Signs in with the returned uid and token, so resume() can restore the session.
                LoginUser.build(event.mAccount, event.mToken, event.mUid, event.mPasswordTag, event.mAvatar);
                EventBus.getDefault().post(new RefreshSettingsEvent());
                EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(AirApplication.getInstance().getEventId()));
                // The email screen sees 1008 in onActivityResult() and finishes as well.
                setResult(1008);
                finish();
                break;
            case -9998: {
                AirToast airToast = new AirToast().setInfoText(R.string.network_error).setErrorCode(-9998);
                showToastBelowHeadbar(airToast);
                mState = State.ENABLE;
                updateUI();
            }
            break;
            // Reply codes that the email screen handles specially, such as its hand-off and
            // already-bound cases, end up here as plain error toasts.
            default: {
                AirToast airApiToast = new AirToast()
                        .setInfoText(ErrorMsg.getMsgId(event.getErrorCode()))
                        .setErrorCode(event.getErrorCode());
                showToastBelowHeadbar(airApiToast);
                mState = State.ENABLE;
                updateUI();
            }
            break;
        }
    }

    private enum State {
        ENABLE,
        DISABLE,
    }
}

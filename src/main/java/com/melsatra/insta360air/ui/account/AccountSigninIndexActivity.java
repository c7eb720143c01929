/*
 * Runs the sign-in entry screen, where the user types an e-mail address or picks Facebook or
 * WeChat. Each action starts an asynchronous request through AirAccountController or
 * AirThirdPartyLoginManager, tagged with a fresh event id. Replies arrive through EventBus
 * subscribers on the main thread. Every subscriber drops events whose id differs from mEventId. A
 * two-value State flag is set to DISABLE while a request is pending and back to ENABLE when it
 * ends, and updateUI applies the flag to the inputs and buttons. Follow-up screens are started for
 * a result, and onActivityResult closes this screen when they return certain result codes.
 */
package com.melsatra.insta360air.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.api.error.ErrorMsg;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.event.AirAccountBindSignInEvent;
import com.melsatra.insta360air.event.AirAccountCheckTypeEvent;
import com.melsatra.insta360air.event.AirThirdPartyLoginOverallGetPlatformInfoEvent;
import com.melsatra.insta360air.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360air.event.EdittextChangeEvent;
import com.melsatra.insta360air.event.RefreshSettingsEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.thirdparty.login.AirThirdPartyLoginManager;
import com.melsatra.insta360air.service.thirdparty.login.AirThirdPartyLoginManager.LoginPlatform;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360air.ui.view.popupwindow.AirToast;
import com.melsatra.insta360air.util.KeyboardUtils;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.widget.AccountEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录
 */
@LayoutId(R.layout.activity_account_signin_index)
public class AccountSigninIndexActivity extends BaseActivity {
    @Bind(R.id.account_signin_index_et_account)
    AccountEditText mEtAccount;

    @Bind(R.id.account_signin_index_btn_next_step)
    Button mBtnNextStep;

    @Bind(R.id.account_signin_index_ll_facebook)
    LinearLayout mLlFb;

    @Bind(R.id.account_signin_index_ll_wechat)
    LinearLayout mLlWeixin;

    /**
     * Fragment tag under which the already-bound confirm dialog is shown.
     */
    private static final String TAG_SHOW_BINDED_DIALOG = "tag_show_binded_dialog";

    private Logger sLogger = Logger.getLogger(AccountSigninIndexActivity.class);
    /**
     * Last address read from the field; sent with checkType and handed to the next screen when the
     * reply asks for a password.
     */
    private String mAccount = "";

    /**
     * Id of the pending request. Each new request replaces it, so a late reply to an older request
     * fails the id check and is ignored.
     */
    private int mEventId;

    /**
     * Platform chosen by the last third-party tap. Read later by bindSignIn and by the bind-email
     * bundle, so it must be set before those replies arrive.
     */
    private LoginPlatform mPlatform;

    private enum State {
        ENABLE, DISABLE;
    }

    /**
     * Starts as DISABLE and is switched to ENABLE in initData.
     */
    private State mState = State.DISABLE;

    @Override
    protected void initUI() {
    }

    @Override
    protected void initData() {
        // Prefills the field with the account saved under "LOGIN_USER_ACCOUNT".
        mAccount = AppValue.get("LOGIN_USER_ACCOUNT");
        mState = State.ENABLE;
        mEtAccount.setText(mAccount);
        // Called after setText so the next-step button matches the prefilled text: an empty field
        // keeps it disabled.
        updateUI();
    }

    private void updateUI() {
        switch (mState) {
            case ENABLE:
                // In ENABLE only the next-step button depends on the text. The field and both
                // third-party entries are always enabled.
                if (mEtAccount.getText().isEmpty()) {
                    mBtnNextStep.setEnabled(false);
                } else {
                    mBtnNextStep.setEnabled(true);
                }
                mEtAccount.setEnabled(true);
                mLlFb.setEnabled(true);
                mLlWeixin.setEnabled(true);
                break;

            case DISABLE:
                // DISABLE locks every input so no second request can start while one is pending.
                mBtnNextStep.setEnabled(false);
                mEtAccount.setEnabled(false);
                mLlWeixin.setEnabled(false);
                mLlFb.setEnabled(false);
                break;
        }
    }

    private void showBindedDialog(String platform, String bindName) {
        // Maps the platform enum names to localized titles. Any other value is shown unchanged in
        // the dialog title.
        if (platform.equals(LoginPlatform.facebook.name())) {
            platform = getString(R.string.facebook_title);
        } else if (platform.equals(LoginPlatform.wechat.name())) {
            platform = getString(R.string.weixin_title);
        }
        // Confirm-only dialog, because the cancel button is hidden. Confirming re-enables the
        // screen.
        new AirConfirmDialog()
                .setIcon(R.mipmap.all_ic_problem)
                .setCancelBtnVisible(false)
                .setTitle(getString(R.string.binded_account_tip, platform, SystemUtils.getThirdLoginAbbrBindName(bindName)))
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        mState = State.ENABLE;
                        updateUI();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                })
                .show(getSupportFragmentManager(), TAG_SHOW_BINDED_DIALOG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1009, 1011 and 1012 each close this screen only when paired with their one
        // result code. Any other result leaves it open.
        if (requestCode == 1009 && resultCode == 1007) {
            finish();
        }

        if (requestCode == 1011 && resultCode == 1008) {
            finish();
        }

        if (requestCode == 1012 && resultCode == 1009) {
            finish();
        }

        // Reply from the sign-up screen. Result 1011 carries an "account" extra, so data must be
        // non-null in that case. The address is placed in the field, and the screen is re-enabled.
        // Results 1012, 1008 and 1018 close this screen.
        if (requestCode == 1013) {
            if (resultCode != 1010) {
                if (resultCode == 1011) {
                    String account = data.getStringExtra("account");
                    mEtAccount.setText(account);
                    mState = State.ENABLE;
                    updateUI();
                } else if (resultCode == 1012 || resultCode == 1008) {
                    finish();
                } else if (resultCode == 1018) {
                    finish();
                }
            }
        }
        // Runs for every result after the checks above, so third-party login callbacks still reach
        // the login manager.
        AirThirdPartyLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.signInIndex_tv_reset_pwd)
    public void onClickResetPasswordEntry(View view) {
        //点击忘记密码
        ARVAnalytics.count(this, AnalyticsEvent.USER_CLICK_FORGET_PWD);
        Intent intent = new Intent(this, AccountResetPasswordActivity.class);
        // Result 1009 for request 1012 closes this screen (see onActivityResult).
        startActivityForResult(intent, 1012);
    }

    @OnClick(R.id.signInIndex_tv_signup)
    public void onClickSignupEntry(View view) {
        //点击注册
        ARVAnalytics.count(this, AnalyticsEvent.USER_CLICK_REGISTER);
        Intent intent = new Intent(this, AccountSignupIndexActivity.class);
        startActivityForResult(intent, 1013);
    }

    @OnClick(R.id.account_signin_index_btn_next_step)
    public void doSignin(View view) {
        //点击下一步
        mAccount = mEtAccount.getText();

        // Hides the keyboard before validation so the error toast is not covered.
        KeyboardUtils.hideKeyboard(this);

        if (mAccount.isEmpty() || !mAccount.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}")) {
            this.toast(getString(R.string.email_error));
        } else {
            // A new id is taken before sending, so that onAirAccountCheckTypeEvent accepts only
            // this request's reply.
            mEventId = AirApplication.getInstance().getEventId();
            AirAccountController.getInstance().checkType(mEventId, mAccount);
            mState = State.DISABLE;
            updateUI();
        }
    }

    @OnClick(R.id.account_signin_index_ll_facebook)
    public void onFacebookClick() {
        //点击facebook登录
        if (!SystemUtils.isPackageAvailable(AirApplication.getInstance(), "com.facebook.katana")) {
            AirToast airToast = new AirToast().setInfoText(getString(R.string.install_apk_tip, getString(R.string.facebook_title)));
            showToastBelowHeadbar(airToast);
            return;
        }
        mPlatform = LoginPlatform.facebook;
        mEventId = AirApplication.getInstance().getEventId();
        // Authentication is asynchronous. Its outcome arrives in
        // onAirThirdPartyLoginOverallGetPlatformInfoEvent, which dismisses the loading dialog
        // shown below.
        AirThirdPartyLoginManager.getInstance().setPlatform(this, mPlatform).auth(mEventId);
        mState = State.DISABLE;
        updateUI();
        showLoadingDialog();
    }

    @OnClick(R.id.account_signin_index_ll_wechat)
    public void onWechatClick() {
        //点击微信登录
        if (!SystemUtils.isPackageAvailable(AirApplication.getInstance(), "com.tencent.mm")) {
            AirToast airToast = new AirToast().setInfoText(getString(R.string.install_apk_tip, getString(R.string.weixin_title)));
            showToastBelowHeadbar(airToast);
            return;
        }
        mPlatform = LoginPlatform.wechat;
        mEventId = AirApplication.getInstance().getEventId();
        AirThirdPartyLoginManager.getInstance().setPlatform(this, mPlatform).auth(mEventId);
        mState = State.DISABLE;
        updateUI();
        showLoadingDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        // Any text change sets ENABLE, which recomputes the next-step button from the new text.
        mState = State.ENABLE;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirThirdPartyLoginOverallGetPlatformInfoEvent(AirThirdPartyLoginOverallGetPlatformInfoEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        // The loading dialog is dismissed for every matching reply, whatever the result.
        dismissLoadingDialog();
        switch (event.getErrorCode()) {
            // Code -18000 shows the cancel-authorization message and re-enables the screen.
            case -18000:
                AirToast airCancelToast = new AirToast().setInfoText(R.string.cancel_authorization).setErrorCode(-18000);
                showToastBelowHeadbar(airCancelToast);
                mState = State.ENABLE;
                updateUI();
                break;

            case 0:
                // On success the platform token is exchanged through bindSignIn under a new id.
                // The screen stays DISABLE until onAirAccountBindSignInEvent answers.
                mEventId = AirApplication.getInstance().getEventId();
                // mPlatform must still hold the platform chosen by the tap that started this flow.
                AirAccountController.getInstance().bindSignIn(mEventId, mPlatform.name(), event.mToken, event.mBindName, event.mAvatar, event.mUserData);
                break;

            default:
                AirToast airToast = new AirToast().setInfoText(R.string.network_error).setErrorCode(event.getErrorCode());
                showToastBelowHeadbar(airToast);
                mState = State.ENABLE;
                updateUI();
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountCheckTypeEvent(AirAccountCheckTypeEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }

        switch (event.getErrorCode()) {
            // Code -9998 shows the network-error message and re-enables the screen.
            case -9998:
                AirToast airToast = new AirToast().setInfoText(R.string.network_error).setErrorCode(-9998);
                showToastBelowHeadbar(airToast);
                mState = State.ENABLE;
                updateUI();
                break;
            case 0:
                // Type "signup" opens the password screen for this address under request 1009.
                // Type "bind" shows a dialog naming the platform already bound to the address.
                if (event.mType.equals("signup")) {
                    Intent intent = new Intent(this, AccountSigninActivity.class);
                    intent.putExtra("account", mAccount);
                    startActivityForResult(intent, 1009);
                    mState = State.ENABLE;
                    updateUI();
                } else if (event.mType.equals("bind")) {
                    showBindedDialog(event.mPlatform, event.mBindName);
                    mState = State.ENABLE;
                    updateUI();
                }
                break;
            default:
                // Other codes are turned into a message through ErrorMsg, and the code is shown
                // with it.
                AirToast airToast2 = new AirToast().setInfoText(ErrorMsg.getMsgId(event.getErrorCode())).setErrorCode(event.getErrorCode());
                showToastBelowHeadbar(airToast2);
                mState = State.ENABLE;
                updateUI();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountBindSignInEvent(AirAccountBindSignInEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        switch (event.getErrorCode()) {
            case -9998:
                AirToast airToast = new AirToast().setInfoText(R.string.network_error);
                showToastBelowHeadbar(airToast);
                mState = State.ENABLE;
                updateUI();
                break;
            case 0:
                // 登录成功
                LoginUser.build(event.mAccount, event.mToken, event.mUid, event.mPasswordTag, event.mAvatar);
                EventBus.getDefault().post(new RefreshSettingsEvent());
                EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(AirApplication.getInstance().getEventId()));
                finish();
                break;
            // Code 1001 opens the bind-email screen with the platform token, name, enum and
            // avatar. A 1008 result to request 1011 then closes this screen.
            case 1001:
                // 绑定邮箱
                Intent intent = new Intent(this, AccountBindEmailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("token", event.mToken);
                bundle.putString("bindName", event.mBindName);
                bundle.putSerializable("platform", mPlatform);
                bundle.putString("avatar", event.mAvatar);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1011);
                mState = State.ENABLE;
                updateUI();
                break;
            default:
                AirToast airApiToast = new AirToast().setInfoText(ErrorMsg.getMsgId(event.getErrorCode()));
                showToastBelowHeadbar(airApiToast);
                mState = State.ENABLE;
                updateUI();
                break;
        }
    }

}

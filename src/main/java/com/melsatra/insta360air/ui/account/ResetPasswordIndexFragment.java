/*
 * Runs the first step of a password reset. The user enters an email, the fragment checks its
 * shape, then asks AirAccountController what kind of account it is. Answers come back as EventBus
 * events on the main thread and are matched to the request through mEventId. A "signup" answer
 * either resumes a saved captcha countdown through the parent's doValidate or requests a new
 * captcha, whose success also calls doValidate; a "bind" answer shows a dialog naming the
 * third-party platform. mState is switched around each request and drives updateUI, and setParent
 * must be called before clicks or answers arrive, since those paths call into the parent activity.
 */
package com.melsatra.insta360air.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.error.ErrorMsg;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.event.AirAccountCheckTypeEvent;
import com.melsatra.insta360air.event.AirAccountSendCaptchaEvent;
import com.melsatra.insta360air.event.EdittextChangeEvent;
import com.melsatra.insta360air.service.thirdparty.login.AirThirdPartyLoginManager;
import com.melsatra.insta360air.ui.base.BaseFragment;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360air.ui.view.popupwindow.AirToast;
import com.melsatra.insta360air.util.KeyboardUtils;
import com.melsatra.insta360air.util.SettingPref;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.widget.AccountEditText;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.fragment_reset_password_index)
public class ResetPasswordIndexFragment extends BaseFragment {

    /**
     * Fragment manager tag under which the bound-account dialog is shown.
     */
    private static final String TAG_SHOW_BINDED_DIALOG = "tag_show_binded_dialog";

    @Bind(R.id.reset_password_index_et_account)
    AccountEditText mEtAccount;

    @Bind(R.id.reset_password_btn_send)
    Button mBtnSend;

    private AccountResetPasswordActivity accountResetPasswordActivity;

    /**
     * ENABLE lets the user edit and send; DISABLE locks the form while a request is pending.
     */
    private State mState;
    /**
     * Id of the latest request; events carrying any other id are ignored, so a late answer to an
     * earlier request has no effect.
     */
    private int mEventId;
    /**
     * Email captured when send was clicked; the result handlers compare and forward this value.
     */
    private String mAccount;


    public void setParent(AccountResetPasswordActivity accountResetPasswordActivity) {
        this.accountResetPasswordActivity = accountResetPasswordActivity;
    }

    @Override
    protected void handleArguments(Bundle bundle) {

    }

    @Override
    protected void initUI() {
        mState = State.ENABLE;
        updateUI();
    }

    @Override
    protected void initData() {

    }

    /**
     * In ENABLE the send button follows the field text, so an empty field leaves the form editable
     * with send disabled.
     */
    private void updateUI() {
        switch (mState) {
            case ENABLE:
                mEtAccount.setEnabled(true);
                mBtnSend.setEnabled(!mEtAccount.getText().isEmpty());
                break;
            case DISABLE:
                mEtAccount.setEnabled(false);
                mBtnSend.setEnabled(false);
                break;
        }
    }

    @OnClick(R.id.reset_password_btn_send)
    public void sendCaptcha(View view) {
        mAccount = mEtAccount.getText();
        KeyboardUtils.hideKeyboard(accountResetPasswordActivity);


        if (mAccount.isEmpty() || !mAccount.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}")) {
            AirToast airToast = new AirToast()
                    .setInfoText(R.string.email_error);
            accountResetPasswordActivity.showToastBelowHeadbar(airToast);
            return;
        }

        // A fresh id per click ties the coming AirAccountCheckTypeEvent to this request.
        mEventId = AirApplication.getInstance().getEventId();
        AirAccountController.getInstance().checkType(mEventId, mAccount);

        // The form stays locked until a result handler or an edit event sets ENABLE again.
        mState = State.DISABLE;
        updateUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Restores the values onAirAccountCheckTypeEvent reads as no saved countdown: 60 fails its !=
     * 60 test, and an accepted account is never empty, so it cannot equal the cleared email.
     */
    public void clearResetInfo(){
        SettingPref.setCountDownNum(getActivity(), 60);
        SettingPref.setResetPwdEmail(getActivity(), "");
    }


    //订阅系统事件

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        // Any EdittextChangeEvent, whichever field posted it, unlocks the form and recomputes the
        // send button from the current text.
        mState = State.ENABLE;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountCheckTypeEvent(AirAccountCheckTypeEvent event){
        if(mEventId != event.getEventId()){
            return;
        }
        switch (event.getErrorCode()) {
            case 0:
                if (event.mType.equals("signup")) {
                    // Resumes instead of resending when the same email was saved with an
                    // unfinished countdown. ResetPasswordValidationFragment.saveResetInfo stores
                    // the seconds left, e.g. 42; 42 != 60, so doValidate reopens validation
                    // without a new captcha.
                    if(mAccount.equals(SettingPref.getResetPwdEmail(getActivity())) && SettingPref.getCountDownNum(getActivity()) != 60){
                        logger.d("air api: continue");
                        accountResetPasswordActivity.doValidate(mAccount);
                        mState = State.ENABLE;
                        updateUI();
                    }else{
                        logger.d("air api: send captcha");
                        // A new id makes the send-captcha answer the next match; the form stays
                        // locked until onAirAccountSendCaptcha.
                        mEventId = AirApplication.getInstance().getEventId();
                        AirAccountController.getInstance().sendCaptcha(mEventId, mAccount, "forgetAccountPassword");
                        mState = State.DISABLE;
                        updateUI();
                    }
                } else if (event.mType.equals("bind")) {
                    // The dialog names the platform and the bind name; a type other than "signup"
                    // or "bind" leaves the form locked.
                    showBindedDialog(event.mPlatform, event.mBindName);
                    mState = State.ENABLE;
                    updateUI();
                }
                break;
            // -9998 is shown with the network error text, and any other nonzero code gets its
            // message from ErrorMsg.getMsgId. Both re-enable the form so the user can retry.
            case -9998:
                AirToast airToast = new AirToast()
                        .setInfoText(R.string.network_error)
                        .setErrorCode(-9998);
                accountResetPasswordActivity.showToastBelowHeadbar(airToast);

                mState = State.ENABLE;
                updateUI();
                break;
            default:
                AirToast airToast2 = new AirToast()
                        .setInfoText(ErrorMsg.getMsgId(event.getErrorCode()))
                        .setErrorCode(event.getErrorCode());
                accountResetPasswordActivity.showToastBelowHeadbar(airToast2);

                mState = State.ENABLE;
                updateUI();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountSendCaptcha(AirAccountSendCaptchaEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }

        // Success hands the captured email to the parent's doValidate; failures show the same
        // toasts as the check-type handler and unlock the form.
        switch (event.getErrorCode()) {
            case 0:
                accountResetPasswordActivity.doValidate(mAccount);

                mState = State.ENABLE;
                updateUI();
                break;
            case -9998:
                AirToast airToast = new AirToast()
                        .setInfoText(R.string.network_error)
                        .setErrorCode(-9998);
                accountResetPasswordActivity.showToastBelowHeadbar(airToast);

                mState = State.ENABLE;
                updateUI();
                break;
            default:
                AirToast airToast2 = new AirToast()
                        .setInfoText(ErrorMsg.getMsgId(event.getErrorCode()))
                        .setErrorCode(event.getErrorCode());
                accountResetPasswordActivity.showToastBelowHeadbar(airToast2);

                mState = State.ENABLE;
                updateUI();
                break;
        }
    }

    private void showBindedDialog(String platform, String bindName) {
        // Facebook and WeChat enum names are replaced by localized titles; any other platform
        // string is shown as received. The dialog has only a confirm button, and confirming
        // unlocks the form.
        if (platform.equals(AirThirdPartyLoginManager.LoginPlatform.facebook.name())) {
            platform = getString(R.string.facebook_title);
        } else if (platform.equals(AirThirdPartyLoginManager.LoginPlatform.wechat.name())) {
            platform = getString(R.string.weixin_title);
        }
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
                .show(accountResetPasswordActivity.getSupportFragmentManager(), TAG_SHOW_BINDED_DIALOG);
    }

    private enum State {
        ENABLE,
        DISABLE
    }
}

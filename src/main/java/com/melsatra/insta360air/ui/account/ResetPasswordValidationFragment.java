/*
 * Runs the second step of a password reset: the user enters the emailed captcha and a new
 * password, or asks for another captcha. A CountDownThread ticks the resend cooldown once a
 * second, writing mProgress and posting the button text to the UI thread; when it ends, mProgress
 * becomes 60 and the send button returns. saveResetInfo stores the seconds left and the email in
 * SettingPref, where ResetPasswordIndexFragment reads them to resume without resending, and
 * clearResetInfo resets them. Requests go through AirAccountController and answers arrive as
 * EventBus events matched by mEventId. A successful reset logs the user in and opens
 * AccountSuccessActivity, whose 1009 result finishes the parent.
 */
package com.melsatra.insta360air.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.api.error.ErrorMsg;
import com.melsatra.insta360air.app.ActivityStack;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.event.AirAccountResetPasswordEvent;
import com.melsatra.insta360air.event.AirAccountSendCaptchaEvent;
import com.melsatra.insta360air.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360air.event.EdittextChangeEvent;
import com.melsatra.insta360air.event.RefreshSettingsEvent;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.base.BaseFragment;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.home.MainActivity;
import com.melsatra.insta360air.ui.view.popupwindow.AirToast;
import com.melsatra.insta360air.util.ClosableThread;
import com.melsatra.insta360air.util.KeyboardUtils;
import com.melsatra.insta360air.util.SettingPref;
import com.melsatra.insta360air.widget.AccountEditText;
import com.melsatra.insta360air.widget.dialog.CommonTipDialog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.fragment_reset_password_validation)
public class ResetPasswordValidationFragment extends BaseFragment implements CommonTipDialog.CommonTipListener {

    @Bind(R.id.reset_password_validation_tv_tip)
    TextView mTvTip;

    @Bind(R.id.reset_password_validation_et_password)
    AccountEditText mEtPassword;

    @Bind(R.id.reset_password_validation_et_captcha)
    AccountEditText mEtCaptcha;

    @Bind(R.id.reset_password_validation_btn_send)
    Button mBtnSend;

    @Bind(R.id.reset_password_validation_btn_confirm)
    Button mBtnConfirm;

    /**
     * ENABLE unlocks the inputs; DISABLE locks them while a captcha request is pending.
     */
    private State mState;
    /**
     * Id of the latest captcha or reset request; events with other ids are dropped.
     */
    private int mEventId;

    /**
     * Current counting thread; each startCountDown replaces it, and onDestroy and saveResetInfo
     * close it.
     */
    public CountDownThread countDownThread;
    /**
     * Seconds left in the cooldown, written by the counting thread; 60 means finished, and it is 0
     * until the thread first writes it.
     */
    private int mProgress;
    private AccountResetPasswordActivity accountResetPasswordActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(countDownThread != null)countDownThread.close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // 1016 is the request code used when a successful reset opens AccountSuccessActivity. A
        // 1009 result from it is passed on to the parent activity, which then finishes.
        if(requestCode == 1016 && resultCode == 1009){
            accountResetPasswordActivity.setResult(1009);
            accountResetPasswordActivity.finish();
        }
    }

    public void setParent(AccountResetPasswordActivity accountResetPasswordActivity){
        this.accountResetPasswordActivity = accountResetPasswordActivity;
    }

    @Override
    protected void handleArguments(Bundle bundle) {

    }

    @Override
    protected void initUI() {
        // Resumes the cooldown from the value saved in SettingPref before the enabled states are
        // set.
        refreshCountDown();

        mState = State.ENABLE;
        updateUI();
    }

    @Override
    protected void initData() {

    }

    public void updateUI() {
        switch (mState) {
            case ENABLE:
                if(mProgress == 60)mEtCaptcha.setEnabled(true);//获取验证码的整整60秒内，该控件锁定无效
                mEtPassword.setEnabled(true);
                // Confirm needs both fields filled; the captcha and password rules are checked
                // only in onConfirmClick.
                if(!mEtPassword.getText().isEmpty() && !mEtCaptcha.getText().isEmpty()){
                    mBtnConfirm.setEnabled(true);
                }else{
                    mBtnConfirm.setEnabled(false);
                }

                break;
            case DISABLE:
                mEtCaptcha.setEnabled(false);
                mEtPassword.setEnabled(false);
                mBtnConfirm.setEnabled(false);
                break;
        }
    }

    public void refreshCountDown(){
        // A cleared value of 60 starts a full count showing 59 down to 1; a saved 42 shows 41 down
        // to 1.
        int countDownNum = SettingPref.getCountDownNum(getActivity());
        mTvTip.setText(getString(R.string.send_verify_code_pre) + " " + accountResetPasswordActivity.getStoredEmail());
        startCountDown(countDownNum);
    }

    private void startCountDown(int countDownNum){
        countDownThread = new CountDownThread(countDownNum);
        countDownThread.start();
    }

    @OnClick(R.id.reset_password_validation_btn_send)
    public void onSendClick(View view) {
        final String email = accountResetPasswordActivity.getStoredEmail();
        mEventId = AirApplication.getInstance().getEventId();
        // Asks for another captcha for the stored email and locks the inputs until
        // onAirAccountSendCaptcha, whose success restarts the cooldown at 60.
        AirAccountController.getInstance().sendCaptcha(mEventId, email,"forgetAccountPassword");

        mState = State.DISABLE;
        updateUI();

    }



    @OnClick(R.id.reset_password_validation_btn_confirm)
    public void onConfirmClick(View view) {
        final String email = accountResetPasswordActivity.getStoredEmail();
        String password = mEtPassword.getText();
        String captcha = mEtCaptcha.getText();

        // Checks run in order, so an empty captcha is reported before any password problem; the
        // request goes out only when both pass.
        if (captcha.isEmpty()) {
            AirToast airToast = new AirToast().setInfoText(R.string.verify_code_null);
            accountResetPasswordActivity.showToastBelowHeadbar(airToast);
        } else if (password.isEmpty() || !password.matches("^[a-zA-Z0-9\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\`\\-\\=\\[\\]{\\}\\'\\\"\\:\\;\\<\\>\\?\\/\\\\,\\.\\|\\?]{8,20}$")) {
            // Reached when the password is empty or breaks the rule of 8 to 20 characters, each a
            // letter, a digit or one of the listed ASCII punctuation marks. For example, 7
            // characters or any space fails.
            AirToast airToast = new AirToast().setInfoText(R.string.pwd_error);
            accountResetPasswordActivity.showToastBelowHeadbar(airToast);
        } else {

            KeyboardUtils.hideKeyboard(getActivity());

            // request
            mEventId = AirApplication.getInstance().getEventId();
            // The reset answer is matched by this id; mState is left as it is while the request
            // runs.
            AirAccountController.getInstance().resetPassword(mEventId, email, password, captcha);
        }
    }


    @Override
    public void onCommonTipDialogConfirm() {
        // Confirming the tip dialog returns to MainActivity through the shared ActivityStack.
        ActivityStack activityStack = (ActivityStack) Singleton.get(ActivityStack.class);
        activityStack.backToActivity(MainActivity.class);
    }


    /**
     * Counts down from curIndex seconds to 1, one step per second, then marks the cooldown
     * finished.
     */
    private class CountDownThread extends ClosableThread {

        int curIndex;

        public CountDownThread(int curIndex) {
            this.curIndex = curIndex;
        }

        @Override
        public void run() {
            int max = 60;

            // Trace: curIndex 60 gives i = 0, and the pre-increment makes the first value shown 59
            // and the last 1, at i = 59; at i = 60 the loop ends.
            int i = (max-curIndex);

            while (running && ++i < max) {
                mProgress = max - i;
                setCountDownValue(max - i);

                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                }
            }

            // A thread whose running flag is off skips this, so it neither marks the cooldown done
            // nor re-enables the button.
            if(running){
                mProgress = 60;
                resetSendButton();
            }

        }
    }

    /**
     * Called from the counting thread, so the view changes are posted to the UI thread; the button
     * stays disabled while a number is shown.
     */
    private void setCountDownValue(final int progress) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBtnSend.setText(String.valueOf(progress));
                mBtnSend.setEnabled(false);
            }
        });
    }

    /**
     * Also posted to the UI thread; restores the send label and allows resending.
     */
    private void resetSendButton(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBtnSend.setText(R.string.send_verify_code);
                mBtnSend.setEnabled(true);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Saves the seconds left and the email. If the same email is later checked on the index screen
     * with a value other than 60, no new captcha is sent and this screen resumes. It then closes
     * the thread.
     */
    public void saveResetInfo(){
        SettingPref.setCountDownNum(getActivity(), mProgress);
        SettingPref.setResetPwdEmail(getActivity(), accountResetPasswordActivity.getStoredEmail());

        if(countDownThread != null)countDownThread.close();
    }

    /**
     * Resets the values to the ones the index screen treats as no pending countdown.
     */
    public void clearResetInfo(){
         SettingPref.setCountDownNum(getActivity(), 60);
         SettingPref.setResetPwdEmail(getActivity(), "");
    }


    //订阅系统事件

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        // Only recomputes the enabled states; unlike the index screen, it does not change mState.
        updateUI();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountSendCaptcha(AirAccountSendCaptchaEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }

        // Code 0 means a new captcha was sent, so the cooldown starts over from 60; errors show a
        // toast. Every case unlocks the inputs.
        switch (event.getErrorCode()) {
            case 0:
                mState = State.ENABLE;
                updateUI();
                startCountDown(60);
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccuontResetPassword(AirAccountResetPasswordEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }

        switch (event.getErrorCode()) {
            // On success the login user is rebuilt from the event's account data.
            case 0:
                // ARV analytics
                ARVAnalytics.count(getActivity(), AnalyticsEvent.USER_RESET_PWD_SUCCESS);
                ARVAnalytics.count(getActivity(), AnalyticsEvent.USER_RESET_PWD_SUCCESS);

                // update login user
                LoginUser.build(event.mAccount, event.mToken, event.mUid, event.mPasswordTag, event.mAvatar);
                // Posted after LoginUser.build so that listeners refreshing settings and login
                // status see the new user.
                EventBus.getDefault().post(new RefreshSettingsEvent());
                EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(AirApplication.getInstance().getEventId()));

                // Clears the saved countdown so the index screen will not resume a finished reset.
                clearResetInfo();

                Intent intent = new Intent(accountResetPasswordActivity, AccountSuccessActivity.class);
                intent.putExtra("activity","activity_reset_password_validation");
                startActivityForResult(intent, 1016);

                break;

            // Network failures are counted with the error "NetError" and shown with the network
            // text; mState is not changed here.
            case -9998:
                // ARV analytics
                Map<String, String> params = new HashMap<String, String>();
                params.put("error", "NetError");
                ARVAnalytics.count(getActivity(), AnalyticsEvent.USER_RESET_PWD_FAILED, params);

                AirToast airToast = new AirToast()
                        .setInfoText(R.string.network_error)
                        .setErrorCode(-9998);
                accountResetPasswordActivity.showToastBelowHeadbar(airToast);

                break;

            // Other codes are counted with the server's message and shown with the text from
            // ErrorMsg.getMsgId.
            default:
                // ARV analytics
                Map<String, String> params2 = new HashMap<String, String>();
                params2.put("error", event.mErrorMsg);
                ARVAnalytics.count(getActivity(), AnalyticsEvent.USER_RESET_PWD_FAILED, params2);

                AirToast airToast2 = new AirToast()
                        .setInfoText(ErrorMsg.getMsgId(event.getErrorCode()))
                        .setErrorCode(event.getErrorCode());
                accountResetPasswordActivity.showToastBelowHeadbar(airToast2);


                break;
        }

    }




    private enum State {
        ENABLE,
        DISABLE
    }
}

/*
 * Email registration screen that follows the sign-in flow but applies a stricter password rule.
 * doSignup validates both inputs, switches the button to its busy state, hides the keyboard and
 * calls AccountApi.signup. Success builds LoginUser from the returned token and posts
 * RefreshSettingsEvent. It then walks ActivityStack from the top, finishing the run of sign-up and
 * sign-in screens, this one included. Failures record analytics, show a toast and restore the
 * button.
 */
package com.melsatra.insta360air.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.api.apiresult.account.SignupResultData;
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
import com.melsatra.insta360air.ui.view.CircularProgress;
import com.melsatra.insta360air.util.KeyboardUtils;
import com.melsatra.insta360air.widget.AccountEditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_signup)
public class SignupActivity extends BaseActivity {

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
    }

    @Override
    protected void initData() {

    }

    @OnClick(R.id.okButton)
    public void doSignup(View v) {
        // final so the success callback can pair it with the returned token.
        final String account = accountEditText.getText();
        String password = passwordEditText.getText();
        if (isEnableRequest(account, password)) {
            // The busy state is set before the request starts, so a tap during it finds the button
            // disabled.
            enableOkBtn(false);
            KeyboardUtils.hideKeyboard(this);
            AccountApi.signup(account, password).subscribe(new InstaApiSubscriber<SignupResultData>() {
                @Override
                public void onApiSuccess(SignupResultData result) {
                    ARVAnalytics.count(SignupActivity.this, AnalyticsEvent.USER_REGISTER_EMAIL_SUCCESS);
                    LoginUser.build(account, result.userToken);
                    EventBus.getDefault().post(new RefreshSettingsEvent());

                    logger.i("zxz", "signup onApiSuccess");

                    // 从栈顶起关闭登录/注册相关的Activity
                    ActivityStack activityStack = Singleton.get(ActivityStack.class);
                    // The list is read top-down below, where the last index is treated as the top
                    // of the stack.
                    List<Activity> activityList = activityStack.getActivities();
                    // Stops at the first activity of another class, so only the unbroken run of
                    // account screens on top is closed. For example, with Main, Signin,
                    // SignupEntry and Signup from the bottom, the last three finish and Main
                    // stays.
                    for (int i = activityList.size() - 1; i >= 0; i--) {
                        Activity activity = activityList.get(i);
                        if (activity.getClass().equals(SignupActivity.class)
                                || activity.getClass().equals(SignupEntryActivity.class)
                                || activity.getClass().equals(SigninActivity.class)) {
                            // Removing at index i while counting down leaves the lower indices,
                            // still to be visited, unchanged.
                            activityList.remove(i);
                            activity.finish();
                        } else {
                            break;
                        }
                    }
                }

                @Override
                public void onApiError(InstaApiError error) {
                    Map<String, String> params = new HashMap<>();
                    params.put("error", error.getMessage());
                    ARVAnalytics.count(SignupActivity.this, AnalyticsEvent.USER_REGISTER_EMAIL_FAILED, params);
                    // Code 1000 is also counted under the already-registered event, in addition to
                    // the general failure.
                    if (error.errorCode == 1000) {
                        ARVAnalytics.count(SignupActivity.this, AnalyticsEvent.USER_EMAIL_ALREADY_REGISTERED);
                    }

                    // The toast text comes from the error code. The button is then restored for
                    // another try.
                    toast(error.errorCode, ErrorMsg.get(error.errorCode));
                    enableOkBtn(true);
                }

                @Override
                public void onPlainError(Throwable e) {
                    Map<String, String> params = new HashMap<>();
                    params.put("error", "NetError");
                    ARVAnalytics.count(SignupActivity.this, AnalyticsEvent.USER_REGISTER_EMAIL_FAILED, params);
                    logger.i("zxz", e);
                    enableOkBtn(true);
                    toast(-1000, getString(R.string.network_error));
                }
            });
        }
    }

    private boolean isEnableRequest(String account, String password) {
        String accountRegex = "\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}";
        // The whole password must be 8 to 20 characters, each a letter, digit or one of the listed
        // symbols. For example, abc12345 passes, abc1234 is too short, and any space fails.
        String passwordRegex = "^[a-zA-Z0-9\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\`\\-\\=\\[\\]{\\}\\'\\\"\\:\\;\\<\\>\\?\\/\\\\,\\.\\|\\?]{8,20}$";

        boolean isEnable = false;

        if (account.isEmpty() || !account.matches(accountRegex)) {
            toast(getString(R.string.email_error));
        } else {
            // Empty input and an invalid pattern share one message.
            if (password.isEmpty() || !password.matches(passwordRegex)) {
                toast(getString(R.string.pwd_error));
            } else {
                isEnable = true;
            }
        }
        return isEnable;
    }

    /**
     * Same as sign-in's version but restores the register label.
     */
    private void enableOkBtn(boolean enableOkBtn) {
        if (!enableOkBtn) {
            mOkButton.setText("");
            mPbRequesting.setVisibility(View.VISIBLE);
            mOkButton.setBackgroundResource(R.drawable.btn_shape_enable_press);
        } else {
            mOkButton.setText(getString(R.string.register));
            mPbRequesting.setVisibility(View.GONE);
            mOkButton.setBackgroundResource(R.drawable.btn_shape_enable);
        }
        mOkButton.setEnabled(enableOkBtn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the fields and the doSignup listener through SignupActivity$$ViewBinder. A missing
        // required id fails here.
        ButterKnife.bind(this);
    }

    /**
     * Runs on the main thread because it changes views. It enables the button only when both
     * fields have text.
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
     * Idle look with the register label, spinner hidden and disabled background.
     */
    private void disableOkBtnWithEmptyState() {
        mOkButton.setText(getString(R.string.register));
        mPbRequesting.setVisibility(View.GONE);
        mOkButton.setBackgroundResource(R.drawable.btn_shape_disable);
    }
}

/*
 * Runs the email-and-serial signup entry screen and a third-party login path as chains of
 * asynchronous requests matched by event id. Next validates the email and calls
 * AirAccountController.checkSerial. A passing serial leads to checkType, whose reply either shows
 * a dialog that finishes with a result code or opens AccountSignupActivity. The third-party rows
 * start AirThirdPartyLoginManager.auth, whose platform info feeds bindSignIn, which either logs
 * the user in or opens AccountBindEmailActivity. Each request stores its id in mEventId and locks
 * the form through mState and updateUI; the EventBus handlers act only on the reply with that id
 * and unlock the form on failure.
 */
package com.melsatra.insta360air.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.error.ErrorMsg;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.event.AccountCheckSerialEvent;
import com.melsatra.insta360air.event.AirAccountBindSignInEvent;
import com.melsatra.insta360air.event.AirAccountCheckTypeEvent;
import com.melsatra.insta360air.event.AirThirdPartyLoginOverallGetPlatformInfoEvent;
import com.melsatra.insta360air.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360air.event.EdittextChangeEvent;
import com.melsatra.insta360air.event.RefreshSettingsEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.service.thirdparty.login.AirThirdPartyLoginManager;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.common.WebPageActivity;
import com.melsatra.insta360air.ui.view.CircularProgress;
import com.melsatra.insta360air.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360air.ui.view.popupwindow.AirToast;
import com.melsatra.insta360air.util.KeyboardUtils;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.util.Utils;
import com.melsatra.insta360air.widget.AccountEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_account_signup_index)
public class AccountSignupIndexActivity extends BaseActivity {

    /**
     * ENABLE lets the user edit and submit, while DISABLE locks the inputs during a pending
     * request; updateUI maps each value onto the widgets.
     */
    private enum State {
        ENABLE,
        DISABLE
    }

    /**
     * getSerialTutorialUrl picks between this and the next constant by current language, with the
     * English one as the default.
     */
    private static final String ACCOUNT_GET_SERIAL_TUTORIAL_URL_ZH = "https://vendor.example/support/supportcourse?post_id=12202";
    private static final String ACCOUNT_GET_SERIAL_TUTORIAL_URL_EN = "https://vendor.example/support/supportcourse?post_id=12204";
    private Logger sLogger = Logger.getLogger(AccountSignupIndexActivity.class);
    /**
     * Fragment tag used when showing both the bound-account dialog and the account-exists dialog.
     */
    private static final String TAG_SHOW_BINDED_DIALOG = "tag_show_binded_dialog";
    @Bind(R.id.account_signup_index_et_account)
    AccountEditText mEtAccount;
    @Bind(R.id.account_signup_index_btn_next_step)
    Button mBtnNextStep;
    @Bind(R.id.account_signup_index_pb_loading)
    CircularProgress mPbLoading;
    private AccountEditText mEtSerial;
    private TextView mTvTutorial;
    /**
     * Starts as DISABLE and is switched to ENABLE at the end of initData.
     */
    private State mState = State.DISABLE;
    private TextView mTvEmail;
    private TextView mTvSerial;
    private LinearLayout mLlThirdPlatformContainer;
    @Bind(R.id.account_signup_index_ll_facebook)
    LinearLayout mLlFb;
    @Bind(R.id.account_signup_index_ll_wechat)
    LinearLayout mLlWeixin;
    /**
     * Id of the latest request sent. Every event handler compares a reply's id with it, so once a
     * newer request is issued, a reply to an earlier one is ignored.
     */
    private int mEventId;
    /**
     * Set by the last third-party click; its name is sent to bindSignIn and the enum itself is
     * handed to AccountBindEmailActivity.
     */
    private AirThirdPartyLoginManager.LoginPlatform mPlatform;

    @Override
    protected void initUI() {

    }

    /**
     * Looks up the views not bound by ButterKnife, sets their visibility and texts, and prefills
     * the serial from AppValue. It then enables the form and wires the tutorial link.
     */
    @Override
    protected void initData() {
        mEtSerial = (AccountEditText) findViewById(R.id.account_signup_index_et_serial);
        mTvTutorial = (TextView) findViewById(R.id.account_signup_index_tutorial);
        mTvEmail = (TextView) findViewById(R.id.activity_account_signup_index_tv1);
        mTvSerial = (TextView) findViewById(R.id.activity_account_signup_tv_serial);
        mLlThirdPlatformContainer = (LinearLayout) findViewById(R.id.activity_account_signup_index_third_platform_container);
        // needSerial is fixed to true, so the serial field, tutorial link and serial label are
        // shown and the third-party container is hidden.
        boolean needSerial = true;
        mLlThirdPlatformContainer.setVisibility(needSerial ? View.GONE : View.VISIBLE);
        mEtSerial.setVisibility(needSerial ? View.VISIBLE : View.GONE);
        mTvTutorial.setVisibility(needSerial ? View.VISIBLE : View.GONE);
        mEtSerial.setHint(getResources().getString(R.string.account_input_serial));
        mTvSerial.setVisibility(needSerial ? View.VISIBLE : View.GONE);
        mTvEmail.setText(getResources().getString(R.string.email));
        // A stored serial prefills the field; TextUtils.isEmpty also covers a null value, which
        // leaves the field blank.
        String serial = AppValue.get("server_analytics_ari_camera_serial");

        mBtnNextStep.setText(getResources().getString(R.string.next));

        if (!TextUtils.isEmpty(serial)) {
            mEtSerial.setText(serial);
        }

        mTvTutorial.setText(getResources().getString(R.string.account_signup_tutorial_get_serial));
        mTvSerial.setText(getResources().getString(R.string.account_signup_serial));
        mEtAccount.setHint(getResources().getString(R.string.input_email));

        mTvTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tutorial page opens only with a network connection; otherwise
                // isNetWorkAvailable has already shown the error toast.
                if (isNetWorkAvailable()) {
                    Intent intent = new Intent(AccountSignupIndexActivity.this, WebPageActivity.class);
                    intent.putExtra("title", mTvTutorial.getText().toString());
                    // WebPageActivity receives the link's own text as its title and the
                    // language-dependent tutorial URL.
                    intent.putExtra("url", getSerialTutorialUrl());
                    startActivity(intent);
                }
            }
        });
        // With ENABLE set, updateUI enables Next only if the email field already has text, so a
        // fresh empty screen keeps Next disabled.
        mState = State.ENABLE;
        updateUI(false);
    }

    /**
     * 根据当前语种，决定使用的 Serial Tutorial URL
     *
     * @return 目标 URL
     */
    public String getSerialTutorialUrl() {
        // Only the exact language name in the case label selects the ZH URL; any other language
        // keeps the English default.
        String url = ACCOUNT_GET_SERIAL_TUTORIAL_URL_EN;

        switch (AirLanguageManager.getInstance().getCurrentLanguage()) {
            case "中文":
                url = ACCOUNT_GET_SERIAL_TUTORIAL_URL_ZH;
                break;
        }

        return url;
    }

    /**
     * Shows the network error toast itself when it returns false, so callers only need to stop.
     */
    private boolean isNetWorkAvailable() {
        if (!Utils.isNetWorkAvailable(this)) {
            toast(getString(com.melsatra.insta360air.R.string.network_error));
            return false;
        } else {
            return true;
        }
    }

    private void checkSerial() {
        String account = mEtAccount.getText();

        KeyboardUtils.hideKeyboard(this);

        if (!account.isEmpty() && account.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}")) {
            String serial = mEtSerial.getText();
            // The id is stored before the request is sent, so onCAccountCheckSerialEvent can match
            // the reply.
            mEventId = AirApplication.getInstance().getEventId();

            // The serial is sent as typed; this method never checks it for emptiness.
            AirAccountController
                    .getInstance()
                    .checkSerial(mEventId, serial);

            // Locks the inputs and shows the spinner until the serial reply arrives.
            mState = State.DISABLE;
            updateUI(false);
        } else {
            // An invalid email only shows a toast; mState and the widgets stay as they were.
            toast(getResources().getString(R.string.email_error));
        }
    }


    /**
     * ENABLE enables the email field and both third-party rows and hides the spinner, with Next
     * enabled only for a non-empty email. DISABLE disables all of these and shows the spinner
     * unless awalysHideLoading is true. Neither branch touches mEtSerial.
     */
    private void updateUI(boolean awalysHideLoading) {
        switch (mState) {
            case ENABLE:
                if (mEtAccount.getText().isEmpty()) {
                    mBtnNextStep.setEnabled(false);
                } else {
                    mBtnNextStep.setEnabled(true);
                }
                mEtAccount.setEnabled(true);
                mPbLoading.setVisibility(View.GONE);

                mLlFb.setEnabled(true);
                mLlWeixin.setEnabled(true);
                break;
            case DISABLE:
                mBtnNextStep.setEnabled(false);
                mEtAccount.setEnabled(false);
                mPbLoading.setVisibility((awalysHideLoading) ? View.GONE : View.VISIBLE);

                mLlWeixin.setEnabled(false);
                mLlFb.setEnabled(false);
                break;
        }
    }

    private void showBindedDialog(String platform, String bindName) {
        // A platform string equal to a LoginPlatform enum name is swapped for its display title;
        // any other value is shown as received.
        if (platform.equals(AirThirdPartyLoginManager.LoginPlatform.facebook.name())) {
            platform = getString(R.string.facebook_title);
        } else if (platform.equals(AirThirdPartyLoginManager.LoginPlatform.wechat.name())) {
            platform = getString(R.string.weixin_title);
        }
        new AirConfirmDialog()
                .setIcon(R.mipmap.all_ic_problem)
                .setTitle(getString(R.string.binded_account_tip, platform, SystemUtils.getThirdLoginAbbrBindName(bindName)))
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        // Result code 1010 tells the caller that the user confirmed the
                        // bound-account dialog.
                        setResult(1010);
                        finish();
                    }

                    @Override
                    public void onCancelClicked() {
                    }
                })
                .show(getSupportFragmentManager(), TAG_SHOW_BINDED_DIALOG);
    }

    private void showAccountExistDialog() {
        new AirConfirmDialog()
                .setIcon(R.mipmap.all_ic_problem)
                .setTitle(getResources()
                        .getString(R.string.account_exist_title, mEtAccount.getText().toString()))
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        Intent intent = new Intent();
                        // The typed email goes back to the caller with result code 1011.
                        intent.putExtra("account", mEtAccount.getText());
                        setResult(1011, intent);
                        finish();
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
        // 1014 is the request code used to open AccountSignupActivity; a 1012 result from it is
        // passed on unchanged to this activity's caller.
        if (requestCode == 1014 && resultCode == 1012) {
            setResult(1012);
            finish();
        }
        // 1011 is the request code used to open AccountBindEmailActivity; a 1008 result from it is
        // passed on unchanged.
        if (requestCode == 1011 && resultCode == 1008) {
            setResult(1008);
            finish();
        }
        // Every result is also forwarded to the third-party login manager, including ones that
        // have just finished this activity.
        AirThirdPartyLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.account_signup_index_btn_next_step)
    public void onNextStepClick(View view) {
        // Without a network connection, the toast is shown and no request is sent.
        if (isNetWorkAvailable()) {
            checkSerial();
        }
    }

    @OnClick(R.id.account_signup_index_ll_facebook)
    public void onFacebookClick() {
        // The platform's app must be installed, which is checked by package name. Without it, a
        // toast names the missing app and the form stays as it is.
        if (!SystemUtils.isPackageAvailable(AirApplication.getInstance(), "com.facebook.katana")) {
            AirToast airToast = new AirToast()
                    .setInfoText(getString(R.string.install_apk_tip, getString(R.string.facebook_title)));
            showToastBelowHeadbar(airToast);
        } else {
            mPlatform = AirThirdPartyLoginManager.LoginPlatform.facebook;
            // The auth reply arrives as AirThirdPartyLoginOverallGetPlatformInfoEvent and is
            // matched against this id.
            mEventId = AirApplication.getInstance().getEventId();
            AirThirdPartyLoginManager
                    .getInstance()
                    .setPlatform(AccountSignupIndexActivity.this, mPlatform)
                    .auth(mEventId);
            mState = State.DISABLE;
            updateUI(false);
        }
    }

    @OnClick(R.id.account_signup_index_ll_wechat)
    public void onWechatClick() {
        // Same flow as onFacebookClick, with the other platform's package name and title.
        if (!SystemUtils.isPackageAvailable(AirApplication.getInstance(), "com.tencent.mm")) {
            AirToast airToast = new AirToast()
                    .setInfoText(getString(R.string.install_apk_tip, getString(R.string.weixin_title)));
            showToastBelowHeadbar(airToast);
        } else {
            mPlatform = AirThirdPartyLoginManager.LoginPlatform.wechat;
            mEventId = AirApplication.getInstance().getEventId();
            AirThirdPartyLoginManager.getInstance()
                    .setPlatform(AccountSignupIndexActivity.this, mPlatform)
                    .auth(mEventId);
            mState = State.DISABLE;
            updateUI(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        // A visible spinner means a request is pending; the form stays locked until its reply.
        if (mPbLoading.getVisibility() == View.VISIBLE) {
            return;
        }
        // The inputs stay editable; Next is enabled only when both the email and the serial
        // have text.
        mState = State.ENABLE;
        // true: an input change must not show the spinner.
        updateUI(true);
        mBtnNextStep.setEnabled(!TextUtils.isEmpty(mEtAccount.getText()) && !TextUtils.isEmpty(mEtSerial.getText()));
    }

    //AirThirdPartyLoginOverall-------------------------------------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirThirdPartyLoginOverallGetPlatformInfoEvent(AirThirdPartyLoginOverallGetPlatformInfoEvent event) {
        // Replies to an older request, or to another screen's request, fail this check and are
        // dropped.
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                // -18000 is treated as the user cancelling authorization: a toast is shown and the
                // form is unlocked.
                case -18000:
                    AirToast airCancelToast = new AirToast().setInfoText(R.string.cancel_authorization).setErrorCode(-18000);
                    showToastBelowHeadbar(airCancelToast);
                    mState = State.ENABLE;
                    updateUI(false);
                    break;
                case 0:
                    // 开始第三方登录
                    mEventId = AirApplication.getInstance().getEventId();
                    AirAccountController
                            .getInstance()
                            .bindSignIn(
                                    mEventId,
                                    mPlatform.name(),
                                    event.mToken,
                                    event.mBindName,
                                    event.mAvatar,
                                    event.mUserData);
                    break;
                default:
                    // Any other auth error shows the generic network message with the code
                    // attached.
                    AirToast airToast = new AirToast().setInfoText(R.string.network_error).setErrorCode(event.getErrorCode());
                    showToastBelowHeadbar(airToast);
                    mState = State.ENABLE;
                    updateUI(false);
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountCheckTypeEvent(AirAccountCheckTypeEvent event) {
        // Only the checkType reply for the current mEventId is handled.
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                // 网络异常
                case -9998:
                    logger.d("packInsta data network error");
                    AirToast airToast = new AirToast().setInfoText(R.string.network_error).setErrorCode(-9998);
                    showToastBelowHeadbar(airToast);
                    mState = State.ENABLE;
                    updateUI(false);
                    break;
                case 0:
                    logger.d("packInsta data ok");
                    // "signup" offers the existing account through a dialog that can finish with
                    // 1011, and "bind" shows the bound-account dialog that can finish with 1010.
                    if (event.mType.equals("signup")) {
                        showAccountExistDialog();
                        mState = State.ENABLE;
                        updateUI(false);
                    } else if (event.mType.equals("bind")) {
                        showBindedDialog(event.mPlatform, event.mBindName);
                        mState = State.ENABLE;
                        updateUI(false);
                    }
                    break;
                default:
                    logger.d("packInsta data error code: " + event.getErrorCode());
                    // Code 1001 opens AccountSignupActivity with the typed email under request
                    // code 1014. Other codes show the message ErrorMsg maps for that code.
                    if (event.getErrorCode() == 1001) {
                        Intent intent = new Intent(AccountSignupIndexActivity.this, AccountSignupActivity.class);
                        intent.putExtra("account", mEtAccount.getText());
                        startActivityForResult(intent, 1014);
                    } else {
                        AirToast airToast2 = new AirToast().setInfoText(ErrorMsg.getMsgId(event.getErrorCode())).setErrorCode(event.getErrorCode());
                        showToastBelowHeadbar(airToast2);
                    }
                    // The form is unlocked in both branches, including after AccountSignupActivity
                    // has been launched.
                    mState = State.ENABLE;
                    updateUI(false);
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountBindSignInEvent(AirAccountBindSignInEvent event) {
        // Only the bindSignIn reply for the id set in the platform-info handler is handled.
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case -9998:
                    AirToast airToast = new AirToast().setInfoText(R.string.network_error);
                    showToastBelowHeadbar(airToast);
                    mState = State.ENABLE;
                    updateUI(false);
                    break;
                case 0:
                    // 登录成功, 弹回上一级
                    LoginUser.build(event.mAccount, event.mToken, event.mUid, event.mPasswordTag, event.mAvatar);

                    EventBus.getDefault().post(new RefreshSettingsEvent());
                    EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(AirApplication.getInstance().getEventId()));

                    // Result code 1018 reports a completed third-party login to the caller.
                    setResult(1018);
                    finish();
                    break;
                case 1001:
                    // 账号不存在, 需要绑定邮箱
                    Intent intent = new Intent(AccountSignupIndexActivity.this, AccountBindEmailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("token", event.mToken);
                    bundle.putString("bindName", event.mBindName);
                    // LoginPlatform goes in as a Serializable because it is an enum and not a
                    // string.
                    bundle.putSerializable("platform", mPlatform);
                    bundle.putString("avatar", event.mAvatar);
                    intent.putExtras(bundle);
                    // Its 1008 result is passed on in onActivityResult under this request code,
                    // 1011.
                    startActivityForResult(intent, 1011);

                    mState = State.ENABLE;
                    updateUI(false);
                    break;
                default:
                    AirToast airApiToast = new AirToast().setInfoText(ErrorMsg.getMsgId(event.getErrorCode()));
                    showToastBelowHeadbar(airApiToast);
                    mState = State.ENABLE;
                    updateUI(false);
                    break;
            }
        }
    }

    //AccountCheckSerialEvent-----------------------------------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCAccountCheckSerialEvent(AccountCheckSerialEvent event) {
        // Only the serial reply for the id stored in checkSerial is handled.
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                // 序列号校验通过
                case 0:
                    // The serial passed, so doSignup sends checkType under a new id and the form
                    // stays locked.
                    doSignup();
                    break;
                case -9998:
                    // The code is appended in parentheses, for example "(-9998)" after the network
                    // error text.
                    toast(getResources().getString(R.string.network_error) + "(" + event.getErrorCode() + ")");
                    mState = State.ENABLE;
                    updateUI(false);
                    break;
                default:
                    toast(getResources().getString(R.string.account_check_serial_fail) + "(" + event.getErrorCode() + ")");
                    mState = State.ENABLE;
                    updateUI(false);
                    break;
            }
        }
    }

    private void doSignup() {
        // The email is read again from the field when the serial reply arrives; it is not the
        // value captured when Next was tapped.
        String account = mEtAccount.getText();
        mEventId = AirApplication.getInstance().getEventId();
        AirAccountController.getInstance().checkType(mEventId, account);
    }
}

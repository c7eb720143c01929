/*
 * Asks a user who signed in through a third-party platform for an email address, then links that
 * platform account to it. The platform, its token, bind name and avatar come in as intent extras.
 * doBind() checks the email, sends a bind request tagged with a fresh event id and locks the form;
 * the reply arrives as an AirAccountDoBindEvent on the main thread. Success signs the user in and
 * returns result 1008. One reply code hands off to AccountBindEmailWithPwdActivity, whose own 1008
 * result is passed back up; other replies show a dialog or toast and unlock the form.
 */
package com.melsatra.insta360air.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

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
import com.melsatra.insta360air.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360air.ui.view.popupwindow.AirToast;
import com.melsatra.insta360air.util.KeyboardUtils;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.widget.AccountEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_account_bind_email)
public class AccountBindEmailActivity extends BaseActivity {

    private static final String TAG_SHOW_BINDED_DIALOG = "dialog_tag_show_binded_dialog";

    @Bind(R.id.account_bind_email_et_account)
    AccountEditText mEtAccount;
    @Bind(R.id.account_bind_email_btn_bind)
    Button mBtnBind;

    /**
     * Third-party credentials from the intent, forwarded unchanged to the bind request and to the
     * password screen.
     */
    private String mToken;
    private String mBindName;
    private AirThirdPartyLoginManager.LoginPlatform mPlatform;
    private String mAvatar;
    /**
     * Email from the last bind attempt, passed on to the password screen as userName.
     */
    private String mAccount;
    /**
     * Id of the latest bind request; replies with any other id are ignored.
     */
    private int mEventId;

    /**
     * ENABLE lets the user edit; DISABLE locks the field and the button while a request is
     * pending.
     */
    private State mState;

    @Override
    protected void initUI() {
        mState = State.ENABLE;
        updateUI();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        mToken = intent.getStringExtra("token");
        mBindName = intent.getStringExtra("bindName");
        mAvatar = intent.getStringExtra("avatar");
        // Must be present, since doBind() calls name() on it.
        mPlatform = (AirThirdPartyLoginManager.LoginPlatform) intent.getSerializableExtra("platform");
        logger.d("bind mPlatform" + mPlatform);
        logger.d("bind mBindName" + mBindName);
        logger.d("bind mToken present " + (mToken != null));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1010 is the password screen's request code, and its result 1008 means the bind finished
        // there. This screen then reports the same result and closes too.
        if (requestCode == 1001 + 9 && resultCode == 1008) {
            setResult(1008);
            finish();
        }
    }

    public void updateUI() {
        switch (mState) {
            case ENABLE: {
                mEtAccount.setEnabled(true);
                // The button is usable only once some text is typed; the address itself is checked
                // on click.
                mBtnBind.setEnabled(!mEtAccount.getText().isEmpty());
                break;
            }
            case DISABLE: {
                mEtAccount.setEnabled(false);
                mBtnBind.setEnabled(false);
                break;
            }
            default:
                break;
        }
    }

    @OnClick(R.id.account_bind_email_btn_bind)
    public void doBind(View view) {
        mAccount = mEtAccount.getText();
        KeyboardUtils.hideKeyboard(this);
        if (mAccount.isEmpty() || !mAccount.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}")) {
            AirToast airToast = new AirToast().setInfoText(R.string.email_error);
            showToastBelowHeadbar(airToast);
            return;
        }
        // A fresh id per request lets the reply handler pick out its own response.
        mEventId = AirApplication.getInstance().getEventId();
        // An empty string goes in the password position; the password screen makes the same call
        // with the typed password.
        AirAccountController.getInstance().doBind(mEventId, mPlatform.name(), mToken, mBindName, mAccount, "air", "", mAvatar);
        mState = State.DISABLE;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        // Any edit unlocks the form and re-evaluates whether the button may be enabled.
        mState = State.ENABLE;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountDoBindEvent(AirAccountDoBindEvent event) {
        // Other screens, such as the password screen, handle the same event type; the id check
        // limits this one to its own request.
        if (mEventId != event.getEventId()) {
            return;
        }
        switch (event.getErrorCode()) {
            case 0:
                // Signs in with the returned uid, so resume() can restore this session on the next
                // launch.
                LoginUser.build(event.mAccount, event.mToken, event.mUid, event.mPasswordTag, event.mAvatar);
                EventBus.getDefault().post(new RefreshSettingsEvent());
                EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(AirApplication.getInstance().getEventId()));
                // Result 1008 tells the caller that the bind and sign-in succeeded.
                setResult(1008);
                finish();
                break;
            case 1002: {
                // Passes the same credentials and the typed email to the password screen; its
                // result comes back through onActivityResult().
                Intent intent = new Intent(AccountBindEmailActivity.this, AccountBindEmailWithPwdActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("platform", mPlatform);
                bundle.putString("bindName", mBindName);
                bundle.putString("token", mToken);
                bundle.putString("userName", mAccount);
                bundle.putString("avatar", mAvatar);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1001 + 9);
                // Unlocked so the email can be changed if the user comes back from the password
                // screen without binding.
                mState = State.ENABLE;
                updateUI();
            }
            break;
            case 1009: {
                // Uses the platform and bind name carried by the reply rather than this screen's
                // fields.
                showBindedDialog(event.mPlatform, event.mBindName);
                mState = State.ENABLE;
                updateUI();
            }
            break;
            case -9998: {
                // -9998 gets a fixed network error text; other codes are looked up through
                // ErrorMsg below.
                AirToast airToast = new AirToast().setInfoText(R.string.network_error).setErrorCode(-9998);
                showToastBelowHeadbar(airToast);
                mState = State.ENABLE;
                updateUI();
            }
            break;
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

    /**
     * There is no cancel button, and confirming unlocks the form, which the callers have also
     * already done.
     */
    private void showBindedDialog(String platform, String bindName) {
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

    private enum State {
        ENABLE,
        DISABLE,
    }
}

/*
 * Shows a success screen for either a password reset or a signup, chosen by the "activity" intent
 * extra. Both the OK button and Back go through doOk, which sets the result code matching that
 * extra and finishes.
 */
package com.melsatra.insta360air.ui.account;

import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.widget.HeaderBar;

@LayoutId(R.layout.activity_account_signup_success)
public class AccountSuccessActivity extends BaseActivity {

    @Bind(R.id.account_signup_success_headerBar)
    HeaderBar mHeaderBar;
    @Bind(R.id.account_signup_success_tv_result)
    TextView mTvResult;

    private String mActivityName;

    @Override
    protected void initUI() {
    }

    @Override
    protected void initData() {
        // The extra must be present. Only the two names below change the text; any other value
        // leaves the layout's own text and title.
        mActivityName = getIntent().getStringExtra("activity");

        if (mActivityName.equals("activity_reset_password_validation")) {
            mTvResult.setText(getString(R.string.reset_pwd_success));
            mHeaderBar.setTitle(getString(R.string.reset_pwd_success));
        } else if (mActivityName.equals("activity_signup")) {
            mTvResult.setText(getString(R.string.register_success));
            mHeaderBar.setTitle(getString(R.string.register_success));
        }
    }

    @OnClick(R.id.success_btn_ok)
    public void doOk() {

        // 1009 is returned after a password reset and 1012 after a signup; any other name finishes
        // without setting a result.
        if (mActivityName.equals("activity_reset_password_validation")) {
            setResult(1009);
        } else if (mActivityName.equals("activity_signup")) {
            setResult(1012);
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is routed through doOk, so leaving by Back returns the same result code as pressing
        // OK.
        doOk();
    }
}

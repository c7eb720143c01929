/*
 * Binds AccountSignupActivity's account label, password field and sign-up button by id.
 * findRequiredView fails if any of them is missing from the layout. Button clicks are routed
 * through a debouncing listener to doSignup, and unbind clears the three view fields.
 */
package com.melsatra.insta360air.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.widget.AccountEditText;

public class AccountSignupActivity$$ViewBinder<T extends AccountSignupActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.account_signup_tv_account, "field 'mTvAccount'");
        target.mTvAccount = finder.castView(view, R.id.account_signup_tv_account, "field 'mTvAccount'");
        view = finder.findRequiredView(source, R.id.account_signup_et_password, "field 'mEtPwd'");
        target.mEtPwd = finder.castView(view, R.id.account_signup_et_password, "field 'mEtPwd'");
        // The button lookup serves both the field and the click handler.
        view = finder.findRequiredView(source, R.id.account_signup_btn_signup, "field 'mBtnSignup' and method 'doSignup'");
        target.mBtnSignup = finder.castView(view, R.id.account_signup_btn_signup, "field 'mBtnSignup'");
        // Debouncing keeps a double tap from sending two sign-up requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doSignup(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // After unbind these fields are null, so later access through them sees no view.
        target.mTvAccount = null;
        target.mEtPwd = null;
        target.mBtnSignup = null;
    }
}

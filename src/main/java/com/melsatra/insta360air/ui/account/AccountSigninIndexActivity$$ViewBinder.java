/*
 * Wires AccountSigninIndexActivity's views and click handlers once its layout exists. bind looks
 * up each view by id through the Finder, casts it into the matching field on the target, and
 * attaches a listener that forwards clicks to the activity's handler method. The reset-password
 * and sign-up entries get a listener only, with no field. unbind clears the four stored view
 * fields; the listeners stay attached to the views.
 */
package com.melsatra.insta360air.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.widget.AccountEditText;

public class AccountSigninIndexActivity$$ViewBinder<T extends AccountSigninIndexActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the given description when the id is absent, so every id
        // bound here must exist in the sign-in layout.
        view = finder.findRequiredView(source, R.id.account_signin_index_et_account, "field 'mEtAccount'");
        target.mEtAccount = finder.castView(view, R.id.account_signin_index_et_account, "field 'mEtAccount'");
        // One lookup serves both the field and the click handler, so the same view object gets the
        // cast and the listener.
        view = finder.findRequiredView(source, R.id.account_signin_index_btn_next_step, "field 'mBtnNextStep' and method 'doSignin'");
        target.mBtnNextStep = finder.castView(view, R.id.account_signin_index_btn_next_step, "field 'mBtnNextStep'");
        // DebouncingOnClickListener drops a second tap that arrives before the first has been
        // handled, so a quick double tap starts one request, not two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doSignin(v);
            }
        });
        view = finder.findRequiredView(source, R.id.account_signin_index_ll_facebook, "field 'mLlFb' and method 'onFacebookClick'");
        target.mLlFb = finder.castView(view, R.id.account_signin_index_ll_facebook, "field 'mLlFb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFacebookClick();
            }
        });
        view = finder.findRequiredView(source, R.id.account_signin_index_ll_wechat, "field 'mLlWeixin' and method 'onWechatClick'");
        target.mLlWeixin = finder.castView(view, R.id.account_signin_index_ll_wechat, "field 'mLlWeixin'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onWechatClick();
            }
        });
        // Only a listener is attached here, so unbind has nothing to clear for this view or the
        // sign-up entry.
        view = finder.findRequiredView(source, R.id.signInIndex_tv_reset_pwd, "method 'onClickResetPasswordEntry'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickResetPasswordEntry(v);
            }
        });
        view = finder.findRequiredView(source, R.id.signInIndex_tv_signup, "method 'onClickSignupEntry'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSignupEntry(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields keeps the activity from holding on to views after unbinding; any
        // access after this point sees null.
        target.mEtAccount = null;
        target.mBtnNextStep = null;
        target.mLlFb = null;
        target.mLlWeixin = null;
    }
}

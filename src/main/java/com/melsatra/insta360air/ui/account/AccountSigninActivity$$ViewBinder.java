/*
 * Binds the sign-in screen's views and clicks. bind finds each required view by id, stores the
 * account text, password field and button in the activity's fields, and attaches click listeners
 * that forward to doSignin and onClickResetPasswordEntry. unbind nulls the three fields; the
 * reset-password view has only a listener and no field to clear.
 */
package com.melsatra.insta360air.ui.account;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class AccountSigninActivity$$ViewBinder<T extends com.melsatra.insta360air.ui.account.AccountSigninActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.account_signin_tv_account, "field 'mTvAccount'");
    target.mTvAccount = finder.castView(view, R.id.account_signin_tv_account, "field 'mTvAccount'");
    view = finder.findRequiredView(source, R.id.account_signin_et_pwd, "field 'mEtPwd'");
    target.mEtPwd = finder.castView(view, R.id.account_signin_et_pwd, "field 'mEtPwd'");
    view = finder.findRequiredView(source, R.id.account_signin_btn_signin, "field 'mBtnSignIn' and method 'doSignin'");
    target.mBtnSignIn = finder.castView(view, R.id.account_signin_btn_signin, "field 'mBtnSignIn'");
    // DebouncingOnClickListener suppresses repeated clicks that arrive in quick succession before
    // they reach doSignin.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doSignin(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.signIn_tv_reset_pwd, "method 'onClickResetPasswordEntry'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickResetPasswordEntry(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTvAccount = null;
    target.mEtPwd = null;
    target.mBtnSignIn = null;
  }
}

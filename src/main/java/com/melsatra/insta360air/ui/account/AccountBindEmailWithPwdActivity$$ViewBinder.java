/*
 * Wires AccountBindEmailWithPwdActivity's password field, confirm button and title to their views,
 * and sends confirm clicks to doBind(). Each findRequiredView fails with the quoted field
 * description if the layout lacks that id. unbind() nulls all three fields so the activity keeps
 * no views.
 */
package com.melsatra.insta360air.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.widget.AccountEditText;

public class AccountBindEmailWithPwdActivity$$ViewBinder<T extends AccountBindEmailWithPwdActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.account_bind_email_with_pwd_et_pwd, "field 'mEtPwd'");
    target.mEtPwd = finder.castView(view, R.id.account_bind_email_with_pwd_et_pwd, "field 'mEtPwd'");
    view = finder.findRequiredView(source, R.id.account_bind_email_with_pwd_btn_ok, "field 'mBtnOk' and method 'doBind'");
    target.mBtnOk = finder.castView(view, R.id.account_bind_email_with_pwd_btn_ok, "field 'mBtnOk'");
    // Debounced so a fast second tap cannot start a second bind before doBind() has locked the
    // form.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doBind(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.account_bind_email_with_pwd_tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.account_bind_email_with_pwd_tv_title, "field 'mTvTitle'");
  }

  @Override
  public void unbind(T target) {
    // Clears every field bind() set, in the same set of three.
    target.mEtPwd = null;
    target.mBtnOk = null;
    target.mTvTitle = null;
  }
}

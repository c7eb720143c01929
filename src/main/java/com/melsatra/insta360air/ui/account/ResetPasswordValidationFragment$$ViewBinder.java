/*
 * Binds the tip text, the password and captcha fields, and the send and confirm buttons of
 * ResetPasswordValidationFragment by view id. findRequiredView fails with the quoted description
 * if the layout lacks one. Send and confirm clicks reach onSendClick and onConfirmClick through
 * debouncing listeners, which drop rapid repeat taps. unbind nulls every field, so the fragment
 * holds no views after ButterKnife.unbind in onDestroyView.
 */
package com.melsatra.insta360air.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.widget.AccountEditText;

public class ResetPasswordValidationFragment$$ViewBinder<T extends ResetPasswordValidationFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.reset_password_validation_tv_tip, "field 'mTvTip'");
    target.mTvTip = finder.castView(view, R.id.reset_password_validation_tv_tip, "field 'mTvTip'");
    view = finder.findRequiredView(source, R.id.reset_password_validation_et_password, "field 'mEtPassword'");
    target.mEtPassword = finder.castView(view, R.id.reset_password_validation_et_password, "field 'mEtPassword'");
    view = finder.findRequiredView(source, R.id.reset_password_validation_et_captcha, "field 'mEtCaptcha'");
    target.mEtCaptcha = finder.castView(view, R.id.reset_password_validation_et_captcha, "field 'mEtCaptcha'");
    // One view serves as both the mBtnSend field and the click source, so its listener is attached
    // right after the cast.
    view = finder.findRequiredView(source, R.id.reset_password_validation_btn_send, "field 'mBtnSend' and method 'onSendClick'");
    target.mBtnSend = finder.castView(view, R.id.reset_password_validation_btn_send, "field 'mBtnSend'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSendClick(p0);
      }
    });
    // Same pattern for confirm: the looked-up view is reused for the listener once it has been
    // cast into mBtnConfirm.
    view = finder.findRequiredView(source, R.id.reset_password_validation_btn_confirm, "field 'mBtnConfirm' and method 'onConfirmClick'");
    target.mBtnConfirm = finder.castView(view, R.id.reset_password_validation_btn_confirm, "field 'mBtnConfirm'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onConfirmClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTvTip = null;
    target.mEtPassword = null;
    target.mEtCaptcha = null;
    target.mBtnSend = null;
    target.mBtnConfirm = null;
  }
}

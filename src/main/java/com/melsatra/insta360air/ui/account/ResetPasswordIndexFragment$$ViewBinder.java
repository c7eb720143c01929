/*
 * Looks up the account field and the send button by view id and puts them into the fragment's
 * fields. A debouncing listener sends clicks on the send button to sendCaptcha and drops rapid
 * repeat taps. findRequiredView fails with the quoted description if the layout lacks a view, and
 * unbind clears both fields.
 */
package com.melsatra.insta360air.ui.account;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.widget.AccountEditText;

public class ResetPasswordIndexFragment$$ViewBinder<T extends ResetPasswordIndexFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.reset_password_index_et_account, "field 'mEtAccount'");
    target.mEtAccount = finder.castView(view, R.id.reset_password_index_et_account, "field 'mEtAccount'");
    view = finder.findRequiredView(source, R.id.reset_password_btn_send, "field 'mBtnSend' and method 'sendCaptcha'");
    target.mBtnSend = finder.castView(view, R.id.reset_password_btn_send, "field 'mBtnSend'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.sendCaptcha(p0);
      }
    });
  }

  /**
   * Runs through ButterKnife.unbind in the fragment's onDestroyView, so the fragment keeps no
   * views after its view is gone.
   */
  @Override public void unbind(T target) {
    target.mEtAccount = null;
    target.mBtnSend = null;
  }
}

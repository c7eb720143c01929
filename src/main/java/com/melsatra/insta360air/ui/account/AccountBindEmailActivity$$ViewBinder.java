/*
 * Wires AccountBindEmailActivity's email field and bind button to their views and routes button
 * clicks to doBind(). findRequiredView fails with the quoted field description when the layout
 * lacks an id. unbind() clears both fields so the activity holds no views afterwards.
 */
package com.melsatra.insta360air.ui.account;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.widget.AccountEditText;

public class AccountBindEmailActivity$$ViewBinder<T extends AccountBindEmailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.account_bind_email_et_account, "field 'mEtAccount'");
    target.mEtAccount = finder.castView(view, R.id.account_bind_email_et_account, "field 'mEtAccount'");
    view = finder.findRequiredView(source, R.id.account_bind_email_btn_bind, "field 'mBtnBind' and method 'doBind'");
    target.mBtnBind = finder.castView(view, R.id.account_bind_email_btn_bind, "field 'mBtnBind'");
    // The debouncing listener ignores further clicks until the main thread has moved past the
    // current one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doBind(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mEtAccount = null;
    target.mBtnBind = null;
  }
}

/*
 * Connects AccountSuccessActivity's header bar and result text fields to their views and wires the
 * OK button to doOk through a debouncing listener. unbind clears only the two fields.
 */
package com.melsatra.insta360air.ui.account;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.widget.HeaderBar;

public class AccountSuccessActivity$$ViewBinder<T extends com.melsatra.insta360air.ui.account.AccountSuccessActivity> implements ButterKnife.ViewBinder<T> {
  @Override @SuppressWarnings("all")
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.account_signup_success_headerBar, "field 'mHeaderBar'");
    target.mHeaderBar = finder.<HeaderBar>castView(view, R.id.account_signup_success_headerBar, "field 'mHeaderBar'");
    view = finder.findRequiredView(source, R.id.account_signup_success_tv_result, "field 'mTvResult'");
    target.mTvResult = finder.<TextView>castView(view, R.id.account_signup_success_tv_result, "field 'mTvResult'");
    // The OK button is bound only for its click, so no field is stored for it and unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.success_btn_ok, "method 'doOk'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.doOk();
      }
    });
  }

  /**
   * The click listener stays attached; only the two view fields are set to null.
   */
  @Override @SuppressWarnings("all")
  public void unbind(T target) {
    target.mHeaderBar = null;
    target.mTvResult = null;
  }
}

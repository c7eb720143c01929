/*
 * Binds SignupWithCloudActivity's two input fields, submit button and progress indicator into its
 * fields, and makes a tap on the submit button call doSignup; unbind clears all four fields.
 */
package com.melsatra.insta360air.ui.account;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class SignupWithCloudActivity$$ViewBinder<T extends SignupWithCloudActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every view is required, so a missing id throws during bind rather than failing later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.accountEditText, "field 'accountEditText'");
    target.accountEditText = finder.castView(view, R.id.accountEditText, "field 'accountEditText'");
    view = finder.findRequiredView(source, R.id.passwordEditText, "field 'passwordEditText'");
    target.passwordEditText = finder.castView(view, R.id.passwordEditText, "field 'passwordEditText'");
    // The ok button is both stored as mOkButton and given the debounced listener, so very rapid
    // repeat taps are dropped before reaching doSignup.
    view = finder.findRequiredView(source, R.id.okButton, "field 'mOkButton' and method 'doSignup'");
    target.mOkButton = finder.castView(view, R.id.okButton, "field 'mOkButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.doSignup(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pb_requesting, "field 'mPbRequesting'");
    target.mPbRequesting = finder.castView(view, R.id.pb_requesting, "field 'mPbRequesting'");
  }

  @Override public void unbind(T target) {
    target.accountEditText = null;
    target.passwordEditText = null;
    target.mOkButton = null;
    target.mPbRequesting = null;
  }
}

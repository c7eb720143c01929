/*
 * Wires SignupEntryActivity's layout to it: bind looks up three views and two click targets in the
 * given source, stores the views in the activity's fields and routes taps to its handlers; unbind
 * clears those fields afterwards.
 */
package com.melsatra.insta360air.ui.account;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class SignupEntryActivity$$ViewBinder<T extends SignupEntryActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, so a missing id fails here with the quoted description
   * instead of leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.agreementTextView, "field 'agreementTextView'");
    target.agreementTextView = finder.castView(view, R.id.agreementTextView, "field 'agreementTextView'");
    view = finder.findRequiredView(source, R.id.signupCloudButton, "field 'signupCloudButton' and method 'onClickSignupCloudButton'");
    target.signupCloudButton = finder.castView(view, R.id.signupCloudButton, "field 'signupCloudButton'");
    // DebouncingOnClickListener drops very rapid repeat taps before they reach the activity's
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickSignupCloudButton(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.signupCloudDescTextView, "field 'signupCloudDescTextView'");
    target.signupCloudDescTextView = finder.castView(view, R.id.signupCloudDescTextView, "field 'signupCloudDescTextView'");
    // The signup button is looked up only to attach a listener; no field holds it, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.signupButton, "method 'onClickSignupButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickSignupButton(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.agreementTextView = null;
    target.signupCloudButton = null;
    target.signupCloudDescTextView = null;
  }
}

/*
 * Connects AccountSignupIndexActivity's annotated fields and click handlers to views found in the
 * given source. bind looks up each required view by id, casts it to the field's type and stores it
 * on the target. It also attaches debouncing click listeners that forward to onNextStepClick,
 * onFacebookClick and onWechatClick. unbind clears the five view fields again.
 */
package com.melsatra.insta360air.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.view.CircularProgress;
import com.melsatra.insta360air.widget.AccountEditText;

/**
 * T is bounded by the activity so the binder can write its package-private view fields and call
 * its handler methods directly.
 */
public class AccountSignupIndexActivity$$ViewBinder<T extends com.melsatra.insta360air.ui.account.AccountSignupIndexActivity> implements ButterKnife.ViewBinder<T> {
  @Override @SuppressWarnings("all")
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field, and the method where one exists, for ButterKnife's
    // error if the view is missing or has the wrong type.
    view = finder.findRequiredView(source, R.id.account_signup_index_et_account, "field 'mEtAccount'");
    target.mEtAccount = finder.<AccountEditText>castView(view, R.id.account_signup_index_et_account, "field 'mEtAccount'");
    view = finder.findRequiredView(source, R.id.account_signup_index_btn_next_step, "field 'mBtnNextStep' and method 'onNextStepClick'");
    target.mBtnNextStep = finder.<Button>castView(view, R.id.account_signup_index_btn_next_step, "field 'mBtnNextStep'");
    // DebouncingOnClickListener ignores a rapid second tap, so one quick double tap on Next sends
    // one request rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // Only the Next handler receives the clicked view; the other two handlers take no
        // arguments.
        target.onNextStepClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.account_signup_index_pb_loading, "field 'mPbLoading'");
    target.mPbLoading = finder.<CircularProgress>castView(view, R.id.account_signup_index_pb_loading, "field 'mPbLoading'");
    view = finder.findRequiredView(source, R.id.account_signup_index_ll_facebook, "field 'mLlFb' and method 'onFacebookClick'");
    target.mLlFb = finder.<LinearLayout>castView(view, R.id.account_signup_index_ll_facebook, "field 'mLlFb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFacebookClick();
      }
    });
    view = finder.findRequiredView(source, R.id.account_signup_index_ll_wechat, "field 'mLlWeixin' and method 'onWechatClick'");
    target.mLlWeixin = finder.<LinearLayout>castView(view, R.id.account_signup_index_ll_wechat, "field 'mLlWeixin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onWechatClick();
      }
    });
  }

  @Override @SuppressWarnings("all")
  public void unbind(T target) {
    target.mEtAccount = null;
    target.mBtnNextStep = null;
    target.mPbLoading = null;
    target.mLlFb = null;
    target.mLlWeixin = null;
  }
}

/*
 * Connects a UserShareActivity's layout views to its fields and click handlers through
 * ButterKnife. bind looks up each required view by resource id in the source, casts it into the
 * matching field on the target, and attaches debounced click listeners that forward taps on the
 * header bar and the btn_i_know button to onHeaderBarClick and onIKnowClick. unbind clears the
 * same fields afterwards. bind must run before the activity reads any of these fields; a missing
 * view makes the lookup fail with the quoted description.
 */
package com.melsatra.insta360air.ui.account;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class UserShareActivity$$ViewBinder<T extends UserShareActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.refreshView, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.refreshView, "field 'refreshLayout'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.rl_bg, "field 'mRlBg'");
    target.mRlBg = finder.castView(view, R.id.rl_bg, "field 'mRlBg'");
    view = finder.findRequiredView(source, R.id.iv_bg_icon, "field 'mIvBgIcon'");
    target.mIvBgIcon = finder.castView(view, R.id.iv_bg_icon, "field 'mIvBgIcon'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    // The header bar is both a field and a click target, so its description names both, and that
    // text is what appears if the view is missing.
    view = finder.findRequiredView(source, R.id.headerBar, "field 'mHeaderBar' and method 'onHeaderBarClick'");
    target.mHeaderBar = finder.castView(view, R.id.headerBar, "field 'mHeaderBar'");
    // The debouncing listener drops repeat taps that arrive in quick succession, so one burst of
    // taps triggers the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHeaderBarClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_recommended_tip, "field 'rlRecommendedTip'");
    target.rlRecommendedTip = finder.castView(view, R.id.rl_recommended_tip, "field 'rlRecommendedTip'");
    view = finder.findRequiredView(source, R.id.iv_blingbling_tip, "field 'ivBlingblingTip'");
    target.ivBlingblingTip = finder.castView(view, R.id.iv_blingbling_tip, "field 'ivBlingblingTip'");
    view = finder.findRequiredView(source, R.id.tv_recommend_tip, "field 'tvRecommendTip'");
    target.tvRecommendTip = finder.castView(view, R.id.tv_recommend_tip, "field 'tvRecommendTip'");
    // This button is bound only for its click handler; no activity field receives it, so unbind
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.btn_i_know, "method 'onIKnowClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIKnowClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Nulls every field that bind assigned; the click listeners stay attached to the views.
    target.refreshLayout = null;
    target.recyclerView = null;
    target.mRlBg = null;
    target.mIvBgIcon = null;
    target.mTvTitle = null;
    target.mHeaderBar = null;
    target.rlRecommendedTip = null;
    target.ivBlingblingTip = null;
    target.tvRecommendTip = null;
  }
}

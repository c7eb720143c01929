/*
 * Holds the header view's ibtn_close button in MyHeaderViewHolder's ibtnClose field on bind and
 * clears it on unbind, so the header view handed to the adapter must contain that id.
 */
package com.melsatra.insta360air.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

public class DailyRecommendAdapter$MyHeaderViewHolder$$ViewBinder<T extends DailyRecommendAdapter.MyHeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ibtn_close, "field 'ibtnClose'");
    target.ibtnClose = finder.castView(view, R.id.ibtn_close, "field 'ibtnClose'");
  }

  @Override
  public void unbind(T target) {
    target.ibtnClose = null;
  }
}

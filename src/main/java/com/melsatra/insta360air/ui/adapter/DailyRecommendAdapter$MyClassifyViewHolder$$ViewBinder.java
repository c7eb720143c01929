/*
 * Holds the tv_date view of a date row in MyClassifyViewHolder's dateTv field on bind and sets the
 * field back to null on unbind; bind fails if the row lacks tv_date.
 */
package com.melsatra.insta360air.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

public class DailyRecommendAdapter$MyClassifyViewHolder$$ViewBinder<T extends DailyRecommendAdapter.MyClassifyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_date, "field 'dateTv'");
    target.dateTv = finder.castView(view, R.id.tv_date, "field 'dateTv'");
  }

  @Override
  public void unbind(T target) {
    target.dateTv = null;
  }
}

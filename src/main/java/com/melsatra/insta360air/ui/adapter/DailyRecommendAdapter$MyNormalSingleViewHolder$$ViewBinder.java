/*
 * Fills the six @Bind fields of a single-item holder from its row view and sets them back to null
 * on unbind. MyNormalSingleViewHolder's constructor reaches this binder through ButterKnife.bind.
 */
package com.melsatra.insta360air.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

public class DailyRecommendAdapter$MyNormalSingleViewHolder$$ViewBinder<T extends DailyRecommendAdapter.MyNormalSingleViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Only view_recommend_normal_single_item is inflated for this holder, so that layout must hold
   * all six ids; a missing id makes findRequiredView fail when the holder is created.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_cover, "field 'coverIv'");
    target.coverIv = finder.castView(view, R.id.iv_cover, "field 'coverIv'");
    view = finder.findRequiredView(source, R.id.rl_image, "field 'imageLayout'");
    target.imageLayout = finder.castView(view, R.id.rl_image, "field 'imageLayout'");
    view = finder.findRequiredView(source, R.id.tv_location, "field 'locationTv'");
    target.locationTv = finder.castView(view, R.id.tv_location, "field 'locationTv'");
    view = finder.findRequiredView(source, R.id.tv_like, "field 'likeTv'");
    target.likeTv = finder.castView(view, R.id.tv_like, "field 'likeTv'");
    view = finder.findRequiredView(source, R.id.iv_ic_like, "field 'likeIv'");
    target.likeIv = finder.castView(view, R.id.iv_ic_like, "field 'likeIv'");
    view = finder.findRequiredView(source, R.id.ll_like, "field 'likeLayout'");
    target.likeLayout = finder.castView(view, R.id.ll_like, "field 'likeLayout'");
  }

  @Override
  public void unbind(T target) {
    target.coverIv = null;
    target.imageLayout = null;
    target.locationTv = null;
    target.likeTv = null;
    target.likeIv = null;
    target.likeLayout = null;
  }
}

/*
 * Connects each @Bind field of a pair-row holder to its view inside the row. bind looks up
 * fourteen views by id, seven for the left item and seven for the right, and assigns each one cast
 * to the field's declared type. unbind sets the same fourteen fields back to null. The left and
 * right groups use matching ids, so the left fields come first and the right fields follow in the
 * same order. MyNormalPairViewHolder's constructor reaches this binder through ButterKnife.bind.
 */
package com.melsatra.insta360air.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

public class DailyRecommendAdapter$MyNormalPairViewHolder$$ViewBinder<T extends DailyRecommendAdapter.MyNormalPairViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field description when an id is missing from the row,
   * so every layout that getViewId may inflate for types 2 to 4 must contain all fourteen ids.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // castView casts the found view to the field's declared type; a view of another class under
    // that id makes bind fail with the same description.
    view = finder.findRequiredView(source, R.id.iv_left_cover, "field 'coverLeftIv'");
    target.coverLeftIv = finder.castView(view, R.id.iv_left_cover, "field 'coverLeftIv'");
    view = finder.findRequiredView(source, R.id.rl_left_image, "field 'imageLeftLayout'");
    target.imageLeftLayout = finder.castView(view, R.id.rl_left_image, "field 'imageLeftLayout'");
    view = finder.findRequiredView(source, R.id.ll_left_gps, "field 'gpsLeftLayout'");
    target.gpsLeftLayout = finder.castView(view, R.id.ll_left_gps, "field 'gpsLeftLayout'");
    view = finder.findRequiredView(source, R.id.tv_left_location, "field 'locationLeftTv'");
    target.locationLeftTv = finder.castView(view, R.id.tv_left_location, "field 'locationLeftTv'");
    view = finder.findRequiredView(source, R.id.tv_left_like, "field 'likeLeftTv'");
    target.likeLeftTv = finder.castView(view, R.id.tv_left_like, "field 'likeLeftTv'");
    view = finder.findRequiredView(source, R.id.iv_left_like, "field 'likeLeftIv'");
    target.likeLeftIv = finder.castView(view, R.id.iv_left_like, "field 'likeLeftIv'");
    view = finder.findRequiredView(source, R.id.ll_left_like, "field 'likeLeftLayout'");
    target.likeLeftLayout = finder.castView(view, R.id.ll_left_like, "field 'likeLeftLayout'");
    view = finder.findRequiredView(source, R.id.iv_right_cover, "field 'coverRightIv'");
    target.coverRightIv = finder.castView(view, R.id.iv_right_cover, "field 'coverRightIv'");
    view = finder.findRequiredView(source, R.id.rl_right_image, "field 'imageRightLayout'");
    target.imageRightLayout = finder.castView(view, R.id.rl_right_image, "field 'imageRightLayout'");
    view = finder.findRequiredView(source, R.id.ll_right_gps, "field 'gpsRightLayout'");
    target.gpsRightLayout = finder.castView(view, R.id.ll_right_gps, "field 'gpsRightLayout'");
    view = finder.findRequiredView(source, R.id.tv_right_location, "field 'locationRightTv'");
    target.locationRightTv = finder.castView(view, R.id.tv_right_location, "field 'locationRightTv'");
    view = finder.findRequiredView(source, R.id.tv_right_like, "field 'likeRightTv'");
    target.likeRightTv = finder.castView(view, R.id.tv_right_like, "field 'likeRightTv'");
    view = finder.findRequiredView(source, R.id.iv_right_like, "field 'likeRightIv'");
    target.likeRightIv = finder.castView(view, R.id.iv_right_like, "field 'likeRightIv'");
    view = finder.findRequiredView(source, R.id.ll_right_like, "field 'likeRightLayout'");
    target.likeRightLayout = finder.castView(view, R.id.ll_right_like, "field 'likeRightLayout'");
  }

  /**
   * Drops the holder's references to the row's views; the set of fields cleared here must match
   * the set assigned in bind.
   */
  @Override
  public void unbind(T target) {
    target.coverLeftIv = null;
    target.imageLeftLayout = null;
    target.gpsLeftLayout = null;
    target.locationLeftTv = null;
    target.likeLeftTv = null;
    target.likeLeftIv = null;
    target.likeLeftLayout = null;
    target.coverRightIv = null;
    target.imageRightLayout = null;
    target.gpsRightLayout = null;
    target.locationRightTv = null;
    target.likeRightTv = null;
    target.likeRightIv = null;
    target.likeRightLayout = null;
  }
}

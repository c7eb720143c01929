/*
 * Wires the fragment's view fields to the inflated layout for ButterKnife. bind looks up each view
 * by resource id in source, and the finder fails if one is absent. It then casts the view into the
 * matching field of target. unbind sets the same eight fields back to null so the fragment no
 * longer holds the views.
 */
package com.melsatra.insta360air.ui.capture.components;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

public class LiveDynamicFragment$$ViewBinder<T extends LiveDynamicFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch variable is reused for every lookup. The quoted string names the field, so a
    // missing or wrongly typed view is reported against that field.
    View view;
    view = finder.findRequiredView(source, R.id.rv_commend_list, "field 'mCommendList'");
    target.mCommendList = finder.castView(view, R.id.rv_commend_list, "field 'mCommendList'");
    view = finder.findRequiredView(source, R.id.live_comment_tab, "field 'mLiveTab'");
    target.mLiveTab = finder.castView(view, R.id.live_comment_tab, "field 'mLiveTab'");
    view = finder.findRequiredView(source, R.id.rl_expand_ctrl, "field 'mExpandCtrlPanel'");
    target.mExpandCtrlPanel = finder.castView(view, R.id.rl_expand_ctrl, "field 'mExpandCtrlPanel'");
    view = finder.findRequiredView(source, R.id.iv_expand_arrow, "field 'mExpandArrow'");
    target.mExpandArrow = finder.castView(view, R.id.iv_expand_arrow, "field 'mExpandArrow'");
    view = finder.findRequiredView(source, R.id.ll_likeAnimator, "field 'mLikeAnimator'");
    target.mLikeAnimator = finder.castView(view, R.id.ll_likeAnimator, "field 'mLikeAnimator'");
    view = finder.findRequiredView(source, R.id.comments_count, "field 'tvComments'");
    target.tvComments = finder.castView(view, R.id.comments_count, "field 'tvComments'");
    view = finder.findRequiredView(source, R.id.reactions_count, "field 'tvReactions'");
    target.tvReactions = finder.castView(view, R.id.reactions_count, "field 'tvReactions'");
    view = finder.findRequiredView(source, R.id.viewers_count, "field 'tvLiveViews'");
    target.tvLiveViews = finder.castView(view, R.id.viewers_count, "field 'tvLiveViews'");
  }

  @Override
  public void unbind(T target) {
    // Must clear every field that bind sets; a field added to bind but left out here would keep
    // its view reachable after unbind.
    target.mCommendList = null;
    target.mLiveTab = null;
    target.mExpandCtrlPanel = null;
    target.mExpandArrow = null;
    target.mLikeAnimator = null;
    target.tvComments = null;
    target.tvReactions = null;
    target.tvLiveViews = null;
  }
}

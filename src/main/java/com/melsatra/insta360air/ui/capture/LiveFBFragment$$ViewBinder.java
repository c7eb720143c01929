/*
 * Looks up each of LiveFBFragment's six annotated view fields by resource id in the source view,
 * casts it to the field's declared type and assigns it; unbind nulls the same six fields so the
 * fragment drops its view references.
 */
package com.melsatra.insta360air.ui.capture;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

public class LiveFBFragment$$ViewBinder<T extends com.melsatra.insta360air.ui.capture.LiveFBFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup passes a "field '...'" description that Butter Knife puts in the error it raises
    // when the id is absent, so a missing view fails here rather than as a later null dereference.
    view = finder.findRequiredView(source, R.id.ed_fb_title, "field 'mEdFbTitle'");
    target.mEdFbTitle = (EditText) finder.castView(view, R.id.ed_fb_title, "field 'mEdFbTitle'");
    view = finder.findRequiredView(source, R.id.tv_fb_account, "field 'mTvFbAccount'");
    target.mTvFbAccount = (TextView) finder.castView(view, R.id.tv_fb_account, "field 'mTvFbAccount'");
    view = finder.findRequiredView(source, R.id.tv_fb_share_to, "field 'mTvFbShareTo'");
    target.mTvFbShareTo = (TextView) finder.castView(view, R.id.tv_fb_share_to, "field 'mTvFbShareTo'");
    view = finder.findRequiredView(source, R.id.tv_text_left, "field 'mTvTextLeft'");
    target.mTvTextLeft = (TextView) finder.castView(view, R.id.tv_text_left, "field 'mTvTextLeft'");
    view = finder.findRequiredView(source, R.id.rl_fb_account, "field 'mRlFbAccount'");
    target.mRlFbAccount = (RelativeLayout) finder.castView(view, R.id.rl_fb_account, "field 'mRlFbAccount'");
    view = finder.findRequiredView(source, R.id.rl_fb_share_to, "field 'mRlFbShareTo'");
    target.mRlFbShareTo = (RelativeLayout) finder.castView(view, R.id.rl_fb_share_to, "field 'mRlFbShareTo'");
  }

  @Override
  public void unbind(T target) {
    // Must stay in step with bind: any field added there needs clearing here too.
    target.mEdFbTitle = null;
    target.mTvFbAccount = null;
    target.mTvFbShareTo = null;
    target.mTvTextLeft = null;
    target.mRlFbAccount = null;
    target.mRlFbShareTo = null;
  }
}

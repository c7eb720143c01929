/*
 * Binds LiveWeiboFragment's four views: the title editor, the account name label, the
 * remaining-characters counter and the account row. No click listeners are attached here; the
 * fragment sets the account row's handler itself. unbind nulls the same four fields.
 */
package com.melsatra.insta360air.ui.capture;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

public class LiveWeiboFragment$$ViewBinder<T extends LiveWeiboFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails with an error naming the quoted field if the id is missing or the view has
    // another type.
    view = finder.findRequiredView(source, R.id.ed_weibo_title, "field 'mEdWeiboTitle'");
    target.mEdWeiboTitle = (EditText) finder.castView(view, R.id.ed_weibo_title, "field 'mEdWeiboTitle'");
    view = finder.findRequiredView(source, R.id.tv_weibo_account, "field 'mTvWeiboAccount'");
    target.mTvWeiboAccount = (TextView) finder.castView(view, R.id.tv_weibo_account, "field 'mTvWeiboAccount'");
    view = finder.findRequiredView(source, R.id.tv_text_left, "field 'mTvTextLeft'");
    target.mTvTextLeft = (TextView) finder.castView(view, R.id.tv_text_left, "field 'mTvTextLeft'");
    view = finder.findRequiredView(source, R.id.rl_weibo_account, "field 'mRlWeiboAccount'");
    target.mRlWeiboAccount = (RelativeLayout) finder.castView(view, R.id.rl_weibo_account, "field 'mRlWeiboAccount'");
  }

  @Override
  public void unbind(T target) {
    target.mEdWeiboTitle = null;
    target.mTvWeiboAccount = null;
    target.mTvTextLeft = null;
    target.mRlWeiboAccount = null;
  }
}

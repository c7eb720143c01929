/*
 * Binds the activity's list and connects the back and confirm views to onBackClicked and
 * onConfirmClicked through ButterKnife's debouncing listener, which drops a click that arrives too
 * soon after the previous one. Each of the three views must exist in the layout. Only mList is
 * cleared on unbind, because the two buttons are not kept in fields.
 */
package com.melsatra.insta360air.ui.share;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class ShareToWeiboAcitivity$$ViewBinder<T extends ShareToWeiboAcitivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.share_to_weibo_list, "field 'mList'");
    target.mList = finder.castView(view, R.id.share_to_weibo_list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.share_to_weibo_back, "method 'onBackClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.share_to_weibo_confirm, "method 'onConfirmClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onConfirmClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mList = null;
  }
}

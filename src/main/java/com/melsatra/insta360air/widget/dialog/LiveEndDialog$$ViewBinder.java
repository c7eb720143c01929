/*
 * Wires LiveEndDialog's avatar, message and placeholder views from the inflated layout and routes
 * taps on the confirm button to sure(). bind resolves each id with a required lookup, which fails
 * with an error naming the field if the layout lacks it, then casts the view into the field;
 * unbind clears only the three fields.
 */
package com.melsatra.insta360air.widget.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class LiveEndDialog$$ViewBinder<T extends LiveEndDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fb_user_avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.fb_user_avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.live_end_msg, "field 'tvLiveEndMsg'");
    target.tvLiveEndMsg = finder.castView(view, R.id.live_end_msg, "field 'tvLiveEndMsg'");
    view = finder.findRequiredView(source, R.id.fb_user_placeholder, "field 'placeholder'");
    target.placeholder = finder.castView(view, R.id.fb_user_placeholder, "field 'placeholder'");
    view = finder.findRequiredView(source, R.id.live_sure_btn, "method 'sure'");
    // Debounced, so a quick burst of taps calls sure() once rather than once per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sure();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.avatar = null;
    target.tvLiveEndMsg = null;
    target.placeholder = null;
  }
}

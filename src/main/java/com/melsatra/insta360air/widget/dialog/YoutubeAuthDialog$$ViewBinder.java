/*
 * Generated ButterKnife binder that wires the YoutubeAuthDialog view tree into the dialog's fields
 * and click handlers. bind looks up four views by resource id and stores them, cast to their field
 * types. It then attaches debounced click listeners that forward to the dialog's browser and
 * cancel methods. unbind clears the four fields so the dialog no longer holds those views.
 */
package com.melsatra.insta360air.widget.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class YoutubeAuthDialog$$ViewBinder<T extends YoutubeAuthDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from source; the description string only names
    // the field or method in that error.
    view = finder.findRequiredView(source, R.id.channel_no_access_tv, "field 'tvChannelMsg'");
    target.tvChannelMsg = finder.castView(view, R.id.channel_no_access_tv, "field 'tvChannelMsg'");
    view = finder.findRequiredView(source, R.id.channel_open, "field 'llChannelOpen'");
    target.llChannelOpen = finder.castView(view, R.id.channel_open, "field 'llChannelOpen'");
    view = finder.findRequiredView(source, R.id.channel_open_tv, "field 'tvChannelOpen'");
    target.tvChannelOpen = finder.castView(view, R.id.channel_open_tv, "field 'tvChannelOpen'");
    view = finder.findRequiredView(source, R.id.channel_open_ll, "field 'lineChannelOpen'");
    target.lineChannelOpen = finder.castView(view, R.id.channel_open_ll, "field 'lineChannelOpen'");
    view = finder.findRequiredView(source, R.id.channel_browser_btn, "method 'browser'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.browser();
      }
    });
    view = finder.findRequiredView(source, R.id.channel_cancel_btn, "method 'cancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cancel();
      }
    });
  }

  /**
   * Only the view fields are cleared; the click listeners stay on their views and still hold the
   * final target reference.
   */
  @Override public void unbind(T target) {
    target.tvChannelMsg = null;
    target.llChannelOpen = null;
    target.tvChannelOpen = null;
    target.lineChannelOpen = null;
  }
}

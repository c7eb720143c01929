/*
 * Wires a BroadcastActivity to its inflated layout. bind looks up five required views and stores
 * them in the activity's package-visible fields. It then attaches click handlers that forward taps
 * on four more views to back, changeStartTime, changeEndTime and confirm. unbind clears the five
 * view fields again, and the activity's background callbacks test those fields for null before
 * touching the UI.
 */
package com.melsatra.insta360air.ui.capture;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class BroadcastActivity$$ViewBinder<T extends BroadcastActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description if the id is absent from source, so a
    // layout missing any of these ids breaks binding instead of leaving a null field behind.
    view = finder.findRequiredView(source, R.id.tv_yt_start_time, "field 'tvStartTime'");
    target.tvStartTime = finder.castView(view, R.id.tv_yt_start_time, "field 'tvStartTime'");
    view = finder.findRequiredView(source, R.id.tv_yt_end_time, "field 'tvEndTime'");
    target.tvEndTime = finder.castView(view, R.id.tv_yt_end_time, "field 'tvEndTime'");
    view = finder.findRequiredView(source, R.id.ed_yt_title, "field 'edTitle'");
    target.edTitle = finder.castView(view, R.id.ed_yt_title, "field 'edTitle'");
    view = finder.findRequiredView(source, R.id.ed_yt_describe, "field 'edDescription'");
    target.edDescription = finder.castView(view, R.id.ed_yt_describe, "field 'edDescription'");
    view = finder.findRequiredView(source, R.id.broadcast_header_title, "field 'headerTitle'");
    target.headerTitle = finder.castView(view, R.id.broadcast_header_title, "field 'headerTitle'");
    view = finder.findRequiredView(source, R.id.iv_back, "method 'back'");
    // The debouncing listener ignores a repeat click that arrives before the previous one has been
    // handled, which keeps a quick double tap from running the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_yt_start_time, "method 'changeStartTime'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.changeStartTime();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_yt_end_time, "method 'changeEndTime'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.changeEndTime();
      }
    });
    view = finder.findRequiredView(source, R.id.yt_confirm, "method 'confirm'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.confirm();
      }
    });
  }

  /**
   * Only the view fields are cleared here; the click listeners stay attached to the views
   * themselves and still reference the target.
   */
  @Override
  public void unbind(T target) {
    target.tvStartTime = null;
    target.tvEndTime = null;
    target.edTitle = null;
    target.edDescription = null;
    target.headerTitle = null;
  }
}

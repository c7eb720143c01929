/*
 * Connects LiveTimeActivity to its layout: bind looks up six views into the activity's fields and
 * attaches debounced click listeners that forward four controls to back, confirm, selectData and
 * selectTime. unbind clears only the six view fields, so the click listeners stay on the views.
 */
package com.melsatra.insta360air.ui.capture;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class LiveTimeActivity$$ViewBinder<T extends LiveTimeActivity> implements ButterKnife.ViewBinder<T> {
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is absent from the
    // layout, and castView does the same when the view has another type. A layout change therefore
    // shows up at bind time rather than as a null later.
    view = finder.findRequiredView(source, R.id.switcher, "field 'switcher'");
    target.switcher = (SwitchCompat) finder.castView(view, R.id.switcher, "field 'switcher'");
    view = finder.findRequiredView(source, R.id.live_time_title, "field 'timeTitle'");
    target.timeTitle = (TextView) finder.castView(view, R.id.live_time_title, "field 'timeTitle'");
    view = finder.findRequiredView(source, R.id.tv_live_date, "field 'tvDate'");
    target.tvDate = (TextView) finder.castView(view, R.id.tv_live_date, "field 'tvDate'");
    view = finder.findRequiredView(source, R.id.tv_live_hour_minute, "field 'tvTime'");
    target.tvTime = (TextView) finder.castView(view, R.id.tv_live_hour_minute, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.set_youtube_end_time, "field 'endTimeLayout'");
    target.endTimeLayout = (RelativeLayout) finder.castView(view, R.id.set_youtube_end_time, "field 'endTimeLayout'");
    view = finder.findRequiredView(source, R.id.ll_youtube_end_time, "field 'endTimeContent'");
    target.endTimeContent = (LinearLayout) finder.castView(view, R.id.ll_youtube_end_time, "field 'endTimeContent'");
    view = finder.findRequiredView(source, R.id.iv_back, "method 'back'");
    ((View)view).setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.live_time_confirm, "method 'confirm'");
    ((View)view).setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.confirm();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_live_date, "method 'selectData'");
    ((View)view).setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.selectData();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_hour_minute, "method 'selectTime'");
    ((View)view).setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.selectTime();
      }
    });
  }

  /**
   * Only the view fields are cleared; the listeners set in bind stay on their views and still
   * refer to target.
   */
  public void unbind(T target) {
    target.switcher = null;
    target.timeTitle = null;
    target.tvDate = null;
    target.tvTime = null;
    target.endTimeLayout = null;
    target.endTimeContent = null;
  }
}

/*
 * Wires a TimeLineFragment's four view fields to the views with matching ids in the given source,
 * and clears them again in unbind. Each lookup is required, so a layout missing one of these ids
 * fails in bind instead of leaving a null field. The quoted field name is passed along for that
 * failure message.
 */
package com.melsatra.insta360air.ui.capture.ShareToFragment;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

public class TimeLineFragment$$ViewBinder<T extends TimeLineFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.list, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.empty_layout, "field 'emptyLayout'");
    target.emptyLayout = finder.castView(view, R.id.empty_layout, "field 'emptyLayout'");
    view = finder.findRequiredView(source, R.id.share_to_loading, "field 'loadingLayout'");
    target.loadingLayout = finder.castView(view, R.id.share_to_loading, "field 'loadingLayout'");
    view = finder.findRequiredView(source, R.id.empty_msg, "field 'tvMsg'");
    target.tvMsg = finder.castView(view, R.id.empty_msg, "field 'tvMsg'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields drops the fragment's references to the views. The fields stay unusable
    // until the next bind.
    target.recyclerView = null;
    target.emptyLayout = null;
    target.loadingLayout = null;
    target.tvMsg = null;
  }
}

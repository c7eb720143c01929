/*
 * Connects the fragment's annotated view fields and click handlers to its inflated layout. bind
 * looks up each view by resource id in the given source, casts it to the field's type and assigns
 * it. For each clickable view it also installs a debouncing listener that forwards the click to
 * the fragment's handler. unbind clears the same fields afterwards, and bind must run before the
 * fragment touches any of them.
 */
package com.melsatra.insta360air.ui.capture;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class LiveYTFragment$$ViewBinder<T extends LiveYTFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails if the id is absent from source. The quoted description names
   * the field or method in that failure message, so a layout missing any of these ids cannot be
   * bound.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_yt_account, "field 'tvYtAccount'");
    target.tvYtAccount = finder.castView(view, R.id.tv_yt_account, "field 'tvYtAccount'");
    // The same view is both a field and a click target, so the listener is set on the looked-up
    // view after the field is assigned.
    view = finder.findRequiredView(source, R.id.rl_yt_account, "field 'rlYtAccount' and method 'onClick'");
    target.rlYtAccount = finder.castView(view, R.id.rl_yt_account, "field 'rlYtAccount'");
    // DebouncingOnClickListener drops a click that arrives while another is still being handled,
    // so a quick double tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.fl_yt_live_broadcasts_group, "field 'broadcastLayout'");
    target.broadcastLayout = finder.castView(view, R.id.fl_yt_live_broadcasts_group, "field 'broadcastLayout'");
    view = finder.findRequiredView(source, R.id.broadcast_empty, "field 'emptyLayout'");
    target.emptyLayout = finder.castView(view, R.id.broadcast_empty, "field 'emptyLayout'");
    view = finder.findRequiredView(source, R.id.live_youtube_loading, "field 'loadingLayout'");
    target.loadingLayout = finder.castView(view, R.id.live_youtube_loading, "field 'loadingLayout'");
    view = finder.findRequiredView(source, R.id.fl_yt_live_content, "field 'llBroadcastContent'");
    target.llBroadcastContent = finder.castView(view, R.id.fl_yt_live_content, "field 'llBroadcastContent'");
    view = finder.findRequiredView(source, R.id.list, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.list, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.btn_delete, "field 'btnDelete' and method 'delete'");
    target.btnDelete = finder.castView(view, R.id.btn_delete, "field 'btnDelete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.delete();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_edit, "field 'btnEdit' and method 'edit'");
    target.btnEdit = finder.castView(view, R.id.btn_edit, "field 'btnEdit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.edit();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_share, "field 'btnShare' and method 'share'");
    target.btnShare = finder.castView(view, R.id.btn_share, "field 'btnShare'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.share();
      }
    });
    // The create button is only a click target and has no field, so unbind has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.btn_create_broadcast, "method 'gotoCreate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gotoCreate();
      }
    });
  }

  /**
   * Only the fields are nulled here. The click listeners stay on the views and still hold target
   * until the views are released.
   */
  @Override public void unbind(T target) {
    target.tvYtAccount = null;
    target.rlYtAccount = null;
    target.broadcastLayout = null;
    target.emptyLayout = null;
    target.loadingLayout = null;
    target.llBroadcastContent = null;
    target.recyclerView = null;
    target.btnDelete = null;
    target.btnEdit = null;
    target.btnShare = null;
  }
}

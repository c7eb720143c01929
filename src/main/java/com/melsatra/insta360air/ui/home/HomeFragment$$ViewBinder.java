/*
 * Binds the home fragment's views and click handlers from an inflated layout. bind looks up each
 * required view by id and casts it into the matching field on the target. It also attaches
 * debounced click listeners that forward to the target's methods. unbind sets the view fields back
 * to null. The target's fields are only usable between those two calls.
 */
package com.melsatra.insta360air.ui.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360air.R;

public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleTextVIew, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.titleTextVIew, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.recommend_list, "field 'mRecycleView'");
    target.mRecycleView = finder.castView(view, R.id.recommend_list, "field 'mRecycleView'");
    view = finder.findRequiredView(source, R.id.rl_refresh_layout, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.rl_refresh_layout, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.ll_loading_panel, "field 'mLoadingPanel'");
    target.mLoadingPanel = finder.castView(view, R.id.ll_loading_panel, "field 'mLoadingPanel'");
    // One lookup serves both the field and the click handler, so the description names both for
    // the message used if the view is missing.
    view = finder.findRequiredView(source, R.id.ll_load_error, "field 'mLoadErrorPanel' and method 'onLoadErrorPanelClick'");
    target.mLoadErrorPanel = finder.castView(view, R.id.ll_load_error, "field 'mLoadErrorPanel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoadErrorPanelClick();
      }
    });
    // The header bar gets only a click listener and no field, so unbind has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.home_header_bar, "method 'onHeaderBarClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHeaderBarClick(p0);
      }
    });
  }

  /**
   * Only the five view fields are reset here; the listeners set in bind are not removed by this
   * method.
   */
  @Override
  public void unbind(T target) {
    target.titleTextView = null;
    target.mRecycleView = null;
    target.mRefreshLayout = null;
    target.mLoadingPanel = null;
    target.mLoadErrorPanel = null;
  }
}

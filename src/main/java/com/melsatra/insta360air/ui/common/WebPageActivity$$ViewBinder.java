/*
 * Connects WebPageActivity's annotated fields to the views of its layout and routes clicks on the
 * four toolbar buttons to its onClick. bind looks up each view by id in the source, casts it to
 * the field's type and stores it on the target. unbind clears the same seven fields so the
 * activity no longer references those views.
 */
package com.melsatra.insta360air.ui.common;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.view.CircularProgress;
import com.melsatra.insta360air.widget.HeaderBar;

public class WebPageActivity$$ViewBinder<T extends WebPageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the field in its message, when the id is absent from the
    // layout, so every view bound here must exist in it.
    view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.webView = finder.castView(view, R.id.webView, "field 'webView'");
    view = finder.findRequiredView(source, R.id.headerBar, "field 'headerBar'");
    target.headerBar = finder.castView(view, R.id.headerBar, "field 'headerBar'");
    view = finder.findRequiredView(source, R.id.help_left, "field 'ivHelpLeft' and method 'onClick'");
    target.ivHelpLeft = finder.castView(view, R.id.help_left, "field 'ivHelpLeft'");
    // The debouncing listener drops repeat taps that arrive before the previous click has been
    // handled, so one burst of taps reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The forward, refresh and share buttons follow the same pattern, and all four share one
    // onClick that switches on the view id.
    view = finder.findRequiredView(source, R.id.help_right, "field 'ivHelpRight' and method 'onClick'");
    target.ivHelpRight = finder.castView(view, R.id.help_right, "field 'ivHelpRight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.help_refresh, "field 'ivHelpRefresh' and method 'onClick'");
    target.ivHelpRefresh = finder.castView(view, R.id.help_refresh, "field 'ivHelpRefresh'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.help_share, "field 'ivHelpShare' and method 'onClick'");
    target.ivHelpShare = finder.castView(view, R.id.help_share, "field 'ivHelpShare'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.loading_progress, "field 'loadingProgress'");
    target.loadingProgress = finder.castView(view, R.id.loading_progress, "field 'loadingProgress'");
  }

  /**
   * Only the fields are cleared, so the click listeners set during bind stay attached to the
   * views.
   */
  @Override public void unbind(T target) {
    target.webView = null;
    target.headerBar = null;
    target.ivHelpLeft = null;
    target.ivHelpRight = null;
    target.ivHelpRefresh = null;
    target.ivHelpShare = null;
    target.loadingProgress = null;
  }
}

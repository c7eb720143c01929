/*
 * Connects WebViewHeaderBarButtonActivity to its layout. bind finds the header bar, its action
 * button and label, the back, forward, refresh and share icons, a divider, the web view and the
 * loading spinner, and stores each one in the target. The action button and the four icons all
 * forward clicks to the single onClick method, which tells them apart by view id. unbind clears
 * every field.
 */
package com.melsatra.insta360air.ui.support;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.view.CircularProgress;
import com.melsatra.insta360air.widget.HeaderBar;
import com.melsatra.insta360air.widget.InstaWebView;

public class WebViewHeaderBarButtonActivity$$ViewBinder<T extends WebViewHeaderBarButtonActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from source, so the layout must contain every
    // view listed here.
    view = finder.findRequiredView(source, R.id.headerbar_button_tv, "field 'headerbarButtonTv'");
    target.headerbarButtonTv = finder.castView(view, R.id.headerbar_button_tv, "field 'headerbarButtonTv'");
    // The description names both the field and the method, so a missing view reports both in its
    // error message.
    view = finder.findRequiredView(source, R.id.headerbar_button, "field 'headerbarButton' and method 'onClick'");
    target.headerbarButton = finder.castView(view, R.id.headerbar_button, "field 'headerbarButton'");
    // Each clickable view gets its own debouncing listener, so rapid repeat taps on one button are
    // collapsed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.headerBar, "field 'headerBar'");
    target.headerBar = finder.castView(view, R.id.headerBar, "field 'headerBar'");
    view = finder.findRequiredView(source, R.id.help_left, "field 'helpLeft' and method 'onClick'");
    target.helpLeft = finder.castView(view, R.id.help_left, "field 'helpLeft'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.help_right, "field 'helpRight' and method 'onClick'");
    target.helpRight = finder.castView(view, R.id.help_right, "field 'helpRight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.help_refresh, "field 'helpRefresh' and method 'onClick'");
    target.helpRefresh = finder.castView(view, R.id.help_refresh, "field 'helpRefresh'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.help_share, "field 'helpShare' and method 'onClick'");
    target.helpShare = finder.castView(view, R.id.help_share, "field 'helpShare'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.v_line, "field 'vLine'");
    // The divider needs no cast because the field is a plain View.
    target.vLine = view;
    view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.webView = finder.castView(view, R.id.webView, "field 'webView'");
    view = finder.findRequiredView(source, R.id.loading_progress, "field 'loadingProgress'");
    target.loadingProgress = finder.castView(view, R.id.loading_progress, "field 'loadingProgress'");
  }

  /**
   * Listeners set in bind stay on the views; only the target's references are cleared.
   */
  @Override public void unbind(T target) {
    target.headerbarButtonTv = null;
    target.headerbarButton = null;
    target.headerBar = null;
    target.helpLeft = null;
    target.helpRight = null;
    target.helpRefresh = null;
    target.helpShare = null;
    target.vLine = null;
    target.webView = null;
    target.loadingProgress = null;
  }
}

/*
 * Binds SharePanel's title, grid and container views by id. It also routes taps on both the close
 * button and the sharePanelSpace view to onCloseButtonClick through DebouncingOnClickListener,
 * which suppresses rapid repeat taps.
 */
package com.melsatra.insta360air.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

// Generated code from Butter Knife. Do not modify!
public class SharePanel$$ViewBinder<T extends com.melsatra.insta360air.widget.SharePanel> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.shareItemContainer, "field 'shareItemContainer'");
    target.shareItemContainer = finder.castView(view, R.id.shareItemContainer, "field 'shareItemContainer'");
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    // The container field is a plain View, so it is assigned without a cast.
    target.container = view;
    view = finder.findRequiredView(source, R.id.sharePanel_title, "field 'tvSharePanelTitle'");
    target.tvSharePanelTitle = finder.castView(view, R.id.sharePanel_title, "field 'tvSharePanelTitle'");
    view = finder.findRequiredView(source, R.id.closeBtn, "method 'onCloseButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCloseButtonClick(p0);
      }
    });
    // The space outside the content closes the panel the same way the close button does.
    view = finder.findRequiredView(source, R.id.sharePanelSpace, "method 'onCloseButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCloseButtonClick(p0);
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.shareItemContainer = null;
    target.container = null;
    target.tvSharePanelTitle = null;
  }
}

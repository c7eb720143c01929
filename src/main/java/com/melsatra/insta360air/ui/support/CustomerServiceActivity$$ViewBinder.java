/*
 * Connects CustomerServiceActivity to its layout: bind looks up the web view, header bar and
 * upload button in source, stores them in the target's fields and routes upload-button clicks to
 * onClickUploadLogButton; unbind clears those fields.
 */
package com.melsatra.insta360air.ui.support;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.widget.HeaderBar;

public class CustomerServiceActivity$$ViewBinder<T extends CustomerServiceActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.webView = finder.castView(view, R.id.webView, "field 'webView'");
    view = finder.findRequiredView(source, R.id.headerBar, "field 'headerBar'");
    target.headerBar = finder.castView(view, R.id.headerBar, "field 'headerBar'");
    view = finder.findRequiredView(source, R.id.uploadLogBtn, "field 'uploadLogBtn' and method 'onClickUploadLogButton'");
    target.uploadLogBtn = finder.castView(view, R.id.uploadLogBtn, "field 'uploadLogBtn'");
    // DebouncingOnClickListener drops clicks that arrive too close together, so a fast double tap
    // does not open the upload dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickUploadLogButton(p0);
      }
    });
  }

  /**
   * Only the fields are nulled; the click listener stays on the view.
   */
  @Override public void unbind(T target) {
    target.webView = null;
    target.headerBar = null;
    target.uploadLogBtn = null;
  }
}

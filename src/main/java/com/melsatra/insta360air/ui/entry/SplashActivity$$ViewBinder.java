/*
 * Generated ButterKnife binder that assigns SplashActivity's header bar and web view from source
 * on bind and clears both fields on unbind.
 */
package com.melsatra.insta360air.ui.entry;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.widget.HeaderBar;

public class SplashActivity$$ViewBinder<T extends SplashActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView throws if this id is absent, so the splash layout must contain both views.
    view = finder.findRequiredView(source, R.id.headerBar, "field 'headerBar'");
    target.headerBar = finder.castView(view, R.id.headerBar, "field 'headerBar'");
    view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.webView = finder.castView(view, R.id.webView, "field 'webView'");
  }

  @Override
  public void unbind(T target) {
    target.headerBar = null;
    target.webView = null;
  }
}

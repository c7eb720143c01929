/*
 * Fills the help screen's webView and headerBar fields from the layout and sends clicks on the
 * customer-service entry to the target's onClickCustomerServiceEntry. Each lookup is required, and
 * the click listener is debounced. unbind clears only the two fields, and the listener stays
 * attached to its view.
 */
package com.melsatra.insta360air.ui.setting;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.widget.HeaderBar;

public class QuestionAndHelpActivity$$ViewBinder<T extends com.melsatra.insta360air.ui.setting.QuestionAndHelpActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  @SuppressWarnings("unchecked")
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.webView = (WebView) finder.castView(view, R.id.webView, "field 'webView'");
    view = finder.findRequiredView(source, R.id.headerBar, "field 'headerBar'");
    target.headerBar = (HeaderBar) finder.castView(view, R.id.headerBar, "field 'headerBar'");
    // This entry is looked up by a numeric id rather than an R constant. Being required, a missing
    // view makes the lookup fail instead of returning null.
    view = finder.findRequiredView(source, 2131296628, "method 'onClickCustomerServiceEntry'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.onClickCustomerServiceEntry(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.webView = null;
    target.headerBar = null;
  }
}

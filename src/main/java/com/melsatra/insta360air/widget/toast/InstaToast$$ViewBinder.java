/*
 * Generated ButterKnife binder for InstaToast that finds the content and operation text views, the
 * background view and the close button by id and assigns them to the toast's fields. It attaches
 * debounced click listeners that pass the clicked view to doOperation and doClose. unbind nulls
 * the four fields.
 */
package com.melsatra.insta360air.widget.toast;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class InstaToast$$ViewBinder<T extends InstaToast> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contentTextView, "field 'contentTextView'");
    target.contentTextView = finder.castView(view, R.id.contentTextView, "field 'contentTextView'");
    // One lookup serves both the field and the click handler, here for operationTextView and below
    // for closeBtn.
    view = finder.findRequiredView(source, R.id.operationTextView, "field 'operationTextView' and method 'doOperation'");
    target.operationTextView = finder.castView(view, R.id.operationTextView, "field 'operationTextView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.doOperation(p0);
      }
    });
    // bgView is declared as a plain View, so it is assigned without a cast.
    view = finder.findRequiredView(source, R.id.bgView, "field 'bgView'");
    target.bgView = view;
    view = finder.findRequiredView(source, R.id.closeBtn, "field 'closeButton' and method 'doClose'");
    target.closeButton = finder.castView(view, R.id.closeBtn, "field 'closeButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.doClose(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.contentTextView = null;
    target.operationTextView = null;
    target.bgView = null;
    target.closeButton = null;
  }
}

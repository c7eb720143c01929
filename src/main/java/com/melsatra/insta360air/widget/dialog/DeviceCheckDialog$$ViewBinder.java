/*
 * Connects a DeviceCheckDialog to its layout. bind fills the title, message and icon views and
 * both buttons by id. It routes okBtn and cancelBtn taps through debounced listeners to
 * onOkButtonClick and onCancelButtonClick. unbind nulls all five view fields, and the dialog's
 * update methods rely on that null to skip work when no view is bound.
 */
package com.melsatra.insta360air.widget.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class DeviceCheckDialog$$ViewBinder<T extends DeviceCheckDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleTextView, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.titleTextView, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.messageTextView, "field 'messageTextView'");
    target.messageTextView = finder.castView(view, R.id.messageTextView, "field 'messageTextView'");
    view = finder.findRequiredView(source, R.id.iconImageView, "field 'iconImageView'");
    target.iconImageView = finder.castView(view, R.id.iconImageView, "field 'iconImageView'");
    // The button is kept in a field as well as wired for clicks because the dialog changes its
    // text and visibility later.
    view = finder.findRequiredView(source, R.id.okBtn, "field 'okBtn' and method 'onOkButtonClick'");
    target.okBtn = finder.castView(view, R.id.okBtn, "field 'okBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkButtonClick(p0);
      }
    });
    // The single view local is reused, and each listener is attached right after its own lookup,
    // so each lookup must stay directly before its setOnClickListener call.
    view = finder.findRequiredView(source, R.id.cancelBtn, "field 'cancelBtn' and method 'onCancelButtonClick'");
    target.cancelBtn = finder.castView(view, R.id.cancelBtn, "field 'cancelBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelButtonClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.titleTextView = null;
    target.messageTextView = null;
    target.iconImageView = null;
    target.okBtn = null;
    target.cancelBtn = null;
  }
}

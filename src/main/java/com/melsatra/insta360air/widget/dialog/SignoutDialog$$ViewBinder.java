/*
 * Binds the title and message views of SignoutDialog's layout and routes the OK and cancel clicks
 * to the dialog's handlers through debouncing listeners. The buttons are only wired for clicks and
 * are not stored in fields, so unbind clears just the two text views.
 */
package com.melsatra.insta360air.widget.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class SignoutDialog$$ViewBinder<T extends com.melsatra.insta360air.widget.dialog.SignoutDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Missing ids make findRequiredView fail with the quoted description, so dialog_signout must
    // contain all four.
    view = finder.findRequiredView(source, R.id.titleTextView, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.titleTextView, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.messageTextView, "field 'messageTextView'");
    target.messageTextView = finder.castView(view, R.id.messageTextView, "field 'messageTextView'");
    // This lookup only attaches a click handler, so there is no castView step and no field to
    // clear later.
    view = finder.findRequiredView(source, R.id.okBtn, "method 'onOkButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onOkButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cancelBtn, "method 'onCancelButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelButtonClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.titleTextView = null;
    target.messageTextView = null;
  }
}

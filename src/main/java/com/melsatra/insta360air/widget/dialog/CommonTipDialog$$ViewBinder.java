/*
 * Connects a CommonTipDialog to its inflated layout. bind looks up the icon, title and message
 * views by id and stores them in the dialog's fields, and sends okBtn taps to onOkButtonClick.
 * unbind clears those three fields.
 */
package com.melsatra.insta360air.widget.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class CommonTipDialog$$ViewBinder<T extends CommonTipDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the layout lacks the id, so a layout
    // that drops one of these views fails here at bind time.
    view = finder.findRequiredView(source, R.id.iconImageView, "field 'iconImageView'");
    target.iconImageView = finder.castView(view, R.id.iconImageView, "field 'iconImageView'");
    view = finder.findRequiredView(source, R.id.titleTextView, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.titleTextView, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.messageTextView, "field 'messageTextView'");
    target.messageTextView = finder.castView(view, R.id.messageTextView, "field 'messageTextView'");
    view = finder.findRequiredView(source, R.id.okBtn, "method 'onOkButtonClick'");
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled, so a quick double tap does not dismiss and notify twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkButtonClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // The OK button is wired for clicks but not kept in a field, so only the three view references
    // need clearing.
    target.iconImageView = null;
    target.titleTextView = null;
    target.messageTextView = null;
  }
}

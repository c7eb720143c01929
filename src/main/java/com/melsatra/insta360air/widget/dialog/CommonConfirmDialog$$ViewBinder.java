/*
 * Binds a CommonConfirmDialog to its layout. bind looks up the title, message, icon, ok and cancel
 * buttons and the link text by id. It routes clicks on the two buttons and the link text to
 * onOkButtonClick, onCancelButtonClick and onLinkClick. unbind nulls the six fields. Every lookup
 * is required, so the layout must contain each id, including the link text even when the dialog
 * keeps it hidden.
 */
package com.melsatra.insta360air.widget.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class CommonConfirmDialog$$ViewBinder<T extends com.melsatra.insta360air.widget.dialog.CommonConfirmDialog> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.titleTextView, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.titleTextView, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.messageTextView, "field 'messageTextView'");
    target.messageTextView = finder.castView(view, R.id.messageTextView, "field 'messageTextView'");
    view = finder.findRequiredView(source, R.id.iconImageView, "field 'iconImageView'");
    target.iconImageView = finder.castView(view, R.id.iconImageView, "field 'iconImageView'");
    view = finder.findRequiredView(source, R.id.okBtn, "field 'okBtn' and method 'onOkButtonClick'");
    target.okBtn = finder.castView(view, R.id.okBtn, "field 'okBtn'");
    // The debouncing listener ignores a tap arriving too soon after one already handled, so a
    // double tap confirms only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cancelBtn, "field 'cancelBtn' and method 'onCancelButtonClick'");
    target.cancelBtn = finder.castView(view, R.id.cancelBtn, "field 'cancelBtn'");
    // Cancel uses the same debouncing, so a fast double tap cancels once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_click_service_agreement, "field 'tvClickHere' and method 'onLinkClick'");
    target.tvClickHere = finder.castView(view, R.id.tv_click_service_agreement, "field 'tvClickHere'");
    // The link text gets its listener even while hidden. A GONE view receives no taps, so
    // onLinkClick fires only when the dialog shows the link.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLinkClick(p0);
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
    // Only the dialog's references are dropped; the listeners remain attached to the views.
    target.tvClickHere = null;

  }

}

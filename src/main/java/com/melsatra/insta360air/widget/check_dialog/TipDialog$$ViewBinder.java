/*
 * Binds a TipDialog to its layout. bind fills tipTextView and button by id and routes clicks on
 * the button to onButtonClick. unbind nulls both fields.
 */
package com.melsatra.insta360air.widget.check_dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class TipDialog$$ViewBinder<T extends com.melsatra.insta360air.widget.check_dialog.TipDialog> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.tipTextView, "field 'tipTextView'");
    target.tipTextView = finder.castView(view, R.id.tipTextView, "field 'tipTextView'");
    view = finder.findRequiredView(source, R.id.button, "field 'button' and method 'onButtonClick'");
    target.button = finder.castView(view, R.id.button, "field 'button'");
    // ButterKnife's debouncing listener ignores a tap that comes right after one it has just
    // handled, so a double tap calls onButtonClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonClick(p0);
      }
    });

  }

  @Override
  public void unbind(T target) {

    target.tipTextView = null;
    target.button = null;

  }

}

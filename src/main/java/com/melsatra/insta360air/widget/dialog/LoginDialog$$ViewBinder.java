/*
 * Binds the views of LoginDialog's layout to its fields and routes three clicks to its handler
 * methods, then clears those fields again on unbind. Each view is looked up by id, cast to the
 * field's type, and stored. The OK, cancel and close views also get debouncing click listeners.
 */
package com.melsatra.insta360air.widget.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class LoginDialog$$ViewBinder<T extends com.melsatra.insta360air.widget.dialog.LoginDialog> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the given description if the id is absent from the layout, so
   * every listed id must exist in dialog_login.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleTextView, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.titleTextView, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.messageTextView, "field 'messageTextView'");
    target.messageTextView = finder.castView(view, R.id.messageTextView, "field 'messageTextView'");
    view = finder.findRequiredView(source, R.id.iconImageView, "field 'iconImageView'");
    target.iconImageView = finder.castView(view, R.id.iconImageView, "field 'iconImageView'");
    // The same view both fills okBtn and receives the click listener, which is why the description
    // names the field and the method.
    view = finder.findRequiredView(source, R.id.okBtn, "field 'okBtn' and method 'onOkButtonClick'");
    target.okBtn = finder.castView(view, R.id.okBtn, "field 'okBtn'");
    // ButterKnife's DebouncingOnClickListener drops further clicks until the current one has been
    // handled, so a double tap calls onOkButtonClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onOkButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cancelBtn, "field 'cancelBtn' and method 'onCancelButtonClick'");
    target.cancelBtn = finder.castView(view, R.id.cancelBtn, "field 'cancelBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cb_is_show_tip, "field 'cbIsShowTip'");
    target.cbIsShowTip = finder.castView(view, R.id.cb_is_show_tip, "field 'cbIsShowTip'");
    view = finder.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onCloseClick'");
    target.ivClose = finder.castView(view, R.id.iv_close, "field 'ivClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCloseClick(p0);
      }
    });
  }

  /**
   * Only the field references are cleared. The click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.titleTextView = null;
    target.messageTextView = null;
    target.iconImageView = null;
    target.okBtn = null;
    target.cancelBtn = null;
    target.cbIsShowTip = null;
    target.ivClose = null;
  }
}

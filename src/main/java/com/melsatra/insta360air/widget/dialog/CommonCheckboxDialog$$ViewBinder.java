/*
 * Binds a CommonCheckboxDialog to its layout. bind looks up the title, message, icon, both buttons
 * and the not-prompt checkbox by id. It wires the ok and cancel buttons to onOkButtonClick and
 * onCancelButtonClick, and wires checkbox changes to onNotPromptCb. unbind nulls all six fields.
 * Every lookup is required, so the layout has to carry each id.
 */
package com.melsatra.insta360air.widget.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class CommonCheckboxDialog$$ViewBinder<T extends com.melsatra.insta360air.widget.dialog.CommonCheckboxDialog> implements ButterKnife.ViewBinder<T> {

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
    // Clicks pass through ButterKnife's debouncing listener, so a second tap coming too soon after
    // a handled one is dropped rather than confirming twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkButtonClick(p0);
      }
    });
    // The cancel button is wired the same way, so it too ignores a quick second tap.
    view = finder.findRequiredView(source, R.id.cancelBtn, "field 'cancelBtn' and method 'onCancelButtonClick'");
    target.cancelBtn = finder.castView(view, R.id.cancelBtn, "field 'cancelBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.not_prompt_cb, "field 'notPromptCb' and method 'onNotPromptCb'");
    target.notPromptCb = finder.castView(view, R.id.not_prompt_cb, "field 'notPromptCb'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onNotPromptCb(p0, p1);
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
    // Only the dialog's references are cleared; the listeners set in bind stay on the views.
    target.notPromptCb = null;

  }

}

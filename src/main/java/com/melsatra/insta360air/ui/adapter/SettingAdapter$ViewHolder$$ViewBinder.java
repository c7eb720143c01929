/*
 * Connects the seven child views of a settings row to a SettingAdapter.ViewHolder. bind looks each
 * id up in the source view and fails when one is missing. Five are cast to the field's declared
 * text, image or switch type, while the red dot and bottom line are stored as plain views. unbind
 * sets all seven fields back to null so the holder no longer refers to the row.
 */
package com.melsatra.insta360air.ui.adapter;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

public class SettingAdapter$ViewHolder$$ViewBinder<T extends SettingAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.primaryTextView, "field 'primaryTextView'");
    target.primaryTextView = finder.castView(view, R.id.primaryTextView, "field 'primaryTextView'");
    view = finder.findRequiredView(source, R.id.subTextView, "field 'subTextView'");
    target.subTextView = finder.castView(view, R.id.subTextView, "field 'subTextView'");
    view = finder.findRequiredView(source, R.id.valueTextView, "field 'valueTextView'");
    target.valueTextView = finder.castView(view, R.id.valueTextView, "field 'valueTextView'");
    // The holder's field is named arrowView, which is why the error label differs from the id.
    view = finder.findRequiredView(source, R.id.arrow, "field 'arrowView'");
    target.arrowView = finder.castView(view, R.id.arrow, "field 'arrowView'");
    view = finder.findRequiredView(source, R.id.switcher, "field 'switcher'");
    target.switcher = finder.castView(view, R.id.switcher, "field 'switcher'");
    view = finder.findRequiredView(source, R.id.redDotView, "field 'redDotView'");
    target.redDotView = view;
    view = finder.findRequiredView(source, R.id.bottomLine, "field 'bottomLine'");
    target.bottomLine = view;
  }

  @Override
  public void unbind(T target) {
    target.primaryTextView = null;
    target.subTextView = null;
    target.valueTextView = null;
    target.arrowView = null;
    target.switcher = null;
    target.redDotView = null;
    target.bottomLine = null;
  }
}

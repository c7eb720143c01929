/*
 * Binds a ParamEntryItem's three child views by id. bind requires each view to be present in
 * source, casts it to the field's type and stores it in the package-visible field. unbind clears
 * the same three fields so the item no longer holds the views.
 */
package com.melsatra.insta360air.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

// Generated code from Butter Knife. Do not modify!
public class ParamEntryItem$$ViewBinder<T extends com.melsatra.insta360air.widget.ParamEntryItem> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iconView, "field 'iconView'");
    target.iconView = finder.castView(view, R.id.iconView, "field 'iconView'");
    // The error label uses the field name titleView, while the view id is titleTextView.
    view = finder.findRequiredView(source, R.id.titleTextView, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.titleTextView, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.valueView, "field 'valueView'");
    target.valueView = finder.castView(view, R.id.valueView, "field 'valueView'");
  }

  @Override public void unbind(T target) {
    target.iconView = null;
    target.titleView = null;
    target.valueView = null;
  }
}

/*
 * Connects a PhotoSettingOptionButton to its layout. bind looks up the icon and title views by id
 * and stores them in the button's fields, and unbind clears both fields again.
 */
package com.melsatra.insta360air.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

public class PhotoSettingOptionButton$$ViewBinder<T extends com.melsatra.insta360air.widget.PhotoSettingOptionButton> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    // findRequiredView fails with the quoted description if the id is absent, so the layout must
    // contain both ids.
    view = finder.findRequiredView(source, R.id.iconImageView, "field 'iconImageView'");
    target.iconImageView = finder.castView(view, R.id.iconImageView, "field 'iconImageView'");
    view = finder.findRequiredView(source, R.id.titleTextView, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.titleTextView, "field 'titleTextView'");

  }

  @Override
  public void unbind(T target) {

    target.iconImageView = null;
    target.titleTextView = null;

  }

}

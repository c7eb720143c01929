/*
 * Connects the contact screen's list to its activity: bind finds the required view by id, casts it
 * to RecyclerView and stores it in the target's field, and unbind sets that field back to null so
 * the activity no longer holds it.
 */
package com.melsatra.insta360air.ui.setting;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

public class ContactUsActivity$$ViewBinder<T extends com.melsatra.insta360air.ui.setting.ContactUsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  @SuppressWarnings("unchecked")
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.recyclerView = null;
  }
}

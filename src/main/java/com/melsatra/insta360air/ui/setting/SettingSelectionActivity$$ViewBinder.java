/*
 * Binds SettingSelectionActivity's header bar and recycler view by id, failing if either is
 * missing from the layout, and clears both fields on unbind.
 */
package com.melsatra.insta360air.ui.setting;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

public class SettingSelectionActivity$$ViewBinder<T extends com.melsatra.insta360air.ui.setting.SettingSelectionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.headerBar, "field 'headerBar'");
    target.headerBar = finder.castView(view, R.id.headerBar, "field 'headerBar'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.headerBar = null;
    target.recyclerView = null;
  }
}

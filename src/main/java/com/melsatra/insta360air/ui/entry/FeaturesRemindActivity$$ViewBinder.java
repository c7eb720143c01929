/*
 * Generated ButterKnife binder for FeaturesRemindActivity. bind looks up the pager and start
 * button in source and assigns them to the target's fields, and it routes start-button clicks to
 * target.onClick. unbind clears both fields.
 */
package com.melsatra.insta360air.ui.entry;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class FeaturesRemindActivity$$ViewBinder<T extends FeaturesRemindActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");
    // findRequiredView throws if the id is missing from the layout, so the layout must contain
    // both views.
    view = finder.findRequiredView(source, R.id.start, "field 'mStart' and method 'onClick'");
    target.mStart = finder.castView(view, R.id.start, "field 'mStart'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so onClick is not
    // triggered twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields drops the activity's references to views of the unbound layout.
    target.mViewPager = null;
    target.mStart = null;
  }
}

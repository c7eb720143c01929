/*
 * Binds SettingFragment's view fields and listeners to its inflated layout. bind looks up each
 * view by id, casts it to the field's type and stores it on the target. It also sends list item
 * clicks and title clicks to the fragment's handlers. unbind clears the same six fields, so bind
 * must run before the fragment uses any of them.
 */
package com.melsatra.insta360air.ui.setting;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class SettingFragment$$ViewBinder<T extends com.melsatra.insta360air.ui.setting.SettingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is not in the layout,
    // so every view bound here must exist.
    view = finder.findRequiredView(source, R.id.titleTextVIew, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.titleTextVIew, "field 'titleTextView'");
    // The list view also gets an item click listener that passes all four arguments unchanged to
    // SettingFragment.onItemClick.
    view = finder.findRequiredView(source, R.id.listView, "field 'listView' and method 'onItemClick'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    ((AdapterView<?>) view).setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(android.widget.AdapterView<?> p0, android.view.View p1, int p2, long p3) {
        target.onItemClick(p0, p1, p2, p3);
      }
    });
    view = finder.findRequiredView(source, R.id.bottomText, "field 'bottomTextView'");
    target.bottomTextView = finder.castView(view, R.id.bottomText, "field 'bottomTextView'");
    view = finder.findRequiredView(source, R.id.set_title, "field 'setTitle' and method 'onClick'");
    target.setTitle = finder.castView(view, R.id.set_title, "field 'setTitle'");
    // The debouncing listener drops rapid repeat clicks, so quick repeated taps on the title do
    // not each reach onClick.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(android.view.View p0) {
          target.onClick();
        }
      });
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.set_user, "field 'settingUserView'");
    target.settingUserView = finder.castView(view, R.id.set_user, "field 'settingUserView'");
  }

  /**
   * Only the fields are set to null here; the listeners attached in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.titleTextView = null;
    target.listView = null;
    target.bottomTextView = null;
    target.setTitle = null;
    target.scrollView = null;
    target.settingUserView = null;
  }
}

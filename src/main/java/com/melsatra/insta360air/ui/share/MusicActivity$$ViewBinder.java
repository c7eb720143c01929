/*
 * Wires MusicActivity's views and click handlers. bind looks up each required view by id in the
 * source and casts the list and confirm views into the activity's fields. It also attaches
 * debouncing click listeners that call back into the activity. unbind clears the two fields.
 */
package com.melsatra.insta360air.ui.share;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class MusicActivity$$ViewBinder<T extends com.melsatra.insta360air.ui.share.MusicActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_music, "field 'mLvMusic'");
    target.mLvMusic = finder.castView(view, R.id.lv_music, "field 'mLvMusic'");
    // One lookup feeds both the field and the click listener. findRequiredView fails at bind time
    // if the layout lacks this id, and its message names both uses.
    view = finder.findRequiredView(source, R.id.tv_music_sure, "field 'mTvMusicSure' and method 'onSureClick'");
    target.mTvMusicSure = finder.castView(view, R.id.tv_music_sure, "field 'mTvMusicSure'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSureClick();
      }
    });
    view = finder.findRequiredView(source, R.id.headerBar_backBtn, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    // The header title is wired to the same handler as the back button, so tapping the title text
    // also leaves the screen.
    view = finder.findRequiredView(source, R.id.headerBar_title, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared here; the click listeners stay attached to their views.
    target.mLvMusic = null;
    target.mTvMusicSure = null;
  }
}

/*
 * Binds the background picker's views: bind stores the required RecyclerView into the activity and
 * routes debounced taps on the back control to onBackClicked, while unbind clears only the
 * RecyclerView field. A missing id makes findRequiredView throw with the quoted description.
 */
package com.melsatra.insta360air.ui.photowall;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class PhotoWallBackgroundActivity$$ViewBinder<T extends PhotoWallBackgroundActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.photo_wall_background_recyclerview, "field 'mRecyclerview'");
    target.mRecyclerview = finder.castView(view, R.id.photo_wall_background_recyclerview, "field 'mRecyclerview'");
    view = finder.findRequiredView(source, R.id.photo_wall_background_back, "method 'onBackClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mRecyclerview = null;
  }
}

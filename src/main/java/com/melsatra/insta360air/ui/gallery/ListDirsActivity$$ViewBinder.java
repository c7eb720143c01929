/*
 * Binds the activity's refresh layout, directory list and fragment container from the inflated
 * layout into its fields with ButterKnife's Finder. Each view is looked up as required by id, cast
 * and stored, and no click handlers are attached here. unbind nulls all three fields, so bind must
 * run before the activity uses any of them.
 */
package com.melsatra.insta360air.ui.gallery;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

public class ListDirsActivity$$ViewBinder<T extends ListDirsActivity>
        implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View refreshView = finder.findRequiredView(source, R.id.refreshView, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(refreshView, R.id.refreshView, "field 'refreshLayout'");
    View recyclerView = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(recyclerView, R.id.recyclerView, "field 'recyclerView'");
    View fragmentView = finder.findRequiredView(source, R.id.fragment, "field 'fragmentContainer'");
    target.fragmentContainer = finder.castView(fragmentView, R.id.fragment, "field 'fragmentContainer'");
  }

  @Override public void unbind(T target) {
    target.refreshLayout = null;
    target.recyclerView = null;
    target.fragmentContainer = null;
  }
}

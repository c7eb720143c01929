/*
 * Attaches the directory-search screen's two views to the activity's fields through ButterKnife.
 * bind looks each view up by id in the given source with findRequiredView, so the layout must
 * contain both ids, and casts it to the field's type. unbind clears both fields so the activity
 * stops holding the views.
 */
package com.melsatra.insta360air.ui.gallery;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

public class SearchDirsActivity$$ViewBinder<T extends com.melsatra.insta360air.ui.gallery.SearchDirsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_dirs_refreshview, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.search_dirs_refreshview, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.search_dirs_recyclerview, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.search_dirs_recyclerview, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRefreshLayout = null;
    target.mRecyclerView = null;
  }
}

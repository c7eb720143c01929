/*
 * Binds GroupFragment's list, empty panel, loading panel and empty-message text to its fields.
 * Each view is looked up by id through the Finder and cast to the field's type. A missing view
 * makes findRequiredView fail with the quoted field name. unbind nulls all four fields so the
 * fragment stops holding the view tree.
 */
package com.melsatra.insta360air.ui.capture.ShareToFragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

public class GroupFragment$$ViewBinder<T extends GroupFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required, so all four ids must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.list, "field 'recyclerView'");
    target.recyclerView = finder.<RecyclerView>castView(view, R.id.list, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.empty_layout, "field 'emptyLayout'");
    target.emptyLayout = finder.<LinearLayout>castView(view, R.id.empty_layout, "field 'emptyLayout'");
    view = finder.findRequiredView(source, R.id.share_to_loading, "field 'loadingLayout'");
    target.loadingLayout = finder.<LinearLayout>castView(view, R.id.share_to_loading, "field 'loadingLayout'");
    view = finder.findRequiredView(source, R.id.empty_msg, "field 'tvMsg'");
    target.tvMsg = finder.<TextView>castView(view, R.id.empty_msg, "field 'tvMsg'");
  }

  @Override
  public void unbind(T target) {
    target.recyclerView = null;
    target.emptyLayout = null;
    target.loadingLayout = null;
    target.tvMsg = null;
  }
}

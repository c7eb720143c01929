/*
 * Wires ShareTagActivity's header bar and tag list to the views with ids share_tag_header_bar and
 * share_tag_list inside the source view, and each lookup fails if its view is absent. unbind nulls
 * both fields so the activity stops holding the views.
 */
package com.melsatra.insta360air.ui.share;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.widget.HeaderBar;

public class ShareTagActivity$$ViewBinder<T extends ShareTagActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.share_tag_header_bar, "field 'mHeaderBar'");
        target.mHeaderBar = finder.castView(view, R.id.share_tag_header_bar, "field 'mHeaderBar'");
        view = finder.findRequiredView(source, R.id.share_tag_list, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.share_tag_list, "field 'mRecyclerView'");
    }

    @Override public void unbind(T target) {
        target.mHeaderBar = null;
        target.mRecyclerView = null;
    }
}

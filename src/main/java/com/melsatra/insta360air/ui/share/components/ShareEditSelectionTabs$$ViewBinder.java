/*
 * Connects ShareEditSelectionTabs to its layout. bind finds the tab list and the description view
 * by id, casts them and stores them on target, throwing with the quoted field name if an id is
 * missing; unbind sets both fields back to null.
 */
package com.melsatra.insta360air.ui.share.components;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

public class ShareEditSelectionTabs$$ViewBinder<T extends ShareEditSelectionTabs> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.descriptionTextView, "field 'mDescriptionTextView'");
        target.mDescriptionTextView = finder.castView(view, R.id.descriptionTextView, "field 'mDescriptionTextView'");
    }

    @Override public void unbind(T target) {
        target.mRecyclerView = null;
        target.mDescriptionTextView = null;
    }
}

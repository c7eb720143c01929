/*
 * Wires a LiveCommentAdapter.CommendViewHolder to its row views. bind looks up tv_name and
 * etv_comment, failing with the field name if either is absent, and stores them in nameTv and
 * commentEtv; unbind clears both fields.
 */
package com.melsatra.insta360air.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

public class LiveCommentAdapter$CommendViewHolder$$ViewBinder<T extends LiveCommentAdapter.CommendViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_name, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.tv_name, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.etv_comment, "field 'commentEtv'");
        target.commentEtv = finder.castView(view, R.id.etv_comment, "field 'commentEtv'");
    }

    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.commentEtv = null;
    }
}

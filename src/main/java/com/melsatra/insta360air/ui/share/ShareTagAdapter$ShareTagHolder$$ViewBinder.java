/*
 * Attaches a tag row's title text, clickable layout and divider line to the ShareTagHolder fields,
 * and fails if any of the three views is missing from the row. unbind clears all three references.
 */
package com.melsatra.insta360air.ui.share;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

public class ShareTagAdapter$ShareTagHolder$$ViewBinder<T extends ShareTagAdapter.ShareTagHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.share_tag_title, "field 'mTvTagTitle'");
        target.mTvTagTitle = finder.castView(view, R.id.share_tag_title, "field 'mTvTagTitle'");
        view = finder.findRequiredView(source, R.id.share_tag_layout, "field 'mLayout'");
        target.mLayout = finder.castView(view, R.id.share_tag_layout, "field 'mLayout'");
        view = finder.findRequiredView(source, R.id.share_tag_line, "field 'mVLine'");
        // The divider field is typed as a plain View, so the found view is assigned without a
        // cast.
        target.mVLine = view;
    }

    @Override public void unbind(T target) {
        target.mTvTagTitle = null;
        target.mLayout = null;
        target.mVLine = null;
    }
}

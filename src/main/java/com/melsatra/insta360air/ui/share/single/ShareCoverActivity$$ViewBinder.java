/*
 * Copies the eight views named by ShareCoverActivity's @Bind fields from an inflated layout into
 * those fields, and clears them again on unbind. bind looks up each id through the ButterKnife
 * finder and casts it to the field's type. unbind nulls the same fields so the activity no longer
 * holds its views.
 */
package com.melsatra.insta360air.ui.share.single;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.widget.HeaderBar;

import discreteseekbar.DiscreteSeekBar;

public class ShareCoverActivity$$ViewBinder<T extends ShareCoverActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Each required lookup fails with an exception, using the given description string, when
        // the id is missing. castView fails the same way if the view is not of the field's type,
        // so the layout must contain all eight ids.
        View view;
        view = finder.findRequiredView(source, R.id.share_cover_player_container, "field 'mFlPlayerContainer'");
        target.mFlPlayerContainer = finder.castView(view, R.id.share_cover_player_container, "field 'mFlPlayerContainer'");
        view = finder.findRequiredView(source, R.id.share_cover_ratio, "field 'mTvRatio'");
        target.mTvRatio = finder.castView(view, R.id.share_cover_ratio, "field 'mTvRatio'");
        view = finder.findRequiredView(source, R.id.share_cover_tip, "field 'mTvCoverTip'");
        target.mTvCoverTip = finder.castView(view, R.id.share_cover_tip, "field 'mTvCoverTip'");
        view = finder.findRequiredView(source, R.id.share_cover_player_current_time, "field 'mTvCurrentTime'");
        target.mTvCurrentTime = finder.castView(view, R.id.share_cover_player_current_time, "field 'mTvCurrentTime'");
        view = finder.findRequiredView(source, R.id.share_cover_player_total_time, "field 'mTvTotalTime'");
        target.mTvTotalTime = finder.castView(view, R.id.share_cover_player_total_time, "field 'mTvTotalTime'");
        view = finder.findRequiredView(source, R.id.share_cover_player_progress, "field 'mPlayerProgress'");
        target.mPlayerProgress = finder.castView(view, R.id.share_cover_player_progress, "field 'mPlayerProgress'");
        view = finder.findRequiredView(source, R.id.share_cover_confirm, "field 'mTvConfirm'");
        target.mTvConfirm = finder.castView(view, R.id.share_cover_confirm, "field 'mTvConfirm'");
        view = finder.findRequiredView(source, R.id.share_cover_headerBar, "field 'mHeaderBar'");
        target.mHeaderBar = finder.castView(view, R.id.share_cover_headerBar, "field 'mHeaderBar'");
    }

    @Override
    public void unbind(T target) {
        // Nulls exactly the fields that bind sets, so a field added to one method must also be
        // added to the other.
        target.mFlPlayerContainer = null;
        target.mTvRatio = null;
        target.mTvCoverTip = null;
        target.mTvCurrentTime = null;
        target.mTvTotalTime = null;
        target.mPlayerProgress = null;
        target.mTvConfirm = null;
        target.mHeaderBar = null;
    }
}

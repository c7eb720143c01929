/*
 * Binds the player dialog's twelve view fields from a layout source and wires click handling for
 * four of them. bind looks up each view by its resource id, casts it to the field's declared type
 * and stores it on the target dialog. The background, voice, play and strategy views each get a
 * listener that forwards to the target's single onClick, which tells them apart by view id. unbind
 * nulls the same twelve fields, so bind must run before the dialog reads any of them.
 */
package com.melsatra.insta360air.ui.view.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.view.CircularProgress;

/**
 * Type parameter T lets the same binder fill any subclass of the dialog, since only the inherited
 * fields are written.
 */
public class AirCommunityPlayerDialog$$ViewBinder<T extends AirCommunityPlayerDialog> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup; each lookup-and-cast pair must stay in step with
        // its field.
        View view;
        // findRequiredView fails with an exception when the id is absent from the source, and the
        // description string goes into that error message, so a layout missing any of these ids
        // stops the bind.
        view = (View) finder.findRequiredView(source, R.id.dialog_community_player_background, "field 'mBackground' and method 'onClick'");
        // castView also fails with a described error when the found view is not the field's type,
        // such as a layout change from RelativeLayout to another container.
        target.mBackground = (RelativeLayout) finder.castView(view, R.id.dialog_community_player_background, "field 'mBackground'");
        // The debouncing listener drops rapid repeat clicks before they reach target.onClick, so a
        // double tap on the background dismisses only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Views with no click method are only found and stored; any listeners they need are set by
        // the dialog itself, as initData does for the seek bar.
        view = (View) finder.findRequiredView(source, R.id.dialog_community_corner_background, "field 'mCornerBackground'");
        target.mCornerBackground = (RelativeLayout) finder.castView(view, R.id.dialog_community_corner_background, "field 'mCornerBackground'");
        view = (View) finder.findRequiredView(source, R.id.dialog_community_loading_img, "field 'mLoadingImg'");
        target.mLoadingImg = (ImageView) finder.castView(view, R.id.dialog_community_loading_img, "field 'mLoadingImg'");
        view = (View) finder.findRequiredView(source, R.id.dialog_community_loading_progress, "field 'mLoadingCircular'");
        target.mLoadingCircular = (CircularProgress) finder.castView(view, R.id.dialog_community_loading_progress, "field 'mLoadingCircular'");
        view = (View) finder.findRequiredView(source, R.id.dialog_community_player_voice, "field 'mBtnVoice' and method 'onClick'");
        target.mBtnVoice = (RadioButton) finder.castView(view, R.id.dialog_community_player_voice, "field 'mBtnVoice'");
        // Voice, play and strategy share the background's handler; the dialog's switch on view id
        // decides the action.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.dialog_community_player_progress, "field 'mSeekBar'");
        target.mSeekBar = (SeekBar) finder.castView(view, R.id.dialog_community_player_progress, "field 'mSeekBar'");
        view = (View) finder.findRequiredView(source, R.id.dialog_community_player_play, "field 'mBtnPlay' and method 'onClick'");
        target.mBtnPlay = (RadioButton) finder.castView(view, R.id.dialog_community_player_play, "field 'mBtnPlay'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.dialog_community_player_play_circular_progress, "field 'mPlayBtnCircular'");
        target.mPlayBtnCircular = (CircularProgress) finder.castView(view, R.id.dialog_community_player_play_circular_progress, "field 'mPlayBtnCircular'");
        view = (View) finder.findRequiredView(source, R.id.dialog_community_player_time, "field 'mTvTime'");
        target.mTvTime = (TextView) finder.castView(view, R.id.dialog_community_player_time, "field 'mTvTime'");
        view = (View) finder.findRequiredView(source, R.id.dialog_community_player_strategy, "field 'mBtnStrategy' and method 'onClick'");
        target.mBtnStrategy = (Button) finder.castView(view, R.id.dialog_community_player_strategy, "field 'mBtnStrategy'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.dialog_community_loading_background, "field 'mLoadingBackground'");
        target.mLoadingBackground = (LinearLayout) finder.castView(view, R.id.dialog_community_loading_background, "field 'mLoadingBackground'");
        view = (View) finder.findRequiredView(source, R.id.dialog_community_tips, "field 'mTvTips'");
        target.mTvTips = (TextView) finder.castView(view, R.id.dialog_community_tips, "field 'mTvTips'");
    }

    @Override
    public void unbind(T target) {
        // Only the field references are cleared; the click listeners set in bind stay on the views
        // themselves.
        target.mBackground = null;
        target.mCornerBackground = null;
        target.mLoadingImg = null;
        target.mLoadingCircular = null;
        target.mBtnVoice = null;
        target.mSeekBar = null;
        target.mBtnPlay = null;
        target.mPlayBtnCircular = null;
        target.mTvTime = null;
        target.mBtnStrategy = null;
        target.mLoadingBackground = null;
        target.mTvTips = null;
    }
}

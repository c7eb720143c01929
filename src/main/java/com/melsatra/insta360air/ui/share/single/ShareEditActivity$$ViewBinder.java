/*
 * Connects ShareEditActivity to its inflated layout. bind looks up each view by resource id
 * through the ButterKnife Finder, casts it to the type of the matching field and stores it on the
 * activity, and unbind sets the same fields back to null. The share button view also gets a click
 * listener that calls the activity's onShareButtonClick, so that handler only works once bind has
 * run. The description string passed with each id only labels the field in the error ButterKnife
 * raises when a required view is missing or has the wrong type.
 */
package com.melsatra.insta360air.ui.share.single;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

/**
 * Typed on the activity or a subclass of it and writes its fields directly, so those fields must
 * be visible from this package, which is why the activity declares them without private.
 */
public class ShareEditActivity$$ViewBinder<T extends ShareEditActivity> implements ButterKnife.ViewBinder<T> {

    /**
     * source is the root the views are searched in and is handed straight to the Finder; each
     * findRequiredView call fails with an error rather than returning null when the id is absent,
     * so every field is non-null after bind returns.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        // One local is reused for every lookup; each value is only needed until it has been cast
        // into its field.
        View view;
        view = finder.findRequiredView(source, R.id.share_edit_header_bar, "field 'mHeaderBar'");
        target.mHeaderBar = finder.castView(view, R.id.share_edit_header_bar, "field 'mHeaderBar'");
        // The description names both the field and the click method, since this one view serves
        // both.
        view = finder.findRequiredView(source, R.id.share_edit_share, "field 'mShareTextView' and method 'onShareButtonClick'");
        target.mShareTextView = finder.castView(view, R.id.share_edit_share, "field 'mShareTextView'");
        // The debouncing listener drops further clicks until the main thread has run once more, so
        // a fast double tap on share reaches onShareButtonClick a single time; the activity keeps
        // its own mIsShareBtnEnable guard for the longer share flow.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShareButtonClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.share_edit_type, "field 'mShareTypeTabView'");
        target.mShareTypeTabView = finder.castView(view, R.id.share_edit_type, "field 'mShareTypeTabView'");
        view = finder.findRequiredView(source, R.id.share_edit_description, "field 'mDescriptionTextView'");
        target.mDescriptionTextView = finder.castView(view, R.id.share_edit_description, "field 'mDescriptionTextView'");
        view = finder.findRequiredView(source, R.id.share_edit_player_container, "field 'mPlayerContainer'");
        target.mPlayerContainer = finder.castView(view, R.id.share_edit_player_container, "field 'mPlayerContainer'");
        view = finder.findRequiredView(source, R.id.share_edit_player, "field 'mPlayer'");
        target.mPlayer = finder.castView(view, R.id.share_edit_player, "field 'mPlayer'");
        view = finder.findRequiredView(source, R.id.share_edit_ratio, "field 'mRatioTextView'");
        target.mRatioTextView = finder.castView(view, R.id.share_edit_ratio, "field 'mRatioTextView'");
        view = finder.findRequiredView(source, R.id.share_edit_tip, "field 'mTipTextView'");
        target.mTipTextView = finder.castView(view, R.id.share_edit_tip, "field 'mTipTextView'");
        view = finder.findRequiredView(source, R.id.share_edit_extra, "field 'mExtraParamTabView'");
        target.mExtraParamTabView = finder.castView(view, R.id.share_edit_extra, "field 'mExtraParamTabView'");
        view = finder.findRequiredView(source, R.id.share_edit_template_animation, "field 'mTemplateAnimationRecyclerView'");
        target.mTemplateAnimationRecyclerView = finder.castView(view, R.id.share_edit_template_animation, "field 'mTemplateAnimationRecyclerView'");
        view = finder.findRequiredView(source, R.id.share_edit_extra_description, "field 'mExtraDescriptionEditText'");
        target.mExtraDescriptionEditText = finder.castView(view, R.id.share_edit_extra_description, "field 'mExtraDescriptionEditText'");
        view = finder.findRequiredView(source, R.id.share_edit_extra_accessibility, "field 'mExtraAccessibilityLayout'");
        target.mExtraAccessibilityLayout = finder.castView(view, R.id.share_edit_extra_accessibility, "field 'mExtraAccessibilityLayout'");
        view = finder.findRequiredView(source, R.id.share_edit_extra_accessibility_title, "field 'mExtraAccessibilityTitleTextView'");
        target.mExtraAccessibilityTitleTextView = finder.castView(view, R.id.share_edit_extra_accessibility_title, "field 'mExtraAccessibilityTitleTextView'");
        view = finder.findRequiredView(source, R.id.share_edit_upload_to_server, "field 'mUploadToServerCheckBox'");
        target.mUploadToServerCheckBox = finder.castView(view, R.id.share_edit_upload_to_server, "field 'mUploadToServerCheckBox'");
        view = finder.findRequiredView(source, R.id.share_edit_scrollView, "field 'mScrollView'");
        target.mScrollView = finder.castView(view, R.id.share_edit_scrollView, "field 'mScrollView'");
        view = finder.findRequiredView(source, R.id.share_edit_tip_wrapper, "field 'mTipWrapperLinearLayout'");
        target.mTipWrapperLinearLayout = finder.castView(view, R.id.share_edit_tip_wrapper, "field 'mTipWrapperLinearLayout'");
        view = finder.findRequiredView(source, R.id.share_edit_cover, "field 'mCoverTextView'");
        target.mCoverTextView = finder.castView(view, R.id.share_edit_cover, "field 'mCoverTextView'");
        view = finder.findRequiredView(source, R.id.share_edit_play_pause, "field 'mPlayPause'");
        target.mPlayPause = finder.castView(view, R.id.share_edit_play_pause, "field 'mPlayPause'");
        view = finder.findRequiredView(source, R.id.share_edit_add_topic, "field 'mTvAddTopic'");
        target.mTvAddTopic = finder.castView(view, R.id.share_edit_add_topic, "field 'mTvAddTopic'");
    }


    /**
     * Clears every field that bind set, so the activity holds no view references after unbinding;
     * the click listener set in bind is not removed here.
     */
    @Override
    public void unbind(T target) {
        target.mHeaderBar = null;
        target.mShareTextView = null;
        target.mShareTypeTabView = null;
        target.mDescriptionTextView = null;
        target.mPlayerContainer = null;
        target.mPlayer = null;
        target.mRatioTextView = null;
        target.mTipTextView = null;
        target.mExtraParamTabView = null;
        target.mTemplateAnimationRecyclerView = null;
        target.mExtraDescriptionEditText = null;
        target.mExtraAccessibilityLayout = null;
        target.mExtraAccessibilityTitleTextView = null;
        target.mUploadToServerCheckBox = null;
        target.mScrollView = null;
        target.mTipWrapperLinearLayout = null;
        target.mCoverTextView = null;
        target.mPlayPause = null;
        target.mTvAddTopic = null;
    }
}

/*
 * Connects ShareEditActivity's view fields to the views of its layout and wires the share button's
 * click to the activity. bind looks up each id in the source through the finder, casts the view to
 * the field's type and stores it on the target. unbind sets the same fields back to null. bind
 * must run after the layout is in place and before the activity touches any of these fields. After
 * unbind the activity holds no view references, so code that runs later must not rely on them.
 */
package com.melsatra.insta360air.ui.share;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

/**
 * Generic over T so one binder serves ShareEditActivity and any subclass of it. The fields it
 * writes have no access modifier on the activity, which is why this class sits in the same
 * package.
 */
public class ShareEditActivity$$ViewBinder<T extends ShareEditActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup. Each value is used by the cast that follows it
        // and, for the share view, also by the listener registration.
        View view;
        // findRequiredView fails with an error that quotes the description string when the id is
        // missing from the source, so every id listed here has to exist in the layout.
        view = finder.findRequiredView(source, R.id.share_edit_header_bar, "field 'mHeaderBar'");
        // castView checks that the found view matches the field's declared type and reports the
        // description string when it does not.
        target.mHeaderBar = finder.castView(view, R.id.share_edit_header_bar, "field 'mHeaderBar'");
        // The share view feeds both a field and a click handler, so its description names both for
        // the error message.
        view = finder.findRequiredView(source, R.id.share_edit_share, "field 'mShareTextView' and method 'onShareButtonClick'");
        target.mShareTextView = finder.castView(view, R.id.share_edit_share, "field 'mShareTextView'");
        // ButterKnife's debouncing listener ignores taps that arrive before the main thread has
        // run the reset it posts after a click, so a fast double tap starts the share flow only
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Hands the clicked view to the activity's handler, which starts the chain of
                // share checks.
                target.onShareButtonClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.share_edit_type, "field 'mShareTypeTabView'");
        target.mShareTypeTabView = finder.castView(view, R.id.share_edit_type, "field 'mShareTypeTabView'");
        view = finder.findRequiredView(source, R.id.share_edit_description, "field 'mDescriptionTextView'");
        target.mDescriptionTextView = finder.castView(view, R.id.share_edit_description, "field 'mDescriptionTextView'");
        view = finder.findRequiredView(source, R.id.share_edit_fragment_container_container, "field 'mFragmentContainerContainer'");
        target.mFragmentContainerContainer = finder.castView(view, R.id.share_edit_fragment_container_container, "field 'mFragmentContainerContainer'");
        view = finder.findRequiredView(source, R.id.share_edit_fragment_container, "field 'mFragmentContainer'");
        target.mFragmentContainer = finder.castView(view, R.id.share_edit_fragment_container, "field 'mFragmentContainer'");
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
        view = finder.findRequiredView(source, R.id.share_edit_upload_layout, "field 'mUploadInstaOptions'");
        target.mUploadInstaOptions = finder.castView(view, R.id.share_edit_upload_layout, "field 'mUploadInstaOptions'");
        view = finder.findRequiredView(source, R.id.share_edit_upload_to_server, "field 'mUploadToServerCheckBox'");
        target.mUploadToServerCheckBox = finder.castView(view, R.id.share_edit_upload_to_server, "field 'mUploadToServerCheckBox'");
        view = finder.findRequiredView(source, R.id.share_edit_upload_to_server_text, "field 'mUploadToServerTextView'");
        target.mUploadToServerTextView = finder.castView(view, R.id.share_edit_upload_to_server_text, "field 'mUploadToServerTextView'");
        view = finder.findRequiredView(source, R.id.share_edit_recommended, "field 'mRecommendCheckBox'");
        target.mRecommendCheckBox = finder.castView(view, R.id.share_edit_recommended, "field 'mRecommendCheckBox'");
        view = finder.findRequiredView(source, R.id.share_edit_recommended_text, "field 'mRecommendTextView'");
        target.mRecommendTextView = finder.castView(view, R.id.share_edit_recommended_text, "field 'mRecommendTextView'");
        view = finder.findRequiredView(source, R.id.share_edit_scrollView, "field 'mScrollView'");
        target.mScrollView = finder.castView(view, R.id.share_edit_scrollView, "field 'mScrollView'");
        view = finder.findRequiredView(source, R.id.share_edit_tip_wrapper, "field 'mTipWrapperLinearLayout'");
        target.mTipWrapperLinearLayout = finder.castView(view, R.id.share_edit_tip_wrapper, "field 'mTipWrapperLinearLayout'");
    }

    /**
     * Only the fields are cleared; the click listener stays attached to the share view.
     */
    @Override
    public void unbind(T target) {
        target.mHeaderBar = null;
        target.mShareTextView = null;
        target.mShareTypeTabView = null;
        target.mDescriptionTextView = null;
        target.mFragmentContainerContainer = null;
        target.mFragmentContainer = null;
        target.mRatioTextView = null;
        target.mTipTextView = null;
        target.mExtraParamTabView = null;
        target.mTemplateAnimationRecyclerView = null;
        target.mExtraDescriptionEditText = null;
        target.mExtraAccessibilityLayout = null;
        target.mExtraAccessibilityTitleTextView = null;
        target.mUploadInstaOptions = null;
        target.mUploadToServerCheckBox = null;
        target.mUploadToServerTextView = null;
        target.mRecommendCheckBox = null;
        target.mRecommendTextView = null;
        target.mScrollView = null;
        target.mTipWrapperLinearLayout = null;
    }
}

/*
 * Binds the photo wall screen's views into the activity's package-visible fields and wires the
 * click handlers. bind() takes one view ID at a time: it finds the view, casts it into its field,
 * and for clickable IDs attaches a listener that calls the matching activity method. unbind()
 * clears the fields again. bind must run before the activity touches any bound field.
 */
package com.melsatra.insta360air.ui.photowall;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

/**
 * The bound type is PhotoWallActivity or a subclass, so every field and handler used below must
 * stay reachable from this package.
 */
public class PhotoWallActivity$$ViewBinder<T extends PhotoWallActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One scratch reference is reused for every lookup; each block below overwrites it before
        // using it.
        View view;
        // findRequiredView fails instead of returning null when the ID is absent from source, and
        // its message quotes the description string. Those strings should keep naming the right
        // field or method.
        view = (View) finder.findRequiredView(source, R.id.photo_wall_recyclerview, "field 'mRecyclerview'");
        target.mRecyclerview = finder.castView(view, R.id.photo_wall_recyclerview, "field 'mRecyclerview'");
        view = (View) finder.findRequiredView(source, R.id.photo_wall_template, "field 'mTemplate' and method 'onPhotoWallTemplateClicked'");
        target.mTemplate = finder.castView(view, R.id.photo_wall_template, "field 'mTemplate'");
        // DebouncingOnClickListener drops a click that arrives before it has re-enabled itself on
        // the main thread, so a rapid double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPhotoWallTemplateClicked();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.photo_wall_border, "field 'mBorder' and method 'onPhotoWallBorderClicked'");
        target.mBorder = finder.castView(view, R.id.photo_wall_border, "field 'mBorder'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPhotoWallBorderClicked();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.photo_wall_bg, "field 'mPhotoWallBg' and method 'onPhotoWallBgClicked'");
        target.mPhotoWallBg = finder.castView(view, R.id.photo_wall_bg, "field 'mPhotoWallBg'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPhotoWallBgClicked();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.photo_wall_sticker, "field 'mSticker' and method 'onPhotoWallStickerClicked'");
        target.mSticker = finder.castView(view, R.id.photo_wall_sticker, "field 'mSticker'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPhotoWallStickerClicked();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.photo_wall_sticker_add, "field 'mStickerAdd' and method 'onStickerAddClicked'");
        target.mStickerAdd = finder.castView(view, R.id.photo_wall_sticker_add, "field 'mStickerAdd'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStickerAddClicked();
            }
        });
        // The zoom/rotation handle and the frame view get no click listener here; the activity
        // sets the handle's touch listener itself.
        view = (View) finder.findRequiredView(source, R.id.photo_wall_zoom_rotation, "field 'mPhotoZoomRotation'");
        target.mPhotoZoomRotation = finder.castView(view, R.id.photo_wall_zoom_rotation, "field 'mPhotoZoomRotation'");
        view = (View) finder.findRequiredView(source, R.id.photo_wall_frame_view, "field 'mPhotoFrameView'");
        target.mPhotoFrameView = finder.castView(view, R.id.photo_wall_frame_view, "field 'mPhotoFrameView'");
        view = (View) finder.findRequiredView(source, R.id.photo_wall_save, "field 'mPhotoWallSave' and method 'onSaveClicked'");
        target.mPhotoWallSave = finder.castView(view, R.id.photo_wall_save, "field 'mPhotoWallSave'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSaveClicked();
            }
        });
        // Close, replace and back are bound for clicks only and have no field, so unbind has
        // nothing to clear for them.
        view = (View) finder.findRequiredView(source, R.id.photo_wall_close, "method 'onPhotoWallCloseClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPhotoWallCloseClicked();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.photo_wall_replace, "method 'onPhotoWallReplaceClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPhotoWallReplaceClicked();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.photo_wall_back, "method 'onBackClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClicked();
            }
        });
    }

    /**
     * Nulls the nine fields that bind assigned. Click listeners stay on the views, so a click
     * after unbind can still reach the target's handler.
     */
    @Override
    public void unbind(T target) {
        target.mRecyclerview = null;
        target.mTemplate = null;
        target.mBorder = null;
        target.mPhotoWallBg = null;
        target.mSticker = null;
        target.mStickerAdd = null;
        target.mPhotoZoomRotation = null;
        target.mPhotoFrameView = null;
        target.mPhotoWallSave = null;
    }
}

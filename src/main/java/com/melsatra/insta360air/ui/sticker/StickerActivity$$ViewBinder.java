/*
 * Wires the sticker screen's views into a StickerActivity and routes five button clicks to its
 * handler methods, using ButterKnife's Finder to look up each view by id in the given source. bind
 * fills seven view fields and attaches five debounced click listeners; unbind clears the seven
 * fields again. The fields are assigned directly on the target, so they must stay non-private in
 * StickerActivity.
 */
package com.melsatra.insta360air.ui.sticker;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

/**
 * The type bound is T extends StickerActivity, so the same binder also serves subclasses, which
 * inherit the fields and handler methods it touches.
 */
public class StickerActivity$$ViewBinder<T extends StickerActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the quoted description if the id is missing from the source,
        // so every view below must exist in the layout. castView then casts it to the field's
        // declared type.
        View view1 = finder.findRequiredView(source, R.id.sticker_sticker, "field 'mStickerLayout'");
        target.mStickerLayout = finder.castView(view1, R.id.sticker_sticker, "field 'mStickerLayout'");
        View view2 = finder.findRequiredView(source, R.id.sticker_sticker_viewpager, "field 'mStickerViewPager'");
        target.mStickerViewPager = finder.castView(view2, R.id.sticker_sticker_viewpager, "field 'mStickerViewPager'");
        View view3 = finder.findRequiredView(source, R.id.sticker_page_indicator, "field 'mStickerPageIndicator'");
        target.mStickerPageIndicator = finder.castView(view3, R.id.sticker_page_indicator, "field 'mStickerPageIndicator'");
        View view4 = finder.findRequiredView(source, R.id.sticker_tab_recyclerview, "field 'mTab'");
        target.mTab = finder.castView(view4, R.id.sticker_tab_recyclerview, "field 'mTab'");
        View view5 = finder.findRequiredView(source, R.id.sticker_sticker_zoom_rotation, "field 'mStickerZoomRotation'");
        target.mStickerZoomRotation = finder.castView(view5, R.id.sticker_sticker_zoom_rotation, "field 'mStickerZoomRotation'");
        View view6 = finder.findRequiredView(source, R.id.sticker_sticker_frame_view, "field 'mStickerFrameView'");
        target.mStickerFrameView = finder.castView(view6, R.id.sticker_sticker_frame_view, "field 'mStickerFrameView'");
        // Save is the only view bound both to a field and to a click method, so its lookup
        // description names both. The cast that follows names only the field.
        View view7 = finder.findRequiredView(source, R.id.sticker_save, "field 'mStickerSave' and method 'onStickerSaveClicked'");
        target.mStickerSave = finder.castView(view7, R.id.sticker_save, "field 'mStickerSave'");
        view7.setOnClickListener(new DebouncingOnClickListener() {//通过DebouncingOnClickListener给点击事件添加时间限制
            @Override
            public void doClick(android.view.View p0) {
                target.onStickerSaveClicked();
            }
        });
        // The close, sticker close, flip and back views have no field, so their views are only
        // looked up here to attach the listener.
        View view8 = finder.findRequiredView(source, R.id.sticker_close, "method 'onCloseClick'");
        view8.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onCloseClick();
            }
        });
        View view9 = finder.findRequiredView(source, R.id.sticker_sticker_close, "method 'onStickerCloseClicked'");
        view9.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onStickerCloseClicked();
            }
        });
        View view10 = finder.findRequiredView(source, R.id.sticker_sticker_flip, "method 'onStickerFlipClicked'");
        view10.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onStickerFlipClicked();
            }
        });
        View view11 = finder.findRequiredView(source, R.id.sticker_back, "method 'onStickerBackClicked'");
        view11.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onStickerBackClicked();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the seven field references are reset here. The four method-only bindings have no
        // field to clear.
        target.mStickerLayout = null;
        target.mStickerViewPager = null;
        target.mStickerPageIndicator = null;
        target.mTab = null;
        target.mStickerZoomRotation = null;
        target.mStickerFrameView = null;
        target.mStickerSave = null;

    }
}

/*
 * Connects a GalleryFragment to its inflated layout. bind looks up each view by resource id in the
 * given source, casts it to the type of the matching field and stores it on the fragment. For some
 * views it also attaches a click handler that forwards to a fragment method. unbind clears the
 * view fields again, so the fragment keeps no view references after teardown. The quoted
 * description passed with each lookup names the field or method that needs the view, and it
 * appears in the error raised when a required view is missing or has the wrong type.
 */
package com.melsatra.insta360air.ui.gallery;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

/**
 * T is bounded to GalleryFragment, so the binder can write the fragment's package-private fields
 * and call its click methods directly from the same package.
 */
public class GalleryFragment$$ViewBinder<T extends GalleryFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails instead of returning null when the id is absent from the layout,
        // so a layout that lacks any of these ids breaks at bind time rather than later.
        view = (View) finder.findRequiredView(source, R.id.refreshView, "field 'refreshLayout'");
        target.refreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.refreshView, "field 'refreshLayout'");
        view = (View) finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
        target.recyclerView = (RecyclerView) finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
        view = (View) finder.findRequiredView(source, R.id.headerBar, "field 'headerBar' and method 'onHeaderBarClick'");
        target.headerBar = (RelativeLayout) finder.castView(view, R.id.headerBar, "field 'headerBar'");
        // Clicks go through ButterKnife's DebouncingOnClickListener, which drops rapid repeat
        // clicks and then passes the clicked view to the fragment's handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onHeaderBarClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.fakeBottom, "field 'fakeBottom'");
        // fakeBottom is declared as a plain View, so it needs no cast.
        target.fakeBottom = view;
        view = (View) finder.findRequiredView(source, R.id.shareAlbumFrame, "field 'shareAlbumFrame'");
        target.shareAlbumFrame = (ShareAlbumGalleryFrame) finder.castView(view, R.id.shareAlbumFrame, "field 'shareAlbumFrame'");
        view = (View) finder.findRequiredView(source, R.id.multiSelectFrame, "field 'multiSelectFrame'");
        target.multiSelectFrame = (MultiSelectGalleryFrame) finder.castView(view, R.id.multiSelectFrame, "field 'multiSelectFrame'");
        view = (View) finder.findRequiredView(source, R.id.iv_bg, "field 'ivBg'");
        target.ivBg = (ImageView) finder.castView(view, R.id.iv_bg, "field 'ivBg'");
        view = (View) finder.findRequiredView(source, R.id.btn_buy, "field 'btnBuy' and method 'onBtnBuyClick'");
        target.btnBuy = (Button) finder.castView(view, R.id.btn_buy, "field 'btnBuy'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnBuyClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.shareEntryBtn, "field 'ivBtnEntryBtn' and method 'onShareEntryClick'");
        target.ivBtnEntryBtn = (ImageButton) finder.castView(view, R.id.shareEntryBtn, "field 'ivBtnEntryBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShareEntryClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.gallery_category_text, "field 'mGalleryCategoryText'");
        target.mGalleryCategoryText = (TextView) finder.castView(view, R.id.gallery_category_text, "field 'mGalleryCategoryText'");
        view = (View) finder.findRequiredView(source, R.id.gallery_category_image, "field 'mGalleryCategoryImage'");
        target.mGalleryCategoryImage = (ImageView) finder.castView(view, R.id.gallery_category_image, "field 'mGalleryCategoryImage'");
        view = (View) finder.findRequiredView(source, R.id.gallery_category, "field 'mllGalleryCategory' and method 'onViewClicked'");
        target.mllGalleryCategory = (LinearLayout) finder.castView(view, R.id.gallery_category, "field 'mllGalleryCategory'");
        // onViewClicked takes no argument, so the clicked view is not passed on; the
        // gallery_panorama handler below works the same way.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.openDirBtn, "field 'mBtnDir' and method 'onOpenDirEntryClick'");
        target.mBtnDir = (ImageButton) finder.castView(view, R.id.openDirBtn, "field 'mBtnDir'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOpenDirEntryClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.gallery_panorama, "field 'mGalleryPanorama' and method 'onGalleryPanoramaClick'");
        target.mGalleryPanorama = (TextView) finder.castView(view, R.id.gallery_panorama, "field 'mGalleryPanorama'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onGalleryPanoramaClick();
            }
        });
        // previewBtn has no matching field in the fragment, so only its click handler is attached
        // and unbind has nothing to clear for it.
        view = (View) finder.findRequiredView(source, R.id.previewBtn, "method 'onPreviewButtonClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPreviewButtonClick(p0);
            }
        });
    }

    /**
     * Only the fields are set back to null. The click listeners stay attached to the views
     * themselves.
     */
    @Override
    public void unbind(T target) {
        target.refreshLayout = null;
        target.recyclerView = null;
        target.headerBar = null;
        target.fakeBottom = null;
        target.shareAlbumFrame = null;
        target.multiSelectFrame = null;
        target.ivBg = null;
        target.btnBuy = null;
        target.ivBtnEntryBtn = null;
        target.mGalleryCategoryText = null;
        target.mGalleryCategoryImage = null;
        target.mllGalleryCategory = null;
        target.mBtnDir = null;
        target.mGalleryPanorama = null;
    }
}

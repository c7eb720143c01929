/*
 * A RelativeLayout panel whose title and preview button show a selected count against a maximum.
 * The constructor inflates the layout, binds the views, gives the directory list a layout manager
 * and shows a count of 0 of 9. The show and hide methods change visibility and report it to an
 * optional listener. The close and done buttons ask that listener before hiding, and the done
 * button also calls its onSaDone.
 */
package com.melsatra.insta360air.ui.gallery;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.base.LayoutInjector;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.util.UIKit;

@LayoutId(R.layout.widget_gallery_share_album_frame)
public class ShareAlbumGalleryFrame extends RelativeLayout {
    public static final Logger logger = Logger.getLogger(ShareAlbumGalleryFrame.class);

    @Bind(R.id.shareAlbum_title)
    TextView titleTextView;
    @Bind(R.id.selectDirView)
    View selectDirView;
    @Bind(R.id.selectDirRecyclerView)
    RecyclerView selectDirRecyclerView;
    @Bind(R.id.previewBtn)
    TextView previewButton;

    /**
     * This listener is optional, and every use of it is null-checked.
     */
    private ShareAlbumFrameListener shareAlbumFrameListener;

    GalleryFragment galleryFragment;

    /**
     * The order matters: the layout must be injected before ButterKnife.bind so the required views
     * exist. The UI setup and updateTitle both use bound fields, so they run last.
     */
    public ShareAlbumGalleryFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInjector.injectView(this);
        ButterKnife.bind(this);
        initUI();
        updateTitle(0, 9);
    }

    private void initUI() {
        // RecyclerView lays out no items without a layout manager. LinearLayoutManager gives a
        // single vertical list.
        selectDirRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setGalleryFragment(GalleryFragment galleryFragment) {
        this.galleryFragment = galleryFragment;
    }

    public void show() {
        setVisibility(VISIBLE);
        if (shareAlbumFrameListener != null) {
            shareAlbumFrameListener.onSaDisplay(true);
        }
    }

    /**
     * Hiding also collapses selectDirView, so the next show starts with it closed. The listener
     * gets false even if the panel was already hidden.
     */
    public void hide() {
        setVisibility(GONE);
        selectDirView.setVisibility(GONE);
        logger.i("zxz","shareAlbumFrameListener:  "+ shareAlbumFrameListener);
        if (shareAlbumFrameListener != null) {
            shareAlbumFrameListener.onSaDisplay(false);
        }
    }

    public boolean isDisplay() {
        return UIKit.isVisible(this);
    }

    /**
     * For example, updateTitle(3, 9) fills the title format with 3 and 9 and the preview format
     * with 3. The placeholders in those strings must follow that order.
     */
    public void updateTitle(int size, int max) {
        titleTextView.setText(String.format(StrKit.getString(R.string.has_add_album_select_atlas), size, max));
        previewButton.setText(String.format(StrKit.getString(R.string.preview), size));
    }

    public void setShareAlbumFrameListener(ShareAlbumFrameListener listener) {
        this.shareAlbumFrameListener = listener;
    }

    @OnClick(R.id.shareAlbum_close)
    public void onBackButtonClick(View view) {
        // With no listener, the panel closes at once. Otherwise it closes only when onSaAboutQuit
        // returns true.
        if (shareAlbumFrameListener == null || shareAlbumFrameListener.onSaAboutQuit()) {
            hide();
        }
    }

    @OnClick(R.id.shareAlbum_doneBtn)
    public void onDoneButtonClick(View view) {
        // A false result from onSaAboutDone keeps the panel open and skips onSaDone. A true result
        // runs onSaDone and then hides the panel.
        if (shareAlbumFrameListener != null) {
            if (!shareAlbumFrameListener.onSaAboutDone()) {
                return;
            }
            shareAlbumFrameListener.onSaDone();
        }
        hide();
    }

    @OnClick(R.id.selectDirView)
    public void hideSelectDirView(View view) {
        // A click on selectDirView itself is what closes it.
        selectDirView.setVisibility(GONE);
    }

    public interface ShareAlbumFrameListener {
        /**
         * 是否继续Quit事件
         *
         * @return true 时关闭
         */
        boolean onSaAboutQuit();

        /**
         * 是否继续Done事件
         *
         * @return true 时执行 onSaDone 并关闭
         */
        boolean onSaAboutDone();

        /**
         * Called only after onSaAboutDone returns true, and before the panel hides.
         */
        void onSaDone();

        /**
         * Receives true from show and false from each hide.
         */
        void onSaDisplay(boolean isDisplay);
    }
}

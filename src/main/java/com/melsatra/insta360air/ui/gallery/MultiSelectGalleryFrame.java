/*
 * Overlay bar for the gallery's multi-select mode, with a title showing the selected count and
 * share, delete, select-all and close buttons. The owner sets a listener, switches the mode on and
 * off with setMultiSelectMode, and calls updateTitle when the selection changes. Button clicks are
 * passed to the listener. The select-all flag flips on each press: updateSelectAllBtn changes the
 * label and tells the listener, while updateSelectAllBtnUi changes only the label.
 */
package com.melsatra.insta360air.ui.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.base.LayoutInjector;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.util.UIKit;

@LayoutId(R.layout.widget_gallery_multi_select_frame)
public class MultiSelectGalleryFrame extends RelativeLayout {

    /**
     * Kept to format the title string with the selection count.
     */
    private Context context;

    @Bind({R.id.multiSelect_title})
    TextView titleTextView;
    @Bind(R.id.tv_share)
    TextView shareTextView;
    @Bind(R.id.shareBtn)
    LinearLayout shareBtn;
    @Bind(R.id.iv_share) ImageView ivShareBtn;
    @Bind(R.id.deleteBtn)
    LinearLayout deleteBtn;
    @Bind(R.id.iv_delete) ImageView ivDelete;
    @Bind(R.id.tv_delete) TextView tvDeltete;
    @Bind({R.id.multiSelect_allBtn})
    TextView multiSelectAllBtn;

    @Bind({R.id.center_offset}) ImageView mIvCenterOffset;


    /**
     * May be null until setMultiSelectGalleryListener is called; share, delete, mode-change and
     * select-all presses check for it first.
     */
    private MultiSelectFrameListener multiSelectGalleryListener;

    private boolean multiSelectMode;
    /**
     * True while the button offers to cancel select-all; each press flips it.
     */
    private boolean isSelectAll;

    public interface MultiSelectFrameListener {
        public void onMsModeChanged(boolean isMultiSelectMode);
        public void onMsCancelSelectAll();
        public void onMsSelectAll();
        public void onMsShare();
        public void onMsDelete();
    }

    /**
     * The layout must be injected before ButterKnife.bind, and the fields must be bound before
     * updateTitle uses them.
     */
    public MultiSelectGalleryFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInjector.injectView(this);
        this.context = context;
        ButterKnife.bind(this);
        initUI();
        // Starts with a count of 0 as a panorama, so the share button shows with the share label.
        updateTitle(0, true);
    }

    private void initUI(){

    }

    public LinearLayout getShareBtn() {
        return shareBtn;
    }

    public ImageView getIvShareBtn() {
        return ivShareBtn;
    }

    public TextView getTvShareBtn() {
        return shareTextView;
    }

    public LinearLayout getDeleteBtn() {
        return deleteBtn;
    }

    public ImageView getIvDelete() {
        return ivDelete;
    }

    public TextView getTvDeltete() {
        return tvDeltete;
    }

    /**
     * The label reads share for zero or one item and create-atlas for more. For panoramas the
     * share button is always visible; otherwise it hides above one item. For example, count 3 with
     * isPano false shows the create-atlas label but hides the share button and the center offset
     * image.
     */
    public void updateTitle(int count, boolean isPano){
        titleTextView.setText(context.getString(R.string.delete_select, count));
        if (count <= 1) {
            shareTextView.setText(getResources().getString(R.string.share));
        } else {
            shareTextView.setText(getResources().getString(R.string.create_atlas));
        }
        if (!isPano) {
            if (count <= 1) {
                shareBtn.setVisibility(VISIBLE);
                mIvCenterOffset.setVisibility(VISIBLE);
            } else {
                shareBtn.setVisibility(GONE);
                mIvCenterOffset.setVisibility(GONE);
            }
        } else {
            shareBtn.setVisibility(VISIBLE);
            mIvCenterOffset.setVisibility(VISIBLE);
        }
    }

    public void setMultiSelectGalleryListener(MultiSelectFrameListener listener){
        this.multiSelectGalleryListener = listener;
    }

    /**
     * Visibility follows the mode, and the listener, if set, is told of the change.
     */
    public void setMultiSelectMode(boolean isMultiSelectMode) {
        this.multiSelectMode = isMultiSelectMode;
        UIKit.setVisible(this, isMultiSelectMode);
        if(multiSelectGalleryListener != null) {
            multiSelectGalleryListener.onMsModeChanged(isMultiSelectMode);
        }
    }

    public boolean isMultiSelectMode() {
        return multiSelectMode;
    }

    /**
     * Leaves multi-select mode, resets the flag and label to plain select-all, and tells the
     * listener the selection was cleared.
     */
    @OnClick({R.id.multiSelect_close})
    public void onCloseClick(View v){
        setMultiSelectMode(false);
        //取消全选状态
        isSelectAll = false;
        multiSelectGalleryListener.onMsCancelSelectAll();
        multiSelectAllBtn.setText(StrKit.getString(R.string.all_select));
    }

    public boolean isSelectAll() {
        return isSelectAll;
    }

    @OnClick(R.id.shareBtn)
    public void onShareBtnClick(View v) {
        if(multiSelectGalleryListener != null) {
            multiSelectGalleryListener.onMsShare();
        }
    }

    @OnClick(R.id.deleteBtn)
    public void onDeleteBtnClick(View v){
        if(multiSelectGalleryListener != null) {
            multiSelectGalleryListener.onMsDelete();
        }
    }

    @OnClick(R.id.multiSelect_allBtn)
    public void onAllBtnClick(View v){
        Log.i("zxz", "before--onAllBtnClick zzz: select all: " + isSelectAll);
        if(multiSelectGalleryListener != null) {
            // The flag and label change only when a listener is set, so a press without one has no
            // effect.
            updateSelectAllBtn();
        }
        Log.i("zxz", "after--onAllBtnClick zzz: select all: " + isSelectAll);
    }

    /**
     * Calls the listener without checking it, so callers must make sure one has been set.
     */
    public void updateSelectAllBtn() {
        isSelectAll = !isSelectAll;
        if (isSelectAll) {
            multiSelectAllBtn.setText(StrKit.getString(R.string.all_select_cancel));
            multiSelectGalleryListener.onMsSelectAll();
        } else {
            multiSelectAllBtn.setText(StrKit.getString(R.string.all_select));
            multiSelectGalleryListener.onMsCancelSelectAll();
        }
    }

    /**
     * Flips the flag and label in the same way but does not notify the listener, so that the
     * button can follow selection changes made elsewhere.
     */
    public void updateSelectAllBtnUi() {
        isSelectAll = !isSelectAll;
        if (isSelectAll) {
            multiSelectAllBtn.setText(StrKit.getString(R.string.all_select_cancel));
        } else {
            multiSelectAllBtn.setText(StrKit.getString(R.string.all_select));
        }
    }
}

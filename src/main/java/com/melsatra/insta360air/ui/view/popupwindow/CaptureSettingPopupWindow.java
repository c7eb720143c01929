/*
 * Shows a horizontal strip of capture setting icons in a popup, holding two kinds of item.
 * Ordinary items share one selection kept in the adapter's mPosition, where -1 means none: tapping
 * an item selects it and tapping it again clears it. Special items keep their own on/off flag
 * inside the CaptureSettingItem and toggle independently. Every tap reports the item and its new
 * state to the caller's listener and redraws the list. Dismissing clears the ordinary selection
 * but leaves the special flags as they are.
 */
package com.melsatra.insta360air.ui.view.popupwindow;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.service.camera.setting.CaptureSetting;

import java.util.List;

/**
 * Capture Settings Popup Window.
 */
public class CaptureSettingPopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;

    private RecyclerAdapter mAdapter;

    public CaptureSettingPopupWindow(List<CaptureSettingItem> captureSettingItemList, RecyclerAdapter.IOnItemClickListener listener) {
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.popup_capture_setting, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.popup_capture_setting_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(AirApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(captureSettingItemList, listener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Lets callers redraw after changing the shared item objects from outside, such as a special
     * item's selected flag.
     */
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    /**
     * mPosition is reset before closing, so the next show starts with no ordinary item
     * highlighted.
     */
    @Override
    public void dismiss() {
        mAdapter.mPosition = -1;
        notifyDataSetChanged();
        super.dismiss();
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        private List<CaptureSettingItem> mCaptureSettingItemList;
        private IOnItemClickListener mOnItemClickListener;

        /**
         * Index of the selected ordinary item, or -1 for none; special items are never tracked
         * here.
         */
        private int mPosition;

        public RecyclerAdapter(List<CaptureSettingItem> captureSettingItemList, IOnItemClickListener listener) {
            mCaptureSettingItemList = captureSettingItemList;
            mOnItemClickListener = listener;
            mPosition = -1;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.recyclerview_capture_setting_item, parent, false);
            MyViewHolder myViewHolder = new MyViewHolder(view);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final CaptureSettingItem captureSettingItem = mCaptureSettingItemList.get(position);
            holder.mText.setText(captureSettingItem.mText);
            // Special items draw from their own flag and ignore mPosition.
            if (captureSettingItem.mIsSpecialItem) {
                if (captureSettingItem.mIsSpecialItemSelected) {
                    holder.mImage.setImageResource(captureSettingItem.mCaptureSetting.getImageSelectedResId());
                    holder.mText.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.yellow));
                } else {
                    holder.mImage.setImageResource(captureSettingItem.mCaptureSetting.getImageUnSelectedResId());
                    holder.mText.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.white));
                }
            } else {
                if (position == mPosition) {
                    holder.mImage.setImageResource(captureSettingItem.mCaptureSetting.getImageSelectedResId());
                    holder.mText.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.yellow));
                } else {
                    holder.mImage.setImageResource(captureSettingItem.mCaptureSetting.getImageUnSelectedResId());
                    holder.mText.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.white));
                }
            }

            holder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (captureSettingItem.mIsSpecialItem) {
                        // Tapping a special item also clears any ordinary selection, so no
                        // ordinary item stays highlighted after that tap.
                        mPosition = -1;
                        captureSettingItem.mIsSpecialItemSelected = !captureSettingItem.mIsSpecialItemSelected;
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(pos, mCaptureSettingItemList.get(pos), captureSettingItem.mIsSpecialItemSelected);
                        }
                    } else {
                        // Tapping the selected item clears it, and tapping another moves the
                        // selection. With mPosition 2, tapping 2 gives -1 and reports false, while
                        // tapping 3 gives 3 and reports true.
                        mPosition = mPosition == pos ? -1 : pos;
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(pos, mCaptureSettingItemList.get(pos), mPosition == pos);
                        }
                    }
                    // Redrawing every row updates both the old highlight and the new one in one
                    // pass.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mCaptureSettingItemList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout mLayout;

            public ImageView mImage;

            public TextView mText;

            public MyViewHolder(View itemView) {
                super(itemView);
                mLayout = (LinearLayout) itemView.findViewById(R.id.recyclerview_capture_setting_item_layout);
                mImage = (ImageView) itemView.findViewById(R.id.recyclerview_capture_setting_item_image);
                mText = (TextView) itemView.findViewById(R.id.recyclerview_capture_setting_item_text);
            }
        }

        public interface IOnItemClickListener {
            public void onItemClick(int position, CaptureSettingItem captureSettingItem, boolean isSelected);
        }
    }

    /**
     * These objects are shared with the caller's list, so a special item's toggled flag is visible
     * to the caller and survives dismiss.
     */
    public static class CaptureSettingItem {
        public CaptureSetting mCaptureSetting; // The setting this item represents.
        public String mText; // The text to show on this item
        public boolean mIsSpecialItem; // If this item is a special item.
        public boolean mIsSpecialItemSelected; // Whether this special item has been selected.

        public CaptureSettingItem(CaptureSetting captureSetting, String text, boolean isSpecialItem, boolean isSpecialItemSelected) {
            mCaptureSetting = captureSetting;
            mText = text;
            mIsSpecialItem = isSpecialItem;
            mIsSpecialItemSelected = isSpecialItemSelected;
        }
    }
}

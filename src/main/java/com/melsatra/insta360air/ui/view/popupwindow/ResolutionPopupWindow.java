/*
 * Shows a horizontal row of capture resolutions, each labeled for the capture mode and platform,
 * with the current one in yellow, and lets the listener veto a change. The adapter's setPosition
 * asks the listener before moving the highlight and redraws the rows either way, so a rejected tap
 * snaps back to the old choice. Tapping the 3K entry first shows a confirm dialog on the top
 * activity, unless the user earlier ticked its don't-show-again box. Only confirming goes on to
 * setPosition. The popup's setPosition and setValue also scroll the list to the index.
 */
package com.melsatra.insta360air.ui.view.popupwindow;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.ActivityStack;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.service.AirCaptureManager;
import com.melsatra.insta360air.service.camera.setting.CaptureResolution;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360air.util.StrKit;

import java.util.List;

public class ResolutionPopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;

    public ResolutionPopupWindow(List<CaptureResolution> resolutionList, RecyclerAdapter.IOnItemClickListener listener,
                                 AirCaptureManager.CaptureMode captureMode, int platform) {
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.popup_record_resolution, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.popup_record_resolution_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(AirApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(resolutionList, listener, captureMode, platform);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Scrolls even when the listener rejects the change, so the list may rest on an entry that is
     * not highlighted.
     */
    public void setPosition(int position) {
        mAdapter.setPosition(position);
        mRecyclerView.smoothScrollToPosition(position);
    }

    /**
     * 设置当前值
     */
    public void setValue(CaptureResolution value) {
        // Matches by reference, not equals; the first identical entry is selected and scrolled to,
        // and an absent value changes nothing.
        List<CaptureResolution> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) == value) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        public interface IOnItemClickListener {
            /**
             * 返回是否同意变更分辨率
             */
            public boolean onItemClick(int position, CaptureResolution resolution);
        }

        /**
         * Highlighted index, starting at 0 as the int default.
         */
        private int mPosition;
        private List<CaptureResolution> mResolutionList;
        private IOnItemClickListener mOnItemClickListener;
        private AirCaptureManager.CaptureMode mCaptureMode;
        /**
         * Passed with the capture mode to getCustomizedName so each row's label suits the current
         * mode and platform.
         */
        private int mPlatform;

        public RecyclerAdapter(List<CaptureResolution> resolutionList, IOnItemClickListener listener,
                               AirCaptureManager.CaptureMode captureMode, int platform) {
            mResolutionList = resolutionList;
            mOnItemClickListener = listener;
            setPosition(0);
            mCaptureMode = captureMode;
            mPlatform = platform;
        }

        public List<CaptureResolution> getData() {
            return mResolutionList;
        }

        /**
         * A null listener accepts every change; otherwise onItemClick decides, and false keeps the
         * old index.
         */
        public void setPosition(int position) {
            if (mPosition != position) { // 需要变化时才处理
                if (mOnItemClickListener == null || mOnItemClickListener.onItemClick(position, mResolutionList.get(position))) { // 确认变化
                    mPosition = position;
                }
                // Redraws even on rejection so the highlight shows the index that was kept.
                notifyDataSetChanged();
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.recyclerview_record_resolution_item, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            holder.mText.setText(mResolutionList.get(position).getCustomizedName(mCaptureMode, mPlatform));
            if (mPosition != position) {
                holder.mText.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.white));
            } else {
                holder.mText.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.yellow));
            }

            // 设置监听 -----------------------------------------------------------------------------
            holder.mText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    // Compared by reference against the CAPTURE_3K constant; every other entry
                    // goes straight to setPosition.
                    if (mResolutionList.get(pos) == CaptureResolution.CAPTURE_3K) { // 3k 需要特殊处理
                        if (!AppValue.getAsBoolean("SUPPORT_3K_DIALOG_INVISABLE")) { // 没有勾选不再提示, 则先弹窗
                            // The dialog needs a fragment manager, so it is shown on the activity
                            // at the top of the app's activity stack, cast to BaseActivity.
                            ActivityStack activityStack = (ActivityStack) Singleton.get(ActivityStack.class);
                            BaseActivity activity = (BaseActivity) activityStack.getTopActivity();
                            final AirConfirmDialog dialog = new AirConfirmDialog();
                            dialog.setIcon(R.mipmap.all_ic_problem)
                                    .setTitle(R.string.prompt_3k)
                                    .setDescription(R.string.prompt_3k_content)
                                    .setCheckBoxVisible(true)
                                    .setCheckBoxChecked(AppValue.getAsBoolean("SUPPORT_3K_DIALOG_INVISABLE", false))
                                    .setButtonConfirm(R.string.sure)
                                    .setButtonCancel(R.string.cancel)
                                    .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                                        @Override
                                        public void onConfirmClicked() {
                                            // Position is read again on confirm because the list
                                            // may have changed while the dialog was open.
                                            int pos = holder.getAdapterPosition();
                                            // Stores the checkbox state, so a ticked box skips the
                                            // dialog on later 3K taps.
                                            AppValue.setAsBoolean("SUPPORT_3K_DIALOG_INVISABLE", dialog.isCheckBoxChecked());
                                            setPosition(pos);
                                        }

                                        // Cancel leaves the selection and the stored flag
                                        // unchanged.
                                        @Override
                                        public void onCancelClicked() {
                                        }
                                    })
                                    .show(activity.getSupportFragmentManager(), StrKit.getString(R.string.prompt_3k));
                        } else {
                            setPosition(pos);
                        }
                    } else {
                        setPosition(pos);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mResolutionList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView mText;

            public MyViewHolder(View itemView) {
                super(itemView);
                mText = (TextView) itemView.findViewById(R.id.recyclerview_record_resolution_item_text);
            }

        }

    }

}

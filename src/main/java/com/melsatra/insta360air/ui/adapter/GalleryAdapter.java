/*
 * Shows local media works as gallery thumbnails in either a pano or a flat layout, with per-row
 * duration, file size, name, selection badge, preview button and sample-download progress. The
 * creator supplies selection state through ItemSelectable, which fillData queries on each bind;
 * togglePano and toggleUnPano switch modes and rebind every row. Tapping a row's preview button
 * posts a GalleryInvokePreviewEvent on the default EventBus, and binding row 0 records its file
 * path under the LASTWORKS app value.
 */
package com.melsatra.insta360air.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.event.GalleryInvokePreviewEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.meta.SampleManager;
import com.melsatra.insta360air.service.work.LocalWorkThumbLoader;
import com.melsatra.insta360air.util.UIKit;
import com.melsatra.insta360air.widget.SectorProgressView;
import com.bumptech.glide.Glide;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;

public class GalleryAdapter extends BGARecyclerViewAdapter<LocalWork> {

    public static final Logger logger = Logger.getLogger(GalleryAdapter.class);

    private ItemSelectable multiSelectable;

    /**
     * Chooses both the row layout and the thumbnail loader; starts true.
     */
    protected boolean isPano;

    public GalleryAdapter(RecyclerView recyclerView, ItemSelectable multiSelectable) {
        this(recyclerView, multiSelectable, R.layout.view_gallery_list_item);
    }

    public GalleryAdapter(RecyclerView recyclerView, ItemSelectable multiSelectable, int defaultItemLayoutId) {
        super(recyclerView, defaultItemLayoutId);
        this.multiSelectable = multiSelectable;
        isPano = true;
    }

    /**
     * Calls notifyDataSetChanged so every visible row rebinds with the new layout and loader; it
     * rebinds even when pano mode is already set.
     */
    public void togglePano() {
        isPano = true;
        notifyDataSetChanged();
    }

    public void toggleUnPano() {
        isPano = false;
        notifyDataSetChanged();
    }

    public boolean isPano() {
        return isPano;
    }

    /**
     * The layout resource id doubles as the view type, so pano and flat rows never share recycled
     * holders, and switching mode changes the type of every row at once.
     */
    @Override
    public int getItemViewType(int position) {
        return isPano ? mDefaultItemLayoutId : R.layout.view_gallery_non360_list_item;
    }

    @Override
    protected void fillData(BGAViewHolderHelper viewHolderHelper, int position, LocalWork localWork) {
        ImageView thumbImageView = viewHolderHelper.getImageView(R.id.imageView);
        String filePath = localWork.getFile().getAbsolutePath();
        // Pano thumbnails go through LocalWorkThumbLoader; flat ones are loaded by Glide straight
        // from the file path.
        if (isPano) {
            LocalWorkThumbLoader.getInstance().loadThumb(filePath, thumbImageView);
        } else {
            Glide.with(mContext).load(filePath).into(thumbImageView);
        }

        // Runs on every bind of row 0, so LASTWORKS follows whichever work currently sits first.
        setLastWork(position, filePath);

        boolean isSelectMode = multiSelectable.isGalleryItemSelectMode();
        // In select mode the border and badge show only for selected works, and the badge gives
        // the 1-based selection order: index 0 reads "1", while an unselected work gets -1 and
        // stays hidden. Outside select mode both stay hidden, as does the preview button.
        if (isSelectMode) {
            int selectionIndex = multiSelectable.getGalleryItemSelectionIndex(localWork);
            boolean visible = selectionIndex >= 0;
            UIKit.setVisible(viewHolderHelper.getView(R.id.selectedBorder), visible);
            UIKit.setVisible(viewHolderHelper.getView(R.id.selectionTextView), visible);
            viewHolderHelper.getTextView(R.id.selectionTextView).setText(String.valueOf(selectionIndex + 1));

        } else {
            UIKit.setVisible(viewHolderHelper.getView(R.id.selectedBorder), false);
            UIKit.setVisible(viewHolderHelper.getView(R.id.selectionTextView), false);
        }

        UIKit.setVisible(viewHolderHelper.getView(R.id.previewBtn), isSelectMode);
        // A new listener on each bind captures this row's work, so a recycled view never posts the
        // work it showed before.
        viewHolderHelper.getView(R.id.previewBtn).setOnClickListener(new PreviewListener(localWork));

        // Only works with a positive duration show a time label; the cast truncates the duration
        // to int, and formatTime then treats it as seconds.
        if (localWork.getDuration() > 0) {
            viewHolderHelper.getTextView(R.id.durationTextView).setText(formatTime((int) localWork.getDuration()));
            UIKit.setVisible(viewHolderHelper.getView(R.id.durationTextView), true);
        } else {
            UIKit.setVisible(viewHolderHelper.getView(R.id.durationTextView), false);
        }

        // Normal photos get an empty size label; every other type shows the formatSize output.
        if (localWork.getType() == LocalWork.LocalWorkType.NORMAL_PHOTO){
            viewHolderHelper.getTextView(R.id.sizeTextView).setText("");
        }else {
            String sizeStr = formatSize(localWork.getSize());
            viewHolderHelper.getTextView(R.id.sizeTextView).setText(sizeStr);
        }

        // The null checks on nameTextView and download_pr let layouts that lack these views bind
        // through the same method.
        if (viewHolderHelper.getView(R.id.nameTextView) != null){
            viewHolderHelper.getTextView(R.id.nameTextView).setText(localWork.getFile().getName());
        }
        View downloadProgressView = viewHolderHelper.getView(R.id.download_pr);
        if (downloadProgressView != null){
            // Only sample-video thumbnails show download progress: a negative percent from
            // SampleManager hides the sector, and 0 or above shows it at that value.
            if (localWork.getType() == LocalWork.LocalWorkType.SAMPLE_VIDEO_THUMB){
                SectorProgressView progressView = (SectorProgressView) downloadProgressView;
                int percent = SampleManager.getInstance().getSampleDowmloadProgress();
                if (percent >= 0){
                    downloadProgressView.setVisibility(View.VISIBLE);
                    progressView.setPercent(percent);
                }else {
                    downloadProgressView.setVisibility(View.GONE);
                }
            }else {
                downloadProgressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Converts bytes to binary megabytes with one decimal and switches to gigabytes above 1024 MB:
     * 1,572,864 bytes gives "1.5M", and 2,147,483,648 bytes is 2048 MB, which gives "2.0G".
     * Exactly 1024 MB stays "1024.0M".
     */
    private String formatSize(long size){
        float msize = (float) size * 1.0f / 1024 / 1024;
        String s;
        if (msize > 1024){
            msize = (float)msize * 1.0f / 1024;
            s = new DecimalFormat("0.0").format(msize) + "G";
        }else {
            s = new DecimalFormat("0.0").format(msize) + "M";
        }
        return s;
    }

    /**
     * Splits seconds into h:mm:ss, dropping the hour part when it is zero and treating negatives
     * as 0: 3725 gives "01:02:05" and 125 gives "02:05". Hours are not capped at 24.
     */
    private String formatTime(int seconds) {
        int tmps = Math.max(seconds, 0);
        int s = tmps % 60;
        int tmpm = tmps / 60;
        int m = tmpm % 60;
        int h = tmpm / 60;

        StringBuilder sb = new StringBuilder();
        if (h > 0) {
            sb.append(formatTimePart(h)).append(":");
        }
        sb.append(formatTimePart(m)).append(":");
        sb.append(formatTimePart(s));
        return sb.toString();
    }

    /**
     * Pads values below 10 with one leading zero, so 7 becomes "07" and 12 stays "12".
     */
    private String formatTimePart(int t) {
        String str = String.valueOf(t);
        if (t < 10) {
            str = "0" + str;
        }
        return str;
    }

    private void setLastWork(int position, String filePath) {
        if (position == 0) {
            AppValue.set("LASTWORKS", filePath);
        }
    }

    private class PreviewListener implements View.OnClickListener {

        private LocalWork localWork;

        public PreviewListener(LocalWork localWork) {
            this.localWork = localWork;
        }

        @Override
        public void onClick(View view) {
            EventBus.getDefault().post(new GalleryInvokePreviewEvent(localWork));
        }
    }


    /**
     * Supplied by the adapter's creator; this adapter calls only isGalleryItemSelectMode and
     * getGalleryItemSelectionIndex, and a negative index means the work is not selected.
     */
    public interface ItemSelectable {

        boolean isGalleryItemSelectMode();

        boolean isGalleryItemSelected(LocalWork localWork);

        int getGalleryItemSelectionIndex(LocalWork localWork);
    }
}

/*
 * RecyclerView adapter that shows background thumbnails from a list of drawable resource ids. The
 * row at the stored selection index gets a highlight background, and every other row is cleared. A
 * tap reports the holder's current adapter position to the listener given at construction, then
 * stores it as the selection.
 */
package com.melsatra.insta360air.ui.photowall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;

import java.util.List;

public class PhotoWallBackgroundAdapter extends RecyclerView.Adapter<PhotoWallBackgroundAdapter.PageViewHolder> {


    private List<Integer> mImageList;
    private IOnItemClickListener mIOnItemClickListener;

    public PhotoWallBackgroundAdapter(List<Integer> imageList, int position, IOnItemClickListener onItemClickListener) {
        this.mImageList = imageList;
        mPhotoWallBgPosition = position;
        mIOnItemClickListener = onItemClickListener;
    }

    private int mPhotoWallBgPosition;

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the application context; attachToRoot is false because RecyclerView
        // attaches the row itself.
        Context context = AirApplication.getInstance();
        View inflate = LayoutInflater.from(context).inflate(R.layout.recyclerview_photowall_background_item, parent, false);
        return new PageViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final PageViewHolder holder, int position) {
        holder.mImageView.setImageResource(mImageList.get(position));
        // Rows are recycled, so the other branch must clear the background or a reused row would
        // keep an old highlight.
        if (position == mPhotoWallBgPosition) {
            holder.mImageView.setBackgroundResource(R.drawable.recyclerview_photowallbg_item_bg);
        } else {
            holder.mImageView.setBackground(null);
        }
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time rather than the bound one, since items can shift
                // after binding; during a pending layout this can be RecyclerView.NO_POSITION
                // (-1), which is passed on unchanged.
                int position = holder.getAdapterPosition();
                mIOnItemClickListener.onItemClick(position);
                // The new selection is stored without a notify call, so rows redraw their
                // highlight only when they are next bound.
                mPhotoWallBgPosition = position;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mImageList.size();
    }

    class PageViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageView;


        public PageViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.photowall_bg_item_image);
        }
    }

    public interface IOnItemClickListener {
        void onItemClick(int position);
    }
}

/*
 * Shows one folder's pictures and marks the picked ones with their place in the pick order. The
 * picked paths come from the caller's list, which is read on every bind and never changed here.
 * The caller must notify the adapter after changing that list. A tap checks the file again, so the
 * listener gets either the picture or a report that it is gone.
 */
package com.melsatra.insta360air.images_selector;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.images_selector.models.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the pictures in one folder. A picked picture shows its place in the pick order; a tap on
 * a picture whose file is gone is reported as a null item.
 */
public class ImageRecyclerViewAdapter extends RecyclerView.Adapter<ImageRecyclerViewAdapter.ImageHolder> {

    /**
     * Starts empty until setImages gives the folder's pictures.
     */
    private List<ImageItem> mImages = new ArrayList<>();
    /**
     * Paths in the order they were picked; a path's index in this list gives the number shown on
     * its picture.
     */
    private List<String> mSelectedPaths;
    private OnImageRecyclerViewInteractionListener mListener;

    public ImageRecyclerViewAdapter(List<String> selectedPaths, OnImageRecyclerViewInteractionListener listener) {
        mSelectedPaths = selectedPaths;
        mListener = listener;
    }

    public void setImages(List<ImageItem> images) {
        // The given list is used as is and the whole grid is rebound.
        mImages = images;
        notifyDataSetChanged();
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_images_selector_image_item, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(final ImageHolder holder, int position) {
        final ImageItem image = mImages.get(position);
        Glide.with(holder.mImageView.getContext()).load(new File(image.path))
                .apply(new RequestOptions().centerCrop()).into(holder.mImageView);
        // indexOf returns -1 for a picture not picked. For example, a path at index 2 shows "3" on
        // the yellow background.
        int selectionIndex = mSelectedPaths.indexOf(image.path);
        if (selectionIndex >= 0) {
            holder.mIndexView.setText(String.valueOf(selectionIndex + 1));
            holder.mIndexView.setBackgroundResource(R.drawable.rectangle_yellow);
        } else {
            // The number and background are reset, so a reused holder does not keep the mark of a
            // picture it showed before.
            holder.mIndexView.setText("");
            holder.mIndexView.setBackgroundResource(R.drawable.rectangle_white_ring_bg);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null) {
                    return;
                }
                // The file is checked at tap time, so a picture removed after the list was loaded
                // is passed to onImageItemNull instead of being picked.
                if (new File(image.path).exists()) {
                    mListener.onImageItemInteraction(image);
                } else {
                    mListener.onImageItemNull(image);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mImages.size();
    }

    /**
     * Holds the picture and its pick number view, looked up once per holder.
     */
    class ImageHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;
        TextView mIndexView;

        public ImageHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.images_selector_item_image);
            mIndexView = (TextView) itemView.findViewById(R.id.images_selector_item_index);
        }
    }
}

/*
 * Shows the picture folders as a list and reports a tapped folder to the listener. The folder list
 * is replaced as a whole by setFolders, and each bind fills a cached holder from one FolderItem.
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
import com.melsatra.insta360air.images_selector.models.FolderItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * List of the picture folders, each with its cover, name and picture count.
 */
public class FolderRecyclerViewAdapter extends RecyclerView.Adapter<FolderRecyclerViewAdapter.FolderHolder> {

    /**
     * Starts empty, so the list shows nothing until setFolders is called.
     */
    private List<FolderItem> mFolders = new ArrayList<>();
    private OnFolderRecyclerViewInteractionListener mListener;

    public FolderRecyclerViewAdapter(OnFolderRecyclerViewInteractionListener listener) {
        mListener = listener;
    }

    public void setFolders(List<FolderItem> folders) {
        // The caller's list is kept as given and the whole list is rebound. Changes made to that
        // list later show only after another notify.
        mFolders = folders;
        notifyDataSetChanged();
    }

    @Override
    public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_images_selector_folder_item, parent, false);
        return new FolderHolder(view);
    }

    @Override
    public void onBindViewHolder(FolderHolder holder, int position) {
        final FolderItem folder = mFolders.get(position);
        // A folder without a cover gets an empty image, so a reused holder does not keep another
        // folder's cover.
        if (folder.coverImagePath != null) {
            Glide.with(holder.mCoverView.getContext()).load(new File(folder.coverImagePath))
                    .apply(new RequestOptions().centerCrop()).into(holder.mCoverView);
        } else {
            holder.mCoverView.setImageDrawable(null);
        }
        holder.mNameView.setText(folder.name);
        // The count shown is the number of items in the folder's images list.
        holder.mCountView.setText(holder.mCountView.getContext().getString(R.string.images_selector_folder_count, folder.images.size()));
        // The listener is set again on every bind so that it holds the folder now bound to this
        // holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, taps are ignored.
                if (mListener != null) {
                    mListener.onFolderItemInteraction(folder);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFolders.size();
    }

    /**
     * Looks up the three views once per holder, so binding does not repeat findViewById.
     */
    class FolderHolder extends RecyclerView.ViewHolder {
        ImageView mCoverView;
        TextView mNameView;
        TextView mCountView;

        public FolderHolder(View itemView) {
            super(itemView);
            mCoverView = (ImageView) itemView.findViewById(R.id.images_selector_folder_cover);
            mNameView = (TextView) itemView.findViewById(R.id.images_selector_folder_name);
            mCountView = (TextView) itemView.findViewById(R.id.images_selector_folder_count);
        }
    }
}

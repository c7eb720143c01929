/*
 * Adapter for a row of template or border thumbnails given as an array of drawable ids, with one
 * selected index shown by a highlight background. A tap stores the tapped position as the
 * selection, tells the listener, and rebinds every row so the highlight moves at once.
 * setDataAndPosition swaps in a new array and selection together and redraws, and getPosition
 * reads the current selection back.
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

public class PhotoWallTemplateAndBorderAdapter extends RecyclerView.Adapter<PhotoWallTemplateAndBorderAdapter.TemplateHolder> {

    private int[] mImageIds;
    private IOnItemClickListener mOnItemClickListener;
    private int mPosition;

    /**
     * This constructor starts with the first item selected.
     */
    public PhotoWallTemplateAndBorderAdapter(int[] imageIds, IOnItemClickListener onItemClickListener) {
        this.mImageIds = imageIds;
        this.mPosition = 0;
        mOnItemClickListener = onItemClickListener;
    }

    public PhotoWallTemplateAndBorderAdapter(int[] imageIds, int position, IOnItemClickListener onItemClickListener) {
        this.mImageIds = imageIds;
        this.mPosition = position;
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public TemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = AirApplication.getInstance();
        View inflate = LayoutInflater.from(context).inflate(R.layout.recyclerview_photowall_template_and_border_item, parent, false);
        return new TemplateHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final TemplateHolder holder, int position) {
        holder.mImageView.setImageResource(mImageIds[position]);
        // Recycled rows keep their last background, so the else branch clears it.
        if (position == mPosition) {
            holder.mImageView.setBackgroundResource(R.drawable.recyclerview_photowallbg_item_bg);
        } else {
            holder.mImageView.setBackground(null);
        }

        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position at tap time; during a pending layout it can be NO_POSITION (-1), which
                // would then become the selection and match no row.
                int pos = holder.getAdapterPosition();
                mPosition = pos;
                mOnItemClickListener.onItemClick(pos);
                // A full rebind is needed because both the previously selected row and the new one
                // change their background.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mImageIds.length;
    }

    class TemplateHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;

        TemplateHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.template_photowall_item_image);
        }
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * A position outside the new array leaves no row highlighted, since no bound index equals it.
     */
    public void setDataAndPosition(int[] imageIds, int position) {
        mImageIds = imageIds;
        mPosition = position;
        notifyDataSetChanged();
    }

    public interface IOnItemClickListener {
        void onItemClick(int position);
    }
}

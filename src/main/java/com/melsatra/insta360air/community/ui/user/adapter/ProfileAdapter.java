/*
 * Shows a profile settings list that mixes ProfileItem rows with spacer rows; each Integer in the
 * list becomes a blank margin row. getItemViewType picks the row kind from the object's class,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only profile rows.
 * For each profile row it copies the label, sub text, value or avatar, divider and arrow from the
 * item, and sends taps to the item's own onClick.
 */
package com.melsatra.insta360air.community.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.community.ui.user.profileitem.ProfileItem;
import com.melsatra.insta360air.community.util.CommunityUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int TYPE_PROFILE = 1;
    private final int TYPE_MARGIN = 2;
    private Context mContext;
    /**
     * Holds only ProfileItem and Integer entries, because addItem ignores any other type.
     */
    private List<Object> mItems;

    public ProfileAdapter(Context context) {
        mContext = context;
        mItems = new ArrayList<>();
    }

    /**
     * Skips entries the list already contains by equals, so adding Integer 16 twice leaves one
     * margin row; two spacers need different values. The list is refreshed even when nothing was
     * added.
     */
    public void addItem(Object object) {
        if (object instanceof ProfileItem) {
            if (!mItems.contains(object)) {
                mItems.add(object);
            }
        } else if (object instanceof Integer) {
            if (!mItems.contains(object)) {
                mItems.add(object);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder mViewHolder;
        // Any view type other than TYPE_PROFILE gets the margin layout and an empty holder.
        if (viewType == TYPE_PROFILE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_profile, parent, false);
            mViewHolder = new ProfileItemViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_margin, parent, false);
            mViewHolder = new MarginViewHolder(view);
        }
        return mViewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        Object object = mItems.get(position);
        if (object instanceof ProfileItem) {
            return TYPE_PROFILE;
        }
        return TYPE_MARGIN;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Margin rows have nothing to bind.
        if (getItemViewType(position) == TYPE_PROFILE) {
            final ProfileItem profileItem = (ProfileItem) mItems.get(position);
            ProfileItemViewHolder profileItemViewHolder = (ProfileItemViewHolder) holder;
            // Each field is set in both branches because holders are recycled and would otherwise
            // keep an earlier row's content.
            if (TextUtils.isEmpty(profileItem.getPrimaryText())) {
                profileItemViewHolder.mTvPrimary.setText("");
            } else {
                profileItemViewHolder.mTvPrimary.setText(profileItem.getPrimaryText());
            }
            // An empty sub text hides its view, so the view takes no space.
            if (TextUtils.isEmpty(profileItem.getSubText())) {
                profileItemViewHolder.mTvSub.setVisibility(View.GONE);
                profileItemViewHolder.mTvSub.setText("");
            } else {
                profileItemViewHolder.mTvSub.setVisibility(View.VISIBLE);
                profileItemViewHolder.mTvSub.setText(profileItem.getSubText());
            }
            // TYPE_IMAGE rows show the value as an avatar through CommunityUtils.setAvatar; every
            // other type shows the value as text.
            if (profileItem.getType() == ProfileItem.TYPE_IMAGE) {
                profileItemViewHolder.mTvInfo.setVisibility(View.GONE);
                profileItemViewHolder.mIvAvatar.setVisibility(View.VISIBLE);
                CommunityUtils.setAvatar(mContext, profileItem.getValue(), profileItemViewHolder.mIvAvatar, 24);
            } else {
                profileItemViewHolder.mTvInfo.setVisibility(View.VISIBLE);
                profileItemViewHolder.mIvAvatar.setVisibility(View.GONE);
                if (TextUtils.isEmpty(profileItem.getValue())) {
                    profileItemViewHolder.mTvInfo.setText("");
                } else {
                    profileItemViewHolder.mTvInfo.setText(profileItem.getValue());
                }
            }
            // A new listener is set on each bind so a tap reaches the item now at this position,
            // and that item decides what happens.
            profileItemViewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    profileItem.onClick(mContext);
                }
            });

            if (profileItem.isShowBaseLine()) {
                profileItemViewHolder.mBaseLine.setVisibility(View.VISIBLE);
            } else {
                profileItemViewHolder.mBaseLine.setVisibility(View.GONE);
            }
            // Hiding the arrow swaps its background to white instead of changing visibility, so
            // the arrow slot keeps its space.
            if (profileItem.mShowArrow) {
                profileItemViewHolder.mIvArrow.setBackgroundResource(R.mipmap.arrow);
            } else {
                profileItemViewHolder.mIvArrow.setBackgroundResource(R.color.white);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Removes the item without notifying, so the RecyclerView shows the change only after a later
     * notify call.
     */
    public void removeItem(ProfileItem item) {
        mItems.remove(item);
    }

    class ProfileItemViewHolder extends RecyclerView.ViewHolder {
        View mView;
        TextView mTvPrimary;
        LinearLayout mBaseLine;
        TextView mTvInfo;
        ImageView mIvAvatar;
        TextView mTvSub;
        ImageView mIvArrow;

        /**
         * Finds each child view once, so binding needs no repeated lookups.
         */
        ProfileItemViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mTvPrimary = (TextView) itemView.findViewById(R.id.tv_info_primary);
            mBaseLine = (LinearLayout) itemView.findViewById(R.id.ll_info_baseline);
            mTvInfo = (TextView) itemView.findViewById(R.id.tv_info_value);
            mIvAvatar = (ImageView) itemView.findViewById(R.id.iv_info_avatar);
            mTvSub = (TextView) itemView.findViewById(R.id.tv_info_sub);
            mIvArrow = (ImageView) itemView.findViewById(R.id.iv_info_arrow);
        }
    }

    class MarginViewHolder extends RecyclerView.ViewHolder {

        MarginViewHolder(View itemView) {
            super(itemView);
        }
    }
}

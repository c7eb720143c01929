/*
 * Holds the empty-state row that offers a sync button. Its two labels and the button text are set
 * once here from string resources, leaving only the button for binding code.
 */
package com.melsatra.insta360air.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;

public class EmptySyncViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout mEmptySyncView;
    public Button mBtnSync;

    public EmptySyncViewHolder(View itemView) {
        super(itemView);
        // The item view itself is the layout root, so it must be a LinearLayout or this cast fails
        // when the holder is created.
        mEmptySyncView = (LinearLayout) itemView;
        // The same button is found again below by id so that its text can be set.
        mBtnSync = itemView.findViewById(R.id.community_empty_sync_btn);

        ((TextView) itemView.findViewById(R.id.recyclerview_item_community_empty_sync_tv1)).setText(AirApplication.getInstance().getString(R.string.community_content_published));
        ((TextView) itemView.findViewById(R.id.recyclerview_item_community_empty_sync_tv2)).setText(AirApplication.getInstance().getString(R.string.welcome_to_community_description));
        ((TextView) itemView.findViewById(R.id.community_empty_sync_btn)).setText(AirApplication.getInstance().getString(R.string.recovery_share));
    }
}

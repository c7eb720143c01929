/*
 * Lets the user choose whether a Weibo share is visible to everyone or only to themselves, from a
 * two-row list with a check mark on the chosen row. The choice is read from and saved to AppValue
 * as the int "share_weibo_status_visible", where 0 means public and 1 private. An unset value
 * reads as 0, so public is the default. Taps change only the adapter's flag; confirm stores it,
 * and back leaves the saved value unchanged.
 */
package com.melsatra.insta360air.ui.share;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;

@LayoutId(R.layout.activity_share_to_weibo)
public class ShareToWeiboAcitivity extends BaseActivity {

    private static final Logger sLogger = Logger.getLogger(ShareToWeiboAcitivity.class);
    @Bind(R.id.share_to_weibo_list)
    RecyclerView mList;
    private ShareToWeiboListAdapter mAdapter;

    @Override
    protected void initUI() {
        // nothing to do
    }

    @Override
    protected void initData() {
        mList.setLayoutManager(new LinearLayoutManager(AirApplication.getInstance(), LinearLayoutManager.VERTICAL, false));
        // The stored int becomes the adapter's public flag: 0 gives true and any other value gives
        // false.
        mAdapter = new ShareToWeiboListAdapter(AppValue.getAsInt("share_weibo_status_visible", 0) == 0);
        mList.setAdapter(mAdapter);
    }

    @OnClick(R.id.share_to_weibo_back)
    public void onBackClicked() {
        finish();
    }

    @OnClick(R.id.share_to_weibo_confirm)
    public void onConfirmClicked() {
        // Saves the inverse of the mapping in initData: public becomes 0 and private becomes 1.
        finish();
        // 把选择结果保存
        AppValue.setAsInt("share_weibo_status_visible", mAdapter.isPublic() ? 0 : 1);
    }


    /**
     * Always shows two rows, position 0 for public and 1 for private. mIsPublic is its only state,
     * and the row that matches it shows the check mark.
     */
    private class ShareToWeiboListAdapter extends RecyclerView.Adapter<MyViewHolder> {
        private boolean mIsPublic = true;

        public ShareToWeiboListAdapter(boolean isPublic) {
            mIsPublic = isPublic;
        }

        /**
         * 微博分享是否为公开的
         */
        public boolean isPublic() {
            return mIsPublic;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.recyclerview_item_share_to_weibo, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            if (position == 0) {
                holder.mText.setText(R.string.privacy_world);
                holder.mSelect.setVisibility(mIsPublic ? View.VISIBLE : View.INVISIBLE);
            } else {
                holder.mText.setText(R.string.privacy_self);
                holder.mSelect.setVisibility(mIsPublic ? View.INVISIBLE : View.VISIBLE);
            }
            holder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row sets the flag from the row's current position, then redraws
                    // both rows so the check mark moves and the other row's mark clears.
                    int pos = holder.getAdapterPosition();
                    if (pos == 0) {
                        mIsPublic = true;
                    } else {
                        mIsPublic = false;
                    }
                    sLogger.d("weibo privacy is set to " + (mIsPublic ? "public" : "private"));

                    notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mLayout;
        public TextView mText;
        public ImageView mSelect;

        /**
         * Looks the three views up by id once per holder so that each later bind reuses them.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            mLayout = (LinearLayout) itemView.findViewById(R.id.recyclerview_item_share_to_weibo_layout);
            mText = (TextView) itemView.findViewById(R.id.recyclerview_item_share_to_weibo_text);
            mSelect = (ImageView) itemView.findViewById(R.id.recyclerview_item_share_to_weibo_select);
        }
    }
}

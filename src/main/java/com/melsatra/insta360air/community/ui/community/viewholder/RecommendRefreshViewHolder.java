package com.melsatra.insta360air.community.ui.community.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;

/**
 * Pull-down header of the community lists: a spinner that grows with the pull and a status text
 * for pulling, release and refreshing.
 */
public class RecommendRefreshViewHolder extends BGARefreshViewHolder {

    private ProgressBar mProgressBar;
    private TextView mTvStatus;

    /**
     * isLoadingMoreEnabled is handed to BGARefreshViewHolder, which then offers its own load-more
     * footer.
     */
    public RecommendRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        super(context, isLoadingMoreEnabled);
    }

    @Override
    public View getRefreshHeaderView() {
        if (mRefreshHeaderView == null) {
            mRefreshHeaderView = View.inflate(mContext, R.layout.view_community_refresh_header, null);
            mProgressBar = (ProgressBar) mRefreshHeaderView.findViewById(R.id.community_refresh_header_progress);
            mTvStatus = (TextView) mRefreshHeaderView.findViewById(R.id.community_refresh_header_status);
            changeToIdle();
        }
        return mRefreshHeaderView;
    }

    /**
     * scale runs from 0 to 1 while the header is pulled into view.
     */
    @Override
    public void handleScale(float scale, int moveYDistance) {
        scale = Math.max(0, Math.min(1, scale));
        mProgressBar.setScaleX(scale);
        mProgressBar.setScaleY(scale);
        mProgressBar.setAlpha(scale);
    }

    @Override
    public void changeToIdle() {
        mTvStatus.setText(AirApplication.getInstance().getString(R.string.community_refresh_pull_down));
    }

    @Override
    public void changeToPullDown() {
        mTvStatus.setText(AirApplication.getInstance().getString(R.string.community_refresh_pull_down));
    }

    @Override
    public void changeToReleaseRefresh() {
        mTvStatus.setText(AirApplication.getInstance().getString(R.string.community_refresh_release));
    }

    @Override
    public void changeToRefreshing() {
        mProgressBar.setScaleX(1);
        mProgressBar.setScaleY(1);
        mProgressBar.setAlpha(1);
        mTvStatus.setText(AirApplication.getInstance().getString(R.string.community_refresh_refreshing));
    }

    @Override
    public void onEndRefreshing() {
        changeToIdle();
    }
}

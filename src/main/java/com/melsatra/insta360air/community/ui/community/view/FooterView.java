package com.melsatra.insta360air.community.ui.community.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;

/**
 * Last row of a community list: a spinner while the next page loads, a note when there is no more
 * to load or the load failed, and nothing at all in the EMPTY status.
 */
public class FooterView extends RelativeLayout {

    public enum Status {
        LOADING,
        NO_MORE,
        ERROR,
        EMPTY,
    }

    public LinearLayout mLoadingLayout;
    public ProgressBar mProgressBar;
    public TextView mTvLoading;
    public TextView mTvNoMore;
    public TextView mTvError;

    public FooterView(Context context) {
        super(context);
        initView(context);
    }

    public FooterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FooterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.recyclerview_item_community_footer, this);
        // Full-width row of the list, as the other item views that are created in code.
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        mLoadingLayout = (LinearLayout) findViewById(R.id.community_footer_loading);
        mProgressBar = (ProgressBar) findViewById(R.id.community_footer_progress);
        mTvLoading = (TextView) findViewById(R.id.community_footer_loading_tv);
        mTvNoMore = (TextView) findViewById(R.id.community_footer_no_more);
        mTvError = (TextView) findViewById(R.id.community_footer_error);
        mTvLoading.setText(AirApplication.getInstance().getString(R.string.community_footer_loading));
        mTvNoMore.setText(AirApplication.getInstance().getString(R.string.community_footer_no_more));
        mTvError.setText(AirApplication.getInstance().getString(R.string.community_footer_error));

        setStatus(Status.EMPTY);
    }

    public void setStatus(Status status) {
        mLoadingLayout.setVisibility(status == Status.LOADING ? VISIBLE : GONE);
        mTvNoMore.setVisibility(status == Status.NO_MORE ? VISIBLE : GONE);
        mTvError.setVisibility(status == Status.ERROR ? VISIBLE : GONE);
    }

    /**
     * Color is an ARGB int as used by android.graphics.Color.
     */
    public void setFooterBackgroundColor(int color) {
        setBackgroundColor(color);
    }
}

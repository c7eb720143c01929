/*
 * Placeholder row for a RecyclerView list that shows one of three panels: an empty message, an
 * error message or a loading indicator. setStatus chooses which panel is visible, and the view
 * starts in the empty state. Its height can be changed after construction, and a click handler can
 * be attached to the error panel so users can retry.
 */
package com.melsatra.insta360air.community.ui.community.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;

public class EmptyView extends RelativeLayout {

    public LinearLayout mLoadingLayout;
    public LinearLayout mErrorView;
    public Button mBottomBtn;
    public LinearLayout mEmptyView;
    public TextView mTvError;
    public TextView mTvNormal;

    public Status mStatus;

    public EmptyView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public EmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmptyView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.recyclerview_item_community_empty, this);
        ((TextView)findViewById(R.id.community_empty_normal_tv)).setText(AirApplication.getInstance().getString(R.string.nothing_hear));
        ((TextView)findViewById(R.id.community_empty_error_tv)).setText(AirApplication.getInstance().getString(R.string.daily_recommend_error));
        // RecyclerView layout params are assigned here, full width and content height, so
        // setHeight always finds params to change even before the view is added to a list.
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        mLoadingLayout = (LinearLayout) findViewById(R.id.community_empty_loading);
        mErrorView = (LinearLayout) findViewById(R.id.community_empty_error);
        mBottomBtn = (Button) findViewById(R.id.community_empty_extra_btn_bottom);
        mEmptyView = (LinearLayout) findViewById(R.id.community_empty_normal);
        mTvError = (TextView) findViewById(R.id.community_empty_error_tv);
        mTvNormal = (TextView) findViewById(R.id.community_empty_normal_tv);

        // The initial state is EMPTY, so the loading and error panels start hidden.
        setStatus(Status.EMPTY);
    }

    public void setStatus(Status status) {
        mStatus = status;
        // Each case shows exactly one of the three panels and hides the other two. The default
        // branch is never reached with the current enum values, and a null status throws a
        // NullPointerException in the switch.
        switch (mStatus) {
            case LOADING:
                mEmptyView.setVisibility(GONE);
                mErrorView.setVisibility(GONE);
                mLoadingLayout.setVisibility(VISIBLE);
                break;
            case ERROR:
                mEmptyView.setVisibility(GONE);
                mErrorView.setVisibility(VISIBLE);
                mLoadingLayout.setVisibility(GONE);
                break;
            case EMPTY:
                mEmptyView.setVisibility(VISIBLE);
                mErrorView.setVisibility(GONE);
                mLoadingLayout.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    public void setHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Only the height changes; the width stays as set in initView unless a parent has replaced
        // the params.
        lp.height = height;
        setLayoutParams(lp);
    }

    public void setOnErrorClickListener(View.OnClickListener l) {
        // The listener is attached to the whole error panel, not to the bottom button, so it only
        // responds while the ERROR panel is visible.
        mErrorView.setOnClickListener(l);
    }

    public enum Status {
        EMPTY,
        ERROR,
        LOADING,
    }
}

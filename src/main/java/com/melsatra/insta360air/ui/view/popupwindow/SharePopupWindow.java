/*
 * Shows a full-width popup at the bottom of an activity that lists share targets in a four-column
 * grid, filled from AirShareManager according to the current Type. When show is called before the
 * targets are ready, the popup shows a loading view and registers itself on EventBus, then fills
 * the grid when a ready event with id -102 arrives on the main thread. dismiss removes that
 * registration, and both the close button and item taps go through it. setType must be called
 * before show, or before the ready event arrives, because setDataSource reads mType at that
 * moment. Tapping a target closes the popup and then hands the target to the listener.
 */
package com.melsatra.insta360air.ui.view.popupwindow;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.event.AirShareTargetsReadyEvent;
import com.melsatra.insta360air.service.AirShareManager;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.ui.adapter.ShareItemAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SharePopupWindow extends PopupWindow {

    /**
     * Defaults to PHOTO, so a popup shown without setType lists the photo targets.
     */
    private Type mType = Type.PHOTO;

    // 视图
    private TextView mTitleTextView;            // 窗口标题
    private ImageButton mCloseButton;           // 关闭按钮
    private FrameLayout mLoadingFrameLayout;    // 进度条布局
    private ScrollView mContentScrollView;      // 内容布局
    private RecyclerView mShareTargetRecyclerView;
    private ShareItemAdapter mShareItemAdapter;

    // 回调
    private OnShareTargetSelectListener onShareTargetSelectListener;

    public SharePopupWindow() {
        // The layout is inflated with the application context and no parent; the window fills the
        // width, wraps its height and is focusable.
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.popup_share, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 找到 view
        mTitleTextView = (TextView) getContentView().findViewById(R.id.popup_share_title);
        mCloseButton = (ImageButton) getContentView().findViewById(R.id.popup_share_close);
        mLoadingFrameLayout = (FrameLayout) getContentView().findViewById(R.id.popup_share_loading);
        mContentScrollView = (ScrollView) getContentView().findViewById(R.id.popup_share_content);
        mShareTargetRecyclerView = (RecyclerView) getContentView().findViewById(R.id.popup_share_recycler_view);

        // 设置特征符
        setOutsideTouchable(true);  // 设置可以被覆盖的窗口外面触摸
        setAnimationStyle(R.style.share_popup_window_anim);
        // A background drawable is set because older PopupWindow versions only react to outside
        // touches when the window has one.
        setBackgroundDrawable(new BitmapDrawable());

        // 设置适配器
        mShareItemAdapter = new ShareItemAdapter(mShareTargetRecyclerView);
        mShareTargetRecyclerView.setAdapter(mShareItemAdapter);
        // Four columns, so eight targets lay out as two rows.
        mShareTargetRecyclerView.setLayoutManager(new GridLayoutManager(AirApplication.getInstance(), 4));

        // 设置回调
        mShareItemAdapter.setOnRVItemClickListener(new BGAOnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup viewGroup, View view, int i) {
                // Dismissing first means the listener runs with the popup already closed and any
                // EventBus registration already released.
                dismiss();
                if (onShareTargetSelectListener != null) {
                    // The position indexes the adapter's current data list, which setDataSource
                    // filled with ShareTarget items.
                    onShareTargetSelectListener.onShareTargetSelected((ShareTarget) mShareItemAdapter.getData().get(i));
                }
            }
        });
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    public void setType(Type type) {
        mType = type;
    }

    /**
     * Each call replaces the adapter data with the AirShareManager list that matches mType at call
     * time.
     */
    private void setDataSource() {
        switch (mType) {
            case PHOTO:
                mShareItemAdapter.setData(AirShareManager.getInstance().getTargetsForPhoto());
                break;
            case VIDEO:
                mShareItemAdapter.setData(AirShareManager.getInstance().getTargetsForVideo());
                break;
            case ALBUM:
                mShareItemAdapter.setData(AirShareManager.getInstance().getTargetsForAlbum());
                break;
            case RECOMMEND:
                mShareItemAdapter.setData(AirShareManager.getInstance().getTargetsForRecommended());
                break;
            case LINK:
                mShareItemAdapter.setData(AirShareManager.getInstance().getTargetsForLINK());
                break;
        }
    }

    public void show(Activity activity) {
        // Targets are already available, so the grid is filled at once and no event subscription
        // is needed.
        if (AirShareManager.getInstance().isShareTargetsReady()) {
            setDataSource();
            mLoadingFrameLayout.setVisibility(View.GONE);
            mContentScrollView.setVisibility(View.VISIBLE);
        } else {
            mLoadingFrameLayout.setVisibility(View.VISIBLE);
            mContentScrollView.setVisibility(View.GONE);
            // Registration happens only on this waiting path; dismiss undoes it.
            EventBus.getDefault().register(this);
        }
        // The activity's content view is the anchor; BOTTOM with zero offsets puts the popup
        // against the bottom edge.
        View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void dismiss() {
        // The guard is needed because the ready path in show never registers.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.dismiss();
    }

    /**
     * MAIN delivery keeps the visibility and adapter changes on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareTargetsReady(AirShareTargetsReadyEvent event) {
        // Events with any other id are ignored, and the popup stays registered and keeps showing
        // the loading view.
        if (event.getEventId() == -102) {
            setDataSource();
            mLoadingFrameLayout.setVisibility(View.GONE);
            mContentScrollView.setVisibility(View.VISIBLE);
        }
    }

    public void setOnShareTargetSelectListener(OnShareTargetSelectListener onShareTargetSelectListener) {
        this.onShareTargetSelectListener = onShareTargetSelectListener;
    }

    public interface OnShareTargetSelectListener {
        void onShareTargetSelected(ShareTarget shareTarget);
    }

    public enum Type {
        PHOTO,
        VIDEO,
        ALBUM,
        RECOMMEND,
        LINK,
    }
}

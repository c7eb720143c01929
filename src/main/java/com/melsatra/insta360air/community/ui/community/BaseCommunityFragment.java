/*
 * Base fragment for community post tabs. It inflates the list views, builds a
 * PostCommunityDelegate over them, and sends the delegate's refresh, load-more and deletion
 * callbacks to abstract methods that subclasses implement. The fragment is retained, and its
 * adapter is built once and kept, so a new view gets a new delegate over the same adapter and
 * data. Resume and pause reach the delegate only when the parent listener reports this fragment as
 * the current one. The public scroll helpers do nothing until the delegate exists.
 */
package com.melsatra.insta360air.community.ui.community;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.ui.community.data.AdapterData;
import com.melsatra.insta360air.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.BaseFragment;
import com.melsatra.insta360air.ui.view.popupwindow.AirToast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseCommunityFragment extends BaseFragment {

    private static final Logger sLogger = Logger.getLogger(BaseCommunityFragment.class);

    protected RecyclerView mRecyclerView;
    protected BGARefreshLayout mRefreshLayout;
    PostCommunityDelegate mDelegate;
    AdapterData mAdapterData;
    BaseCommunityAdapter mAdapter;
    IBaseCommunityFragmentListener mBaseCommunityFragmentListener;

    @Override
    protected void initData() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps fields such as mAdapter and mAdapterData when the activity
        // is recreated. onCreate and onDestroy are then skipped, while the view callbacks run
        // again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //初始化布局
        View result = inflater.inflate(R.layout.fragment_new_hot_follow, container, false);
        ((TextView) result.findViewById(R.id.fragment_new_hot_follow_tv1)).setText(AirApplication.getInstance().getString(R.string.login_des_follow));
        ((TextView) result.findViewById(R.id.follow_fragment_signup_btn)).setText(AirApplication.getInstance().getString(R.string.register));
        ((TextView) result.findViewById(R.id.follow_fragment_login_btn)).setText(AirApplication.getInstance().getString(R.string.login));
        // These views are looked up again on each onCreateView because the layout is inflated anew
        // each time.
        mRefreshLayout = (BGARefreshLayout) result.findViewById(R.id.layout_refresh_home);
        mRecyclerView = (RecyclerView) result.findViewById(R.id.community_hot_post_list);
        return result;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        //初始化
        super.onViewCreated(view, savedInstanceState);
        // Runs after the views exist, so the delegate can attach to them. Any earlier delegate is
        // replaced, and the adapter comes from getAdapter so its data carries over.
        mDelegate = new PostCommunityDelegate((BaseActivity)getActivity(),mRecyclerView,mRefreshLayout,getAdapter(), new BaseCommunityDelegate.IOnDataChangeListener() {
            @Override
            public void onRefreshData() {
                refreshData();
            }

            @Override
            public void onLoadMoreData() {
                loadMoreData();
            }

            @Override
            public void onItemDeleted() {
                // A deletion is reported to subclasses as data change mode 0.
                onDataChanged(0);
            }
        });
        initCommunityData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no listener set, or when another fragment is current, the delegate is not resumed.
        if (mBaseCommunityFragmentListener != null && mBaseCommunityFragmentListener.isCurrentBaseCommunityFragment(this)) {
            resume();
        }
    }

    @Override
    public void onPause() {
        // Pauses the delegate before the base class handles the pause.
        if (mBaseCommunityFragmentListener != null && mBaseCommunityFragmentListener.isCurrentBaseCommunityFragment(this)) {
            pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregisters from the default EventBus and clears mDelegate, so the null checks below
        // turn later scroll calls into no-ops.
        EventBus.getDefault().unregister(this);
        mDelegate.destroy();
        mDelegate = null;
        super.onDestroy();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        sLogger.i("ldhhidden:" + hidden);
    }

    /**
     * Scrolls to position 0 without refreshing. scrollToHeadAndRefresh also refreshes.
     */
    public void scrollToHead() {
       if(mDelegate != null){
           scrollTo(0);
       }
    }
    public void scrollTo(int position) {
        if (mDelegate != null) {
            mDelegate.scrollTo(position);
        }
    }

    public void scrollToHeadAndRefresh() {
        if (mDelegate != null) {
            mDelegate.scrollToHeadAndRefresh();
        }
    }

    public void resume() {
        if (mDelegate != null) {
            mDelegate.onResume();
        }
    }

    public void pause() {
        if (mDelegate != null) {
            mDelegate.onPause();
        }
    }

    @Override
    public void toast(Integer errorCode, String msg) {
        // Shown only while the fragment is attached to an activity.
        if (getActivity() != null) {
            ((BaseActivity)getActivity()).showToastBelowHeadbar(new AirToast().setInfoText(msg).setErrorCode(errorCode));
        }
    }

    abstract String onFragmentStayEventName();

    abstract AnalyticsEvent getAnalyticsEntryName();

    abstract void stayAnalytics();

    abstract String getTabName();

    /**
     * Called through the delegate's data listener when a refresh or load-more starts. The delegate
     * stays busy until stopRefreshingOrLoading is called on it.
     */
    abstract void refreshData();

    abstract void loadMoreData();

    abstract void onDataChanged(int mode);

    abstract void initCommunityData();

    private BaseCommunityAdapter getAdapter() {
        // The adapter is built only once and reuses the same mAdapterData, so the data survives
        // the view being rebuilt. It takes the current activity, so it keeps no destroyed one.
        if (mAdapter == null) {
            mAdapter = new BaseCommunityAdapter(getActivity(), getTabName());
            mAdapter.setData(mAdapterData);
        }
        mAdapter.mContext = getActivity();
        return mAdapter;
    }

    /**
     * Delivered on the main thread. It calls initData, which is empty here, so subclass overrides
     * decide what a login change reloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        initData();
    }

    public void setBaseCommunityFragmentListener(IBaseCommunityFragmentListener baseCommunityFragmentListener) {
        mBaseCommunityFragmentListener = baseCommunityFragmentListener;
    }

    /**
     * Lets the parent say which fragment is the visible tab, so only that fragment resumes and
     * pauses its delegate.
     */
    public interface IBaseCommunityFragmentListener {
        boolean isCurrentBaseCommunityFragment(BaseCommunityFragment baseCommunityFragment);
    }
}

package com.melsatra.insta360air.community.ui.user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360air.community.event.AirCommunityEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetUserNoticeListBeanEvent;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.community.ui.community.BaseCommunityAdapter;
import com.melsatra.insta360air.community.ui.community.BaseCommunityDelegate;
import com.melsatra.insta360air.community.ui.community.data.AdapterData;
import com.melsatra.insta360air.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360air.community.ui.community.data.EmptyData;
import com.melsatra.insta360air.community.ui.community.data.FooterData;
import com.melsatra.insta360air.community.ui.community.data.NotificationData;
import com.melsatra.insta360air.community.util.CommunityUtils;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.BaseFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationFragment extends BaseFragment {

    BGARefreshLayout mRefreshLayout;

    RecyclerView mRecyclerView;

    private static final String INIT_KEY = "isInit";

    private BaseCommunityDelegate mDelegate;

    private BaseCommunityAdapter mAdapter;

    private AdapterData mAdapterData;

    private boolean mIsInit;

    private int mGetNewUserNoticeListEventId;
    private int mGetMoreUserNoticeListEventId;

    public static NotificationFragment newInstance(boolean init) {
        NotificationFragment fragment = new NotificationFragment();
        Bundle args = new Bundle();
        args.putBoolean(INIT_KEY, init);
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_user_notification, null);
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.user_notification_refresh);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.user_notification_list);
        return view;
    }

    @Override
    protected void handleArguments(Bundle arguments) {

    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIsInit = false;
        if (getArguments() != null && getArguments().getBoolean(INIT_KEY)) {
            UmengCommunityAnalytics.Message_EnterNotificationTab(BackgroundTaskController.getInstance().getUnReadNotificationCount(), false);
            init();
        }
    }

    public void init() {
        if (!mIsInit) {
            mAdapterData = new AdapterData();
            mAdapterData.addAtLast("empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight()));
            mAdapterData.addAtLast("notification", new NotificationData(true));
            mAdapterData.addAtLast("footer", new FooterData(false, getResources().getColor(R.color.white)));

            mAdapter = new BaseCommunityAdapter(getActivity(), "NotificationList");
            mAdapter.setData(mAdapterData);

            mDelegate = new BaseCommunityDelegate((BaseActivity) getActivity(), mRecyclerView, mRefreshLayout, mAdapter, new BaseCommunityDelegate.IOnDataChangeListener() {
                @Override
                public void onRefreshData() {
                    mGetNewUserNoticeListEventId = AirApplication.getInstance().getEventId();
                    AirCommunityController.getInstance().getUserNoticeList(mGetNewUserNoticeListEventId, -1L, true);
                }

                @Override
                public void onLoadMoreData() {
                    mGetMoreUserNoticeListEventId = AirApplication.getInstance().getEventId();
                    AirCommunityController.getInstance().getUserNoticeList(mGetMoreUserNoticeListEventId, mAdapterData.getCurrentFeedTime(), false);
                }

                @Override
                public void onItemDeleted() {
                    onDataChanged(0);
                }
            });

            mRefreshLayout.beginRefreshing();
            mIsInit = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mDelegate != null) {
            mDelegate.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mDelegate != null) {
            mDelegate.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdapter != null) {
            mAdapter.unregister();
        }
        super.onDestroy();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserNoticeListBeanEvent(AirCommunityGetUserNoticeListBeanEvent event) {
        if (event.getEventId() == mGetNewUserNoticeListEventId) {
            if (event.getErrorCode() == 0) {
                AdapterUtils.setNotificationData(mAdapter, "notification", event.getNotificationsBean().getNotifications());
                AdapterUtils.setFooterStatus(mAdapter, event.getNotificationsBean() != null && event.getNotificationsBean() != null ? event.getNotificationsBean().getNotifications().size() : 0, event, true);
                mAdapterData.setCurrentFeedTime(event.getNotificationsBean().getLastTime());
            } else {
                CommunityUtils.showErrorToast((BaseActivity) getActivity(), event);
                AdapterUtils.setFooterStatus(mAdapter, event.getNotificationsBean() != null && event.getNotificationsBean() != null ? event.getNotificationsBean().getNotifications().size() : 0, event, true);
            }
            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(true);
            }
            onDataChanged(event.getErrorCode());
        }
        if (event.getEventId() == mGetMoreUserNoticeListEventId) {
            if (event.getErrorCode() == 0) {
                AdapterUtils.addNotificationData(mAdapter, "notification", event.getNotificationsBean().getNotifications());
                AdapterUtils.setFooterStatus(mAdapter, event.getNotificationsBean() != null ? event.getNotificationsBean().getNotifications().size() : 0, event, false);
                mAdapterData.setCurrentFeedTime(event.getNotificationsBean().getLastTime());
            } else {
                CommunityUtils.showErrorToast((BaseActivity) getActivity(), event);
                AdapterUtils.setFooterStatus(mAdapter, event.getNotificationsBean() != null ? event.getNotificationsBean().getNotifications().size() : 0, event, false);
            }
            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(false);
            }
            onDataChanged(event.getErrorCode());
        }
    }

    private void onDataChanged(int errorCode) {
        boolean isEmpty = AdapterUtils.isDataEmpty(mAdapter, "notification");
        AdapterUtils.setVisible(mAdapter, "footer", !isEmpty, "PAYLOAD_FOOTER");
        AdapterUtils.setEmptyData(isEmpty, mAdapter, errorCode);
    }
}

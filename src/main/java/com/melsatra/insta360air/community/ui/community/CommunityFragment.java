package com.melsatra.insta360air.community.ui.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.CommunityInstance;
import com.melsatra.insta360air.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360air.community.event.AirCommunityGetUserInfoEvent;
import com.melsatra.insta360air.community.event.AirCommunityNotificationUnReadCountChangeEvent;
import com.melsatra.insta360air.community.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360air.community.ui.user.BackgroundTaskController;
import com.melsatra.insta360air.community.ui.user.MessageActivity;
import com.melsatra.insta360air.community.ui.user.UserHomeActivity;
import com.melsatra.insta360air.community.util.AirRedCircleSpan;
import com.melsatra.insta360air.community.util.CommunityUtils;
import com.melsatra.insta360air.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.base.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommunityFragment extends BaseFragment implements CommunityInstance.ICommunityFragmentScrollToTopAndRefresh {

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private ImageView mIvAvatar;
    private ImageView mIvMessage;
    private TextView mTvMessageCount;
    private BaseCommunityFragment[] mFragments;
    // Set when the user tapped messages while logged out; opens messages once back after login
    private boolean mEntryMessageFlag;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEntryMessageFlag = false;
        CommunityInstance.getInstance().registerCommunityFragmentScrollToTopAndRefresh(this);
    }

    @Override
    protected void handleArguments(Bundle bundle) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_commuinty, null, false);
        mViewPager = (ViewPager) view.findViewById(R.id.community_container);
        mTabLayout = (TabLayout) view.findViewById(R.id.community_tabs);
        mIvAvatar = (ImageView) view.findViewById(R.id.community_fragment_tab_avatar);
        mIvMessage = (ImageView) view.findViewById(R.id.community_fragment_tab_iv_message);
        mTvMessageCount = (TextView) view.findViewById(R.id.community_fragment_tab_message);
        return view;
    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        registerMessageBroadcast();

        BaseCommunityFragment.IBaseCommunityFragmentListener listener = new BaseCommunityFragment.IBaseCommunityFragmentListener() {
            @Override
            public boolean isCurrentBaseCommunityFragment(BaseCommunityFragment fragment) {
                return !isHidden() && mViewPager.getAdapter() != null && fragment == ((FragmentPagerAdapter) mViewPager.getAdapter()).getItem(mViewPager.getCurrentItem());
            }
        };

        FollowFragment followFragment = FollowFragment.newInstance();
        followFragment.setBaseCommunityFragmentListener(listener);
        HotFragment hotFragment = HotFragment.newInstance();
        hotFragment.setBaseCommunityFragmentListener(listener);
        NewFragment newFragment = NewFragment.newInstance();
        newFragment.setBaseCommunityFragmentListener(listener);
        mFragments = new BaseCommunityFragment[]{followFragment, hotFragment, newFragment};


        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public int getCount() {
                return mFragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return ((BaseCommunityFragment)getItem(position)).getTabName();
            }
        });
        mViewPager.setOffscreenPageLimit(2);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.getTabAt(1).select();
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                for (int i = 0; i < mViewPager.getAdapter().getCount(); i++) {
                    if (i == tab.getPosition()) {
                        mFragments[i].resume();
                    } else {
                        mFragments[i].pause();
                    }
                }
                AnalyticsTabSelect(tab.getPosition(), false);
                mFragments[tab.getPosition()].stayAnalytics();
                MobclickAgent.onPageStart(mFragments[tab.getPosition()].onFragmentStayEventName());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                MobclickAgent.onPageEnd(mFragments[tab.getPosition()].onFragmentStayEventName());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                mFragments[tab.getPosition()].scrollToHead();
                AnalyticsTabSelect(tab.getPosition(), true);
            }
        });

        mIvAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommunityUtils.checkLogin(getActivity())) {
                    UserHomeActivity.launch(getActivity(), LoginUser.getInstance().getUid(), LoginUser.getInstance().getAccount(), "HomePage");
                }
            }
        });

        mIvMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengCommunityAnalytics.Message_ClickMessage(CommunityInstance.getInstance().getCommunityDependency().getMessageCount() + BackgroundTaskController.getInstance().getUnReadNotificationCount());
                if (CommunityUtils.checkLogin(getActivity())) {
                    MessageActivity.launch(getActivity(), "Explore");
                } else {
                    mEntryMessageFlag = true;
                }
            }
        });

        updateUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mEntryMessageFlag && LoginUser.getInstance() != null) {
            MessageActivity.launch(getActivity(), "Explore");
        }
        mEntryMessageFlag = false;
    }

    @Override
    public void onDestroy() {
        CommunityInstance.getInstance().unregisterCommunityFragmentScrollToTopAndRefresh(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unRegisterMessageBroadcast();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (mViewPager != null && mFragments != null) {
            if (hidden){
                mFragments[mViewPager.getCurrentItem()].pause();
            } else {
                mFragments[mViewPager.getCurrentItem()].resume();
                mFragments[mViewPager.getCurrentItem()].stayAnalytics();
            }
        }
    }

    @Override
    public void scrollToTopAndRefresh() {
        mFragments[mTabLayout.getSelectedTabPosition()].scrollToHeadAndRefresh();
    }

    private void AnalyticsTabSelect(int position, boolean isReSelect) {
        switch (position) {
            case 0:
                UmengCommunityAnalytics.Community_ClickFollowTab(isReSelect);
                break;
            case 1:
                UmengCommunityAnalytics.Community_ClickHotTab(isReSelect);
                break;
            case 2:
                UmengCommunityAnalytics.Community_ClickNewTab(isReSelect);
                break;
            default:
                break;
        }
    }

    private void updateUI() {
        CommunityUtils.setAvatar(getActivity(), LoginUser.getInstance() == null ? null : LoginUser.getInstance().getAvatarUrl(), mIvAvatar, 24);
        if (LoginUser.getInstance() == null) {
            mTvMessageCount.setText("");
        } else {
            int messageCount = BackgroundTaskController.getInstance().getUnReadNotificationCount() + CommunityInstance.getInstance().getCommunityDependency().getMessageCount();
            if (messageCount == 0) {
                mTvMessageCount.setText("");
            } else {
                // The single placeholder character is drawn as a red badge holding the count
                SpannableString spannableStringImg = new SpannableString(",");
                spannableStringImg.setSpan(new AirRedCircleSpan(CommunityUtils.getCommunityMessageCountFormat(messageCount), 0), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mTvMessageCount.setText(spannableStringImg);
            }
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserInfoEvent(AirCommunityGetUserInfoEvent event) {
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUserUpdateEvent(AirCommunityUserUpdateEvent event) {
        if (CommunityUtils.isMySelf(event.getUserId())) {
            updateUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityNotificationUnReadCountChangeEvent(AirCommunityNotificationUnReadCountChangeEvent event) {
        updateUI();
    }

    private void registerMessageBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(CommunityInstance.getInstance().getCommunityDependency().getMessageCountBroadcastAction());
        LocalBroadcastManager.getInstance(AirApplication.getInstance()).registerReceiver(broadcastReceiver, filter);
    }

    private void unRegisterMessageBroadcast() {
        LocalBroadcastManager.getInstance(AirApplication.getInstance()).unregisterReceiver(broadcastReceiver);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals(CommunityInstance.getInstance().getCommunityDependency().getMessageCountBroadcastAction())) {
                updateUI();
            }
        }
    };
}

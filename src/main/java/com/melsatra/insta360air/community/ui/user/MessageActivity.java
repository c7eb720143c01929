package com.melsatra.insta360air.community.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.community.CommunityInstance;
import com.melsatra.insta360air.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360air.community.event.AirCommunityNotificationUnReadCountChangeEvent;
import com.melsatra.insta360air.community.util.AirRedCircleSpan;
import com.melsatra.insta360air.community.util.CommunityUtils;
import com.melsatra.insta360air.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.widget.HeaderBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageActivity extends BaseActivity {

    private final String[] mFragmentsTabName = {AirApplication.getInstance().getString(R.string.community_notification), AirApplication.getInstance().getString(R.string.community_message)};
    private static final String KEY_ENTRY = "KEY_ENTRY";

    private ViewPager mViewPager;

    private Fragment[] mFragments;

    private TabLayout mTabLayout;
    private HeaderBar mHeaderBar;

    public static void launch(Context context, String entry) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra(KEY_ENTRY, entry);
        context.startActivity(intent);
    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        int index = AppValue.getAsBoolean("COMMUNITY_MESSAGE_IN_NOTIFICATION_TAB", true) ? 0 : 1;
        String entry = getIntent().getStringExtra(KEY_ENTRY);
        int count = BackgroundTaskController.getInstance().getUnReadNotificationCount();
        UmengCommunityAnalytics.Message_Enter(entry, count + CommunityInstance.getInstance().getCommunityDependency().getMessageCount(), index == 0 ? "TAB_NOTIFICATION" : "TAB_MESSAGE");
        registerMessageBroadcast();

        mViewPager = (ViewPager) findViewById(R.id.community_message_view_pager);
        mTabLayout = (TabLayout) findViewById(R.id.community_message_tab_layout);
        mHeaderBar = (HeaderBar) findViewById(R.id.community_message_header_bar);
        mHeaderBar.setTitle(AirApplication.getInstance().getString(R.string.my_notification));

        Fragment mIMFragment = CommunityInstance.getInstance().getCommunityDependency().getMessageFragment();
        final NotificationFragment mNotificationFragment = NotificationFragment.newInstance(index == 0);
        mFragments = new Fragment[]{mNotificationFragment, mIMFragment};
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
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
                return getTitle(position);
            }
        });
        mViewPager.setOffscreenPageLimit(2);
        mTabLayout.setupWithViewPager(mViewPager);

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    UmengCommunityAnalytics.Message_EnterNotificationTab(BackgroundTaskController.getInstance().getUnReadNotificationCount(), true);
                    UmengCommunityAnalytics.Message_ClickNotificationTab(BackgroundTaskController.getInstance().getUnReadNotificationCount());
                    mNotificationFragment.init();
                } else {
                    UmengCommunityAnalytics.Message_EnterPrivateMessageListTab("Explore", CommunityInstance.getInstance().getCommunityDependency().getMessageCount());
                    UmengCommunityAnalytics.Message_ClickPrivateMessageListTab(CommunityInstance.getInstance().getCommunityDependency().getMessageCount());
                }
                updateTabs();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    UmengCommunityAnalytics.Message_ClickNotificationTab(BackgroundTaskController.getInstance().getUnReadNotificationCount());
                } else {
                    UmengCommunityAnalytics.Message_ClickPrivateMessageListTab(CommunityInstance.getInstance().getCommunityDependency().getMessageCount());
                }
            }
        });
        if (index == 1) {
            UmengCommunityAnalytics.Message_EnterPrivateMessageListTab("Explore", CommunityInstance.getInstance().getCommunityDependency().getMessageCount());
            mTabLayout.getTabAt(index).select();
        }
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null) {
                TextView tv = new TextView(MessageActivity.this);
                tv.setTextColor(getResources().getColor(R.color.community_black_light));
                tv.setGravity(Gravity.CENTER);
                tv.setText(getTitle(i));
                tab.setCustomView(tv);
            }
        }
        updateTabs();
    }

    @Override
    protected void onDestroy() {
        AppValue.setAsBoolean("COMMUNITY_MESSAGE_IN_NOTIFICATION_TAB", mTabLayout.getSelectedTabPosition() == 0);
        super.onDestroy();
        unRegisterMessageBroadcast();
    }

    private CharSequence getTitle(int position) {
        CharSequence title;
        if (position == 0) {
            int count = BackgroundTaskController.getInstance().getUnReadNotificationCount();
            if (count == 0) {
                title = mFragmentsTabName[0];
            } else {
                // the trailing placeholder character is drawn as the red unread-count badge
                title = new SpannableString(mFragmentsTabName[0] + ",");
                int start = mFragmentsTabName[0].length();
                ((SpannableString) title).setSpan(new AirRedCircleSpan(CommunityUtils.getCommunityMessageCountFormat(count), 0), start, start + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        } else {
            int count = CommunityInstance.getInstance().getCommunityDependency().getMessageCount();
            if (count == 0) {
                title = mFragmentsTabName[1];
            } else {
                title = new SpannableString(mFragmentsTabName[1] + ",");
                int start = mFragmentsTabName[1].length();
                ((SpannableString) title).setSpan(new AirRedCircleSpan(CommunityUtils.getCommunityMessageCountFormat(count), 0), start, start + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return title;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUnReadActionEvent(AirCommunityNotificationUnReadCountChangeEvent event) {
        updateTabs();
    }

    private void registerMessageBroadcast() {
        IntentFilter intentFilter = new IntentFilter(CommunityInstance.getInstance().getCommunityDependency().getMessageCountBroadcastAction());
        LocalBroadcastManager.getInstance(AirApplication.getInstance()).registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unRegisterMessageBroadcast() {
        LocalBroadcastManager.getInstance(AirApplication.getInstance()).unregisterReceiver(broadcastReceiver);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals(CommunityInstance.getInstance().getCommunityDependency().getMessageCountBroadcastAction())) {
                updateTabs();
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        finish();
    }

    private void updateTabs () {
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null) {
                TextView tv = (TextView) tab.getCustomView();
                if (tv != null) {
                    tv.setText(getTitle(i));
                    if (mTabLayout.getSelectedTabPosition() != i) {
                        tv.setTextColor(getResources().getColor(R.color.community_black_light));
                    } else {
                        tv.setTextColor(getResources().getColor(R.color.username_text_dark));
                    }
                }
            }
        }
    }
}

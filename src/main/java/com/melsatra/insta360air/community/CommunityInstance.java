/*
 * Process-wide community hub: a single instance, registered on EventBus when first created, that
 * holds the host-supplied dependency and two lists of UI listeners. init stores the dependency and
 * creates both lists, so it must run before any register, unregister or notify call, and calling
 * it again discards listeners already registered. Login-status events are forwarded to the
 * dependency as a messaging login or logout, and the two notify methods call every registered
 * listener in registration order.
 */
package com.melsatra.insta360air.community;

import com.melsatra.insta360air.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360air.service.user.LoginUser;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommunityInstance {
    private static CommunityInstance sInstance;
    private ICommunityDependency mCommunityDependency;
    private List<ICommunityFragmentScrollToTopAndRefresh> mCommunityFragmentScrollToTopAndRefreshList;
    private List<ISettingUserViewUpdateUI> mSettingUserViewUpdateUIList;

    private CommunityInstance() {
        EventBus.getDefault().register(this);
    }

    public static CommunityInstance getInstance() {
        if (null == sInstance) {
            sInstance = new CommunityInstance();
        }
        return sInstance;
    }

    public void init(final ICommunityDependency communityDependency) {
        mCommunityDependency = communityDependency;
        mCommunityFragmentScrollToTopAndRefreshList = new ArrayList<>();
        mSettingUserViewUpdateUIList = new ArrayList<>();
    }

    public ICommunityDependency getCommunityDependency() {
        return mCommunityDependency;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        // A null LoginUser instance is taken as logged out; this handler needs init to have set
        // the dependency before any login event arrives.
        if (null == LoginUser.getInstance()) {
            mCommunityDependency.messageLogout();
        } else {
            mCommunityDependency.messageLogin();
        }
    }

    /**
     * fragment 回到顶部回调接口
     */
    public interface ICommunityFragmentScrollToTopAndRefresh {
        void scrollToTopAndRefresh();
    }

    /**
     * 注册回调
     *
     * @param communityFragmentScrollToTopAndRefresh
     */
    public void registerCommunityFragmentScrollToTopAndRefresh(ICommunityFragmentScrollToTopAndRefresh communityFragmentScrollToTopAndRefresh) {
        // No duplicate check: a listener added twice is called twice, and one unregister removes
        // only one copy.
        mCommunityFragmentScrollToTopAndRefreshList.add(communityFragmentScrollToTopAndRefresh);
    }

    /**
     * 取消回调
     *
     * @param communityFragmentScrollToTopAndRefresh
     */
    public void unregisterCommunityFragmentScrollToTopAndRefresh(ICommunityFragmentScrollToTopAndRefresh communityFragmentScrollToTopAndRefresh) {
        mCommunityFragmentScrollToTopAndRefreshList.remove(communityFragmentScrollToTopAndRefresh);
    }

    /**
     * 触发执行回调
     */
    public void communityFragmentScrollToTopAndRefresh() {
        // Listeners must not register or unregister from inside the callback, because changing the
        // list during this loop makes the iterator throw ConcurrentModificationException.
        for (ICommunityFragmentScrollToTopAndRefresh communityFragmentScrollToTopAndRefresh : mCommunityFragmentScrollToTopAndRefreshList) {
            communityFragmentScrollToTopAndRefresh.scrollToTopAndRefresh();
        }
    }

    public interface ISettingUserViewUpdateUI {
        void updateUI();
    }

    public void registerSettingUserViewUpdateUI(ISettingUserViewUpdateUI settingUserViewUpdateUI) {
        // Same rules as the scroll-to-top list: duplicates are kept and removal drops one
        // occurrence.
        mSettingUserViewUpdateUIList.add(settingUserViewUpdateUI);
    }

    public void unregisterSettingUserViewUpdateUI(ISettingUserViewUpdateUI settingUserViewUpdateUI) {
        mSettingUserViewUpdateUIList.remove(settingUserViewUpdateUI);
    }

    public void settingUserViewUpdateUI() {
        for (ISettingUserViewUpdateUI settingUserViewUpdateUI : mSettingUserViewUpdateUIList) {
            settingUserViewUpdateUI.updateUI();
        }
    }

}

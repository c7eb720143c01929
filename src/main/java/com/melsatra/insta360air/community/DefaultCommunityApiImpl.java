/*
 * Default implementation of the community API that the host app calls. It creates the community
 * screens, launches community activities, passes cache, follow, report and user-info work to the
 * community controllers, and fans unread-notification changes out to registered callbacks.
 * Constructing it registers it on EventBus and initializes the shared CommunityInstance with the
 * given dependency; CommunityInstance has no listener lists until that happens.
 */
package com.melsatra.insta360air.community;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.airresult.struct.ApiAccount;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360air.community.event.AirCommunityNotificationUnReadCountChangeEvent;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.community.ui.community.AirCommunitySingleSelectDialog;
import com.melsatra.insta360air.community.ui.community.CommunityFragment;
import com.melsatra.insta360air.community.ui.community.PostShareActivity;
import com.melsatra.insta360air.community.ui.community.SinglePostListActivity;
import com.melsatra.insta360air.community.ui.community.TagActivity;
import com.melsatra.insta360air.community.ui.user.BackgroundTaskController;
import com.melsatra.insta360air.community.ui.user.SettingUserView;
import com.melsatra.insta360air.community.ui.user.UserHomeActivity;
import com.melsatra.insta360air.community.util.CommunityDiskLruCache;
import com.melsatra.insta360air.community.util.CommunityUtils;
import com.melsatra.insta360air.ui.account.AirAccountController;
import com.melsatra.insta360air.ui.base.BaseFragment;
import com.melsatra.insta360air.ui.view.popupwindow.AirToast;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DefaultCommunityApiImpl implements ICommunityApi {
    private static final String DIALOG_TAG_REPORT = "DIALOG_TAG_REPORT";
    /**
     * Callbacks told about unread-notification changes; the register method keeps this list free
     * of duplicates.
     */
    private List<IOnNotificationCountCallback> mCallbacks;

    public DefaultCommunityApiImpl(ICommunityDependency communityDependency) {
        EventBus.getDefault().register(this);
        mCallbacks = new ArrayList<>();
        // init replaces CommunityInstance's listener lists, so a second construction drops any
        // listeners registered before it.
        CommunityInstance.getInstance().init(communityDependency);
    }

    @Override
    public BaseFragment getCommunityFragment() {
        // A new fragment is built on each call rather than reused.
        return new CommunityFragment();
    }

    @Override
    public void communityFragmentScrollToTopAndRefresh() {
        CommunityInstance.getInstance().communityFragmentScrollToTopAndRefresh();
    }

    @Override
    public SettingUserView getSettingUserView(Context context) {
        return new SettingUserView(context);
    }

    @Override
    public void settingUserViewUpdateUI() {
        CommunityInstance.getInstance().settingUserViewUpdateUI();
    }

    @Override
    public void launchUserHomeActivity(Context context, int userId, String userName, String entry) {
        UserHomeActivity.launch(context, userId, userName, entry);

    }

    @Override
    public void launchSinglePostListActivity(Context context, String postId, boolean userCache, boolean useNet, String entry) {
        SinglePostListActivity.launch(context, postId, userCache, useNet, entry);

    }

    @Override
    public void launchTagActivity(Context context, String tag, String title) {
        TagActivity.launch(context, tag, title);
    }

    @Override
    public void start() {
        // The cache instance is fetched and discarded, and then the account, community and
        // background-task controllers are started, in that order.
        CommunityDiskLruCache.getInstance();
        AirAccountController.getInstance().start();
        AirCommunityController.getInstance().start();
        BackgroundTaskController.getInstance().start();
    }

    @Override
    public long getCacheSize() {
        return CommunityUtils.getCacheSize();
    }

    @Override
    public void clearCache() {
        CommunityUtils.clearCache();
    }

    @Override
    public int getUnReadNotificationCount() {
        return BackgroundTaskController.getInstance().getUnReadNotificationCount();
    }

    @Override
    public void addUserInfoToDB(int eventId, ApiAccount apiAccount) {
        AirCommunityController.getInstance().addUserInfo(eventId, apiAccount);
    }

    @Override
    public void doFollow(int target) {
        // The follow request is tagged with the application's current event id, as report requests
        // are.
        AirCommunityController.getInstance().doFollow(AirApplication.getInstance().getEventId(), target);
    }

    @Override
    public void showReportDialog(final Context context,
                                 final String entry,
                                 final String targetKey,
                                 final String source) {
        // The four reason strings are read once per dialog in the current locale, and the tapped
        // position indexes this same array, so the reason sent with the report is the localized
        // text.
        final String titles[] = new String[4];
        titles[0] = AirApplication.getInstance().getString(R.string.report_reason1);
        titles[1] = AirApplication.getInstance().getString(R.string.report_reason2);
        titles[2] = AirApplication.getInstance().getString(R.string.report_reason3);
        titles[3] = AirApplication.getInstance().getString(R.string.report_reason4);
        AirCommunitySingleSelectDialog dialog = new AirCommunitySingleSelectDialog()
                .setTitles(titles)
                .setOnClickItemListener(new AirCommunitySingleSelectDialog.IOnClickItemListener() {
                    @Override
                    public void onClickItem(int position) {
                        int eventId = AirApplication.getInstance().getEventId();
                        // Right after the report call, a success toast is shown and two analytics
                        // events record the source and the chosen reason.
                        AirCommunityController.getInstance().report(eventId, entry, targetKey, titles[position]);
                        AirToast toast = new AirToast();
                        toast.setInfoText(R.string.report_success);
                        toast.showBelowHeaderBar((Activity) context);
                        UmengCommunityAnalytics.Community_ClickReport(source, titles[position]);
                        UmengCommunityAnalytics.Message_PrivateMessageReport(titles[position]);
                    }
                });
        // Both this cast and the Activity cast in the click handler need a FragmentActivity
        // context; any other Context throws ClassCastException when the dialog is shown.
        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), DIALOG_TAG_REPORT);
    }

    @Override
    public void launchPostShareActivity(Context context, String sport) {
        PostShareActivity.launch(context, sport);
    }

    @Override
    public void registerNotificationCountCallback(IOnNotificationCountCallback callback) {
        // Registering the same callback twice has no effect, so each callback is told once per
        // change.
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    @Override
    public void unRegisterNotificationCountCallback(IOnNotificationCountCallback callback) {
        if (mCallbacks.contains(callback)) {
            mCallbacks.remove(callback);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void oniAirCommunityNotificationUnReadCountChangeEvent(AirCommunityNotificationUnReadCountChangeEvent event) {
        // The event's contents are not read; each callback is only told, on the main thread, that
        // the count changed.
        for (IOnNotificationCountCallback callback : mCallbacks) {
            callback.onCountChanged();
        }
    }
}

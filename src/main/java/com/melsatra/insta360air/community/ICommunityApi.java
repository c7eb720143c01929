package com.melsatra.insta360air.community;

import android.content.Context;
import android.view.View;

import com.melsatra.insta360air.api.airresult.struct.ApiAccount;
import com.melsatra.insta360air.app.IApi;
import com.melsatra.insta360air.ui.base.BaseFragment;

public interface ICommunityApi extends IApi {

    /**
     * Returns a new fragment on each call.
     */
    BaseFragment getCommunityFragment();

    void communityFragmentScrollToTopAndRefresh();

    /**
     * 获取设置页面用户信息展示组件
     *
     * @param context 上下文
     * @return 设置页面用户信息展示组件
     */
    View getSettingUserView(Context context);

    /**
     * 未登录时对应账号的用户信息，登录后需要更新其UI状态
     */
    void settingUserViewUpdateUI();

    /**
     * 启动个人主页
     *
     * @param context  上下文
     * @param userId   用户id
     * @param userName 用户名
     */
    void launchUserHomeActivity(Context context, int userId, String userName, String source);

    /**
     * In the default implementation, the two flags are passed on as the cache and network options.
     */
    void launchSinglePostListActivity(Context context, String id, boolean needScrollToComment, boolean needReplay, String source);

    void launchTagActivity(Context context, String tap, String eventName);

    /**
     * Creates the disk cache and starts the account, community and background controllers.
     */
    void start();

    long getCacheSize();

    void clearCache();

    int getUnReadNotificationCount();

    /**
     * Saves the account under the given event id through the community controller.
     */
    void addUserInfoToDB(int eventId, ApiAccount account);

    /**
     * The default implementation follows using the app's current event id.
     */
    void doFollow(int tid);

    /**
     * 举报对话框
     *
     * @param context
     * @param entry     举报类型
     * @param targetKey 举报文章id
     * @param source
     */
    void showReportDialog(Context context, String entry, String targetKey, String source);

    /**
     * 发布界面
     *
     * @param context
     * @param tag     标签
     */
    void launchPostShareActivity(Context context, String tag);

    /**
     * 注册更新未读消息个数
     *
     * @param callback
     */
    void registerNotificationCountCallback(IOnNotificationCountCallback callback);

    /**
     * 取消注册未读消息更新
     *
     * @param callback
     */
    void unRegisterNotificationCountCallback(IOnNotificationCountCallback callback);

    /**
     * Called on the main thread whenever the unread notification count changes.
     */
    interface IOnNotificationCountCallback {

        /**
         * 更新未读消息个数
         */
        void onCountChanged();

    }

}

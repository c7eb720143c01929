/*
 * Records community, search, playback, message and notification analytics events through static
 * methods, one method per event. Most methods build a fresh HashMap of string parameters from
 * their own arguments and from values returned by CommunityUmengUtils helpers. Those helper values
 * are merged in by UmengUtils.addEntryToMap, and the map is then passed, with an AnalyticsEvent
 * constant and AirApplication.getInstance(), to ARVAnalytics.count. No state is kept between
 * calls, since the only fields are string key constants. The nested PostLoadState enum supplies
 * one parameter value by constant name, and a few methods call a count overload that takes no map
 * or takes an extra int.
 */
package com.melsatra.insta360air.community.analytics;

import android.text.TextUtils;

import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.app.AirApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no instance fields or instance methods, so callers use the static methods directly and there
 * is no order in which they must be called.
 */
public class UmengCommunityAnalytics {

    /**
     * Each key below is sent exactly as written, so editing a string changes the parameter name in
     * reported data; KEY_ENTRY carries the caller's entry string in most methods that take an
     * entry argument.
     */
    private static final String KEY_ENTRY = "entry";
    private static final String KEY_SHARE_TARGET = "shareTarget";
    /**
     * Holds "true" or "false", made from the boolean argument of the three home tab click methods.
     */
    private static final String KEY_IS_RECLICK = "isReClick";
    /**
     * Holds the PostLoadState constant name, read only by Community_ClickCover.
     */
    private static final String KEY_POST_LOADING_STATE = "loadState";
    /**
     * Used only by CommunityPlay_ClickViewMode, which stores the caller's strategy string under it
     * unchanged.
     */
    private static final String KEY_STRATEGY = "strategy";

    //Banner 点击
    private static final String KEY_BANNER_POSITION = "bannerPosition";
    /**
     * Paired with KEY_BANNER_POSITION in Community_ClickBanner, where both ints are stored as
     * decimal text.
     */
    private static final String KEY_BANNER_ID = "bannerId";

    //点击howtomake
    private static final String KEY_TAG_TITLE = "tagTitle";
    /**
     * Shared by the how-to-make, popular tag, search result, search page banner and hashtag submit
     * methods, so values under this key come from several different screens and are told apart by
     * event constant.
     */
    private static final String KEY_TAG_VALUE = "tagValue";

    /**
     * Read only by Message_Enter, which stores its tab argument here as given.
     */
    private static final String KEY_TAB = "tab";
    /**
     * Holds "true" or "false" as computed in Community_QuitSearch; the search text itself is never
     * sent under it.
     */
    private static final String KEY_EDITTEXT_HAS_VALUE = "editTextHasValue";

    /**
     * Shared by Community_ClickReport and Message_PrivateMessageReport, which both store the
     * reason string unchanged.
     */
    private static final String KEY_REPORT_REASON = "reportReason";

    /**
     * Shared by the normal and 360 sound methods, holding the isSoundOpen flag as "true" or
     * "false".
     */
    private static final String KEY_IS_SOUND_OPEN = "isSoundOpen";
    /**
     * Used by the two search page banner methods, which store the link unchanged next to
     * KEY_TAG_VALUE.
     */
    private static final String KEY_LINK = "link";
    /**
     * Written in snake_case, unlike the camelCase keys above, and sent as written by
     * Message_EnterNotificationTab.
     */
    private static final String KEY_IS_CLICK_TAB = "is_click_tab";
    /**
     * Read only by Notification_Click, which stores the caller's type string unchanged.
     */
    private static final String KEY_NOTIFICATION_TYPE = "notification_type";
    //Community
    //点击 Add FAB
    public static void Community_ClickUploadFAB(String entry) {
        // Adds the getIsLoginEntry and getLocal entries, then puts entry under KEY_ENTRY. A
        // HashMap keeps no insertion order, so the order of these steps matters only if a helper
        // added the same key, in which case the later put would win.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        maps.put(KEY_ENTRY, entry);
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ClickUploadFAB, maps);
    }

    //Explore页探索广场提交参加探索
    public static void Community_ExploreSubmmit() {
        // Takes no arguments, so the map carries only the entries that the getIsLoginEntry and
        // getLocal calls give.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ExploreSubmmit, maps);
    }

    //Explore页探索广场tab
    public static void Community_Explore() {
        // Has the same two-helper shape as Community_ExploreSubmmit and differs only in the
        // AnalyticsEvent constant passed to count.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_Explore, maps);
    }

    //Upload
    //点击 Community 的 Upload 页面的 360Album
    public static void Community_Click360Album(String entry) {
        // The four upload page methods that follow share this shape of login entry, getLocal entry
        // and KEY_ENTRY, and differ only in event constant.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        maps.put(KEY_ENTRY, entry);
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_Click360Album, maps);
    }

    //点击 Community 的 Upload 页面的 Animation_Album
    public static void Community_ClickAnimationAlbum(String entry) {
        // Has the same map as Community_Click360Album; only the event constant differs.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        maps.put(KEY_ENTRY, entry);
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ClickAnimationAlbum, maps);
    }

    //点击 Community 的 Upload 页面的 iPhone Album
    public static void Community_ClickiPhoneAlbum(String entry) {
        // Has the same map as Community_Click360Album; only the event constant differs.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        maps.put(KEY_ENTRY, entry);
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ClickiPhoneAlbum, maps);
    }

    //点击 Community 的 Upload 页面返回键
    public static void Community_ClickQuitUpload(String entry) {
        // Has the same map shape as the other upload page methods, reported under its own event
        // constant.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        maps.put(KEY_ENTRY, entry);
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ClickQuitUpload, maps);
    }


    //点击首页的 hot 页
    public static void Community_ClickHotTab(boolean isReClick) {
        // A HashMap<String, String> holds only text, so the boolean is turned into a literal:
        // isReClick true gives isReClick="true" and false gives isReClick="false".
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        maps.put(KEY_IS_RECLICK, isReClick ? "true" : "false");
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ClickHotTab, maps);
    }

    //点击首页的 new 页
    public static void Community_ClickNewTab(boolean isReClick) {
        // The local variable is typed HashMap rather than Map, which makes no difference to the
        // call because count receives it as a map either way.
        HashMap<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        maps.put(KEY_IS_RECLICK, isReClick ? "true" : "false");
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ClickNewTab, maps);
    }

    //点击首页的 follow 页
    public static void Community_ClickFollowTab(boolean isReClick) {
        // Has the same three entries as the hot and new tab methods, told apart only by event
        // constant.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        maps.put(KEY_IS_RECLICK, isReClick ? "true" : "false");
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ClickFollowTab, maps);
    }

    //点击推荐视图中的封面
    public static void Community_ClickCover(String entry, int userId, int postType, PostLoadState loadState) {
        // loadState must not be null, because name() is called on it before count runs and a null
        // would throw NullPointerException. LOADED is reported as loadState="LOADED". userId and
        // postType are never stored directly; they go only to getUserMode and getPostType, whose
        // results are merged in.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        maps.put(KEY_ENTRY, entry);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getUserMode(userId));
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getPostType(postType));
        maps.put(KEY_POST_LOADING_STATE, loadState.name());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ClickCover, maps);
    }

    //查看推荐视图的封面
    public static void Community_ViewCover(String entry, int userId) {
        // Collects five sources: the login entry, entry, the getUserMode result for userId,
        // getWifiState and getLocal. Each helper is called at event time, so the values reflect
        // the moment of the call.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        maps.put(KEY_ENTRY, entry);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getUserMode(userId));
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getWifiState());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ViewCover, maps);
    }

    //点击推荐视图中的视频
    public static void Community_PlayNon360video(String entry, int userId) {
        // Has the same five-source map as Community_ViewCover, differing only in event constant.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        maps.put(KEY_ENTRY, entry);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getUserMode(userId));
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getWifiState());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_PlayNon360video, maps);
    }

    //Item点击播放 普通视频 事件
    public static void Community_ClickNormalVideoPlay(String entry, int userId) {
        // Has the same five-source map as Community_ViewCover, differing only in event constant.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        maps.put(KEY_ENTRY, entry);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getUserMode(userId));
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getWifiState());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ClickNormalVideoPlay, maps);
    }

    //Item点击暂停 普通视频 事件
    public static void Community_ClickNormalVideoPause(String entry, int userId) {
        // Mirrors Community_ClickNormalVideoPlay with the pause event constant, so play and pause
        // counts share identical parameter keys.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        maps.put(KEY_ENTRY, entry);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getUserMode(userId));
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getWifiState());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ClickNormalVideoPause, maps);
    }

    //播放 普通视频 事件，附带WiFi状态
    public static void Community_ClickPlayNormalVideo(String entry, int userId) {
        // Has the same five-source map as Community_ViewCover, reported under its own event
        // constant.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        maps.put(KEY_ENTRY, entry);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getUserMode(userId));
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getWifiState());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ClickPlayNormalVideo, maps);
    }

    //点击advideo的play control底栏中的音量按钮收起与展开
    public static void Community_ClickNormalSound(String entry, int userId, boolean isSoundOpen) {
        // Adds no getWifiState entry. isSoundOpen is stored as text, so isSoundOpen=true becomes
        // "true".
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        maps.put(KEY_ENTRY, entry);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getUserMode(userId));
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        maps.put(KEY_IS_SOUND_OPEN, isSoundOpen ? "true" : "false");
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ClickNormalSound, maps);
    }

    //点击 AV_Video 的 play control 底栏中音量按钮的收起与展开
    public static void Community_Click360Sound(String entry, int userId, boolean isSoundOpen) {
        // Builds the same map as Community_ClickNormalSound but reports the 360 sound event
        // constant.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        maps.put(KEY_ENTRY, entry);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getUserMode(userId));
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        maps.put(KEY_IS_SOUND_OPEN, isSoundOpen ? "true" : "false");
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_Click360Sound, maps);
    }

    //点击 AV_Photo 的 play control 底栏中的模式切换为全景的事件
    public static void Community_ClickPhotoViewMode(String entry, int userId) {
        // Carries the login entry, entry, the user mode for userId and the getLocal entry, with no
        // post type or wifi entry.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        maps.put(KEY_ENTRY, entry);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getUserMode(userId));
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ClickPhotoViewMode, maps);
    }

    //点击 AV_Video 的 play control 底栏中的模式切换为全景的事件
    public static void Community_ClickVideoViewMode(String entry, int userId) {
        // Builds the same four-part map as Community_ClickPhotoViewMode under the video event
        // constant.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        maps.put(KEY_ENTRY, entry);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getUserMode(userId));
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ClickVideoViewMode, maps);
    }

    //点击 post 的点赞
    public static void Community_ClickLike(String entry, int userId, int postType) {
        // Adds the getPostType result for postType after the getLocal entry, giving five sources
        // in all.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        maps.put(KEY_ENTRY, entry);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getUserMode(userId));
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getPostType(postType));
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ClickLike, maps);
    }

    //点击 post 的取消点赞
    public static void Community_CancelLike(String entry, int userId, int postType) {
        // Builds the same map as Community_ClickLike, so like and cancel-like events can be
        // compared key for key.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        maps.put(KEY_ENTRY, entry);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getUserMode(userId));
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getPostType(postType));
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_CancelLike, maps);
    }

    //点击 post 评论按钮
    public static void Community_ClickCommentButton(String entry, int userId) {
        // The comment methods from here through the follow and unfollow methods share this
        // four-part map of login entry, entry, user mode and getLocal entry.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        maps.put(KEY_ENTRY, entry);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getUserMode(userId));
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ClickCommentButton, maps);
    }

    //评论发送成功/刷新
    public static void Community_CommentSuccess(String entry, int userId) {
        // Has the same four-part map, reported under the comment success event.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        maps.put(KEY_ENTRY, entry);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getUserMode(userId));
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_CommentSuccess, maps);
    }

    //  点击 post 下面评论的删除键
    public static void Community_ClickDeleteComment(String entry, int userId) {
        // Takes (String, int) and is chosen by overload resolution over the one-argument
        // Community_ClickDeleteComment further down; both report the same event constant.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        maps.put(KEY_ENTRY, entry);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getUserMode(userId));
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ClickDeleteComment, maps);
    }

    //点击某条评论输入文字事件
    public static void Community_ClickCommetText(String entry, int userId) {
        // Has the same four-part map, reported under its own event constant.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        maps.put(KEY_ENTRY, entry);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getUserMode(userId));
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ClickCommetText, maps);
    }

    //点击 View More Comments 按钮
    public static void Community_ClickViewMoreCommentButton(String entry, int userId) {
        // Has the same four-part map, reported under its own event constant.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        maps.put(KEY_ENTRY, entry);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getUserMode(userId));
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ClickViewMoreCommentButton, maps);
    }

    //点击 post 页面的 follow 按钮
    public static void Community_ClickFollowButton(String entry, int userId) {
        // Has the same four-part map as the unfollow method below, so follow and unfollow counts
        // line up.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        maps.put(KEY_ENTRY, entry);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getUserMode(userId));
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ClickFollowButton, maps);
    }

    //  点击 post 页面的 unfollow 按钮
    public static void Community_ClickCancelFollowButton(String entry, int userId) {
        // Builds the same map as Community_ClickFollowButton under the cancel-follow event.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        maps.put(KEY_ENTRY, entry);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getUserMode(userId));
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ClickCancelFollowButton, maps);
    }

    //点击 post 页面的 Report 按钮
    public static void Community_ClickReport(String entry, String reportReason) {
        // Takes no userId, so no user mode entry is added. reportReason is stored as given, and
        // HashMap accepts a null value, so a null reason is put into the map without error.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        maps.put(KEY_ENTRY, entry);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        maps.put(KEY_REPORT_REASON, reportReason);
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ClickReport, maps);
    }

    //点击 post 页面的 Share 按钮
    public static void Community_ClickShare(String entry, int userId, String shareTarget) {
        // shareTarget is stored unchanged under KEY_SHARE_TARGET next to the usual four-part map.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        maps.put(KEY_ENTRY, entry);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getUserMode(userId));
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        maps.put(KEY_SHARE_TARGET, shareTarget);
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ClickShare, maps);
    }

    /**
     * The arguments come in the order (userId, entry), the reverse of most methods here. Both Java
     * types differ, so swapped arguments will not compile, but callers must still match this
     * order.
     */
    public static void Community_ClickEntryProfilePage(int userId, String entry) {
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getUserMode(userId));
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        maps.put(KEY_ENTRY, entry);
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ClickEntryProfilePage, maps);
    }

    //点击 pop 中 banner
    public static void Community_ClickBanner(int position, int bannerid) {
        // Adds no login entry. Both ints are converted by String.valueOf, so position 0 and
        // bannerid 17 give bannerPosition="0" and bannerId="17"; negative numbers keep their minus
        // sign.
        Map<String, String> maps = new HashMap<>();
        maps.put(KEY_BANNER_POSITION, String.valueOf(position));
        maps.put(KEY_BANNER_ID, String.valueOf(bannerid));
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ClickBanner, maps);
    }

    //点击 how to make
    public static void Community_ClickHowtomake(String tagTitle, String tagValue) {
        // Stores both tag strings unchanged, then the getLocal and login entries; the reversed
        // helper order has no effect on a HashMap.
        Map<String, String> maps = new HashMap<>();
        maps.put(KEY_TAG_TITLE, tagTitle);
        maps.put(KEY_TAG_VALUE, tagValue);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ClickHowtomake, maps);
    }

    //User
    //长期停留在 follow 页面
    public static void Community_StayFollow() {
        // The three stay methods take no arguments and send only the login and getLocal entries,
        // told apart by event constant.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_StayFollow, maps);
    }

    //长期停留在 hot 页面
    public static void Community_StayFeatured() {
        // Has the same two-helper map as Community_StayFollow.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_StayFeatured, maps);
    }

    //长期停留在 new 页面
    public static void Community_StayNew() {
        // Has the same two-helper map as Community_StayFollow.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_StayNew, maps);
    }

    //当用户下拉刷新数据加载完成后
    public static void Community_ExploreLoadNew(String entry) {
        // Puts entry first and then the helper entries; any key clash with a helper would be
        // resolved in the helper's favour because its put comes later.
        Map<String, String> maps = new HashMap<>();
        maps.put(KEY_ENTRY, entry);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ExploreLoadNew, maps);
    }

    //加载更多
    public static void Community_ExploreLoad(String entry) {
        // Builds the same map as Community_ExploreLoadNew under the load-more event.
        Map<String, String> maps = new HashMap<>();
        maps.put(KEY_ENTRY, entry);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ExploreLoad, maps);
    }


    /**
     * Carries entry, login and getLocal entries, like the explore load methods.
     */
    public static void Community_Search(String entry) {
        Map<String, String> maps = new HashMap<>();
        maps.put(KEY_ENTRY, entry);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_Search, maps);
    }

    /**
     * Takes no arguments, so only the helper entries are sent.
     */
    public static void Community_EnterSearch() {
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_EnterSearch, maps);
    }

    /**
     * Calls the count overload that takes no map, so this event carries no parameters at all, not
     * even the login or getLocal entries.
     */
    public static void Community_ClickHistory() {
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ClickHistory);
    }

    /**
     * Uses the same map-less count call as Community_ClickHistory.
     */
    public static void Community_DeleteHistory() {
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_DeleteHistory);
    }

    /**
     * Uses the same map-less count call as Community_ClickHistory.
     */
    public static void Community_MoreHistory() {
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_MoreHistory);
    }

    /**
     * Uses the same map-less count call as Community_ClickHistory.
     */
    public static void Community_DeleteAllHistory() {
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_DeleteAllHistory);
    }

    public static void Community_ClickPopularTag(String tag) {
        // Carries only the tag under KEY_TAG_VALUE, with no helper entries.
        Map<String, String> maps = new HashMap<>();
        maps.put(KEY_TAG_VALUE, tag);
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ClickPopularTag, maps);
    }

    public static void Community_QuitSearch(String tag) {
        Map<String, String> maps = new HashMap<>();
        // TextUtils.isEmpty is true for null or a zero-length string, so null and "" give "false"
        // and "cat" gives "true". A single space also gives "true", because only the length is
        // checked.
        maps.put(KEY_EDITTEXT_HAS_VALUE, TextUtils.isEmpty(tag) ? "false" : "true");
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_QuitSearch, maps);
    }

    public static void Community_EnterSearchResult(String entry, String tag) {
        // Stores entry and tag as given, then the login and getLocal entries.
        Map<String, String> maps = new HashMap<>();
        maps.put(KEY_ENTRY, entry);
        maps.put(KEY_TAG_VALUE, tag);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_EnterSearchResult, maps);
    }

    //搜索页面点击Banner
    public static void Community_SearchPageClickBanner(String link, String tagValue) {
        // Carries only link and tagValue; no helper is called, so no login or getLocal entry is
        // sent.
        Map<String, String> maps = new HashMap<>();
        maps.put(KEY_LINK, link);
        maps.put(KEY_TAG_VALUE, tagValue);
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_SearchPageClickBanner, maps);
    }

    //搜索页面Banner的展示
    public static void Community_SearchPageBanner(String link, String tagValue) {
        // Uses the same two keys as the banner click method, so shown and clicked counts can be
        // matched per link and tag.
        Map<String, String> maps = new HashMap<>();
        maps.put(KEY_LINK, link);
        maps.put(KEY_TAG_VALUE, tagValue);
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_SearchPageBanner, maps);
    }

    //搜索页面点击Hot
    public static void Community_SearchPageClickHot() {
        // The search page methods through Community_SearchPageDescription send only the getLocal
        // and login entries, told apart by event constant.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_SearchPageClickHot, maps);
    }

    //搜索页面点击Recent
    public static void Community_SearchPageClickRecent() {
        // Has the same two-helper map as Community_SearchPageClickHot.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_SearchPageClickRecent, maps);
    }

    //搜索页面recent more的展示
    public static void Community_SearchPageMore() {
        // Has the same two-helper map as Community_SearchPageClickHot.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_SearchPageMore, maps);
    }

    //搜索页面recent more展示点击
    public static void Community_SearchPageClickMore() {
        // Has the same two-helper map, paired with Community_SearchPageMore as its click
        // counterpart.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_SearchPageClickMore, maps);
    }

    //搜索页面description页描述事件
    public static void Community_SearchPageDescription() {
        // Has the same two-helper map as the other search page methods.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_SearchPageDescription, maps);
    }

    //浏览器投稿事件
    public static void Community_WebviewSubmmit(String entry) {
        // Carries entry plus the getLocal and login entries.
        Map<String, String> maps = new HashMap<>();
        maps.put(KEY_ENTRY, entry);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_WebviewSubmmit, maps);
    }

    //Hashtag详情页的投稿事件
    public static void Community_SearchResultPageSubmmit(String tagValue) {
        // Carries the tag under KEY_TAG_VALUE plus the two helper entries.
        Map<String, String> maps = new HashMap<>();
        maps.put(KEY_TAG_VALUE, tagValue);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_SearchResultPageSubmmit, maps);
    }

    //Hashtag列表页的投稿事件
    public static void Community_SearchResultListPageSubmmit(String tagValue) {
        // Builds the same map as Community_SearchResultPageSubmmit under the list page event.
        Map<String, String> maps = new HashMap<>();
        maps.put(KEY_TAG_VALUE, tagValue);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_SearchResultListPageSubmmit, maps);
    }

    //双击点赞事件
    public static void Community_DoubleClickLike(int postType) {
        // Only the getPostType result for postType is merged in; no login, entry or getLocal entry
        // is added.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getPostType(postType));
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_DoubleClickLike, maps);
    }

    //单个post左下角点击删除评论
    public static void Community_ClickDeleteComment(String authorType) {
        // With a single String argument this overload is selected instead of the (String, int) one
        // above; it reports the same event constant with a map that has no entries.
        Map<String, String> maps = new HashMap<>();
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_ClickDeleteComment, maps);
    }

    //单个Post详情页的访问次数
    public static void Community_EnterOnePost(String entry) {
        // Takes its login entry from UmengUtils.getIsLoginEntry instead of the CommunityUmengUtils
        // method used elsewhere, so changing either helper affects this method differently. No
        // getLocal entry is added.
        Map<String, String> maps = new HashMap<>();
        maps.put(KEY_ENTRY, entry);
        UmengUtils.addEntryToMap(maps, UmengUtils.getIsLoginEntry());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Community_EnterOnePost, maps);
    }

    //CommunityPlay
    //用户查看Video
    public static void CommunityPlay_ClickBlankClose(String entry) {
        // The three play navigation methods share this map of entry plus getLocal and login
        // entries, told apart by event constant.
        Map<String, String> maps = new HashMap<>();
        maps.put(KEY_ENTRY, entry);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CommunityPlay_ClickBlankClose, maps);
    }

    public static void CommunityPlay_ClickSlideLast(String entry) {
        // Has the same map as CommunityPlay_ClickBlankClose.
        Map<String, String> maps = new HashMap<>();
        maps.put(KEY_ENTRY, entry);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CommunityPlay_ClickSlideLast, maps);
    }

    public static void CommunityPlay_ClickSlideNext(String entry) {
        // Has the same map as CommunityPlay_ClickBlankClose.
        Map<String, String> maps = new HashMap<>();
        maps.put(KEY_ENTRY, entry);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CommunityPlay_ClickSlideNext, maps);
    }

    //Play
    public static void CommunityPlay_ClickViewMode(String strategy) {
        // Sends only the strategy string, with no helper entries.
        Map<String, String> maps = new HashMap<>();
        maps.put(KEY_STRATEGY, strategy);
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CommunityPlay_ClickViewMode, maps);
    }

    public static void CommunityPlay_Like(String entry, int userId, int postType) {
        // Has the same five-source map as Community_ClickLike but reports the play screen's like
        // event, so likes from the two screens are counted apart.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getIsLoginEntry());
        maps.put(KEY_ENTRY, entry);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getUserMode(userId));
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getPostType(postType));
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CommunityPlay_Like, maps);
    }

    //Message
    public static void Message_Enter(String entry, int bagecount, String tab) {
        // bagecount is not put in the map; it goes to count as a separate int argument. tab is
        // stored under KEY_TAB as given.
        Map<String, String> maps = new HashMap<>();
        maps.put(KEY_ENTRY, entry);
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        maps.put(KEY_TAB, tab);
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Message_Enter, maps, bagecount);
    }

    public static void Message_ClickMessage(int count) {
        // count is passed on as the extra int argument, with only the getLocal entry in the map.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Message_ClickMessage, maps, count);
    }

    public static void Message_EnterNotificationTab(int count, boolean is_click_tab) {
        // Converts is_click_tab to "true" or "false" and passes count as the extra int argument.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        maps.put(KEY_IS_CLICK_TAB, is_click_tab ? "true" : "false");
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Message_EnterNotificationTab, maps, count);
    }

    //Message_EnterPrivateMessageListTab
    public static void Message_EnterPrivateMessageListTab(String entry, int count) {
        // Adds entry to the getLocal entry and passes count to count as the extra int.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        maps.put(KEY_ENTRY, entry);
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Message_EnterPrivateMessageListTab, maps, count);
    }

    //Message_ClickNotificationTab
    public static void Message_ClickNotificationTab(int count) {
        // Sends only the getLocal entry, with count passed as the extra int argument.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Message_ClickNotificationTab, maps, count);
    }

    //Message_ClickPrivateMessageListTab
    public static void Message_ClickPrivateMessageListTab(int count) {
        // Has the same map and extra int as Message_ClickNotificationTab under its own event.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Message_ClickPrivateMessageListTab, maps, count);
    }

    public static void Notification_Click(String notificationType) {
        // Stores notificationType as given after the getLocal entry.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        maps.put(KEY_NOTIFICATION_TYPE, notificationType);
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Notification_Click, maps);
    }

    public static void Notification_Follow() {
        // Sends only the getLocal entry.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Notification_Follow, maps);
    }

    public static void Notification_Unfollow() {
        // Sends only the getLocal entry, matching Notification_Follow.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Notification_Unfollow, maps);
    }

    public static void Click_Unlist() {
        // Uses the map-less count overload, so no parameters are sent.
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Click_Unlist);
    }

    public static void Unlist_Submit() {
        // Uses the map-less count overload, so no parameters are sent.
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Unlist_Submit);
    }

    /**
     * Community_ClickCover reports name(), so renaming LOADING, LOADED or NO_NEED_TO_LOAD changes
     * the reported values. Reordering the constants has no effect here, because ordinal() is not
     * read.
     */
    public static enum PostLoadState {
        LOADING, LOADED, NO_NEED_TO_LOAD
    }

    //Message_PrivateMessageReport
    public static void Message_PrivateMessageReport(String reportReason) {
        // Stores reportReason under the same key as Community_ClickReport, next to the getLocal
        // entry, without a login entry.
        Map<String, String> maps = new HashMap<>();
        UmengUtils.addEntryToMap(maps, CommunityUmengUtils.getLocal());
        maps.put(KEY_REPORT_REASON, reportReason);
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.Message_PrivateMessageReport, maps);
    }
}

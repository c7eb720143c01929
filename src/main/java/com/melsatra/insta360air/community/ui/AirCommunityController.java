/*
 * Runs every community request on one background thread. Each public method packs its arguments
 * into a Bundle and sends a numbered message. CommunityHandler hands that message to a private
 * worker on this thread's looper, and the worker reads Realm storage, calls AirApi through
 * AirRxNetworkHelper, or does both. No result is returned to the caller; every outcome is posted
 * on the default EventBus as an event carrying the caller's eventId, a CACHE or NETWORK result
 * type and an error code, with 0 meaning success. The class is also an Executor that posts to the
 * same handler, so network callbacks observed with Schedulers.from(this) run on this thread too,
 * which keeps the lazily opened Realm on one thread. The thread must be started before the first
 * request, because the handler only exists once the looper is prepared.
 */
package com.melsatra.insta360air.community.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.melsatra.insta360air.api.AirApi;
import com.melsatra.insta360air.api.AirRxNetworkHelper;
import com.melsatra.insta360air.api.airresult.BannerResultData;
import com.melsatra.insta360air.api.airresult.CheckRecoverCountResultData;
import com.melsatra.insta360air.api.airresult.CreateCommentResultData;
import com.melsatra.insta360air.api.airresult.DeleteCommentResultData;
import com.melsatra.insta360air.api.airresult.DeleteShareResultData;
import com.melsatra.insta360air.api.airresult.DoFollowOfficialResultData;
import com.melsatra.insta360air.api.airresult.DoFollowResultData;
import com.melsatra.insta360air.api.airresult.DoLikeResultData;
import com.melsatra.insta360air.api.airresult.EntryTagResultData;
import com.melsatra.insta360air.api.airresult.FeedResultData;
import com.melsatra.insta360air.api.airresult.GetAvatarUploadInfoResultData;
import com.melsatra.insta360air.api.airresult.GetCommentsResultData;
import com.melsatra.insta360air.api.airresult.GetMyFollowerResultData;
import com.melsatra.insta360air.api.airresult.GetMyFollowsResultData;
import com.melsatra.insta360air.api.airresult.GetPostInfoResultData;
import com.melsatra.insta360air.api.airresult.GetProfileResultData;
import com.melsatra.insta360air.api.airresult.GetRecommendUsersResultData;
import com.melsatra.insta360air.api.airresult.GetSearchRecommendTagsResultData;
import com.melsatra.insta360air.api.airresult.GetSearchRecommendUsersResultData;
import com.melsatra.insta360air.api.airresult.GetSearchTagInfoResultData;
import com.melsatra.insta360air.api.airresult.GetSearchTagsResultData;
import com.melsatra.insta360air.api.airresult.GetSearchUsersResultData;
import com.melsatra.insta360air.api.airresult.GetTagPopularPostsResultData;
import com.melsatra.insta360air.api.airresult.GetTagRecentPostsResultData;
import com.melsatra.insta360air.api.airresult.GetUnreadCountResultData;
import com.melsatra.insta360air.api.airresult.GetUserFollowerResultData;
import com.melsatra.insta360air.api.airresult.GetUserFollowsResultData;
import com.melsatra.insta360air.api.airresult.GetUserPopularShareResultData;
import com.melsatra.insta360air.api.airresult.ListMyShareResultData;
import com.melsatra.insta360air.api.airresult.ListMyUnlistShareResultData;
import com.melsatra.insta360air.api.airresult.ListUserLikeShareResultData;
import com.melsatra.insta360air.api.airresult.ListUserNoticeResultData;
import com.melsatra.insta360air.api.airresult.ListUserShareResultData;
import com.melsatra.insta360air.api.airresult.PopularResultData;
import com.melsatra.insta360air.api.airresult.RecentResultData;
import com.melsatra.insta360air.api.airresult.RecordClickResultData;
import com.melsatra.insta360air.api.airresult.RecordShareOutResultData;
import com.melsatra.insta360air.api.airresult.RecordStayTimeResultData;
import com.melsatra.insta360air.api.airresult.RecoverResultData;
import com.melsatra.insta360air.api.airresult.ReportResultData;
import com.melsatra.insta360air.api.airresult.SetProfileResultData;
import com.melsatra.insta360air.api.airresult.SetPublicResultData;
import com.melsatra.insta360air.api.airresult.SetReadResultData;
import com.melsatra.insta360air.api.airresult.UndoFollowResultData;
import com.melsatra.insta360air.api.airresult.UndoLikeResultData;
import com.melsatra.insta360air.api.airresult.struct.ApiAccount;
import com.melsatra.insta360air.api.airresult.struct.ApiFeed;
import com.melsatra.insta360air.api.airresult.struct.ApiPost;
import com.melsatra.insta360air.api.support.InstaApiError;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360air.community.analytics.UmengProfileEditPageAnalytics;
import com.melsatra.insta360air.community.event.AirCommunityCommentBeanEvent;
import com.melsatra.insta360air.community.event.AirCommunityCommentDeleteEvent;
import com.melsatra.insta360air.community.event.AirCommunityCommentsBeanEvent;
import com.melsatra.insta360air.community.event.AirCommunityContentPublishedEvent;
import com.melsatra.insta360air.community.event.AirCommunityEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetBannersBeanEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetFeedRecommendUsersEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetFollowBeanEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetFollowPostsBeanEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetHotPostsBeanEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetNewPostsBeanEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetSearchHistoryEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetSearchTagInfoEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetTagPopularPostsEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetTagRecentPostsEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetUserEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetUserHomeAllBeanEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetUserHomePostsBeanEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetUserInfoEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetUserLikePostsBeanEvent;
import com.melsatra.insta360air.community.event.AirCommunityGetUserNoticeListBeanEvent;
import com.melsatra.insta360air.community.event.AirCommunityPostBeanEvent;
import com.melsatra.insta360air.community.event.AirCommunityPostDeleteEvent;
import com.melsatra.insta360air.community.event.AirCommunityPostUpdateEvent;
import com.melsatra.insta360air.community.event.AirCommunityRecoverCountEvent;
import com.melsatra.insta360air.community.event.AirCommunityRecoveryEvent;
import com.melsatra.insta360air.community.event.AirCommunitySearchHistoryUpdateEvent;
import com.melsatra.insta360air.community.event.AirCommunitySearchRecommendTagsEvent;
import com.melsatra.insta360air.community.event.AirCommunitySearchRecommendUsersEvent;
import com.melsatra.insta360air.community.event.AirCommunitySearchTagsEvent;
import com.melsatra.insta360air.community.event.AirCommunitySearchUsersEvent;
import com.melsatra.insta360air.community.event.AirCommunitySetPrivacyEvent;
import com.melsatra.insta360air.community.event.AirCommunityUnReadActionEvent;
import com.melsatra.insta360air.community.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360air.community.model.DBCommunityHelper;
import com.melsatra.insta360air.community.model.dbstruct.DBBanner;
import com.melsatra.insta360air.community.model.dbstruct.DBFeed;
import com.melsatra.insta360air.community.model.dbstruct.DBNotification;
import com.melsatra.insta360air.community.model.dbstruct.DBPost;
import com.melsatra.insta360air.community.model.dbstruct.DBString;
import com.melsatra.insta360air.community.model.dbstruct.DBUser;
import com.melsatra.insta360air.community.model.dbstruct.DBUserInfo;
import com.melsatra.insta360air.community.model.struct.Post;
import com.melsatra.insta360air.community.model.struct.User;
import com.melsatra.insta360air.community.ui.community.bean.BannersBean;
import com.melsatra.insta360air.community.ui.community.bean.CommentBean;
import com.melsatra.insta360air.community.ui.community.bean.CommentsBean;
import com.melsatra.insta360air.community.ui.community.bean.ContentPublishedsBean;
import com.melsatra.insta360air.community.ui.community.bean.FollowBean;
import com.melsatra.insta360air.community.ui.community.bean.FollowPostsBean;
import com.melsatra.insta360air.community.ui.community.bean.HotPostsBean;
import com.melsatra.insta360air.community.ui.community.bean.NewPostsBean;
import com.melsatra.insta360air.community.ui.community.bean.NotificationsBean;
import com.melsatra.insta360air.community.ui.community.bean.PostBean;
import com.melsatra.insta360air.community.ui.community.bean.RecommendTagsBean;
import com.melsatra.insta360air.community.ui.community.bean.RecommendUsersBean;
import com.melsatra.insta360air.community.ui.community.bean.TagInfoBean;
import com.melsatra.insta360air.community.ui.community.bean.TagPopularPostsBean;
import com.melsatra.insta360air.community.ui.community.bean.TagRecentPostsBean;
import com.melsatra.insta360air.community.ui.community.bean.TagsBean;
import com.melsatra.insta360air.community.ui.community.bean.UserHomeAllBean;
import com.melsatra.insta360air.community.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360air.community.ui.community.bean.UserHomePostsBean;
import com.melsatra.insta360air.community.ui.community.bean.UserLikePostsBean;
import com.melsatra.insta360air.community.ui.community.bean.UsersBean;
import com.melsatra.insta360air.community.ui.user.BackgroundTaskController;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.upload.OssSimpleUpload;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

import rx.schedulers.Schedulers;

/**
 * A single long-lived HandlerThread named "Community". Its looper queues both the request messages
 * from CommunityHandler and the Runnables handed to execute. Request workers and network callbacks
 * therefore run one at a time, in arrival order, on the same thread, and never overlap each other.
 */
public class AirCommunityController extends HandlerThread implements Executor {

    private static final Logger sLogger = Logger.getLogger(AirCommunityController.class);
    /**
     * Message codes for CommunityHandler. Each public request method sends exactly one of them as
     * Message.what, and handleMessage maps it back to its private worker. Adding a request means
     * adding a code, a public method that sends it, a switch case and a worker. The values only
     * need to be distinct within this handler.
     */
    private static final int COMMUNITY_REQUEST_GET_SELF_HOME_ALL_BEAN = 1;
    private static final int COMMUNITY_REQUEST_GET_SELF_HOME_POSTS_BEAN = 2;

    /**
     * Codes 3 and 4 take the user id from the caller. Codes 1 and 2 always act on the logged-in
     * user's uid taken from LoginUser.
     */
    private static final int COMMUNITY_REQUEST_GET_CUSTOM_HOME_ALL_BEAN = 3;
    private static final int COMMUNITY_REQUEST_GET_CUSTOM_HOME_POSTS_BEAN = 4;
    /**
     * Followers and followings both answer with AirCommunityGetFollowBeanEvent. They differ only
     * in the endpoint they call and in their failure codes, -16002 and -16003.
     */
    private static final int COMMUNITY_REQUEST_GET_FOLLOWERS = 5;
    private static final int COMMUNITY_REQUEST_GET_FOLLOWINGS = 6;
    /**
     * Codes 7 to 10 change the logged-in user's profile. All of them answer with
     * AirCommunityUserUpdateEvent and report the outcome to the profile-edit analytics.
     */
    private static final int COMMUNITY_REQUEST_UPLOAD_AVATAR = 7;
    private static final int COMMUNITY_REQUEST_SET_NICKNAME = 8;
    private static final int COMMUNITY_REQUEST_SET_DESCRIPTION = 9;
    private static final int COMMUNITY_REQUEST_SET_GENDER = 10;
    /**
     * Comment codes: listing comments is network only, while creating or deleting one also updates
     * the stored post and sends a refreshing post update for its id.
     */
    private static final int COMMUNITY_REQUEST_GET_COMMENT = 11;
    private static final int COMMUNITY_REQUEST_CREATE_COMMENT = 12;
    private static final int COMMUNITY_REQUEST_DELETE_COMMENT = 13;

    private static final int COMMUNITY_REQUEST_GET_USER_LIKE_POSTS_BEAN = 14;
    /**
     * Feed codes 15 to 17 follow one pattern. An optional CACHE event comes first from Realm, then
     * a network page of 20 follows, and that page is stored with a first-page flag set or cleared.
     */
    private static final int COMMUNITY_REQUEST_GET_NEW_POSTS_BEAN = 15;
    private static final int COMMUNITY_REQUEST_GET_HOT_POSTS_BEAN = 16;
    private static final int COMMUNITY_REQUEST_GET_FOLLOW_POSTS_BEAN = 17;
    private static final int COMMUNITY_REQUEST_DELETE_POST = 19;

    /**
     * Code 20 reads the stored profile row (DBUserInfo), fetches the profile from the network, or
     * both. Code 37 only looks up a stored DBUser and never calls the network.
     */
    private static final int COMMUNITY_REQUEST_GET_HOME_USER_BEAN = 20;
    /**
     * The like and follow codes change Realm before their request is sent. Listeners hear only
     * about that local change; the request's own outcome produces no event.
     */
    private static final int COMMUNITY_REQUEST_DO_LIKE = 21;
    private static final int COMMUNITY_REQUEST_UN_LIKE = 22;
    private static final int COMMUNITY_REQUEST_DO_FOLLOW = 23;
    private static final int COMMUNITY_REQUEST_UN_FOLLOW = 24;

    /**
     * Report (25), post visit (29), share-out (36), follow-official (38) and tag entry (50) post
     * no result event. Their network outcome is only printed or logged.
     */
    private static final int COMMUNITY_REQUEST_REPORT = 25;
    private static final int COMMUNITY_REQUEST_SET_PUBLIC = 26;
    /**
     * Banner requests always post the stored banners first; no flag exists to skip the cache.
     */
    private static final int COMMUNITY_REQUEST_GET_BANNER = 27;
    private static final int COMMUNITY_REQUEST_GET_POST_BEAN = 28;
    private static final int COMMUNITY_REQUEST_ADD_POST_VISIT = 29;

    /**
     * The unread count reports API failures with -9999 instead of a code of its own in the -16000
     * range.
     */
    private static final int COMMUNITY_REQUEST_GET_UNREAD_ACTION_COUNT = 31;
    private static final int COMMUNITY_REQUEST_GET_LIST_USER_NOTICE = 32;

    /**
     * Code 33 pages through AirApi.listMyUnlistShare. Codes 34 and 35 pass a serial string to
     * checkRecoverCount and recover.
     */
    private static final int COMMUNITY_REQUEST_GET_CONTENT_PUBLISHED = 33;
    private static final int COMMUNITY_REQUEST_GET_RECOVER_COUNT = 34;
    private static final int COMMUNITY_REQUEST_RECOVER = 35;
    private static final int COMMUNITY_REQUEST_ADD_SHARE_OUT_RECORD = 36;
    private static final int COMMUNITY_REQUEST_GET_USER_BEAN = 37;

    /**
     * Follow-official sends one request with no arguments and posts nothing back; success is only
     * logged.
     */
    private static final int COMMUNITY_REQUEST_DO_FOLLOW_OFFICIAL = 38;

    //搜索相关API
    private static final int COMMUNITY_REQUEST_GET_SEARCH_RECOMMEND_TAGS = 39;
    /**
     * Search codes 39 to 43 are network only. The two user searches also store the returned
     * accounts when the list is not empty.
     */
    private static final int COMMUNITY_REQUEST_GET_SEARCH_TAGS = 40;
    private static final int COMMUNITY_REQUEST_GET_SEARCH_TAG_INFO = 41;
    private static final int COMMUNITY_REQUEST_GET_SEARCH_RECOMMEND_USERS = 42;
    private static final int COMMUNITY_REQUEST_GET_SEARCH_USERS = 43;

    //搜索本地历史记录
    private static final int COMMUNITY_REQUEST_ADD_SEARCH_TAG_HISTORY = 44;
    /**
     * History codes 44 to 47 are handled purely from Realm, synchronously inside the worker, and
     * answer with CACHE-typed events.
     */
    private static final int COMMUNITY_REQUEST_GET_SEARCH_TAG_HISTORY = 45;
    private static final int COMMUNITY_REQUEST_DELETE_SEARCH_TAG_HISTORY = 46;
    private static final int COMMUNITY_REQUEST_DELETE_ALL_SEARCH_TAGS_HISTORY = 47;


    /**
     * Tag post codes 48 and 49 carry a page size under KEY_PAGE and a last-post-id cursor under
     * KEY_POST_ID. Code 50 reports the tag entry and only logs the reply.
     */
    private static final int COMMUNITY_REQUEST_GET_TAG_POPULAR_POSTS = 48;
    private static final int COMMUNITY_REQUEST_GET_TAG_RECENT_POSTS = 49;
    private static final int COMMUNITY_REQUEST_TAG_ENTRY = 50;

    /**
     * Code 51 only writes a serialized account into Realm and posts no event. Code 52 fetches
     * recommended users for the follow feed.
     */
    private static final int COMMUNITY_REQUEST_ADD_USERINFO = 51;
    private static final int COMMUNITY_REQUEST_GET_FEED_RECOMMEND_USERS = 52;

    // ---------------------------------------------------------------------------------------------------------------------
    // 请求参数KEY
    private static final String KEY_FROM_CLICK = "key_from_click";
    /**
     * Bundle keys shared by the public request methods and the workers. A worker must read with
     * the same key its public method wrote. A missing key reads back as 0, false or null, which
     * are Bundle's defaults. KEY_POST_ID carries a single id, a comma-joined list of ids for
     * deletePost and setPublic, or the last-seen id for the paged requests.
     */
    private static final String KEY_POST_ID = "post_id";
    private static final String KEY_USER_ID = "user_id";


    /**
     * use_cache makes a worker post a CACHE event synchronously before it sends its network
     * request. use_net is read only by getPost and getHomeUserInfoBean; the other workers send
     * their request whenever they run.
     */
    private static final String KEY_USE_CACHE = "use_cache";
    private static final String KEY_USE_NET = "use_net";
    /**
     * event_id is copied unchanged into every event a request produces. It is the only link on the
     * shared EventBus between a result and the call that asked for it.
     */
    private static final String KEY_EVENT_ID = "event_id";
    private static final String KEY_NICK_NAME = "nick_name";

    /**
     * page and limit go straight to the API. KEY_PAGE also carries the page size for the two
     * tag-post requests.
     */
    private static final String KEY_PAGE = "page";
    private static final String KEY_LIMIT = "limit";

    /**
     * comment_id is an int. deleteComment puts it on its success and failure events alike.
     */
    private static final String KEY_COMMENT_ID = "comment_id";

    private static final String KEY_COMMENT_CONTENT = "comment_content";

    private static final String KEY_PARENT_ID = "parent_id";

    private static final String KEY_GENDER = "gender";

    private static final String KEY_DESCRIPTION = "description";

    /**
     * queue and queue_index are passed to AirApi.recent unchanged. The reply's queue is put on the
     * success event.
     */
    private static final String KEY_QUEUE = "queue";
    private static final String KEY_QUEUE_INDEX = "queue_index";

    /**
     * feed_time is the time cursor for the follow feed and for the notice list. There, -1 marks
     * the first page: it sets the store's first-page flag, and for notices it also triggers
     * setNoticeRead.
     */
    private static final String KEY_FEED_TIME = "feed_time";

    /**
     * The report keys are passed to AirApi.report unchanged and never read anywhere else.
     */
    private static final String KEY_REPORT_TYPE = "report_type";
    private static final String KEY_TARGET_ID = "target_id";
    private static final String KEY_REPORT_CONTENT = "report_content";

    /**
     * is_public is applied to every id in the comma list once the server accepts the change.
     */
    private static final String KEY_IS_PUBLIC = "is_public";

    /**
     * platform is forwarded to AirApi.recordShareOut as given.
     */
    private static final String KEY_PLATFORM = "platform";

    /**
     * api_account holds a Serializable ApiAccount. It is the only non-primitive, non-string value
     * that travels in these Bundles.
     */
    private static final String KEY_API_ACCOUNT = "api_account";

    /**
     * serial is the single argument of both checkRecoverCount and recover.
     */
    private static final String KEY_SERIAL = "serial";
    private static final String KEY_SIZE = "size";

    //搜索API相关
    private static final String KEY_VALUE = "value";
    /**
     * value carries the search text or the tag name for every search, tag and history request.
     */
    private static final String KEY_TOKEN = "token";

    //标签入口
    private static final String KEY_ENTRY_TYPE = "entry_type";
    /**
     * entry_type and entry are passed to AirApi.entryTag. addPostVisit writes the literal "entry",
     * which is the same string as KEY_ENTRY.
     */
    private static final String KEY_ENTRY = "entry";

    /**
     * Created in onLooperPrepared on this thread. It stays null until the thread has been started
     * and its looper is ready. Every public request method and execute dereference it without a
     * check.
     */
    private CommunityHandler mHandler;
    /**
     * Opened on first use by getRealmInstance and then reused. Realm instances are bound to the
     * thread that opened them. Workers and observed callbacks all run here, so this one instance
     * serves them all.
     */
    private Realm mRealm;
    /**
     * Process-wide singleton created lazily by getInstance.
     */
    private static AirCommunityController mInstance = null;


    /**
     * Private so that instances come only from getInstance. The name and priority go to
     * HandlerThread.
     */
    private AirCommunityController(String name, int priority) {
        super(name, priority);
    }

    /**
     * Lazily creates the "Community" thread with Thread.NORM_PRIORITY but does not start it.
     * Someone must call start() once before the first request, or mHandler is still null when a
     * public method uses it.
     */
    public static AirCommunityController getInstance() {
        if (mInstance == null) {
            mInstance = new AirCommunityController("Community", Thread.NORM_PRIORITY);
        }
        return mInstance;
    }

    /**
     * Lazily opens the default Realm. The first caller must already be on this controller's
     * thread, since that is where the instance will be bound.
     */
    private Realm getRealmInstance() {
        if (mRealm == null) {
            mRealm = Realm.getDefaultInstance();
        }
        return mRealm;
    }

    /**
     * Lets this thread serve as an Rx scheduler. Schedulers.from(this) wraps each callback in a
     * Runnable and posts it to CommunityHandler. Callbacks then queue behind whatever message is
     * running and execute on the thread that owns mRealm.
     */
    @Override
    public void execute(Runnable command) {
        mHandler.post(command);
    }

    /**
     * Runs on the new thread just before its loop starts. CommunityHandler uses the no-argument
     * Handler constructor, which binds to the current thread's looper, so creating it here is what
     * ties it to this thread rather than to the caller.
     */
    @Override
    protected void onLooperPrepared() {
        mHandler = new CommunityHandler();

        super.onLooperPrepared();
    }

    /**
     * Loads one post. useCache posts a CACHE event from Realm immediately in the worker; useNet
     * then fetches the post. With both true, one eventId receives two AirCommunityPostBeanEvents,
     * always CACHE first. With both false, nothing is posted.
     */
    public void getPost(int eventId, String postId, boolean useCache, boolean useNet) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putString(KEY_POST_ID, postId);
        data.putBoolean(KEY_USE_CACHE, useCache);
        data.putBoolean(KEY_USE_NET, useNet);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_POST_BEAN, data);
    }

    /**
     * Profile of any user, handled by getHomeUserInfoBean under code 20. It uses the same cache
     * and network flags as getPost.
     */
    public void getUserInfo(int eventId, int userId, boolean useCache, boolean useNet) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putInt(KEY_USER_ID, userId);
        data.putBoolean(KEY_USE_CACHE, useCache);
        data.putBoolean(KEY_USE_NET, useNet);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_HOME_USER_BEAN, data);
    }

    /**
     * Cache-only lookup of a stored user. It answers once, synchronously in the worker, with no
     * network call.
     */
    public void getUser(int eventId, int userId) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putInt(KEY_USER_ID, userId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_USER_BEAN, data);
    }

    /**
     * Logged-in user's profile plus the first page of their own posts. useCache only adds an early
     * CACHE event; the network fetch happens either way.
     */
    public void getSelfHomeAllBean(int eventId, boolean useCache) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putBoolean(KEY_USE_CACHE, useCache);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_SELF_HOME_ALL_BEAN, data);
    }

    /**
     * One page of the logged-in user's posts. page 1 marks the first page when the result is
     * stored. The CACHE event ignores page and limit.
     */
    public void getSelfHomePostsBean(int eventId, boolean useCache, int page, int limit) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putBoolean(KEY_USE_CACHE, useCache);
        data.putInt(KEY_PAGE, page);
        data.putInt(KEY_LIMIT, limit);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_SELF_HOME_POSTS_BEAN, data);
    }

    /**
     * Another user's profile, popular shares and first share page, fetched as one chain. There is
     * no cache phase.
     */
    public void getCustomHomeAllBean(int eventId, int userId) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putInt(KEY_USER_ID, userId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_CUSTOM_HOME_ALL_BEAN, data);
    }

    /**
     * Further pages of another user's shares with the caller's page size. The result is network
     * only.
     */
    public void getCustomHomePostsBean(int eventId, int userId, int page, int limit) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putInt(KEY_USER_ID, userId);
        data.putInt(KEY_PAGE, page);
        data.putInt(KEY_LIMIT, limit);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_CUSTOM_HOME_POSTS_BEAN, data);
    }

    /**
     * One page of a user's followers. The page size is fixed at 20 in the worker, and the endpoint
     * depends on whether userId is the logged-in user.
     */
    public void getFollowerBean(int eventId, int userId, int page) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putInt(KEY_USER_ID, userId);
        data.putInt(KEY_PAGE, page);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_FOLLOWERS, data);
    }

    /**
     * One page of the accounts a user follows, with the same page size and endpoint choice as
     * getFollowerBean.
     */
    public void getFollowingBean(int eventId, int userId, int page) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putInt(KEY_USER_ID, userId);
        data.putInt(KEY_PAGE, page);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_FOLLOWINGS, data);
    }

    /**
     * customAvatarPath must name a local file. It is stored under a literal key that
     * uploadAvatar(Bundle) reads back with the same string.
     */
    public void uploadAvatar(int eventId, String customAvatarPath) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putString("custom_avatar_path", customAvatarPath);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_UPLOAD_AVATAR, data);
    }

    /**
     * Changes only the nickname. The other profile fields are sent as null.
     */
    public void setProfileNickName(int eventId, String nickName) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putString(KEY_NICK_NAME, nickName);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_SET_NICKNAME, data);
    }

    /**
     * Changes only the profile description. The other fields are sent as null.
     */
    public void setProfileDescription(int eventId, String description) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putString(KEY_DESCRIPTION, description);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_SET_DESCRIPTION, data);
    }

    /**
     * Changes only the gender. Its value goes in the first setProfile argument.
     */
    public void setProfileGender(int eventId, int gender) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putInt(KEY_GENDER, gender);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_SET_GENDER, data);
    }

    /**
     * One page of a post's comments, network only and never stored.
     */
    public void getComments(int eventId, String postId, int page, int limit) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putString(KEY_POST_ID, postId);
        data.putInt(KEY_PAGE, page);
        data.putInt(KEY_LIMIT, limit);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_COMMENT, data);
    }

    /**
     * parentId is passed to AirApi.createComment as given. When it is absent from the Bundle, the
     * worker reads 0.
     */
    public void createComment(int eventId, String postId, String content, int parentId) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putString(KEY_POST_ID, postId);
        data.putString(KEY_COMMENT_CONTENT, content);
        data.putInt(KEY_PARENT_ID, parentId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_CREATE_COMMENT, data);
    }

    /**
     * postId is needed besides commentId so the comment can also be removed from the stored post.
     */
    public void deleteComment(int eventId, int commentId, String postId) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putInt(KEY_COMMENT_ID, commentId);
        data.putString(KEY_POST_ID, postId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_DELETE_COMMENT, data);
    }

    /**
     * One page of 20 posts liked by userId. Each returned post is stored and announced.
     */
    public void getUserLikePostsBean(int eventId, int userId, int page) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putInt(KEY_USER_ID, userId);
        data.putInt(KEY_PAGE, page);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_USER_LIKE_POSTS_BEAN, data);
    }

    /**
     * postId is the last post id of the previous page, and null for the first page. queue and
     * queueIndex are passed to AirApi.recent unchanged.
     */
    public void getNewPostsBean(int eventId, String postId, String queue, int queueIndex, boolean useCache) {
        Bundle data = new Bundle();
        data.putString(KEY_POST_ID, postId);
        data.putInt(KEY_EVENT_ID, eventId);
        data.putBoolean(KEY_USE_CACHE, useCache);
        data.putString(KEY_QUEUE, queue);
        data.putInt(KEY_QUEUE_INDEX, queueIndex);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_NEW_POSTS_BEAN, data);
    }

    /**
     * postId is the last post id of the previous popular page, and null for the first page, which
     * sets the store's first-page flag.
     */
    public void getHotPostsBean(int eventId, String postId, boolean useCache) {
        Bundle data = new Bundle();
        data.putString(KEY_POST_ID, postId);
        data.putInt(KEY_EVENT_ID, eventId);
        data.putBoolean(KEY_USE_CACHE, useCache);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_HOT_POSTS_BEAN, data);
    }

    /**
     * Recommended accounts for the follow feed, network only. The accounts are also stored as
     * users.
     */
    public void getFeedRecommendUsers(int eventId) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_FEED_RECOMMEND_USERS, data);
    }

    /**
     * postId may be one id or several joined with commas. The worker sends the string as is and
     * splits it only for the local removal.
     */
    public void deletePost(int eventId, String postId) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putString(KEY_POST_ID, postId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_DELETE_POST, data);
    }

    /**
     * Marks a post as liked locally at once; the request is sent afterwards.
     */
    public void doLike(int eventId, String postId) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putString(KEY_POST_ID, postId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_DO_LIKE, data);
    }

    /**
     * Removes the local like at once; the undo request is sent afterwards.
     */
    public void unLike(int eventId, String postId) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putString(KEY_POST_ID, postId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_UN_LIKE, data);
    }

    /**
     * Follows userId locally at once when someone is logged in; otherwise the request is dropped
     * in the worker.
     */
    public void doFollow(int eventId, int userId) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putInt(KEY_USER_ID, userId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_DO_FOLLOW, data);
    }

    /**
     * Unfollows userId locally at once when someone is logged in; otherwise the request is dropped
     * in the worker.
     */
    public void unFollow(int eventId, int userId) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putInt(KEY_USER_ID, userId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_UN_FOLLOW, data);
    }

    /**
     * feedTime is the follow feed's time cursor. Passing -1 loads the first page and sets the
     * store's first-page flag.
     */
    public void getFollowPostsBeans(int eventId, long feedTime, boolean useCache) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putLong(KEY_FEED_TIME, feedTime);
        data.putBoolean(KEY_USE_CACHE, useCache);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_FOLLOW_POSTS_BEAN, data);
    }

    /**
     * Fire-and-forget follow of the official account; no event comes back.
     */
    public void doFollowOfficial(int eventId) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_DO_FOLLOW_OFFICIAL, data);
    }

    /**
     * size is passed to AirApi.getSearchRecommendTags as the number of tags to request.
     */
    public void getSearchRecommendTags(int eventId, int size) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putInt(KEY_SIZE, size);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_SEARCH_RECOMMEND_TAGS, data);
    }

    /**
     * value is the search text and size the number of tags requested.
     */
    public void getSearchTags(int eventId, String value, int size) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putInt(KEY_SIZE, size);
        data.putString(KEY_VALUE, value);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_SEARCH_TAGS, data);
    }

    /**
     * tag is looked up by name. A "not found" reply arrives as a success event with a null bean.
     */
    public void getSearchTagInfo(int eventId, String tag) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putString(KEY_VALUE, tag);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_SEARCH_TAG_INFO, data);
    }

    /**
     * size is passed to AirApi.getSearchRecommendUsers. Any accounts returned are also stored.
     */
    public void getSearchRecommendUsers(int eventId, int size) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putInt(KEY_SIZE, size);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_SEARCH_RECOMMEND_USERS, data);
    }

    /**
     * value is the search text. Matching accounts are posted and, when any exist, stored.
     */
    public void getSearchUsers(int eventId, String value, int size) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putInt(KEY_SIZE, size);
        data.putString(KEY_VALUE, value);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_SEARCH_USERS, data);
    }

    /**
     * Adds tag to the local search history; no network call is made.
     */
    public void addSearchTagHistory(int eventId, String tag) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putString(KEY_VALUE, tag);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_ADD_SEARCH_TAG_HISTORY, data);
    }

    /**
     * Reads the local search history into a plain string list.
     */
    public void getSearchTagHistory(int eventId) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_SEARCH_TAG_HISTORY, data);
    }

    /**
     * Removes one tag from the local search history.
     */
    public void deleteSearchTagHistory(int eventId, String tag) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putString(KEY_VALUE, tag);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_DELETE_SEARCH_TAG_HISTORY, data);
    }

    /**
     * Clears the whole local search history.
     */
    public void deleteAllSearchTagsHistory(int eventId) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_DELETE_ALL_SEARCH_TAGS_HISTORY, data);
    }

    /**
     * size is written under KEY_PAGE and read back as the page size. lastId is the cursor for the
     * next page.
     */
    public void getTagPopularPosts(int eventId, String tag, int size, String lastId) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putString(KEY_VALUE, tag);
        data.putInt(KEY_PAGE, size);
        data.putString(KEY_POST_ID, lastId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_TAG_POPULAR_POSTS, data);
    }

    /**
     * Same layout as getTagPopularPosts, for the recent posts of a tag.
     */
    public void getTagRecentPosts(int eventId, String tag, int size, String lastId) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putString(KEY_VALUE, tag);
        data.putInt(KEY_PAGE, size);
        data.putString(KEY_POST_ID, lastId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_TAG_RECENT_POSTS, data);
    }

    /**
     * The analytics call fires immediately on the caller's thread, before the message is handled.
     * It is recorded whether or not the later request succeeds.
     */
    public void tagEntry(int eventId, String tag, String entryTye, String entry) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putString(KEY_VALUE, tag);
        data.putString(KEY_ENTRY, entry);
        data.putString(KEY_ENTRY_TYPE, entryTye);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_TAG_ENTRY, data);

        UmengCommunityAnalytics.Community_EnterSearchResult(entry, tag);
    }

    /**
     * Sends a report of the given type for targetId. No event reports the outcome.
     */
    public void report(int eventId, String reportType, String targetId, String reportContent) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putString(KEY_REPORT_TYPE, reportType);
        data.putString(KEY_TARGET_ID, targetId);
        data.putString(KEY_REPORT_CONTENT, reportContent);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_REPORT, data);
    }

    /**
     * postId may list several ids joined with commas. All of them get isPublic once the server
     * accepts the change.
     */
    public void setPublic(int eventId, String postId, boolean isPublic) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putString(KEY_POST_ID, postId);
        data.putBoolean(KEY_IS_PUBLIC, isPublic);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_SET_PUBLIC, data);
    }

    /**
     * Records that a post was shared out to platformType. Failures are only printed.
     */
    public void addRecordShareOut(int eventId, String postId, String platformType) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putString(KEY_POST_ID, postId);
        data.putString(KEY_PLATFORM, platformType);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_ADD_SHARE_OUT_RECORD, data);
    }

    /**
     * fromClickEvent picks between a click record and a one-time stay-time record. entry and
     * userId feed only the analytics call made after a successful stay-time record.
     */
    public void addPostVisit(int eventId, String postId, int userId, String entry, boolean fromClickEvent) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putString(KEY_POST_ID, postId);
        data.putInt(KEY_USER_ID, userId);
        data.putString("entry", entry);
        data.putBoolean(KEY_FROM_CLICK, fromClickEvent);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_ADD_POST_VISIT, data);
    }

    /**
     * Asks the server for the unread count. The result comes back as
     * AirCommunityUnReadActionEvent.
     */
    public void getUnReadActionCount(int eventId) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_UNREAD_ACTION_COUNT, data);
    }

    /**
     * time is the notice list's time cursor. Passing -1 loads the first page, which also marks
     * every notice read on the server.
     */
    public void getUserNoticeList(int eventId, long time, boolean useCache) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putLong(KEY_FEED_TIME, time);
        data.putBoolean(KEY_USE_CACHE, useCache);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_LIST_USER_NOTICE, data);
    }

    /**
     * Posts the stored banners, then the fetched ones, as two events.
     */
    public void getBanners(int eventId) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_BANNER, data);
    }

    /**
     * One page of 20 from AirApi.listMyUnlistShare, network only.
     */
    public void getContentPublished(int eventId, int page) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putInt(KEY_PAGE, page);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_CONTENT_PUBLISHED, data);
    }

    /**
     * Asks how many recoveries are possible for serial; the count comes back on
     * AirCommunityRecoverCountEvent.
     */
    public void getRecoverCount(int eventId, String serial) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putString(KEY_SERIAL, serial);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_RECOVER_COUNT, data);
    }

    /**
     * Runs the recovery for serial; recover_count comes back on AirCommunityRecoveryEvent.
     */
    public void recover(int eventId, String serial) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putString(KEY_SERIAL, serial);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_RECOVER, data);
    }

    /**
     * Stores apiAccount in Realm through the handler thread, since Realm may only be used there.
     * Nothing is posted back.
     */
    public void addUserInfo(int eventId, ApiAccount apiAccount) {
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT_ID, eventId);
        data.putSerializable(KEY_API_ACCOUNT, apiAccount);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_ADD_USERINFO, data);
    }

    //获取个人用户信息
    private void getHomeUserInfoBean(Bundle data) {
        // Worker for getUserInfo. The cache and network halves are independent. With both flags
        // set, the listener gets a CACHE event right away and a NETWORK event later. With neither
        // set, nothing is posted.
        final int eventId = data.getInt(KEY_EVENT_ID);
        final int userId = data.getInt(KEY_USER_ID);
        boolean useCache = data.getBoolean(KEY_USE_CACHE);
        boolean useNet = data.getBoolean(KEY_USE_NET);

        // The cache phase runs synchronously inside the worker. Network callbacks are queued on
        // this same thread and can only run after the worker returns, so the CACHE event always
        // comes first.
        if (useCache) {
            AirCommunityGetUserInfoEvent event;
            // A null row is reported with code -9997 and no bean. A hit carries a UserHomeInfoBean
            // built from the stored row.
            DBUserInfo dbUserInfo = DBCommunityHelper.dbQueryUserInfo(getRealmInstance(), userId);
            event = new AirCommunityGetUserInfoEvent(eventId);
            if (dbUserInfo == null) {
                event.setErrorCode(-9997);
            } else {
                event.setErrorCode(0);
                event.setUserHomeInfoBean(new UserHomeInfoBean(dbUserInfo));
            }
            event.setResultType(AirCommunityEvent.ResultType.CACHE);
            EventBus.getDefault().post(event);
        }
        if (useNet) {
            // observeOn(Schedulers.from(this)) sends every callback below through execute back
            // onto this thread. That is what lets them call getRealmInstance.
            AirRxNetworkHelper.pack(AirApi.getProfile(userId), GetProfileResultData.class)
                    .observeOn(Schedulers.from(this))
                    .subscribe(new InstaApiSubscriber<GetProfileResultData>() {
                        @Override
                        public void onApiSuccess(GetProfileResultData profileResultData) {
                            //更新用户头像
                            if (LoginUser.getInstance() != null && profileResultData != null&&LoginUser.getInstance().getUid()==profileResultData.account.id) {
                                // When the fetched profile belongs to the logged-in user,
                                // LoginUser's avatar URL is overwritten with the server's value.
                                LoginUser.getInstance().setAvatarUrl(profileResultData.account.avatar);
                            }
                            // The NETWORK event is posted before the Realm write that follows. Its
                            // bean is built from the response, not from storage.
                            AirCommunityGetUserInfoEvent event = new AirCommunityGetUserInfoEvent(eventId);
                            event.setErrorCode(0);
                            event.setUserHomeInfoBean(new UserHomeInfoBean(profileResultData));
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);

                            // Persists account, counts and bind data, so a later call with
                            // useCache returns this profile.
                            DBCommunityHelper.dbAddUserInfo(getRealmInstance(), profileResultData.account,
                                    profileResultData.counts, profileResultData.bind);
                        }

                        @Override
                        public void onApiError(InstaApiError error) {
                            AirCommunityGetUserInfoEvent event = new AirCommunityGetUserInfoEvent(eventId);
                            // -16000 is the code every failed profile fetch in this class uses.
                            // setError carries the server's own error code beside it.
                            event.setErrorCode(-16000);
                            event.setError(error.errorCode);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onPlainError(Throwable e) {
                            AirCommunityGetUserInfoEvent event = new AirCommunityGetUserInfoEvent(eventId);
                            // -9998 is what every event-posting onPlainError handler in this class
                            // sets. It marks a failure that came with no API error code.
                            event.setErrorCode(-9998);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }
                    });
        }
    }

    /**
     * Worker for getSelfHomeAllBean, always scoped to LoginUser's uid. The cache phase is
     * optional; the network phase is not. The profile and the first page of own posts are fetched
     * one after the other, and one combined NETWORK bean is posted only when both succeed.
     */
    private void getSelfHomeAllBean(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        boolean useCache = data.getBoolean(KEY_USE_CACHE);

        if (useCache) {
            // LoginUser.getInstance() is used here without a null check, so this request needs a
            // logged-in user.
            DBUserInfo dbUserInfo = DBCommunityHelper.dbQueryUserInfo(getRealmInstance(), LoginUser.getInstance().getUid());
            // On a cache miss nothing is posted for the CACHE phase; there is no -9997 event here.
            // The listener then hears only from the network stage.
            if (dbUserInfo != null) {
                RealmList<DBPost> dbPosts = DBCommunityHelper.dbQuerySelfPosts(getRealmInstance());
                // The stored count comes from dbAddMyPostCount further down. It reflects
                // total_count from the last successful network load.
                long myPostCount = DBCommunityHelper.dbQueryMyPostCount(getRealmInstance());
                AirCommunityGetUserHomeAllBeanEvent event = new AirCommunityGetUserHomeAllBeanEvent(eventId);
                event.setErrorCode(0);
                event.setResultType(AirCommunityEvent.ResultType.CACHE);
                event.setUserHomeAllBean(new UserHomeAllBean(dbUserInfo, dbPosts, myPostCount));
                EventBus.getDefault().post(event);
            }
        }

        AirRxNetworkHelper.pack(AirApi.getProfile(LoginUser.getInstance().getUid()), GetProfileResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<GetProfileResultData>() {
                    @Override
                    public void onApiSuccess(final GetProfileResultData profileResultData) {
                        // The post list is requested only after the profile succeeded.
                        // profileResultData is final so the inner callback can merge both replies
                        // into one UserHomeAllBean. Page 1 of 21 is fixed here, whatever limit
                        // callers pass to getSelfHomePostsBean.
                        AirRxNetworkHelper.pack(AirApi.listMyShare(1, 21), ListMyShareResultData.class)
                                .observeOn(Schedulers.from(AirCommunityController.this))
                                .subscribe(new InstaApiSubscriber<ListMyShareResultData>() {
                                    @Override
                                    public void onApiSuccess(ListMyShareResultData listMyShareResultData) {
                                        AirCommunityGetUserHomeAllBeanEvent event = new AirCommunityGetUserHomeAllBeanEvent(eventId);
                                        event.setErrorCode(0);
                                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                                        event.setUserHomeAllBean(new UserHomeAllBean(profileResultData, listMyShareResultData));
                                        EventBus.getDefault().post(event);

                                        // Saves total_count so the CACHE phase can report the post
                                        // count without listing every post.
                                        DBCommunityHelper.dbAddMyPostCount(AirCommunityController.this.getRealmInstance(), listMyShareResultData.total_count);
                                        DBCommunityHelper.dbAddUserInfo(getRealmInstance(), profileResultData.account,
                                                profileResultData.counts, profileResultData.bind);
                                        // true marks the first page, the same value
                                        // getSelfHomePostsBean passes for page == 1.
                                        DBCommunityHelper.dbAddSelfPosts(getRealmInstance(), listMyShareResultData.postList, true);
                                        // needRefreshView true becomes a NETWORK-typed
                                        // AirCommunityPostUpdateEvent. One goes out per listed
                                        // post id, after the posts have been stored.
                                        for (ApiPost apiPost : listMyShareResultData.postList) {
                                            sendPostUpdateEvent(eventId, apiPost.id, true);
                                        }
                                    }

                                    @Override
                                    public void onApiError(InstaApiError error) {
                                        AirCommunityGetUserHomeAllBeanEvent event = new AirCommunityGetUserHomeAllBeanEvent(eventId);
                                        // -16001 marks a failure of the post-list stage after the
                                        // profile stage succeeded. That sets it apart from the
                                        // -16000 of the profile stage.
                                        event.setErrorCode(-16001);
                                        event.setError(error.errorCode);
                                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                                        EventBus.getDefault().post(event);
                                    }

                                    @Override
                                    public void onPlainError(Throwable e) {
                                        AirCommunityGetUserHomeAllBeanEvent event = new AirCommunityGetUserHomeAllBeanEvent(eventId);
                                        event.setErrorCode(-9998);
                                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                                        EventBus.getDefault().post(event);
                                    }
                                });

                        // This runs right after the inner request is subscribed, not after it
                        // finishes. The profile is stored even if the post list later fails, and
                        // the inner success path stores it a second time.
                        DBCommunityHelper.dbAddUserInfo(getRealmInstance(), profileResultData.account,
                                profileResultData.counts, profileResultData.bind);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunityGetUserHomeAllBeanEvent event = new AirCommunityGetUserHomeAllBeanEvent(eventId);
                        event.setErrorCode(-16000);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityGetUserHomeAllBeanEvent event = new AirCommunityGetUserHomeAllBeanEvent(eventId);
                        event.setErrorCode(-9998);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Worker for getSelfHomePostsBean. The CACHE event carries whatever own posts are stored and
     * ignores page and limit. listMyShare then fetches the requested page.
     */
    private void getSelfHomePostsBean(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        boolean useCache = data.getBoolean(KEY_USE_CACHE);
        final int page = data.getInt(KEY_PAGE);
        int limit = data.getInt(KEY_LIMIT);

        if (useCache) {
            RealmList<DBPost> posts = DBCommunityHelper.dbQuerySelfPosts(getRealmInstance());
            AirCommunityGetUserHomePostsBeanEvent event = new AirCommunityGetUserHomePostsBeanEvent(eventId);
            // This path has no miss code: errorCode is 0 whatever dbQuerySelfPosts returns.
            event.setErrorCode(0);
            event.setResultType(AirCommunityEvent.ResultType.CACHE);
            event.setUserHomePostsBean(new UserHomePostsBean(posts));
            EventBus.getDefault().post(event);
        }

        AirRxNetworkHelper.pack(AirApi.listMyShare(page, limit), ListMyShareResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<ListMyShareResultData>() {
                    @Override
                    public void onApiSuccess(ListMyShareResultData listMyShareResultData) {
                        AirCommunityGetUserHomePostsBeanEvent event = new AirCommunityGetUserHomePostsBeanEvent(eventId);
                        event.setErrorCode(0);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setUserHomePostsBean(new UserHomePostsBean(listMyShareResultData));
                        EventBus.getDefault().post(event);

                        // page == 1 is the first-page flag. For example, page 1 passes true and
                        // page 3 passes false, so later pages are handed to the store as
                        // continuations.
                        DBCommunityHelper.dbAddSelfPosts(getRealmInstance(), listMyShareResultData.postList, page == 1);
                        for (ApiPost apiPost : listMyShareResultData.postList) {
                            sendPostUpdateEvent(eventId, apiPost.id, true);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunityGetUserHomePostsBeanEvent event = new AirCommunityGetUserHomePostsBeanEvent(eventId);
                        event.setErrorCode(-16001);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityGetUserHomePostsBeanEvent event = new AirCommunityGetUserHomePostsBeanEvent(eventId);
                        event.setErrorCode(-9998);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Worker for getCustomHomeAllBean. Three requests run strictly in sequence, each started from
     * the previous one's success: profile, popular shares, then page 1 of 20 shares. One NETWORK
     * event with all three results is posted only if every stage succeeds. Otherwise the first
     * failing stage posts the one error event.
     */
    private void getCustomHomeAllBean(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        final int userId = data.getInt(KEY_USER_ID);

        AirRxNetworkHelper.pack(AirApi.getProfile(userId), GetProfileResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<GetProfileResultData>() {
                    @Override
                    public void onApiSuccess(final GetProfileResultData profileResultData) {
                        // The profile result is final so the innermost callback can still reach it
                        // two levels down.
                        AirRxNetworkHelper.pack(AirApi.getUserPopularShare(userId), GetUserPopularShareResultData.class)
                                .observeOn(Schedulers.from(AirCommunityController.this))
                                .subscribe(new InstaApiSubscriber<GetUserPopularShareResultData>() {
                                    @Override
                                    public void onApiSuccess(final GetUserPopularShareResultData getUserPopularShareResultData) {
                                        // Page 1, size 20. Later pages come through
                                        // getCustomHomePostsBean with the caller's page and limit.
                                        AirRxNetworkHelper.pack(AirApi.listUserShare(1, 20, userId), ListUserShareResultData.class)
                                                .observeOn(Schedulers.from(AirCommunityController.this))
                                                .subscribe(new InstaApiSubscriber<ListUserShareResultData>() {
                                                    @Override
                                                    public void onApiSuccess(ListUserShareResultData listUserShareResultData) {
                                                        AirCommunityGetUserHomeAllBeanEvent event = new AirCommunityGetUserHomeAllBeanEvent(eventId);
                                                        event.setErrorCode(0);
                                                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                                                        event.setUserHomeAllBean(new UserHomeAllBean(profileResultData, listUserShareResultData, getUserPopularShareResultData));
                                                        EventBus.getDefault().post(event);

                                                        // Storage follows the event. Both post lists go
                                                        // through dbAddPosts, not dbAddSelfPosts, which only
                                                        // the logged-in user's paths use.
                                                        DBCommunityHelper.dbAddUserInfo(getRealmInstance(), profileResultData.account,
                                                                profileResultData.counts, profileResultData.bind);
                                                        DBCommunityHelper.dbAddPosts(getRealmInstance(), getUserPopularShareResultData.list);
                                                        DBCommunityHelper.dbAddPosts(getRealmInstance(), listUserShareResultData.postList);
                                                        // A post present in both lists is announced twice,
                                                        // once per list.
                                                        for (ApiPost apiPost : getUserPopularShareResultData.list) {
                                                            sendPostUpdateEvent(eventId, apiPost.id, true);
                                                        }
                                                        for (ApiPost apiPost : listUserShareResultData.postList) {
                                                            sendPostUpdateEvent(eventId, apiPost.id, true);
                                                        }
                                                    }

                                                    @Override
                                                    public void onApiError(InstaApiError error) {
                                                        error.printStackTrace();
                                                        AirCommunityGetUserHomeAllBeanEvent event = new AirCommunityGetUserHomeAllBeanEvent(eventId);
                                                        event.setErrorCode(-16001);
                                                        event.setError(error.errorCode);
                                                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                                                        EventBus.getDefault().post(event);
                                                    }

                                                    @Override
                                                    public void onPlainError(Throwable e) {
                                                        e.printStackTrace();
                                                        AirCommunityGetUserHomeAllBeanEvent event = new AirCommunityGetUserHomeAllBeanEvent(eventId);
                                                        event.setErrorCode(-9998);
                                                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                                                        EventBus.getDefault().post(event);
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onApiError(InstaApiError error) {
                                        error.printStackTrace();
                                        AirCommunityGetUserHomeAllBeanEvent event = new AirCommunityGetUserHomeAllBeanEvent(eventId);
                                        // The popular-share stage reuses -16001, the same code as
                                        // the share-list stage after it.
                                        event.setErrorCode(-16001);
                                        event.setError(error.errorCode);
                                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                                        EventBus.getDefault().post(event);
                                    }

                                    @Override
                                    public void onPlainError(Throwable e) {
                                        e.printStackTrace();
                                        AirCommunityGetUserHomeAllBeanEvent event = new AirCommunityGetUserHomeAllBeanEvent(eventId);
                                        event.setErrorCode(-9998);
                                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                                        EventBus.getDefault().post(event);
                                    }
                                });
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunityGetUserHomeAllBeanEvent event = new AirCommunityGetUserHomeAllBeanEvent(eventId);
                        event.setErrorCode(-16000);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityGetUserHomeAllBeanEvent event = new AirCommunityGetUserHomeAllBeanEvent(eventId);
                        event.setErrorCode(-9998);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });

    }

    /**
     * Worker for getCustomHomePostsBean: one network page of userId's shares with the caller's
     * page and limit. The posts are stored with dbAddPosts and each is announced with a refreshing
     * post update. No cache phase exists.
     */
    private void getCustomHomePostsBean(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        int userId = data.getInt(KEY_USER_ID);
        int page = data.getInt(KEY_PAGE);
        int limit = data.getInt(KEY_LIMIT);
        AirRxNetworkHelper.pack(AirApi.listUserShare(page, limit, userId), ListUserShareResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<ListUserShareResultData>() {
                    @Override
                    public void onApiSuccess(ListUserShareResultData listUserShareResultData) {
                        AirCommunityGetUserHomePostsBeanEvent event = new AirCommunityGetUserHomePostsBeanEvent(eventId);
                        event.setErrorCode(0);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setUserHomePostsBean(new UserHomePostsBean(listUserShareResultData));
                        EventBus.getDefault().post(event);

                        DBCommunityHelper.dbAddPosts(getRealmInstance(), listUserShareResultData.postList);
                        for (ApiPost apiPost : listUserShareResultData.postList) {
                            sendPostUpdateEvent(eventId, apiPost.id, true);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunityGetUserHomePostsBeanEvent event = new AirCommunityGetUserHomePostsBeanEvent(eventId);
                        event.setErrorCode(-16001);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityGetUserHomePostsBeanEvent event = new AirCommunityGetUserHomePostsBeanEvent(eventId);
                        event.setErrorCode(-9998);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Worker for getFollowerBean. It picks the endpoint by comparing userId with the logged-in uid
     * and uses a fixed page size of 20. Both branches post AirCommunityGetFollowBeanEvent, with
     * the list set through setFollowersBean. Nothing is cached.
     */
    private void getFollowerBean(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        final int userId = data.getInt(KEY_USER_ID);
        int page = data.getInt(KEY_PAGE);
        // Example: with uid 42 logged in, userId 42 calls getMyFollower(page, 20) and userId 7
        // calls getUserFollower(7, page, 20). With no LoginUser instance, the second branch is
        // taken.
        if (LoginUser.getInstance() != null && userId == LoginUser.getInstance().getUid()) {
            AirRxNetworkHelper.pack(AirApi.getMyFollower(page, 20),
                    GetMyFollowerResultData.class)
                    .observeOn(Schedulers.from(this))
                    .subscribe(new InstaApiSubscriber<GetMyFollowerResultData>() {
                        @Override
                        public void onApiSuccess(GetMyFollowerResultData getMyFollowerResultData) {
                            FollowBean bean = new FollowBean(getMyFollowerResultData);
                            AirCommunityGetFollowBeanEvent event = new AirCommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(0);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            event.setFollowersBean(bean);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onApiError(InstaApiError error) {
                            AirCommunityGetFollowBeanEvent event = new AirCommunityGetFollowBeanEvent(eventId);
                            // -16002 marks follower-list failures on both branches.
                            event.setErrorCode(-16002);
                            event.setError(error.errorCode);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onPlainError(Throwable e) {
                            AirCommunityGetFollowBeanEvent event = new AirCommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(-9998);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }
                    });
        } else {
            AirRxNetworkHelper.pack(AirApi.getUserFollower(userId, page, 20),
                    GetUserFollowerResultData.class)
                    .observeOn(Schedulers.from(this))
                    .subscribe(new InstaApiSubscriber<GetUserFollowerResultData>() {
                        @Override
                        public void onApiSuccess(GetUserFollowerResultData getUserFollowerResultData) {
                            FollowBean bean = new FollowBean(getUserFollowerResultData);
                            AirCommunityGetFollowBeanEvent event = new AirCommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(0);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            event.setFollowersBean(bean);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onApiError(InstaApiError error) {
                            AirCommunityGetFollowBeanEvent event = new AirCommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(-16002);
                            event.setError(error.errorCode);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onPlainError(Throwable e) {
                            AirCommunityGetFollowBeanEvent event = new AirCommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(-9998);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);

                        }
                    });
        }
    }

    /**
     * Worker for getFollowingBean, mirroring getFollowerBean with getMyFollows and getUserFollows.
     * It posts the same event type through the same setFollowersBean. On the bus, the two results
     * differ only by the caller's eventId and, on failure, by -16003 instead of -16002.
     */
    private void getFollowingBean(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        final int userId = data.getInt(KEY_USER_ID);
        int page = data.getInt(KEY_PAGE);
        if (LoginUser.getInstance() != null && userId == LoginUser.getInstance().getUid()) {
            AirRxNetworkHelper.pack(AirApi.getMyFollows(page, 20),
                    GetMyFollowsResultData.class)
                    .observeOn(Schedulers.from(this))
                    .subscribe(new InstaApiSubscriber<GetMyFollowsResultData>() {
                        @Override
                        public void onApiSuccess(GetMyFollowsResultData getMyFollowsResultData) {
                            FollowBean bean = new FollowBean(getMyFollowsResultData);
                            AirCommunityGetFollowBeanEvent event = new AirCommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(0);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            event.setFollowersBean(bean);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onApiError(InstaApiError error) {
                            AirCommunityGetFollowBeanEvent event = new AirCommunityGetFollowBeanEvent(eventId);
                            // -16003 marks following-list failures on both branches.
                            event.setErrorCode(-16003);
                            event.setError(error.errorCode);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onPlainError(Throwable e) {
                            AirCommunityGetFollowBeanEvent event = new AirCommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(-9998);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }
                    });
        } else {
            AirRxNetworkHelper.pack(AirApi.getUserFollows(userId, page, 20),
                    GetUserFollowsResultData.class)
                    .observeOn(Schedulers.from(this))
                    .subscribe(new InstaApiSubscriber<GetUserFollowsResultData>() {
                        @Override
                        public void onApiSuccess(GetUserFollowsResultData getUserFollowsResultData) {
                            FollowBean bean = new FollowBean(getUserFollowsResultData);
                            AirCommunityGetFollowBeanEvent event = new AirCommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(0);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            event.setFollowersBean(bean);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onApiError(InstaApiError error) {
                            AirCommunityGetFollowBeanEvent event = new AirCommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(-16003);
                            event.setError(error.errorCode);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onPlainError(Throwable e) {
                            AirCommunityGetFollowBeanEvent event = new AirCommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(-9998);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);

                        }
                    });
        }
    }

    /**
     * Worker for uploadAvatar, a three-stage chain. First it fetches upload info (region,
     * temporary credentials, bucket, key and a url). Then OssSimpleUpload uploads the local file.
     * Finally setProfile saves that url as the avatar. Every failing stage posts an
     * AirCommunityUserUpdateEvent with an error code and records a false avatar-change analytics
     * event. Only final success touches Realm and LoginUser.
     */
    private void uploadAvatar(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        // Read with the same literal key the public method wrote; there is no KEY_ constant for
        // it.
        final String path = data.getString("custom_avatar_path");
        AirRxNetworkHelper.pack(AirApi.getAvatarUploadInfo(), GetAvatarUploadInfoResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<GetAvatarUploadInfoResultData>() {
                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
                        // -16004 marks any failure of the avatar chain that is not a plain error,
                        // including a failed file upload.
                        event.setErrorCode(-16004);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        UmengProfileEditPageAnalytics.ProfileEditPage_ChangeAvatar(false);
                    }

                    @Override
                    public void onApiSuccess(final GetAvatarUploadInfoResultData uploadInfo) {
                        // A new upload client is built for each request from the region and
                        // credentials in the server's reply. AirApplication supplies the
                        // application context.
                        OssSimpleUpload ossSimpleUpload = new OssSimpleUpload(AirApplication.getInstance(), uploadInfo.region,
                                uploadInfo.accessKeyId, uploadInfo.accessKeySecret, uploadInfo.securityToken);
                        // Only onSuccess moves the chain on to the profile update. onFailure ends
                        // it with an error event.
                        ossSimpleUpload.setSuccessCallback(new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                            @Override
                            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                                // uploadInfo.url from the first stage becomes the new avatar;
                                // nothing from the upload result is used. The first argument is
                                // -2, the value the nickname and description updates also pass.
                                // setProfileGender puts the chosen gender in that place.
                                AirRxNetworkHelper.pack(AirApi.setProfile(-2, null, null, uploadInfo.url, null),
                                        SetProfileResultData.class)
                                        .observeOn(Schedulers.from(AirCommunityController.this))
                                        .subscribe(new InstaApiSubscriber<SetProfileResultData>() {
                                            @Override
                                            public void onApiSuccess(SetProfileResultData setProfileResultData) {
                                                // Realm and LoginUser both take the avatar from the
                                                // reply's account, not uploadInfo.url.
                                                DBCommunityHelper.dbUpdateUserAvatar(getRealmInstance(), setProfileResultData.account.avatar);
                                                LoginUser.getInstance().setAvatarUrl(setProfileResultData.account.avatar);

                                                AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
                                                event.setErrorCode(0);
                                                // The success event names the logged-in uid as the
                                                // updated user.
                                                event.setUserId(LoginUser.getInstance().getUid());
                                                event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                                                EventBus.getDefault().post(event);
                                                UmengProfileEditPageAnalytics.ProfileEditPage_ChangeAvatar(true);
                                            }

                                            @Override
                                            public void onApiError(InstaApiError error) {
                                                AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
                                                event.setErrorCode(-16004);
                                                event.setError(error.errorCode);
                                                event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                                                EventBus.getDefault().post(event);
                                                UmengProfileEditPageAnalytics.ProfileEditPage_ChangeAvatar(false);
                                            }

                                            @Override
                                            public void onPlainError(Throwable e) {
                                                AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
                                                event.setErrorCode(-9998);
                                                event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                                                EventBus.getDefault().post(event);
                                                UmengProfileEditPageAnalytics.ProfileEditPage_ChangeAvatar(false);
                                            }
                                        });
                            }

                            @Override
                            public void onFailure(PutObjectRequest request,
                                                  ClientException clientExcepion, ServiceException serviceException) {
                                AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
                                // A failed upload has no API error code. It reports -16004 like
                                // the API failures of this chain, with -9998 as the detail code.
                                event.setErrorCode(-16004);
                                event.setError(-9998);
                                event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                                EventBus.getDefault().post(event);
                                UmengProfileEditPageAnalytics.ProfileEditPage_ChangeAvatar(false);
                            }
                        });
                        // Uploads the file at the caller's path to the bucket and key the server
                        // chose. Everything after this point happens in the callback set above.
                        ossSimpleUpload.uploadFile(uploadInfo.bucket, uploadInfo.key, new File(path));
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
                        event.setErrorCode(-9998);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        UmengProfileEditPageAnalytics.ProfileEditPage_ChangeAvatar(false);
                    }
                });
    }

    /**
     * Worker for setProfileNickName. Only the nickname is sent. On success the nickname echoed by
     * the server is written to Realm, an update event for the logged-in uid is posted, and the
     * nickname analytics records true. API failures use -16005, and every failure records false.
     */
    private void setProfileNickName(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        final String nickName = data.getString(KEY_NICK_NAME);
        AirRxNetworkHelper.pack(AirApi.setProfile(-2, nickName, null, null, null),
                SetProfileResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<SetProfileResultData>() {
                    @Override
                    public void onApiSuccess(SetProfileResultData setProfileResultData) {
                        // The stored nickname is the server's returned value, not the nickName
                        // that was sent.
                        DBCommunityHelper.dbUpdateUserNickName(getRealmInstance(), setProfileResultData.account.nickname);

                        AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
                        event.setUserId(LoginUser.getInstance().getUid());
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                        UmengProfileEditPageAnalytics.ProfileEditPage_ChangeNickname(true);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
                        event.setErrorCode(-16005);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        UmengProfileEditPageAnalytics.ProfileEditPage_ChangeNickname(false);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
                        event.setErrorCode(-9998);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        UmengProfileEditPageAnalytics.ProfileEditPage_ChangeNickname(false);
                    }
                });
    }

    /**
     * Worker for setProfileDescription, shaped like the nickname update. Only the description is
     * sent, and the server's echoed value is stored. API failures use -16006, and the description
     * analytics records each outcome.
     */
    private void setProfileDescription(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        final String description = data.getString(KEY_DESCRIPTION);
        AirRxNetworkHelper.pack(AirApi.setProfile(-2, null, description, null, null),
                SetProfileResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<SetProfileResultData>() {
                    @Override
                    public void onApiSuccess(SetProfileResultData setProfileResultData) {
                        // Realm takes account.description from the reply, not the local string.
                        DBCommunityHelper.dbUpdateUserDescription(getRealmInstance(), setProfileResultData.account.description);

                        AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
                        event.setUserId(LoginUser.getInstance().getUid());
                        event.setErrorCode(0);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        UmengProfileEditPageAnalytics.ProfileEditPage_ChangeDescription(true);

                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
                        event.setErrorCode(-16006);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        UmengProfileEditPageAnalytics.ProfileEditPage_ChangeDescription(false);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
                        event.setErrorCode(-9998);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        UmengProfileEditPageAnalytics.ProfileEditPage_ChangeDescription(false);
                    }
                });
    }

    /**
     * Worker for setProfileGender. gender goes in the first setProfile argument, where the other
     * profile setters pass -2. The reply's account.gender is stored through dbUpdateUserSex. API
     * failures use -16007.
     */
    private void setProfileGender(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        final int gender = data.getInt(KEY_GENDER);
        AirRxNetworkHelper.pack(AirApi.setProfile(gender, null, null, null, null),
                SetProfileResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<SetProfileResultData>() {
                    @Override
                    public void onApiSuccess(SetProfileResultData setProfileResultData) {
                        DBCommunityHelper.dbUpdateUserSex(getRealmInstance(), setProfileResultData.account.gender);

                        AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
                        event.setUserId(LoginUser.getInstance().getUid());
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                        UmengProfileEditPageAnalytics.ProfileEditPage_ChangeSex(true);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
                        event.setErrorCode(-16007);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        UmengProfileEditPageAnalytics.ProfileEditPage_ChangeSex(false);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
                        event.setErrorCode(-9998);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        UmengProfileEditPageAnalytics.ProfileEditPage_ChangeSex(false);
                    }
                });
    }

    /**
     * Worker for getComments. Network only; the comments are wrapped in a CommentsBean and never
     * stored. The fourth argument to AirApi.getComments is always true here. API failures use
     * -16008.
     */
    private void getComments(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        final String postId = data.getString(KEY_POST_ID);
        int page = data.getInt(KEY_PAGE);
        int limit = data.getInt(KEY_LIMIT);

        AirRxNetworkHelper.pack(AirApi.getComments(postId, page, limit, true),
                GetCommentsResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<GetCommentsResultData>() {
                    @Override
                    public void onApiSuccess(GetCommentsResultData getCommentsResultData) {
                        AirCommunityCommentsBeanEvent event = new AirCommunityCommentsBeanEvent(eventId);
                        event.setCommentBeans(new CommentsBean(getCommentsResultData));
                        event.setErrorCode(0);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunityCommentsBeanEvent event = new AirCommunityCommentsBeanEvent(eventId);
                        event.setErrorCode(-16008);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityCommentsBeanEvent event = new AirCommunityCommentsBeanEvent(eventId);
                        event.setErrorCode(-9998);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Worker for createComment. On success the new comment is posted as a CommentBean first. It is
     * then added to the stored post, and a refreshing post update goes out for postId. API
     * failures use -16009.
     */
    private void createComment(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        final String postId = data.getString(KEY_POST_ID);
        String content = data.getString(KEY_COMMENT_CONTENT);
        int parentId = data.getInt(KEY_PARENT_ID);

        AirRxNetworkHelper.pack(AirApi.createComment(postId, content, parentId), CreateCommentResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<CreateCommentResultData>() {
                    @Override
                    public void onApiSuccess(CreateCommentResultData createCommentResultData) {
                        AirCommunityCommentBeanEvent event = new AirCommunityCommentBeanEvent(eventId);
                        event.setCommentBean(new CommentBean(createCommentResultData));
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                        // postId is final so this callback can attach the comment to its post
                        // after the request returns.
                        DBCommunityHelper.dbAddComments(getRealmInstance(), createCommentResultData.comment, postId);
                        sendPostUpdateEvent(eventId, postId, true);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunityCommentBeanEvent event = new AirCommunityCommentBeanEvent(eventId);
                        event.setErrorCode(-16009);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityCommentBeanEvent event = new AirCommunityCommentBeanEvent(eventId);
                        event.setErrorCode(-9998);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Worker for deleteComment. The success and failure events both carry commentId, so each one
     * names the comment it concerns. Success also passes on the server's flag before the local
     * removal. API failures use -16010.
     */
    private void deleteComment(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        final int commentId = data.getInt(KEY_COMMENT_ID);
        final String postId = data.getString(KEY_POST_ID);

        AirRxNetworkHelper.pack(AirApi.deleteComment(commentId), DeleteCommentResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<DeleteCommentResultData>() {
                    @Override
                    public void onApiSuccess(DeleteCommentResultData deleteCommentResultData) {
                        AirCommunityCommentDeleteEvent event = new AirCommunityCommentDeleteEvent(eventId);
                        event.setFlag(deleteCommentResultData.flag);
                        event.setCommentId(commentId);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                        // The local delete is keyed by both commentId and postId; dbAddComments
                        // likewise takes the post id when storing.
                        DBCommunityHelper.dbDeleteComment(getRealmInstance(), commentId, postId);
                        sendPostUpdateEvent(eventId, postId, true);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunityCommentDeleteEvent event = new AirCommunityCommentDeleteEvent(eventId);
                        event.setErrorCode(-16010);
                        event.setError(error.errorCode);
                        event.setCommentId(commentId);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityCommentDeleteEvent event = new AirCommunityCommentDeleteEvent(eventId);
                        event.setErrorCode(-9998);
                        event.setCommentId(commentId);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Worker for getUserLikePostsBean. Page size is fixed at 20. Posts are stored with dbAddPosts
     * after the event, and each is announced with a refreshing update. API failures use -16011.
     */
    private void getUserLikePostsBean(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        final int userId = data.getInt(KEY_USER_ID);
        int page = data.getInt(KEY_PAGE);
        AirRxNetworkHelper.pack(AirApi.listUserLikeShare(page, 20, userId), ListUserLikeShareResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<ListUserLikeShareResultData>() {
                    @Override
                    public void onApiSuccess(ListUserLikeShareResultData listUserLikeShareResultData) {
                        AirCommunityGetUserLikePostsBeanEvent event = new AirCommunityGetUserLikePostsBeanEvent(eventId);
                        event.setErrorCode(0);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setUserLikePostsBean(new UserLikePostsBean(listUserLikeShareResultData));
                        EventBus.getDefault().post(event);

                        DBCommunityHelper.dbAddPosts(getRealmInstance(), listUserLikeShareResultData.postList);
                        for (ApiPost apiPost : listUserLikeShareResultData.postList) {
                            sendPostUpdateEvent(eventId, apiPost.id, true);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunityGetUserLikePostsBeanEvent event = new AirCommunityGetUserLikePostsBeanEvent(eventId);
                        event.setErrorCode(-16011);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityGetUserLikePostsBeanEvent event = new AirCommunityGetUserLikePostsBeanEvent(eventId);
                        event.setErrorCode(-9998);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Worker for getNewPostsBean. With useCache, the stored recent posts go out first as a CACHE
     * event. Then AirApi.recent fetches 20 posts after lastId, passing queue and queueIndex
     * through. API failures use -16012.
     */
    private void getNewPostsBean(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        final String lastId = data.getString(KEY_POST_ID);
        String queue = data.getString(KEY_QUEUE);
        int queueIndex = data.getInt(KEY_QUEUE_INDEX);
        boolean needCache = data.getBoolean(KEY_USE_CACHE);
        if (needCache) {
            RealmList<DBPost> posts = DBCommunityHelper.dbQueryNewPosts(getRealmInstance());
            AirCommunityGetNewPostsBeanEvent event = new AirCommunityGetNewPostsBeanEvent(eventId);
            event.setErrorCode(0);
            event.setResultType(AirCommunityEvent.ResultType.CACHE);
            event.setNewPostsBean(new NewPostsBean(posts));
            EventBus.getDefault().post(event);
        }

        AirRxNetworkHelper.pack(AirApi.recent(20, lastId, queue, queueIndex), RecentResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<RecentResultData>() {
                    @Override
                    public void onApiSuccess(RecentResultData recentResultData) {
                        AirCommunityGetNewPostsBeanEvent event = new AirCommunityGetNewPostsBeanEvent(eventId);
                        event.setErrorCode(0);
                        // The reply's queue is put on the success event beside the bean.
                        event.setQueue(recentResultData.queue);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setNewPostsBean(new NewPostsBean(recentResultData));
                        EventBus.getDefault().post(event);

                        // A null lastId marks the first page. For example, the first load passes
                        // true, and a load after a previous page's last id passes false.
                        DBCommunityHelper.dbAddNewPosts(getRealmInstance(), recentResultData.shares, lastId == null);
                        for (ApiPost apiPost : recentResultData.shares) {
                            sendPostUpdateEvent(eventId, apiPost.id, true);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                        AirCommunityGetNewPostsBeanEvent event = new AirCommunityGetNewPostsBeanEvent(eventId);
                        event.setErrorCode(-16012);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        AirCommunityGetNewPostsBeanEvent event = new AirCommunityGetNewPostsBeanEvent(eventId);
                        event.setErrorCode(-9998);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });

    }

    /**
     * Worker for getHotPostsBean, the popular feed. It has the same shape as getNewPostsBean but
     * no queue: 20 posts after lastId, stored with the first-page flag lastId == null. API
     * failures use -16013.
     */
    private void getHotPostsBean(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        final String lastId = data.getString(KEY_POST_ID);
        boolean needCache = data.getBoolean(KEY_USE_CACHE);
        if (needCache) {
            RealmList<DBPost> posts = DBCommunityHelper.dbQueryHotPosts(getRealmInstance());
            AirCommunityGetHotPostsBeanEvent event = new AirCommunityGetHotPostsBeanEvent(eventId);
            event.setErrorCode(0);
            event.setResultType(AirCommunityEvent.ResultType.CACHE);
            event.setHotPostsBeans(new HotPostsBean(posts));
            EventBus.getDefault().post(event);
        }

        AirRxNetworkHelper.pack(AirApi.popular(20, lastId), PopularResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<PopularResultData>() {
                    @Override
                    public void onApiSuccess(PopularResultData popularResultData) {
                        AirCommunityGetHotPostsBeanEvent event = new AirCommunityGetHotPostsBeanEvent(eventId);
                        event.setErrorCode(0);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setHotPostsBeans(new HotPostsBean(popularResultData));
                        EventBus.getDefault().post(event);

                        DBCommunityHelper.dbAddHotPosts(getRealmInstance(), popularResultData.shares, lastId == null);
                        for (ApiPost apiPost : popularResultData.shares) {
                            sendPostUpdateEvent(eventId, apiPost.id, true);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                        AirCommunityGetHotPostsBeanEvent event = new AirCommunityGetHotPostsBeanEvent(eventId);
                        event.setErrorCode(-16013);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        AirCommunityGetHotPostsBeanEvent event = new AirCommunityGetHotPostsBeanEvent(eventId);
                        event.setErrorCode(-9998);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Worker for getFollowPostsBeans. Stored feed entries are posted first when useCache is set.
     * AirApi.feed then fetches 20 entries older than lastTime. API failures use -16014.
     */
    private void getFollowPostsBean(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        final long lastTime = data.getLong(KEY_FEED_TIME);
        boolean needCache = data.getBoolean(KEY_USE_CACHE);
        if (needCache) {
            RealmList<DBFeed> feeds = DBCommunityHelper.dbQueryFeeds(getRealmInstance());
            AirCommunityGetFollowPostsBeanEvent event = new AirCommunityGetFollowPostsBeanEvent(eventId);
            event.setErrorCode(0);
            event.setResultType(AirCommunityEvent.ResultType.CACHE);
            event.setFollowPostsBean(new FollowPostsBean(feeds));
            EventBus.getDefault().post(event);
        }
        AirRxNetworkHelper.pack(AirApi.feed(20, lastTime), FeedResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<FeedResultData>() {
                    @Override
                    public void onApiSuccess(FeedResultData result) {
                        AirCommunityGetFollowPostsBeanEvent event = new AirCommunityGetFollowPostsBeanEvent(eventId);
                        event.setErrorCode(0);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setFollowPostsBean(new FollowPostsBean(result));
                        EventBus.getDefault().post(event);

                        // lastTime == -1 is the first-page flag. For example, -1 passes true and
                        // any earlier page's time passes false.
                        DBCommunityHelper.dbAddFeeds(getRealmInstance(), result.list, lastTime == -1);
                        for (ApiFeed apiFeed : result.list) {
                            // Feed entries can target something other than a post. Only ApiPost
                            // targets are cast to read their id and announced.
                            if (apiFeed.target instanceof ApiPost) {
                                sendPostUpdateEvent(eventId, ((ApiPost) apiFeed.target).id, true);
                            }
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                        AirCommunityGetFollowPostsBeanEvent event = new AirCommunityGetFollowPostsBeanEvent(eventId);
                        event.setErrorCode(-16014);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        AirCommunityGetFollowPostsBeanEvent event = new AirCommunityGetFollowPostsBeanEvent(eventId);
                        event.setErrorCode(-9998);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Worker for getFeedRecommendUsers. accountsList is put on the event as received and then
     * stored with dbAddUsers. API failures use -16030.
     */
    private void getFeedRecommendUsers(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        AirRxNetworkHelper.pack(AirApi.getFeedRecommendUser(), GetRecommendUsersResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<GetRecommendUsersResultData>() {
                    @Override
                    public void onApiSuccess(GetRecommendUsersResultData result) {
                        AirCommunityGetFeedRecommendUsersEvent event = new AirCommunityGetFeedRecommendUsersEvent(eventId);
                        event.setErrorCode(0);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setRecommendUsers(result.accountsList);
                        EventBus.getDefault().post(event);

                        DBCommunityHelper.dbAddUsers(getRealmInstance(), result.accountsList);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                        AirCommunityGetFeedRecommendUsersEvent event = new AirCommunityGetFeedRecommendUsersEvent(eventId);
                        event.setErrorCode(-16030);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        AirCommunityGetFeedRecommendUsersEvent event = new AirCommunityGetFeedRecommendUsersEvent(eventId);
                        event.setErrorCode(-9998);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Worker for doLike. Realm is changed and a non-refreshing post update is posted before the
     * server is asked, so listeners see the like at once. The request's callbacks post nothing and
     * leave Realm as it is.
     */
    private void doLike(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        final String postId = data.getString(KEY_POST_ID);
        DBCommunityHelper.dbAddLike(getRealmInstance(), postId);
        // false becomes CACHE in sendPostUpdateEvent, telling listeners this change came from
        // local state.
        sendPostUpdateEvent(eventId, postId, false);
        AirRxNetworkHelper.pack(AirApi.doLike(postId), DoLikeResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<DoLikeResultData>() {
                    @Override
                    public void onApiSuccess(DoLikeResultData doLikeResultData) {

                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Worker for unLike, the mirror of doLike: the local like is removed and a CACHE update is
     * posted before AirApi.undoLike is sent.
     */
    private void unLike(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        final String postId = data.getString(KEY_POST_ID);
        DBCommunityHelper.dbDeleteLike(getRealmInstance(), postId);
        sendPostUpdateEvent(eventId, postId, false);
        AirRxNetworkHelper.pack(AirApi.undoLike(postId), UndoLikeResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<UndoLikeResultData>() {
                    @Override
                    public void onApiSuccess(UndoLikeResultData doLikeResultData) {

                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Worker for doFollow. Without a logged-in user the request ends here with no event. Otherwise
     * Realm records the follow and a CACHE-typed user update for userId is posted before the
     * network call.
     */
    private void doFollow(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        final int userId = data.getInt(KEY_USER_ID);
        if (LoginUser.getInstance() != null) {
            DBCommunityHelper.dbAddFollow(getRealmInstance(), userId);
        } else {
            return;
        }

        AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
        event.setErrorCode(0);
        event.setResultType(AirCommunityEvent.ResultType.CACHE);
        event.setUserId(userId);
        EventBus.getDefault().post(event);

        AirRxNetworkHelper.pack(AirApi.doFollow(userId), DoFollowResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<DoFollowResultData>() {
                    @Override
                    public void onApiSuccess(DoFollowResultData result) {

                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Worker for unFollow, the mirror of doFollow: it drops without a logged-in user, and
     * otherwise deletes the stored follow and posts a CACHE user update before calling
     * AirApi.undoFollow.
     */
    private void unFollow(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        final int userId = data.getInt(KEY_USER_ID);
        if (LoginUser.getInstance() != null) {
            DBCommunityHelper.dbDeleteFollow(getRealmInstance(), userId);
        } else {
            return;
        }

        AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
        event.setErrorCode(0);
        event.setResultType(AirCommunityEvent.ResultType.CACHE);
        event.setUserId(userId);
        EventBus.getDefault().post(event);

        AirRxNetworkHelper.pack(AirApi.undoFollow(userId), UndoFollowResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<UndoFollowResultData>() {
                    @Override
                    public void onApiSuccess(UndoFollowResultData result) {

                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Worker for doFollowOfficial. It sends one request and only logs the reply's data or prints
     * the failure; no event is posted.
     */
    private void doFollowOfficial(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        AirRxNetworkHelper.pack(AirApi.doFollowOfficial(), DoFollowOfficialResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<DoFollowOfficialResultData>() {
                    @Override
                    public void onApiSuccess(DoFollowOfficialResultData result) {
                        sLogger.i("DoFollowOfficialResultData "+result.getData().toString());
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Worker for getSearchRecommendTags. Network only; the reply is wrapped in a RecommendTagsBean
     * and not stored. API failures use -16023.
     */
    private void getSearchRecommendTags(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        int size = data.getInt(KEY_SIZE);
        AirRxNetworkHelper.pack(AirApi.getSearchRecommendTags(size), GetSearchRecommendTagsResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<GetSearchRecommendTagsResultData>() {
                    @Override
                    public void onApiSuccess(GetSearchRecommendTagsResultData result) {
                        AirCommunitySearchRecommendTagsEvent event = new AirCommunitySearchRecommendTagsEvent(eventId);
                        event.setRecommendTagsBean(new RecommendTagsBean(result));
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                        AirCommunitySearchRecommendTagsEvent event = new AirCommunitySearchRecommendTagsEvent(eventId);
                        event.setErrorCode(-16023);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        AirCommunitySearchRecommendTagsEvent event = new AirCommunitySearchRecommendTagsEvent(eventId);
                        event.setErrorCode(-9998);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Worker for getSearchTags. value and size go to AirApi.getSearchTags unchanged, and the reply
     * is posted as a TagsBean without storage. API failures use -16024.
     */
    private void getSearchTags(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        String value = data.getString(KEY_VALUE);
        int size = data.getInt(KEY_SIZE);
        AirRxNetworkHelper.pack(AirApi.getSearchTags(value, size), GetSearchTagsResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<GetSearchTagsResultData>() {
                    @Override
                    public void onApiSuccess(GetSearchTagsResultData result) {
                        AirCommunitySearchTagsEvent event = new AirCommunitySearchTagsEvent(eventId);
                        event.setTagsBean(new TagsBean(result));
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                        AirCommunitySearchTagsEvent event = new AirCommunitySearchTagsEvent(eventId);
                        event.setErrorCode(-16024);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        AirCommunitySearchTagsEvent event = new AirCommunitySearchTagsEvent(eventId);
                        event.setErrorCode(-9998);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Worker for getSearchRecommendUsers. The reply is posted as a RecommendUsersBean, and the
     * accounts are stored when any came back. API failures use -16026.
     */
    private void getSearchRecommendUsers(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        int size = data.getInt(KEY_SIZE);
        AirRxNetworkHelper.pack(AirApi.getSearchRecommendUsers(size), GetSearchRecommendUsersResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<GetSearchRecommendUsersResultData>() {
                    @Override
                    public void onApiSuccess(GetSearchRecommendUsersResultData result) {
                        AirCommunitySearchRecommendUsersEvent event = new AirCommunitySearchRecommendUsersEvent(eventId);
                        event.setRecommendUsersBean(new RecommendUsersBean(result));
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                        // The event is posted even for zero users; only the storage step is
                        // skipped for an empty list.
                        if (result.accountsList.size() > 0) {
                            DBCommunityHelper.dbAddUsers(getRealmInstance(), result.accountsList);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                        AirCommunitySearchRecommendUsersEvent event = new AirCommunitySearchRecommendUsersEvent(eventId);
                        event.setErrorCode(-16026);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        AirCommunitySearchRecommendUsersEvent event = new AirCommunitySearchRecommendUsersEvent(eventId);
                        event.setErrorCode(-9998);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Worker for getSearchUsers. The matches are posted as a UsersBean, and stored when the list
     * is not empty. API failures use -16027.
     */
    private void getSearchUsers(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        String value = data.getString(KEY_VALUE);
        int size = data.getInt(KEY_SIZE);
        AirRxNetworkHelper.pack(AirApi.getSearchUsers(value, size), GetSearchUsersResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<GetSearchUsersResultData>() {
                    @Override
                    public void onApiSuccess(GetSearchUsersResultData result) {
                        AirCommunitySearchUsersEvent event = new AirCommunitySearchUsersEvent(eventId);
                        event.setUsersBean(new UsersBean(result));
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                        if (result.accountsList.size() > 0) {
                            DBCommunityHelper.dbAddUsers(getRealmInstance(), result.accountsList);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                        AirCommunitySearchUsersEvent event = new AirCommunitySearchUsersEvent(eventId);
                        event.setErrorCode(-16027);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        AirCommunitySearchUsersEvent event = new AirCommunitySearchUsersEvent(eventId);
                        event.setErrorCode(-9998);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Worker for addSearchTagHistory. It writes the tag to stored history and posts an update
     * event that carries no data; the list itself is read with getSearchTagHistory.
     */
    private void addSearchTagHistory(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        String tag = data.getString(KEY_VALUE);
        DBCommunityHelper.dbAddSearchTagHistory(getRealmInstance(), tag);
        AirCommunitySearchHistoryUpdateEvent event = new AirCommunitySearchHistoryUpdateEvent(eventId);
        event.setErrorCode(0);
        event.setResultType(AirCommunityEvent.ResultType.CACHE);
        EventBus.getDefault().post(event);
    }

    /**
     * Worker for getSearchTagHistory. It copies each stored value into a plain List<String>, so
     * the event holds no Realm-managed objects, which are bound to this thread.
     */
    private void getSearchTagHistory(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        RealmList<DBString> history = DBCommunityHelper.dbQuerySearchTagHistory(getRealmInstance());
        List<String> result = new ArrayList<>();
        for (DBString dbString : history) {
            result.add(dbString.realmGet$value());
        }
        AirCommunityGetSearchHistoryEvent event = new AirCommunityGetSearchHistoryEvent(eventId);
        event.setTagList(result);
        event.setErrorCode(0);
        event.setResultType(AirCommunityEvent.ResultType.CACHE);
        EventBus.getDefault().post(event);
    }

    /**
     * Worker for deleteSearchTagHistory. It removes one stored tag and posts the same data-less
     * update event as the add path.
     */
    private void deleteSearchTagHistory(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        String tag = data.getString(KEY_VALUE);
        DBCommunityHelper.dbDeleteSearchTagHistory(getRealmInstance(), tag);
        AirCommunitySearchHistoryUpdateEvent event = new AirCommunitySearchHistoryUpdateEvent(eventId);
        event.setErrorCode(0);
        event.setResultType(AirCommunityEvent.ResultType.CACHE);
        EventBus.getDefault().post(event);
    }

    /**
     * Worker for deleteAllSearchTagsHistory. It clears stored history and posts the data-less
     * update event.
     */
    private void deleteAllSearchTagHistory(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        DBCommunityHelper.dbDeleteAllSearchTagHistory(getRealmInstance());
        AirCommunitySearchHistoryUpdateEvent event = new AirCommunitySearchHistoryUpdateEvent(eventId);
        event.setErrorCode(0);
        event.setResultType(AirCommunityEvent.ResultType.CACHE);
        EventBus.getDefault().post(event);
    }

    /**
     * Worker for getSearchTagInfo. Network only. Error 5006 is turned into a success event. Other
     * API failures use -16025, and plain errors use -9998.
     */
    private void getSearchTagInfo(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        String tag = data.getString(KEY_VALUE);
        AirRxNetworkHelper.pack(AirApi.getSearchTagInfo(tag), GetSearchTagInfoResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<GetSearchTagInfoResultData>() {
                    @Override
                    public void onApiSuccess(GetSearchTagInfoResultData result) {
                        AirCommunityGetSearchTagInfoEvent event = new AirCommunityGetSearchTagInfoEvent(eventId);
                        event.setTagInfoBean(new TagInfoBean(result));
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        // 5006: tag not found, reported as an empty result
                        if (error.errorCode == 5006) {
                            AirCommunityGetSearchTagInfoEvent event = new AirCommunityGetSearchTagInfoEvent(eventId);
                            event.setTagInfoBean(null);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            event.setErrorCode(0);
                            EventBus.getDefault().post(event);
                        } else {
                            error.printStackTrace();
                            AirCommunityGetSearchTagInfoEvent event = new AirCommunityGetSearchTagInfoEvent(eventId);
                            event.setErrorCode(-16025);
                            event.setError(error.errorCode);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }

                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        AirCommunityGetSearchTagInfoEvent event = new AirCommunityGetSearchTagInfoEvent(eventId);
                        event.setErrorCode(-9998);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Worker for getTagPopularPosts. pageSize is read from KEY_PAGE, where the public method
     * stored it. Returned posts are stored with dbAddPosts and announced one by one. API failures
     * use -16028.
     */
    private void getTagPopularPosts(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        String tag = data.getString(KEY_VALUE);
        int pageSize = data.getInt(KEY_PAGE);
        String lastId = data.getString(KEY_POST_ID);
        AirRxNetworkHelper.pack(AirApi.getTagPopularPosts(tag, pageSize, lastId), GetTagPopularPostsResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<GetTagPopularPostsResultData>() {
                    @Override
                    public void onApiSuccess(GetTagPopularPostsResultData result) {
                        AirCommunityGetTagPopularPostsEvent event = new AirCommunityGetTagPopularPostsEvent(eventId);
                        event.setTagPopularPostsBean(new TagPopularPostsBean(result));
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                        DBCommunityHelper.dbAddPosts(getRealmInstance(), result.apiPosts);
                        for (ApiPost apiPost : result.apiPosts) {
                            sendPostUpdateEvent(eventId, apiPost.id, true);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                        AirCommunityGetTagPopularPostsEvent event = new AirCommunityGetTagPopularPostsEvent(eventId);
                        event.setErrorCode(-16028);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        AirCommunityGetTagPopularPostsEvent event = new AirCommunityGetTagPopularPostsEvent(eventId);
                        event.setErrorCode(-9998);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Worker for getTagRecentPosts, shaped like getTagPopularPosts but calling
     * AirApi.getTagRecentPosts. API failures use -16029.
     */
    private void getTagRecentPosts(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        String tag = data.getString(KEY_VALUE);
        int pageSize = data.getInt(KEY_PAGE);
        String lastId = data.getString(KEY_POST_ID);
        AirRxNetworkHelper.pack(AirApi.getTagRecentPosts(tag, pageSize, lastId), GetTagRecentPostsResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<GetTagRecentPostsResultData>() {
                    @Override
                    public void onApiSuccess(GetTagRecentPostsResultData result) {
                        AirCommunityGetTagRecentPostsEvent event = new AirCommunityGetTagRecentPostsEvent(eventId);
                        event.setTagRecentPostsBean(new TagRecentPostsBean(result));
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                        DBCommunityHelper.dbAddPosts(getRealmInstance(), result.apiPosts);
                        for (ApiPost apiPost : result.apiPosts) {
                            sendPostUpdateEvent(eventId, apiPost.id, true);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                        AirCommunityGetTagRecentPostsEvent event = new AirCommunityGetTagRecentPostsEvent(eventId);
                        event.setErrorCode(-16029);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        AirCommunityGetTagRecentPostsEvent event = new AirCommunityGetTagRecentPostsEvent(eventId);
                        event.setErrorCode(-9998);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Worker for tagEntry. It sends the tag with its entry and entry type, logs the reply on
     * success and prints failures; no event is posted.
     */
    private void tagEntry(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        String value = data.getString(KEY_VALUE);
        String entry = data.getString(KEY_ENTRY);
        String entryType = data.getString(KEY_ENTRY_TYPE);
        AirRxNetworkHelper.pack(AirApi.entryTag(value, entryType, entry), EntryTagResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<EntryTagResultData>() {
                    @Override
                    public void onApiSuccess(EntryTagResultData result) {
                        sLogger.i("entryTagResult:"+result.toString());
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Worker for report. Fire-and-forget: reportType, targetId and reportContent go out unchanged,
     * and neither outcome produces an event.
     */
    private void report(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        String reportType = data.getString(KEY_REPORT_TYPE);
        String targetId = data.getString(KEY_TARGET_ID);
        String reportContent = data.getString(KEY_REPORT_CONTENT);
        AirRxNetworkHelper.pack(AirApi.report(reportType, targetId, reportContent), ReportResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<ReportResultData>() {
                    @Override
                    public void onApiSuccess(ReportResultData data) {

                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Worker for setPublic. The server is asked first, and Realm changes only after success, one
     * id at a time. API failures use -16022 and leave storage untouched.
     */
    private void setPublic(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        final String postId = data.getString(KEY_POST_ID);
        final boolean isPublic = data.getBoolean(KEY_IS_PUBLIC);
        AirRxNetworkHelper.pack(AirApi.setPublic(postId, isPublic), SetPublicResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<SetPublicResultData>() {
                    @Override
                    public void onApiSuccess(SetPublicResultData data) {
                        // A null postId skips the local updates, but the success event is still
                        // posted.
                        if (postId != null) {
                            // Example: "12,34" sets both posts, posts two CACHE post updates, then
                            // one AirCommunitySetPrivacyEvent for the whole batch.
                            String[] postIds = postId.split(",");
                            for (String str : postIds) {
                                DBCommunityHelper.dbSetPublic(getRealmInstance(), str, isPublic);
                                sendPostUpdateEvent(eventId, str, false);
                            }
                        }

                        AirCommunitySetPrivacyEvent event = new AirCommunitySetPrivacyEvent(eventId);
                        event.setErrorCode(0);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunitySetPrivacyEvent event = new AirCommunitySetPrivacyEvent(eventId);
                        event.setErrorCode(-16022);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        error.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunitySetPrivacyEvent event = new AirCommunitySetPrivacyEvent(eventId);
                        event.setErrorCode(-9998);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Worker for getBanners. The stored banners are always posted as a CACHE event first.
     * AirApi.banner("air") follows, then a NETWORK event, then storage of the new banners. API
     * failures use -16016.
     */
    private void getBanners(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        RealmList<DBBanner> banners = DBCommunityHelper.dbQueryBanners(getRealmInstance());
        AirCommunityGetBannersBeanEvent event = new AirCommunityGetBannersBeanEvent(eventId);
        event.setErrorCode(0);
        event.setResultType(AirCommunityEvent.ResultType.CACHE);
        event.setBannersBean(new BannersBean(banners));
        EventBus.getDefault().post(event);
        AirRxNetworkHelper.pack(AirApi.banner("air"), BannerResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<BannerResultData>() {
                    @Override
                    public void onApiSuccess(BannerResultData bannerResultData) {
                        AirCommunityGetBannersBeanEvent event = new AirCommunityGetBannersBeanEvent(eventId);
                        event.setErrorCode(0);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setBannersBean(new BannersBean(bannerResultData));
                        EventBus.getDefault().post(event);
                        DBCommunityHelper.dbAddBanners(getRealmInstance(), bannerResultData.banners);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                        AirCommunityGetBannersBeanEvent event = new AirCommunityGetBannersBeanEvent(eventId);
                        event.setErrorCode(-16016);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        AirCommunityGetBannersBeanEvent event = new AirCommunityGetBannersBeanEvent(eventId);
                        event.setErrorCode(-9998);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Worker for deletePost. The comma-joined id string goes to deleteShare as one argument. Each
     * id is removed from the self-post store only after the server accepts.
     */
    private void deletePost(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        final String postIds = data.getString(KEY_POST_ID);
        AirRxNetworkHelper.pack(AirApi.deleteShare(postIds), DeleteShareResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<DeleteShareResultData>() {
                    @Override
                    public void onApiSuccess(DeleteShareResultData deleteShareResultData) {
                        // Example: "12,34" splits into "12" and "34". The event still carries the
                        // original joined string, not the split ids.
                        String[] postIdArray = postIds.split(",");
                        for (String postId : postIdArray) {
                            DBCommunityHelper.dbDeleteSelfPost(getRealmInstance(), postId);
                        }

                        AirCommunityPostDeleteEvent event = new AirCommunityPostDeleteEvent(eventId);
                        event.setErrorCode(0);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setPostId(postIds);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                        AirCommunityPostDeleteEvent event = new AirCommunityPostDeleteEvent(eventId);
                        // -16015 marks API failures of a delete; nothing is removed locally on
                        // this path.
                        event.setErrorCode(-16015);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        AirCommunityPostDeleteEvent event = new AirCommunityPostDeleteEvent(eventId);
                        event.setErrorCode(-9998);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Worker for getPost. It has the same cache-then-network structure as getHomeUserInfoBean. A
     * missing stored post is reported as -9997 on the CACHE event, and API failures use -16018.
     */
    private void getPost(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        final String postId = data.getString(KEY_POST_ID);
        boolean useCache = data.getBoolean(KEY_USE_CACHE);
        boolean useNet = data.getBoolean(KEY_USE_NET);

        if (useCache) {
            AirCommunityPostBeanEvent event;
            DBPost dbPost = DBCommunityHelper.dbQueryPost(getRealmInstance(), postId);
            event = new AirCommunityPostBeanEvent(eventId);
            event.setResultType(AirCommunityEvent.ResultType.CACHE);
            if (dbPost == null) {
                event.setErrorCode(-9997);
            } else {
                Post post = new Post(dbPost);
                event.setErrorCode(0);
                event.setPostBean(new PostBean(post));
            }
            EventBus.getDefault().post(event);
        }
        if (useNet) {
            AirRxNetworkHelper.pack(AirApi.getPostInfo(postId), GetPostInfoResultData.class)
                    .observeOn(Schedulers.from(this))
                    .subscribe(new InstaApiSubscriber<GetPostInfoResultData>() {
                        @Override
                        public void onApiSuccess(GetPostInfoResultData result) {
                            AirCommunityPostBeanEvent event = new AirCommunityPostBeanEvent(eventId);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            event.setErrorCode(0);
                            // The bean is built from the fetched post. Storage happens after the
                            // event.
                            event.setPostBean(new PostBean(new Post(result.apiPost)));
                            EventBus.getDefault().post(event);

                            // dbAddPosts takes a list, so the single post is wrapped in a one-item
                            // list.
                            List<ApiPost> list = new ArrayList<>();
                            list.add(result.apiPost);
                            DBCommunityHelper.dbAddPosts(getRealmInstance(), list);
                        }

                        @Override
                        public void onApiError(InstaApiError error) {
                            AirCommunityPostBeanEvent event = new AirCommunityPostBeanEvent(eventId);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            event.setErrorCode(-16018);
                            event.setError(error.errorCode);
                            EventBus.getDefault().post(event);
                            error.printStackTrace();
                        }

                        @Override
                        public void onPlainError(Throwable e) {
                            AirCommunityPostBeanEvent event = new AirCommunityPostBeanEvent(eventId);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            event.setErrorCode(-9998);
                            EventBus.getDefault().post(event);
                            e.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Worker for addRecordShareOut. The request is fire-and-forget; failures are only printed.
     */
    private void addRecordShareOut(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        String postId = data.getString(KEY_POST_ID);
        String platform = data.getString(KEY_PLATFORM);
        AirRxNetworkHelper.pack(AirApi.recordShareOut(postId, platform), RecordShareOutResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<RecordShareOutResultData>() {
                    @Override
                    public void onApiSuccess(RecordShareOutResultData result) {

                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Worker for addPostVisit. A click sends recordClick on every call. A non-click sends
     * recordStayTime at most once per stored post id. That id is marked locally first, marked
     * again on success, and unmarked on failure, so a later call can retry.
     */
    private void addPostVisit(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        final String postId = data.getString(KEY_POST_ID);
        boolean fromClick = data.getBoolean(KEY_FROM_CLICK);
        final int userId = data.getInt(KEY_USER_ID);
        final String entry = data.getString("entry");
        if (fromClick) {
            AirRxNetworkHelper.pack(AirApi.recordClick(postId), RecordClickResultData.class)
                    .observeOn(Schedulers.from(this))
                    .subscribe(new InstaApiSubscriber<RecordClickResultData>() {
                        @Override
                        public void onApiSuccess(RecordClickResultData result) {

                        }

                        @Override
                        public void onApiError(InstaApiError error) {
                            error.printStackTrace();
                        }

                        @Override
                        public void onPlainError(Throwable e) {
                            e.printStackTrace();
                        }
                    });
        } else {

            if (!DBCommunityHelper.dbQueryExistPostForVisit(getRealmInstance(), postId)) {
                // Marking before the request means a second call for the same post, handled while
                // this one is still pending, finds the mark and sends nothing.
                DBCommunityHelper.dbAddPostForVisit(getRealmInstance(), postId);
                AirRxNetworkHelper.pack(AirApi.recordStayTime(postId), RecordStayTimeResultData.class)
                        .observeOn(Schedulers.from(this))
                        .subscribe(new InstaApiSubscriber<RecordStayTimeResultData>() {
                            @Override
                            public void onApiSuccess(RecordStayTimeResultData result) {
                                DBCommunityHelper.dbAddPostForVisit(getRealmInstance(), postId);
                                // The analytics view event is recorded only after the server has
                                // accepted the stay-time record.
                                UmengCommunityAnalytics.Community_ViewCover(entry,userId);
                            }

                            @Override
                            public void onApiError(InstaApiError error) {
                                // Removing the mark on failure lets the next non-click call for
                                // this post try again.
                                DBCommunityHelper.dbDeletePostForVisit(getRealmInstance(), postId);
                                error.printStackTrace();
                            }

                            @Override
                            public void onPlainError(Throwable e) {
                                DBCommunityHelper.dbDeletePostForVisit(getRealmInstance(), postId);
                                e.printStackTrace();
                            }
                        });
            }
        }
    }

    /**
     * Worker for getUnReadActionCount. It posts the server count on success. API failures use
     * -9999, with the server code beside it, and plain errors use -9998.
     */
    private void getUnReadActionCount(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        AirRxNetworkHelper.pack(AirApi.getUnreadCount(), GetUnreadCountResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<GetUnreadCountResultData>() {
                    @Override
                    public void onApiSuccess(GetUnreadCountResultData result) {
                        AirCommunityUnReadActionEvent event = new AirCommunityUnReadActionEvent(eventId);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        event.setCount(result.count);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                        AirCommunityUnReadActionEvent event = new AirCommunityUnReadActionEvent(eventId);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setError(error.errorCode);
                        event.setErrorCode(-9999);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        AirCommunityUnReadActionEvent event = new AirCommunityUnReadActionEvent(eventId);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(-9998);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Worker for getUserNoticeList. It posts stored notices first when useCache is set, then
     * fetches 20 notices before lastTime. The first page (-1) also replaces the store under the
     * first-page flag and marks all notices read. API failures use -16017.
     */
    private void getUserNoticeList(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        final long lastTime = data.getLong(KEY_FEED_TIME);
        boolean needCache = data.getBoolean(KEY_USE_CACHE);
        if (needCache) {
            RealmList<DBNotification> notifications = DBCommunityHelper.dbQueryNotifications(getRealmInstance());
            AirCommunityGetUserNoticeListBeanEvent event = new AirCommunityGetUserNoticeListBeanEvent(eventId);
            event.setErrorCode(0);
            event.setResultType(AirCommunityEvent.ResultType.CACHE);
            event.setNotificationsBean(new NotificationsBean(notifications));
            EventBus.getDefault().post(event);
        }
        AirRxNetworkHelper.pack(AirApi.listUserNotice(lastTime, 20), ListUserNoticeResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<ListUserNoticeResultData>() {
                    @Override
                    public void onApiSuccess(ListUserNoticeResultData result) {
                        AirCommunityGetUserNoticeListBeanEvent event = new AirCommunityGetUserNoticeListBeanEvent(eventId);
                        event.setErrorCode(0);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setNotificationsBean(new NotificationsBean(result));
                        EventBus.getDefault().post(event);
                        DBCommunityHelper.dbAddNotifications(getRealmInstance(), result.notices, lastTime == -1);
                        // Only the first page triggers setNoticeRead, so later pages never re-mark
                        // notices.
                        if (lastTime == -1) {
                            setNoticeRead();
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunityGetUserNoticeListBeanEvent event = new AirCommunityGetUserNoticeListBeanEvent(eventId);
                        event.setErrorCode(-16017);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        error.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityGetUserNoticeListBeanEvent event = new AirCommunityGetUserNoticeListBeanEvent(eventId);
                        event.setErrorCode(-9998);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Marks every notice read on the server. On success it asks BackgroundTaskController to
     * refresh the unread count right away. Failures are only printed.
     */
    private void setNoticeRead() {
        AirRxNetworkHelper.pack(AirApi.setRead("all"), SetReadResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<SetReadResultData>() {
                    @Override
                    public void onApiSuccess(SetReadResultData result) {
                        BackgroundTaskController.getInstance().getUnReadNotificationCountNow();
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Worker for getContentPublished. It calls listMyUnlistShare for the page with size 20 and
     * posts the result as a ContentPublishedsBean, which is not stored. API failures use -16019.
     */
    private void getContentPublished(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        final int page = data.getInt(KEY_PAGE);
        AirRxNetworkHelper.pack(AirApi.listMyUnlistShare(page, 20), ListMyUnlistShareResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<ListMyUnlistShareResultData>() {
                    @Override
                    public void onApiSuccess(ListMyUnlistShareResultData result) {
                        AirCommunityContentPublishedEvent event = new AirCommunityContentPublishedEvent(eventId);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        ContentPublishedsBean contentPublishedsBean = new ContentPublishedsBean(result);
                        event.setContentPublishedsBean(contentPublishedsBean);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunityContentPublishedEvent event = new AirCommunityContentPublishedEvent(eventId);
                        event.setErrorCode(-16019);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        error.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityContentPublishedEvent event = new AirCommunityContentPublishedEvent(eventId);
                        event.setErrorCode(-9998);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        e.printStackTrace();
                    }
                });
    }


    /**
     * Worker for getRecoverCount. It posts result.count on success. API failures use -16020.
     */
    private void getRecoverCount(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        final String serial = data.getString(KEY_SERIAL);
        AirRxNetworkHelper.pack(AirApi.checkRecoverCount(serial), CheckRecoverCountResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<CheckRecoverCountResultData>() {
                    @Override
                    public void onApiSuccess(CheckRecoverCountResultData result) {
                        AirCommunityRecoverCountEvent event = new AirCommunityRecoverCountEvent(eventId);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        event.setCount(result.count);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunityRecoverCountEvent event = new AirCommunityRecoverCountEvent(eventId);
                        event.setErrorCode(-16020);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        error.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityRecoverCountEvent event = new AirCommunityRecoverCountEvent(eventId);
                        event.setErrorCode(-9998);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Worker for recover. It posts result.recover_count on success. API failures use -16021. A
     * plain error sets -9998 in both the error code and the detail error.
     */
    private void recover(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        final String serial = data.getString(KEY_SERIAL);
        AirRxNetworkHelper.pack(AirApi.recover(serial), RecoverResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<RecoverResultData>() {
                    @Override
                    public void onApiSuccess(RecoverResultData result) {
                        AirCommunityRecoveryEvent event = new AirCommunityRecoveryEvent(eventId);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        event.setCount(result.recover_count);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunityRecoveryEvent event = new AirCommunityRecoveryEvent(eventId);
                        event.setErrorCode(-16021);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        error.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityRecoveryEvent event = new AirCommunityRecoveryEvent(eventId);
                        event.setErrorCode(-9998);
                        event.setError(-9998);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Worker for getUser. It is cache only and answers synchronously. The result code goes through
     * setError: 0 with a User when a DBUser row exists, -9997 without one.
     */
    private void getUser(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        final int userId = data.getInt(KEY_USER_ID);
        AirCommunityGetUserEvent event;
        DBUser dbUser = DBCommunityHelper.dbQueryUser(getRealmInstance(), userId);
        if (dbUser != null) {
            // The row is wrapped in a User, so the event carries a model object rather than the
            // DBUser itself.
            User user = new User(dbUser);
            event = new AirCommunityGetUserEvent(eventId);
            event.setUser(user);
            event.setError(0);
            event.setResultType(AirCommunityEvent.ResultType.CACHE);
        } else {
            event = new AirCommunityGetUserEvent(eventId);
            event.setError(-9997);
            event.setResultType(AirCommunityEvent.ResultType.CACHE);
        }
        EventBus.getDefault().post(event);
    }

    /**
     * Worker for addUserInfo. It stores the account and posts nothing, so callers learn of the
     * change only through a later read.
     */
    private void addUserInfo(Bundle data) {
        final int eventId = data.getInt(KEY_EVENT_ID);
        // The cast relies on addUserInfo(int, ApiAccount) having put an ApiAccount under this key.
        ApiAccount account = (ApiAccount) data.getSerializable(KEY_API_ACCOUNT);
        DBCommunityHelper.dbAddUserInfo(getRealmInstance(), account);
    }

    /**
     * Posts a per-post change notice. The result type is reused as a refresh hint. For example,
     * doLike passes false and gets CACHE, meaning the change is local. Feed loads pass true and
     * get NETWORK after storing fresh server data. The error is always 0.
     */
    private void sendPostUpdateEvent(int eventId, String postId, boolean needRefreshView) {
        AirCommunityPostUpdateEvent event = new AirCommunityPostUpdateEvent(eventId);
        event.setPostId(postId);
        event.setResultType(needRefreshView ? AirCommunityEvent.ResultType.NETWORK : AirCommunityEvent.ResultType.CACHE);
        event.setError(0);
        EventBus.getDefault().post(event);
    }

    /**
     * Dispatches request messages on the controller thread. It is created only in
     * onLooperPrepared, where the thread's own looper is current.
     */
    private class CommunityHandler extends Handler {

        /**
         * The no-argument Handler constructor takes the calling thread's looper. That works here
         * only because onLooperPrepared runs on this HandlerThread.
         */
        public CommunityHandler() {
            super();
        }

        /**
         * Wraps the Bundle in a Message with msgId as what and queues it at the end, so requests
         * run in the order they were made. It returns sendMessage's result, which is false when
         * the looper is quitting.
         */
        public boolean enqueueMsg(int msgId, Bundle data) {
            if (hasMessages(msgId)) {
            }


            // obtainMessage takes a Message from the shared pool and sets its target to this
            // handler.
            Message msg = obtainMessage(msgId);
            msg.setData(data);
            boolean res = sendMessage(msg);
            // Logs the code and whether it was queued.
            sLogger.i("sendMessage Result" + msgId + res);
            return res;
        }

        /**
         * Runs on the controller thread for each queued request, one at a time. A worker finishes
         * before the next message or any Rx callback posted through execute begins.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every public method attaches a Bundle, so each worker gets its own argument set.
            Bundle data = msg.getData();
            switch (msg.what) {
                case COMMUNITY_REQUEST_GET_SELF_HOME_ALL_BEAN:
                    getSelfHomeAllBean(data);
                    break;
                case COMMUNITY_REQUEST_GET_SELF_HOME_POSTS_BEAN:
                    getSelfHomePostsBean(data);
                    break;
                case COMMUNITY_REQUEST_GET_CUSTOM_HOME_ALL_BEAN:
                    getCustomHomeAllBean(data);
                    break;
                case COMMUNITY_REQUEST_GET_CUSTOM_HOME_POSTS_BEAN:
                    getCustomHomePostsBean(data);
                    break;
                case COMMUNITY_REQUEST_GET_FOLLOWERS:
                    getFollowerBean(data);
                    break;
                case COMMUNITY_REQUEST_GET_FOLLOWINGS:
                    getFollowingBean(data);
                    break;
                case COMMUNITY_REQUEST_UPLOAD_AVATAR:
                    uploadAvatar(data);
                    break;
                case COMMUNITY_REQUEST_SET_NICKNAME:
                    setProfileNickName(data);
                    break;
                case COMMUNITY_REQUEST_SET_DESCRIPTION:
                    setProfileDescription(data);
                    break;
                case COMMUNITY_REQUEST_SET_GENDER:
                    setProfileGender(data);
                    break;
                case COMMUNITY_REQUEST_GET_COMMENT:
                    getComments(data);
                    break;
                case COMMUNITY_REQUEST_CREATE_COMMENT:
                    createComment(data);
                    break;
                case COMMUNITY_REQUEST_DELETE_COMMENT:
                    deleteComment(data);
                    break;
                case COMMUNITY_REQUEST_GET_USER_LIKE_POSTS_BEAN:
                    getUserLikePostsBean(data);
                    break;
                case COMMUNITY_REQUEST_GET_NEW_POSTS_BEAN:
                    getNewPostsBean(data);
                    break;
                case COMMUNITY_REQUEST_GET_HOT_POSTS_BEAN:
                    getHotPostsBean(data);
                    break;
                case COMMUNITY_REQUEST_GET_FOLLOW_POSTS_BEAN:
                    getFollowPostsBean(data);
                    break;
                case COMMUNITY_REQUEST_DELETE_POST:
                    deletePost(data);
                    break;
                case COMMUNITY_REQUEST_GET_HOME_USER_BEAN:
                    getHomeUserInfoBean(data);
                    break;

                case COMMUNITY_REQUEST_DO_LIKE:
                    doLike(data);
                    break;
                case COMMUNITY_REQUEST_UN_LIKE:
                    unLike(data);
                    break;
                case COMMUNITY_REQUEST_DO_FOLLOW:
                    doFollow(data);
                    break;
                case COMMUNITY_REQUEST_UN_FOLLOW:
                    unFollow(data);
                    break;
                case COMMUNITY_REQUEST_DO_FOLLOW_OFFICIAL:
                    doFollowOfficial(data);
                    break;
                case COMMUNITY_REQUEST_REPORT:
                    report(data);
                    break;
                case COMMUNITY_REQUEST_SET_PUBLIC:
                    setPublic(data);
                    break;
                case COMMUNITY_REQUEST_GET_BANNER:
                    getBanners(data);
                    break;
                case COMMUNITY_REQUEST_GET_POST_BEAN:
                    getPost(data);
                    break;
                case COMMUNITY_REQUEST_ADD_SHARE_OUT_RECORD:
                    addRecordShareOut(data);
                    break;
                case COMMUNITY_REQUEST_ADD_POST_VISIT:
                    addPostVisit(data);
                    break;
                case COMMUNITY_REQUEST_GET_UNREAD_ACTION_COUNT:
                    getUnReadActionCount(data);
                    break;
                case COMMUNITY_REQUEST_GET_LIST_USER_NOTICE:
                    getUserNoticeList(data);
                    break;
                case COMMUNITY_REQUEST_GET_CONTENT_PUBLISHED:
                    getContentPublished(data);
                    break;
                case COMMUNITY_REQUEST_GET_RECOVER_COUNT:
                    getRecoverCount(data);
                    break;
                case COMMUNITY_REQUEST_RECOVER:
                    recover(data);
                    break;
                case COMMUNITY_REQUEST_GET_USER_BEAN:
                    getUser(data);
                    break;
                //搜索相关
                case COMMUNITY_REQUEST_GET_SEARCH_RECOMMEND_TAGS:
                    getSearchRecommendTags(data);
                    break;
                case COMMUNITY_REQUEST_GET_SEARCH_TAGS:
                    getSearchTags(data);
                    break;
                case COMMUNITY_REQUEST_GET_SEARCH_TAG_INFO:
                    getSearchTagInfo(data);
                    break;
                case COMMUNITY_REQUEST_GET_SEARCH_RECOMMEND_USERS:
                    getSearchRecommendUsers(data);
                    break;
                case COMMUNITY_REQUEST_GET_SEARCH_USERS:
                    getSearchUsers(data);
                    break;
                //搜索历史记录
                case COMMUNITY_REQUEST_ADD_SEARCH_TAG_HISTORY:
                    addSearchTagHistory(data);
                    break;
                case COMMUNITY_REQUEST_GET_SEARCH_TAG_HISTORY:
                    getSearchTagHistory(data);
                    break;
                case COMMUNITY_REQUEST_DELETE_SEARCH_TAG_HISTORY:
                    deleteSearchTagHistory(data);
                    break;
                case COMMUNITY_REQUEST_DELETE_ALL_SEARCH_TAGS_HISTORY:
                    deleteAllSearchTagHistory(data);
                    break;
                case COMMUNITY_REQUEST_GET_TAG_POPULAR_POSTS:
                    getTagPopularPosts(data);
                    break;
                case COMMUNITY_REQUEST_GET_TAG_RECENT_POSTS:
                    getTagRecentPosts(data);
                    break;
                case COMMUNITY_REQUEST_TAG_ENTRY:
                    tagEntry(data);
                    break;
                case COMMUNITY_REQUEST_GET_FEED_RECOMMEND_USERS:
                    getFeedRecommendUsers(data);
                    break;
                case COMMUNITY_REQUEST_ADD_USERINFO:
                    addUserInfo(data);
                    break;
                // Unknown codes fall through here and are dropped silently, with no event.
                default:
                    break;

            }
        }
    }


}

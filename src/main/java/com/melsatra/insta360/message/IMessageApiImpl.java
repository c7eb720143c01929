/*
 * Makes the message module ready when it is built: it sets up MessageManager with the host's
 * dependency, then the IM UI kit with the custom attachment types, and registers three observers.
 * Each observer does the same thing, a local unread-update broadcast, whatever the event holds.
 * login reads the community user id from MessageManager, asks the app server for the matching IM
 * account through getIMUserInfo, and signs that account in to IM. getIMUserInfo runs the request
 * on an IO thread and calls its callback on the main thread.
 */
package com.melsatra.insta360.message;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.melsatra.insta360.message.analytics.MessageAnalyticsUtil;
import com.melsatra.insta360.message.bean.IMUserData;
import com.melsatra.insta360.message.bean.ResponseResult;
import com.melsatra.insta360.message.callback.GetIMUserCallback;
import com.melsatra.insta360.message.data.api.MessageApi;
import com.melsatra.insta360.message.p2p.P2PMessageActivity;
import com.melsatra.insta360.message.session.SessionListFragment;
import com.netease.nim.custom.SharePostAttachment;
import com.netease.nim.custom.WebviewAttachment;
import com.netease.nim.custom.parse.CustomAttachParser;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderSharePost;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderWebview;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Sets up IM for the module and signs the community user in to it. Every change of the unread
 * count is broadcast locally with ACTION_SESSION_UNREAD_UPDATE.
 */
public class IMessageApiImpl implements IMessageApi {

    /**
     * The broadcast has no extras, so a receiver reads the new count itself through
     * getTotalUnReadCount.
     */
    public static final String ACTION_SESSION_UNREAD_UPDATE = "session_unread_update_action";

    private final Context mContext;

    /**
     * Fires when recent contacts change, for example when a new message arrives or one is read.
     */
    private final Observer<List<RecentContact>> mRecentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recentContacts) {
            notifyUnreadCountChanged();
        }
    };

    /**
     * Deleting a session can drop its unread messages from the total, so this also broadcasts.
     */
    private final Observer<RecentContact> mRecentContactDeletedObserver = new Observer<RecentContact>() {
        @Override
        public void onEvent(RecentContact recentContact) {
            notifyUnreadCountChanged();
        }
    };

    /**
     * Broadcasts on every online status change, including changes that leave the count the same.
     */
    private final Observer<StatusCode> mOnlineStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode statusCode) {
            notifyUnreadCountChanged();
        }
    };

    public IMessageApiImpl(Context context, IMessageDependency dependency) {
        // Only the application context is kept, so this long-lived object does not hold on to an
        // Activity.
        mContext = context.getApplicationContext();
        // This has to come first, since login reads the community user id from MessageManager's
        // dependency.
        MessageManager.getInstance().init(context, dependency);

        NimUIKit.init();
        // The parser turns custom attachment payloads into attachment objects, and the two view
        // holders below draw those objects in the chat list.
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        NimUIKit.registerMsgItemViewHolder(SharePostAttachment.class, MsgViewHolderSharePost.class);
        NimUIKit.registerMsgItemViewHolder(WebviewAttachment.class, MsgViewHolderWebview.class);

        MsgServiceObserve msgServiceObserve = NIMClient.getService(MsgServiceObserve.class);
        // The true flag registers the observer.
        msgServiceObserve.observeRecentContact(mRecentContactObserver, true);
        msgServiceObserve.observeRecentContactDeleted(mRecentContactDeletedObserver, true);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(mOnlineStatusObserver, true);

        // a community user still signed in from the last run is signed in to IM again
        if (dependency.getCommunityUUID() != -1) {
            login();
        }
    }

    private void notifyUnreadCountChanged() {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(ACTION_SESSION_UNREAD_UPDATE));
    }

    @Override
    public Fragment getSessionListFragment() {
        return new SessionListFragment();
    }

    @Override
    public int getTotalUnReadCount() {
        return NIMClient.getService(MsgService.class).getTotalUnreadCount();
    }

    /**
     * The app server gives the IM account and token of the signed-in community user.
     */
    @Override
    public void login() {
        int uuid = MessageManager.getInstance().getDependency().getCommunityUUID();
        // -1 means no community user is signed in; nothing is requested and IM stays as it is.
        if (uuid == -1) {
            return;
        }
        getIMUserInfo(uuid, new GetIMUserCallback() {
            @Override
            public void getIMUserSuccess(IMUserData userData) {
                // The account id and token come from the app server's reply, not from the
                // community user id.
                NIMClient.getService(AuthService.class).login(new LoginInfo(userData.getAccid(), userData.getToken()));
            }

            @Override
            public void getIMUserFailed(String failedMsg) {
                // IM stays signed out until the next community login
            }
        });
    }

    @Override
    public void logout() {
        NIMClient.getService(AuthService.class).logout();
    }

    @Override
    public void getIMUserInfo(int userId, final GetIMUserCallback callback) {
        Observable<ResponseResult<IMUserData>> observable = MessageApi.getInstance().getIMUserInfo(userId);
        // When MessageApi gives no observable, the callback fails at once on the caller's thread,
        // before any thread switch.
        if (observable == null) {
            callback.getIMUserFailed("no retrofit");
            return;
        }
        // The request runs on the IO scheduler and the results come back on the main thread, so a
        // callback may touch views.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseResult<IMUserData>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.getIMUserFailed(e.getMessage());
                    }

                    @Override
                    public void onNext(ResponseResult<IMUserData> result) {
                        // A reply marked successful but carrying no data still counts as a failure
                        // and passes on the server's error message.
                        if (result.isSuccess() && result.getData() != null) {
                            callback.getIMUserSuccess(result.getData());
                        } else {
                            callback.getIMUserFailed(result.getErrorMsg());
                        }
                    }
                });
    }

    @Override
    public void startP2PMessageActivity(Context context, String sessionID, String nickName) {
        // PROFILE_ENTRY records where the chat was opened from, for analytics.
        P2PMessageActivity.start(context, sessionID, nickName, MessageAnalyticsUtil.PROFILE_ENTRY);
    }
}

/*
 * Stand-in for the NetEase NIM SDK: the IM server and this device's client in one, in memory.
 * The server keeps every account's history, conversations and black list; the client is signed in
 * as one account at a time. A message to an account that is not signed in here waits on the
 * server and reaches that account's observers when it signs in (like offline messages).
 * Observers and callbacks run on the main thread.
 */
package com.netease.nimlib.local;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LocalIm implements AuthService, AuthServiceObserver, MsgService, MsgServiceObserve,
        FriendService, UserService {

    /**
     * The code a send fails with when the receiver has blocked the sender.
     */
    public static final int CODE_IN_BLACK_LIST = 7101;
    public static final int CODE_NOT_LOGGED_IN = 1000;
    public static final int CODE_BAD_LOGIN = 302;

    private static final LocalIm sInstance = new LocalIm();

    private static class Account {
        final LocalUser user;
        final Map<String, List<LocalMessage>> history = new HashMap<>();
        final Map<String, LocalRecentContact> recents = new HashMap<>();
        final Set<String> blackList = new HashSet<>();
        final List<LocalMessage> pendingMessages = new ArrayList<>();
        final List<MessageReceipt> pendingReceipts = new ArrayList<>();

        Account(String id) {
            user = new LocalUser(id);
        }

        String id() {
            return user.getAccount();
        }

        List<LocalMessage> history(String sessionId) {
            List<LocalMessage> list = history.get(sessionId);
            if (list == null) {
                list = new ArrayList<>();
                history.put(sessionId, list);
            }
            return list;
        }
    }

    private final Map<String, Account> mAccounts = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private Account mCurrent;
    private StatusCode mStatus = StatusCode.UNLOGIN;
    private String mChattingAccount = MSG_CHATTING_ACCOUNT_NONE;
    private MsgAttachmentParser mParser;

    private final List<Observer<StatusCode>> mStatusObservers = new ArrayList<>();
    private final List<Observer<LoginSyncStatus>> mSyncObservers = new ArrayList<>();
    private final List<Observer<List<IMMessage>>> mReceiveObservers = new ArrayList<>();
    private final List<Observer<List<MessageReceipt>>> mReceiptObservers = new ArrayList<>();
    private final List<Observer<List<RecentContact>>> mRecentObservers = new ArrayList<>();
    private final List<Observer<RecentContact>> mRecentDeletedObservers = new ArrayList<>();
    private final List<Observer<IMMessage>> mMsgStatusObservers = new ArrayList<>();

    private LocalIm() {
    }

    public static LocalIm get() {
        return sInstance;
    }

    public synchronized StatusCode getStatus() {
        return mStatus;
    }

    /**
     * The signed-in account, or null.
     */
    public synchronized String getAccount() {
        return mCurrent == null ? null : mCurrent.id();
    }

    private Account account(String id) {
        Account account = mAccounts.get(id);
        if (account == null) {
            account = new Account(id);
            mAccounts.put(id, account);
        }
        return account;
    }

    private static <T> void register(List<T> observers, T observer, boolean register) {
        synchronized (observers) {
            if (register) {
                if (!observers.contains(observer)) {
                    observers.add(observer);
                }
            } else {
                observers.remove(observer);
            }
        }
    }

    private <T> void notify(final List<Observer<T>> observers, final T event) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<Observer<T>> copy;
                synchronized (observers) {
                    copy = new ArrayList<>(observers);
                }
                for (Observer<T> observer : copy) {
                    observer.onEvent(event);
                }
            }
        });
    }

    private void setStatus(StatusCode status) {
        mStatus = status;
        notify(mStatusObservers, status);
    }

    // ---------------- AuthService ----------------

    @Override
    public synchronized InvocationFuture<LoginInfo> login(LoginInfo info) {
        // Any non-empty token signs in here, because nothing is checked against a stored
        // credential, whereas the SDK has the server verify the token and fails with 302 when it
        // does not match.
        if (info == null || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            setStatus(StatusCode.PWD_ERROR);
            return LocalFuture.failed(CODE_BAD_LOGIN);
        }
        if (mCurrent != null) {
            logout();
        }
        setStatus(StatusCode.LOGINING);
        mCurrent = account(info.getAccount());
        setStatus(StatusCode.LOGINED);

        // hand over what arrived while the account was not signed in here
        notify(mSyncObservers, LoginSyncStatus.BEGIN_SYNC);
        if (!mCurrent.pendingMessages.isEmpty()) {
            notify(mReceiveObservers, new ArrayList<IMMessage>(mCurrent.pendingMessages));
            mCurrent.pendingMessages.clear();
        }
        if (!mCurrent.pendingReceipts.isEmpty()) {
            notify(mReceiptObservers, new ArrayList<>(mCurrent.pendingReceipts));
            mCurrent.pendingReceipts.clear();
        }
        if (!mCurrent.recents.isEmpty()) {
            notify(mRecentObservers, new ArrayList<RecentContact>(mCurrent.recents.values()));
        }
        notify(mSyncObservers, LoginSyncStatus.SYNC_COMPLETED);
        return LocalFuture.success(info);
    }

    @Override
    public synchronized void logout() {
        if (mCurrent == null) {
            return;
        }
        mCurrent = null;
        mChattingAccount = MSG_CHATTING_ACCOUNT_NONE;
        setStatus(StatusCode.UNLOGIN);
        notify(mSyncObservers, LoginSyncStatus.NO_BEGIN);
    }

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        register(mStatusObservers, observer, register);
    }

    @Override
    public void observeLoginSyncDataStatus(Observer<LoginSyncStatus> observer, boolean register) {
        register(mSyncObservers, observer, register);
    }

    // ---------------- MsgService ----------------

    @Override
    public synchronized InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        if (mCurrent == null) {
            message.setStatus(MsgStatusEnum.fail);
            notify(mMsgStatusObservers, message);
            return LocalFuture.failed(CODE_NOT_LOGGED_IN);
        }
        LocalMessage sent = (LocalMessage) message;
        sent.setFromAccount(mCurrent.id());
        Account receiver = account(sent.getSessionId());
        boolean blocked = receiver.blackList.contains(mCurrent.id());
        sent.setStatus(blocked ? MsgStatusEnum.fail : MsgStatusEnum.success);
        if (!resend || !mCurrent.history(sent.getSessionId()).contains(sent)) {
            mCurrent.history(sent.getSessionId()).add(sent);
        }
        LocalRecentContact recent = putRecent(mCurrent, sent);
        notify(mMsgStatusObservers, message);
        notify(mRecentObservers, Collections.<RecentContact>singletonList(recent));
        if (blocked) {
            return LocalFuture.failed(CODE_IN_BLACK_LIST);
        }

        MsgAttachment attachment = null;
        if (sent.getAttachment() != null && mParser != null) {
            attachment = mParser.parse(sent.getAttachment().toJson(true));
        }
        deliver(receiver, sent.incomingCopy(attachment));
        return LocalFuture.success(null);
    }

    /**
     * Stores a message in the receiver's history and conversation; observers hear of it now if
     * the receiver is signed in here, else at its next sign-in.
     */
    private void deliver(Account receiver, LocalMessage message) {
        receiver.history(message.getSessionId()).add(message);
        LocalRecentContact recent = putRecent(receiver, message);
        if (receiver == mCurrent) {
            notify(mReceiveObservers, Collections.<IMMessage>singletonList(message));
            notify(mRecentObservers, Collections.<RecentContact>singletonList(recent));
        } else {
            receiver.pendingMessages.add(message);
        }
    }

    private LocalRecentContact putRecent(Account owner, LocalMessage message) {
        LocalRecentContact recent = owner.recents.get(message.getSessionId());
        if (recent == null) {
            recent = new LocalRecentContact(message.getSessionId(), message.getSessionType());
            owner.recents.put(message.getSessionId(), recent);
        }
        recent.last = message;
        boolean chatting = owner == mCurrent && message.getSessionId().equals(mChattingAccount);
        if (message.countsAsUnread() && !chatting) {
            recent.unreadCount++;
        }
        return recent;
    }

    @Override
    public synchronized InvocationFuture<Void> saveMessageToLocal(IMMessage message, boolean notify) {
        if (mCurrent == null) {
            return LocalFuture.failed(CODE_NOT_LOGGED_IN);
        }
        LocalMessage saved = (LocalMessage) message;
        mCurrent.history(saved.getSessionId()).add(saved);
        LocalRecentContact recent = putRecent(mCurrent, saved);
        if (notify) {
            notify(mReceiveObservers, Collections.<IMMessage>singletonList(message));
            notify(mRecentObservers, Collections.<RecentContact>singletonList(recent));
        }
        return LocalFuture.success(null);
    }

    @Override
    public synchronized void updateIMMessageStatus(IMMessage message) {
        if (mCurrent == null) {
            return;
        }
        for (LocalMessage stored : mCurrent.history(message.getSessionId())) {
            if (stored.getUuid().equals(message.getUuid())) {
                stored.setStatus(message.getStatus());
                LocalRecentContact recent = mCurrent.recents.get(message.getSessionId());
                if (recent != null && recent.last == stored) {
                    notify(mRecentObservers, Collections.<RecentContact>singletonList(recent));
                }
                return;
            }
        }
    }

    @Override
    public synchronized void setChattingAccount(String account, SessionTypeEnum sessionType) {
        mChattingAccount = account == null ? MSG_CHATTING_ACCOUNT_NONE : account;
        if (!MSG_CHATTING_ACCOUNT_NONE.equals(mChattingAccount)) {
            clearUnreadCount(mChattingAccount, sessionType);
        }
    }

    @Override
    public synchronized int getTotalUnreadCount() {
        int count = 0;
        if (mCurrent != null) {
            for (LocalRecentContact recent : mCurrent.recents.values()) {
                count += recent.unreadCount;
            }
        }
        return count;
    }

    @Override
    public synchronized void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        LocalRecentContact recent = mCurrent == null ? null : mCurrent.recents.get(account);
        if (recent != null && recent.unreadCount != 0) {
            recent.unreadCount = 0;
            notify(mRecentObservers, Collections.<RecentContact>singletonList(recent));
        }
    }

    @Override
    public synchronized void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        mParser = parser;
    }

    /**
     * Newest conversation first.
     */
    @Override
    public synchronized InvocationFuture<List<RecentContact>> queryRecentContacts() {
        List<RecentContact> list = new ArrayList<>();
        if (mCurrent != null) {
            list.addAll(mCurrent.recents.values());
        }
        Collections.sort(list, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact a, RecentContact b) {
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        return LocalFuture.success(list);
    }

    @Override
    public synchronized void deleteRecentContact2(String account, SessionTypeEnum sessionType) {
        LocalRecentContact recent = mCurrent == null ? null : mCurrent.recents.remove(account);
        if (recent != null) {
            notify(mRecentDeletedObservers, (RecentContact) recent);
        }
    }

    @Override
    public synchronized void clearChattingHistory(String account, SessionTypeEnum sessionType) {
        if (mCurrent != null) {
            mCurrent.history.remove(account);
        }
    }

    /**
     * An anchor with time 0 stands for the newest end of the history.
     */
    @Override
    public synchronized InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                                           int limit, boolean asc) {
        List<IMMessage> found = new ArrayList<>();
        if (mCurrent != null) {
            for (LocalMessage message : mCurrent.history(anchor.getSessionId())) {
                if (message.getUuid().equals(anchor.getUuid())) {
                    continue;
                }
                if (anchor.getTime() == 0
                        || (direction == QueryDirectionEnum.QUERY_OLD ? message.getTime() <= anchor.getTime()
                        : message.getTime() >= anchor.getTime())) {
                    found.add(message);
                }
            }
        }
        // history is in time order: old queries keep the newest end, new queries the oldest end
        boolean fromEnd = direction == QueryDirectionEnum.QUERY_OLD || anchor.getTime() == 0;
        if (found.size() > limit) {
            found = fromEnd ? new ArrayList<>(found.subList(found.size() - limit, found.size()))
                    : new ArrayList<>(found.subList(0, limit));
        }
        if (!asc) {
            Collections.reverse(found);
        }
        return LocalFuture.success(found);
    }

    /**
     * Tells the other side that the messages of this session up to message have been read.
     */
    @Override
    public synchronized InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage message) {
        if (mCurrent == null) {
            return LocalFuture.failed(CODE_NOT_LOGGED_IN);
        }
        Account other = account(sessionId);
        for (LocalMessage sent : other.history(mCurrent.id())) {
            if (sent.getDirect() == MsgDirectionEnum.Out && sent.getTime() <= message.getTime()) {
                sent.setRemoteRead(true);
            }
        }
        MessageReceipt receipt = new MessageReceipt(mCurrent.id(), message.getTime());
        if (other == mCurrent) {
            notify(mReceiptObservers, Collections.singletonList(receipt));
        } else {
            other.pendingReceipts.add(receipt);
        }
        return LocalFuture.success(null);
    }

    // ---------------- MsgServiceObserve ----------------

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        register(mReceiveObservers, observer, register);
    }

    @Override
    public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
        register(mReceiptObservers, observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        register(mRecentObservers, observer, register);
    }

    @Override
    public void observeRecentContactDeleted(Observer<RecentContact> observer, boolean register) {
        register(mRecentDeletedObservers, observer, register);
    }

    @Override
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        register(mMsgStatusObservers, observer, register);
    }

    // ---------------- FriendService ----------------

    @Override
    public synchronized boolean isInBlackList(String account) {
        return mCurrent != null && mCurrent.blackList.contains(account);
    }

    @Override
    public synchronized InvocationFuture<Void> addToBlackList(String account) {
        if (mCurrent == null) {
            return LocalFuture.failed(CODE_NOT_LOGGED_IN);
        }
        mCurrent.blackList.add(account);
        return LocalFuture.success(null);
    }

    @Override
    public synchronized InvocationFuture<Void> removeFromBlackList(String account) {
        if (mCurrent == null) {
            return LocalFuture.failed(CODE_NOT_LOGGED_IN);
        }
        mCurrent.blackList.remove(account);
        return LocalFuture.success(null);
    }

    // ---------------- UserService ----------------

    @Override
    public synchronized NimUserInfo getUserInfo(String account) {
        Account known = mAccounts.get(account);
        return known == null ? null : known.user;
    }
}

/*
 * Mirrors the NIM recent contacts of the signed-in account in mItems and pushes them to the view
 * sorted newest first. The constructor registers four observers, shows the current status and
 * loads the list. Contact changes are merged by contact id and session type, deletions remove the
 * matching row, and message status updates refresh a single row. Online-status changes update the
 * status view and either reload or clear the list.
 */
package com.melsatra.insta360.message.session;

import android.content.Context;

import com.melsatra.message.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the conversations of the signed-in account, newest first, and the sign-in state in the
 * view.
 */
public class SessionListPresenter implements SessionListContract.Presenter {

    private final Context mContext;
    private final SessionListContract.View mView;
    private final List<RecentContact> mItems = new ArrayList<>();

    /**
     * An existing row is replaced and a new one appended, then the whole list is sorted again; for
     * example, a new message from account A updates A's row, and the sort moves it to the top.
     */
    private final Observer<List<RecentContact>> mRecentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> changed) {
            for (RecentContact recent : changed) {
                int index = indexOf(recent.getContactId(), recent.getSessionType());
                if (index >= 0) {
                    mItems.set(index, recent);
                } else {
                    mItems.add(recent);
                }
            }
            refreshMessage();
        }
    };

    /**
     * Deleting a contact that has no row here does nothing and does not refresh the view.
     */
    private final Observer<RecentContact> mRecentContactDeletedObserver = new Observer<RecentContact>() {
        @Override
        public void onEvent(RecentContact recent) {
            int index = indexOf(recent.getContactId(), recent.getSessionType());
            if (index >= 0) {
                mItems.remove(index);
                refreshMessage();
            }
        }
    };

    /**
     * A single row is refreshed only when the message whose status changed is that row's latest
     * message; status changes of other messages leave the list alone.
     */
    private final Observer<IMMessage> mMessageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            int index = indexOf(message.getSessionId(), message.getSessionType());
            if (index >= 0 && message.getUuid().equals(mItems.get(index).getRecentMessageId())) {
                mView.refreshViewHolderByIndex(index);
            }
        }
    };

    /**
     * LOGINED reloads the whole list from NIM and UNLOGIN empties it; any other state only updates
     * the status view.
     */
    private final Observer<StatusCode> mOnlineStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            showStatus(code);
            if (code == StatusCode.LOGINED) {
                loadRecentContacts();
            } else if (code == StatusCode.UNLOGIN) {
                mItems.clear();
                refreshMessage();
            }
        }
    };

    public SessionListPresenter(Context context, SessionListContract.View view) {
        mContext = context;
        mView = view;
        // Observers are registered before the first query; when the query result arrives it
        // replaces the whole list with what NIM returns.
        registerObservers(true);
        showStatus(NIMClient.getStatus());
        loadRecentContacts();
    }

    private void registerObservers(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeRecentContact(mRecentContactObserver, register);
        service.observeRecentContactDeleted(mRecentContactDeletedObserver, register);
        service.observeMsgStatus(mMessageStatusObserver, register);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(mOnlineStatusObserver, register);
    }

    private void loadRecentContacts() {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallback<List<RecentContact>>() {
            @Override
            public void onSuccess(List<RecentContact> recents) {
                // The query result replaces everything held, including rows that observers merged
                // in meanwhile.
                mItems.clear();
                mItems.addAll(recents);
                refreshMessage();
            }

            @Override
            public void onFailed(int code) {
                // the list keeps what it shows; the next change of the conversations refreshes it
            }

            @Override
            public void onException(Throwable exception) {
                exception.printStackTrace();
            }
        });
    }

    private void showStatus(StatusCode code) {
        // KICKOUT goes to the view's kickOut instead of a status text, and every state other than
        // the four listed, UNLOGIN among them, shows the not-signed-in text.
        switch (code) {
            case LOGINED:
                mView.hideStatusView();
                break;
            case LOGINING:
                mView.showStatusView(mContext.getString(R.string.message_status_logining));
                break;
            case KICKOUT:
                mView.kickOut(code);
                break;
            case PWD_ERROR:
                mView.showStatusView(mContext.getString(R.string.message_status_login_failed));
                break;
            default:
                mView.showStatusView(mContext.getString(R.string.message_status_unlogin));
                break;
        }
    }

    /**
     * Linear search that returns -1 when no row matches; a row is keyed by contact id and session
     * type together, so the same id under two session types gives two rows.
     */
    private int indexOf(String contactId, SessionTypeEnum sessionType) {
        for (int i = 0; i < mItems.size(); i++) {
            RecentContact item = mItems.get(i);
            if (item.getContactId().equals(contactId) && item.getSessionType() == sessionType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sorts in place by last message time, descending; Long.compare avoids the overflow that
     * subtracting two times could cause. The same list object is handed to the view on every
     * refresh.
     */
    private void refreshMessage() {
        Collections.sort(mItems, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact a, RecentContact b) {
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        mView.refreshMessage(mItems);
    }

    @Override
    public void deleteSession(String contactId) {
        // The session type comes from the first row with this contact id and falls back to P2P
        // when none is held; the row itself leaves mItems only when the deleted observer fires.
        SessionTypeEnum sessionType = SessionTypeEnum.P2P;
        for (RecentContact item : mItems) {
            if (item.getContactId().equals(contactId)) {
                sessionType = item.getSessionType();
                break;
            }
        }
        NIMClient.getService(MsgService.class).deleteRecentContact2(contactId, sessionType);
    }

    @Override
    public void release() {
        registerObservers(false);
    }
}

/*
 * Stand-in for the NetEase NIM UIKit (a source module, never published): only what the message
 * module calls, on the in-memory NIM stand-in.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * The message list of a chat screen: the RecyclerView found in the root view shows the history of
 * the conversation and the messages sent and received while the screen is open.
 */
public class MessageListPanelEx {

    private static final int LOAD_MESSAGE_COUNT = 100;

    private Container mContainer;
    private final RecyclerView mMessageListView;
    private final List<IMMessage> mItems = new ArrayList<>();
    private final MsgAdapter mAdapter;

    private final Observer<IMMessage> mMessageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            int index = indexOf(message.getUuid());
            if (index >= 0) {
                mItems.get(index).setStatus(message.getStatus());
                mAdapter.notifyItemChanged(index);
            }
        }
    };

    /**
     * The recordOnly and remote arguments are ignored in this stub, so history always comes from
     * the local query, whereas the UIKit panel pulls history from the server when remote is set.
     */
    public MessageListPanelEx(Container container, View rootView, IMMessage anchor, boolean recordOnly, boolean remote) {
        mContainer = container;
        mMessageListView = findRecyclerView(rootView);
        mMessageListView.setLayoutManager(new LinearLayoutManager(container.activity));
        mAdapter = new MsgAdapter(mMessageListView, mItems);
        mMessageListView.setAdapter(mAdapter);
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(mMessageStatusObserver, true);
        loadMessages(anchor);
    }

    private static RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecyclerView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The newest messages, or those up to the anchor when there is one.
     */
    private void loadMessages(IMMessage anchor) {
        if (anchor == null) {
            anchor = MessageBuilder.createEmptyMessage(mContainer.account, mContainer.sessionType, 0);
        }
        final Container container = mContainer;
        NIMClient.getService(MsgService.class)
                .queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, LOAD_MESSAGE_COUNT, true)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> messages) {
                        if (container != mContainer) {
                            return;
                        }
                        mItems.clear();
                        mItems.addAll(messages);
                        mAdapter.notifyDataSetChanged();
                        scrollToBottom();
                    }

                    @Override
                    public void onFailed(int code) {
                    }

                    @Override
                    public void onException(Throwable exception) {
                    }
                });
    }

    public void reload(Container container, IMMessage anchor) {
        mContainer = container;
        mItems.clear();
        mAdapter.notifyDataSetChanged();
        loadMessages(anchor);
    }

    private int indexOf(String uuid) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getUuid().equals(uuid)) {
                return i;
            }
        }
        return -1;
    }

    private boolean isMyMessage(IMMessage message) {
        return message.getSessionType() == mContainer.sessionType && message.getSessionId() != null
                && message.getSessionId().equals(mContainer.account);
    }

    public void onIncomingMessage(List<IMMessage> messages) {
        boolean added = false;
        for (IMMessage message : messages) {
            if (isMyMessage(message) && indexOf(message.getUuid()) < 0) {
                mItems.add(message);
                added = true;
            }
        }
        if (added) {
            mAdapter.notifyDataSetChanged();
            scrollToBottom();
        }
    }

    public void onMsgSend(IMMessage message) {
        if (indexOf(message.getUuid()) < 0) {
            mItems.add(message);
            mAdapter.notifyItemInserted(mItems.size() - 1);
        }
        scrollToBottom();
    }

    public void refreshMessageList() {
        mAdapter.notifyDataSetChanged();
    }

    public void scrollToBottom() {
        if (!mItems.isEmpty()) {
            mMessageListView.scrollToPosition(mItems.size() - 1);
        }
    }

    /**
     * Tells the other side that everything received up to the last message has been read.
     */
    public void sendReceipt() {
        if (!NimUIKitImpl.getOptions().shouldHandleReceipt || mContainer.account == null) {
            return;
        }
        for (int i = mItems.size() - 1; i >= 0; i--) {
            IMMessage message = mItems.get(i);
            if (message.getDirect() == MsgDirectionEnum.In) {
                NIMClient.getService(MsgService.class).sendMessageReceipt(mContainer.account, message);
                return;
            }
        }
    }

    /**
     * Read states of sent messages changed.
     */
    public void receiveReceipt() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Read states of sent messages may have changed while the screen was away.
     */
    public void onResume() {
        mAdapter.notifyDataSetChanged();
    }

    public void onPause() {
        mMessageListView.stopScroll();
    }

    public void onDestroy() {
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(mMessageStatusObserver, false);
    }

    /**
     * The list has nothing to close on back.
     */
    public boolean onBackPressed() {
        return false;
    }
}

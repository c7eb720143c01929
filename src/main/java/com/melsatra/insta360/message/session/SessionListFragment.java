/*
 * Shows the user's recent chat sessions as a list and lets them open or delete one.
 * onActivityCreated looks up the views, then either builds the list at once or waits, behind a
 * progress dialog, for login data sync to finish. initMessageList wires mItems, the adapter, the
 * click callback and the touch listener, then creates the SessionListPresenter last. The
 * SessionListContract.View methods then refill mItems, refresh single rows and show or hide the
 * status label. Taps go through mCallback to open a one-to-one chat, and long presses ask for
 * confirmation before the presenter deletes the session.
 */
package com.melsatra.insta360.message.session;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatra.insta360.message.MessageManager;
import com.melsatra.insta360.message.analytics.MessageAnalyticsUtil;
import com.melsatra.insta360.message.analytics.MessageUmengAnalytics;
import com.melsatra.insta360.message.callback.DialogActionCallBack;
import com.melsatra.insta360.message.p2p.P2PMessageActivity;
import com.melsatra.message.R;
import com.netease.nim.custom.CustomAttachment;
import com.netease.nim.uikit.api.model.main.LoginSyncDataStatusObserver;
import com.netease.nim.uikit.business.recent.RecentContactsCallback;
import com.netease.nim.uikit.business.recent.adapter.RecentContactAdapter;
import com.netease.nim.uikit.common.fragment.TFragment;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.recyclerview.listener.SimpleClickListener;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

/**
 * 会话列表
 */
public class SessionListFragment extends TFragment implements SessionListContract.View {
    /**
     * 联系人列表
     */
    private RecyclerView mRecyclerView;
    /**
     * 最近联系人列表数据
     */
    private List<RecentContact> mItems;
    private TextView mStatusTv;

    private View mEmptyBg;

    private RecentContactsCallback mCallback;

    private RecentContactAdapter mAdapter;
    private SessionListPresenter mPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View rootView = inflater.inflate(R
                .layout.nim_recent_contacts, container, false);
        TextView recentContactsEmptyContent = (TextView) rootView.findViewById(R.id.message_list_empty_hint);
        recentContactsEmptyContent.setText(getActivity().getString(R.string.nothing_hear));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before initMessageList, which uses mRecyclerView, and after onCreateView has
        // produced the root view.
        findViews();
        // 等待同步数据完成
        boolean isSyncDataComplete = LoginSyncDataStatusObserver.getInstance().observeSyncDataCompletedEvent(
                new Observer<Void>() {
                    @Override
                    public void onEvent(Void v) {
                        // The list is built before the dialog is dismissed, so the user never sees
                        // the fragment without its adapter.
                        initMessageList();
                        DialogMaker.dismissProgressDialog();
                    }
                });
        // The observer is kept only while a sync runs; the return value decides whether to wait behind
        // a modal dialog or build the list at once.
        if (!isSyncDataComplete) {
            // The dialog has an empty message and cannot be dismissed by touching outside, so it
            // stays up until the sync observer dismisses it.
            DialogMaker.showProgressDialog(getActivity(), "").setCanceledOnTouchOutside(false);
        } else {
            initMessageList();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the pause call below so analytics sees matching fragment start and end
        // events.
        MessageUmengAnalytics.onFragmentResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MessageUmengAnalytics.onFragmentPause(this);
    }

    /**
     * Asks for confirmation through the host's dialog dependency. Only the confirm branch deletes,
     * passing just the contact id to the presenter and then logging the delete. Cancel does
     * nothing.
     */
    private void showDeleteSessionDialog(final RecentContact recentContact) {
        String title = getActivity().getString(R.string.delete_session_hint);
        MessageManager.getInstance().getDependency().showConfirmDialog(getActivity(), title, new DialogActionCallBack() {
            @Override
            public void doConfirm() {
                mPresenter.deleteSession(recentContact.getContactId());
                MessageUmengAnalytics.Message_PrivateMessageListDelete();
            }

            @Override
            public void doCancel() {

            }
        });
    }

    /**
     * Redraws every row, then shows the empty background only when mItems has no entries. It needs
     * mItems and mAdapter, so it only works after initMessageList.
     */
    private void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();

        boolean empty = mItems.isEmpty();
        mEmptyBg.setVisibility(empty ? View.VISIBLE : View.GONE);
    }


    private void findViews() {
        mRecyclerView = (RecyclerView) findView(R.id.recycler_view);
        mEmptyBg = findView(R.id.emptyBg);
        mStatusTv = (TextView) findView(R.id.tv_status_desc_label);
    }

    /**
     * Tap forwards the row's contact to mCallback, which is null until initMessageList runs. Long
     * press opens the delete dialog. Clicks on child views are ignored.
     */
    private SimpleClickListener<RecentContactAdapter> mTouchListener =
            new SimpleClickListener<RecentContactAdapter>() {
                @Override
                public void onItemClick(RecentContactAdapter adapter, View view, int position) {
                    if (mCallback != null) {
                        RecentContact recent = adapter.getItem(position);
                        mCallback.onItemClick(recent);
                    }
                }

                @Override
                public void onItemLongClick(RecentContactAdapter adapter, View view, int position) {
                    RecentContact recent = adapter.getItem(position);
                    showDeleteSessionDialog(recent);
                }

                @Override
                public void onItemChildClick(RecentContactAdapter adapter, View view, int position) {

                }

                @Override
                public void onItemChildLongClick(RecentContactAdapter adapter, View view, int position) {

                }
            };


    /**
     * Order matters here. The callback must exist before setCallback is called on the adapter, and
     * the presenter is created last so its calls into this view find the adapter already built.
     */
    private void initMessageList() {
        mItems = new ArrayList<>();
        initCallBack();
        mAdapter = new RecentContactAdapter(mRecyclerView, mItems);
        mAdapter.setCallback(mCallback);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addOnItemTouchListener(mTouchListener);
        OverScrollDecoratorHelper.setUpOverScroll(mRecyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);

        mPresenter = new SessionListPresenter(getActivity(), this);
    }

    /**
     * Builds the callback only once; later calls keep the same instance.
     */
    private void initCallBack() {
        /**
         * 最近联系人列表点击事件响应
         */
        if (mCallback == null) {
            mCallback = new RecentContactsCallback() {
                @Override
                public void onRecentContactsLoaded() {
                    // 最近联系人列表加载完毕
                }

                @Override
                public void onUnreadCountChange(int unreadCount) {
                }

                @Override
                public void onItemClick(RecentContact recent) {
                    // Only P2P sessions open a chat screen. Team sessions and any other session
                    // type do nothing.
                    switch (recent.getSessionType()) {
                        case Team:
                            break;
                        case P2P:
                            P2PMessageActivity.start(getActivity(), recent.getContactId(), null, MessageAnalyticsUtil.SESSION_ENTRY);
                            break;
                    }
                }

                @Override
                public String getDigestOfAttachment(RecentContact recentContact, MsgAttachment attachment) {
                    // Custom attachments are summarised by their title. Every other attachment
                    // type gets null.
                    if (attachment instanceof CustomAttachment) {
                        CustomAttachment customAttachment = (CustomAttachment) attachment;
                        return customAttachment.getTitle();
                    } else {
                        return null;
                    }
                }

                @Override
                public String getDigestOfTipMsg(RecentContact recent) {
                    return null;
                }
            };
        }
    }

    @Override
    public void refreshViewHolderByIndex(final int index) {
        // Posts to the UI thread, so the presenter may call this from another thread. The index is
        // final so the Runnable can capture it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyItemChanged(index);
            }
        });
    }

    @Override
    public void refreshMessage(List<RecentContact> items) {
        // Refills mItems in place rather than assigning a new list. mItems is the same list object
        // that was handed to the adapter in initMessageList.
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void showStatusView(String status) {
        mStatusTv.setVisibility(View.VISIBLE);
        mStatusTv.setText(status);
    }

    @Override
    public void hideStatusView() {
        mStatusTv.setVisibility(View.GONE);
    }

    @Override
    public void kickOut(StatusCode code) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mPresenter stays null if the view is destroyed before data sync completed, since only
        // initMessageList creates it.
        if (mPresenter != null) {
            mPresenter.release();
        }
    }
}

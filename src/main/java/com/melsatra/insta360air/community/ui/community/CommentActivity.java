/*
 * Shows the comment list of one post, with pull-to-refresh, paging, a composer for new comments or
 * replies, and a per-comment menu to delete or report. Each request to AirCommunityController is
 * tagged with a fresh id from AirApplication.getEventId() and stored in a field. Results arrive
 * later as EventBus events on the main thread, and each handler acts only on events whose id
 * matches the stored one, so answers to superseded requests are dropped. Adapter sections are
 * addressed by the keys "empty", "comment" and "footer", and onDataChanged keeps the footer and
 * empty view in step with the comment section.
 */
package com.melsatra.insta360air.community.ui.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360air.community.event.AirCommunityCommentBeanEvent;
import com.melsatra.insta360air.community.event.AirCommunityCommentsBeanEvent;
import com.melsatra.insta360air.community.event.AirCommunityEvent;
import com.melsatra.insta360air.community.model.struct.Comment;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.community.ui.community.bean.MenuItem;
import com.melsatra.insta360air.community.ui.community.data.AdapterData;
import com.melsatra.insta360air.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360air.community.ui.community.data.CommentData;
import com.melsatra.insta360air.community.ui.community.data.EmptyData;
import com.melsatra.insta360air.community.ui.community.data.FooterData;
import com.melsatra.insta360air.community.ui.community.view.CommentEditor;
import com.melsatra.insta360air.community.ui.user.UserHomeActivity;
import com.melsatra.insta360air.community.ui.view.popupwindow.PopupMenuWindow;
import com.melsatra.insta360air.community.util.CommunityUtils;
import com.melsatra.insta360air.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360air.ui.view.popupwindow.AirToast;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.widget.HeaderBar;

import java.util.ArrayList;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentActivity extends BaseActivity {
    
    public static final Logger slogger = Logger.getLogger(CommentActivity.class);
    
    /**
     * Fragment tag used when showing the report reason dialog.
     */
    private static final String DIALOG_TAG_COMMUNITY_REPORT = "community_report";
    
    BGARefreshLayout mRefreshLayout;
    RecyclerView mCommentList;
    CommentEditor mCommentEditor;
    
    /**
     * The adapter renders mAdapterData, and mDelegate drives refresh, load-more and scrolling over
     * the same list, so all three refer to one shared data set.
     */
    private BaseCommunityAdapter mAdapter;
    private BaseCommunityDelegate mDelegate;
    private AdapterData mAdapterData;
    /**
     * Ids of the latest refresh, load-more and create requests. An incoming event is matched
     * against these to decide which handler branch applies, so a new request overwrites the id and
     * silences any older pending answer.
     */
    private int mRefreshCommentId;
    private int mGetCommentId;
    private int mCreateCommentId;
    /**
     * Id of the comment being replied to, or -1 when the composer posts a top-level comment. It is
     * sent as the parent id in createComment.
     */
    private int mParentId = -1;
    /**
     * Tracks whether the soft keyboard is currently visible, as reported by the keyboard
     * visibility listener.
     */
    private boolean mIsOpen;
    private String mPostId;
    private int mUserId;
    private String mEntry;
    private List<MenuItem> mMenuItemLists;
    
    /**
     * Starts the screen only when CommunityUtils.checkLogin passes, and returns whether it did. On
     * false no activity is started, so callers can use the result to skip follow-up work.
     */
    public static boolean launch(Activity activity, String postId, int userId, String entry
            , boolean openKeyBoard) {
        boolean launched;
        if (CommunityUtils.checkLogin(activity)) {
            Intent intent = new Intent(activity, CommentActivity.class);
            intent.putExtra("post_id", postId);
            intent.putExtra("user_id", userId);
            intent.putExtra("entry", entry);
            intent.putExtra("auto_open_keyboard", openKeyBoard);
            activity.startActivity(intent);
            launched = true;
        } else {
            launched = false;
        }
        return launched;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.comment_refresh);
        mCommentList = (RecyclerView) findViewById(R.id.comment_recycler_view);
        mCommentEditor = (CommentEditor) findViewById(R.id.comment_editor);
        
        HeaderBar headerBar = (HeaderBar) findViewById(R.id.comment_headerBar);
        headerBar.setTitle(AirApplication.getInstance().getString(R.string.comments));
        
        findViewById(R.id.comment_headerBar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelegate.scrollTo(0);
            }
        });
        
        // Missing extras fall back to defaults: the keyboard opens automatically, the user id is
        // -1 and the entry is "UNKNOWN". The entry and user id are only passed on to analytics
        // calls.
        boolean autoOpenKeyboard = getIntent().getExtras().getBoolean("auto_open_keyboard", true);
        mPostId = getIntent().getExtras().getString("post_id");
        mUserId = getIntent().getExtras().getInt("user_id", -1);
        mEntry = getIntent().getExtras().getString("entry", "UNKNOWN");
        
        // Sections are appended in display order: an empty placeholder, then the comments, then
        // the footer. The empty view height is the default empty height minus 48dp, and the footer
        // starts hidden.
        AdapterData adapterData = new AdapterData();
        adapterData.addAtLast("empty", new EmptyData(true,
                AdapterUtils.getDefaultEmptyHeight() - SystemUtils.dp2px(48.0F)));
        adapterData.addAtLast("comment", new CommentData(true));
        adapterData.addAtLast("footer", new FooterData(false, getResources().getColor(R.color.white)));
        
        mAdapterData = adapterData;
        mAdapter = new BaseCommunityAdapter(this, "CommentList");
        mAdapter.setData(mAdapterData);
        
        mDelegate = new BaseCommunityDelegate(this, mCommentList, mRefreshLayout, mAdapter
                , new BaseCommunityDelegate.IOnDataChangeListener() {
            
            @Override
            public void onRefreshData() {
                mRefreshCommentId = AirApplication.getInstance().getEventId();
                AirCommunityController.getInstance().getComments(mRefreshCommentId, mPostId, 1, 20);
            }
            
            @Override
            public void onLoadMoreData() {
                mGetCommentId = AirApplication.getInstance().getEventId();
                AirCommunityController.getInstance().getComments(mGetCommentId, mPostId
                        , mAdapterData.getCurrentPage() + 1, 20);
            }
            
            @Override
            public void onItemDeleted() {
                onDataChanged(0);
            }
        });
        // Starts the first load once the adapter, data and delegate are all in place.
        mRefreshLayout.beginRefreshing();
        
        // Index 0 is Delete and index 1 is Report. showPopupMenu depends on this order when it
        // takes one-item sublists.
        mMenuItemLists = new ArrayList<>();
        mMenuItemLists.add(new MenuItem(AirApplication.getInstance().getString(R.string.delete)
                , R.mipmap.ic_delete_n));
        mMenuItemLists.add(new MenuItem(AirApplication.getInstance().getString(R.string.report)
                , R.mipmap.ic_report_n));
    
        mAdapter.setOnClickCommentViewListener(new BaseCommunityAdapter.IOnClickCommentViewListener() {
            
            @Override
            public void onAvatarClick(Comment comment) {
                UserHomeActivity.launch(CommentActivity.this, comment.getUser().getUserId()
                        , comment.getUser().getUsername(), "COMMENT_PAGE");
            }
            
            @Override
            public void onReplyClick(Comment comment) {
                mCommentEditor.mEdComment.requestFocus();
                UIUtil.showKeyboard(CommentActivity.this, mCommentEditor.mEdComment);
                resetEditText(comment);
            }
            
            @Override
            public void onMoreClick(Comment comment, View view) {
                showPopupMenu(comment, view);
            }
        });
    
        mCommentEditor.setOnClickSendListener(new CommentEditor.IOnClickSendListener() {
            @Override
            public void onClickSend(String text) {
                mCreateCommentId = AirApplication.getInstance().getEventId();
                AirCommunityController.getInstance().createComment(mCreateCommentId, mPostId, text
                        , mParentId);
            }
        });
    
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            
            @Override
            public void onVisibilityChanged(boolean visible) {
                mIsOpen = visible;
                if ((!visible && TextUtils.isEmpty(mCommentEditor.mEdComment.getText().toString()))) {
                    resetEditText(null);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        
        if (autoOpenKeyboard) {
            mCommentEditor.mEdComment.requestFocus();
        }
        
        mDelegate.setOnScrollListener(new BaseCommunityDelegate.IOnScrollListener() {
            @Override
            public void onRecyclerViewScrolled(int dx, int dy) {
            }
            
            @Override
            public void onRecyclerViewScrollStateChanged(int newState) {
                // Starting a drag on the list while the keyboard is open hides the keyboard.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && mIsOpen) {
                    UIUtil.hideKeyboard(CommentActivity.this);
                }
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }
    
    @Override
    protected void onPause() {
        // The delegate is paused before the base class and resumed after it, mirroring the
        // lifecycle order.
        mDelegate.onPause();
        super.onPause();
    }
    
    @Override
    protected void initUI() {
    }
    
    @Override
    protected void initData() {
    }
    
    /**
     * Shows a dropdown anchored on the tapped view. The chosen action is dispatched by the item's
     * icon resource rather than by its position, because the position within the one-item list is
     * always 0.
     */
    private void showPopupMenu(final Comment comment, View view) {
        final PopupMenuWindow popupWindow = new PopupMenuWindow(this);
        // own comments can only be deleted, others' comments can only be reported
        boolean mySelf = CommunityUtils.isMySelf(comment.getUser().getUserId());
        if (mySelf) {
            popupWindow.setItems(mMenuItemLists.subList(0, 1));
        } else {
            popupWindow.setItems(mMenuItemLists.subList(1, 2));
        }
        popupWindow.setOnItemClickListener(new PopupMenuWindow.onClickItemListener() {
            @Override
            public void onClickItem(int itemIndex, MenuItem menuItem) {
                popupWindow.dismiss();
                if (menuItem.getResourceId() == R.mipmap.ic_delete_n) {
                    delete(comment);
                } else if (menuItem.getResourceId() == R.mipmap.ic_report_n) {
                    report(String.valueOf(comment.getId()));
                }
            }
        });
        popupWindow.showAsDropDown(view);
    }
    
    /**
     * Asks for confirmation before deleting. On confirm it logs analytics, sends the delete
     * request and removes the comment from the adapter and shows the success toast right away. The
     * request id is not stored, so no result event is handled for it here.
     */
    private void delete(final Comment comment) {
        AirConfirmDialog deleteDialog = new AirConfirmDialog();
        deleteDialog.setIcon(R.mipmap.all_ic_problem).setTitle(R.string.comment_delete_title)
                .setButtonConfirm(R.string.delete).setButtonCancel(R.string.cancel)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog
                .AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        UmengCommunityAnalytics.Community_ClickDeleteComment(mEntry, mUserId);
                        AirCommunityController.getInstance().deleteComment(AirApplication.getInstance()
                                .getEventId(), comment.getId(), mPostId);
                        AdapterUtils.removeCommentData(mAdapter, "comment", comment);
                        showToastBelowHeadbar(new AirToast().setInfoText(R.string.comment_deleted));
                    }
                    
                    @Override
                    public void onCancelClicked() {
                    }
                }).show(getSupportFragmentManager(), "DELETE");
    }
    
    private void report(final String commentId) {
        // The four reason strings are both the dialog entries and the text sent with the report.
        // The selected index picks the string, so titles[2] sends the third reason.
        final String title1 = AirApplication.getInstance().getString(R.string.report_reason1);
        final String title2 = AirApplication.getInstance().getString(R.string.report_reason2);
        final String title3 = AirApplication.getInstance().getString(R.string.report_reason3);
        final String title4 = AirApplication.getInstance().getString(R.string.report_reason4);
        final String[] titles = {title1, title2, title3, title4};
        AirCommunitySingleSelectDialog.IOnClickItemListener listener = new AirCommunitySingleSelectDialog.IOnClickItemListener() {
            @Override
            public void onClickItem(int index) {
                // Reports the comment under the type "post_comment" and shows the success toast
                // right after sending, without waiting for a result.
                AirCommunityController.getInstance().report(AirApplication.getInstance().getEventId(), "post_comment", commentId
                        , titles[index]);
                showToastBelowHeadbar(new AirToast().setInfoText(R.string.report_success));
            }
        };
        AirCommunitySingleSelectDialog mSingleSelectDialog = new AirCommunitySingleSelectDialog();
        mSingleSelectDialog.setTitles(titles).setOnClickItemListener(listener)
                .show(getSupportFragmentManager(), DIALOG_TAG_COMMUNITY_REPORT);
    }
    
    /**
     * Three cases: null clears the text, sets the parent to -1 and restores the default hint. A
     * different comment sets the parent to its id, clears the text and shows a hint such as "Reply
     * alice:". Tapping reply on the comment already targeted changes nothing, so any typed text is
     * kept.
     */
    private void resetEditText(Comment comment) {
        if (comment == null) {
            mCommentEditor.mEdComment.setText("");
            mParentId = -1;
            mCommentEditor.mEdComment.setHint(AirApplication.getInstance().getString(R.string.comment_hint));
        } else if (comment.getId() != mParentId) {
            mParentId = comment.getId();
            mCommentEditor.mEdComment.setText("");
            mCommentEditor.mEdComment.setHint(AirApplication.getInstance().getString(R.string.reply) + " " + comment.getUser().getUsername() + ":");
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        // With no logged-in user the screen closes; otherwise the list is redrawn so that
        // user-dependent items can update.
        if (LoginUser.getInstance() == null) {
            finish();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityCommentsBeanEvent(AirCommunityCommentsBeanEvent event) {
        // A refresh result replaces the comment section and a load-more result appends to it. Both
        // branches record the returned page, which becomes the base for the next load-more. On
        // errors the list is left unchanged, an error toast is shown, and the footer status is
        // still updated from the event.
        if (event.getEventId() == mRefreshCommentId) {
            if (event.getErrorCode() == 0) {
                AdapterUtils.setCommentData(mAdapter, "comment", event.getCommentBeans().getComments());
                AdapterUtils.setFooterStatus(mAdapter, event.getCommentBeans() != null && event.getCommentBeans() != null
                        ? event.getCommentBeans().getComments().size() : 0, event, true);
                mAdapterData.setCurrentPage(event.getCommentBeans().getPage());
            } else {
                CommunityUtils.showErrorToast(this, event);
                AdapterUtils.setFooterStatus(mAdapter, event.getCommentBeans() != null
                        && event.getCommentBeans() != null ? event.getCommentBeans().getComments().size() : 0
                        , event, true);
            }
            // The refresh or loading indicator is stopped only for results whose type is NETWORK.
            // Other result types leave it running, presumably for a later network result.
            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(true);
            }
            // Runs after either outcome so the footer and empty view match the comment section.
            // The error code lets the empty view show a failure state when nothing is loaded.
            onDataChanged(event.getErrorCode());
        }
        if (event.getEventId() == mGetCommentId) {
            if (event.getErrorCode() == 0) {
                AdapterUtils.addCommentData(mAdapter, "comment", event.getCommentBeans().getComments());
                AdapterUtils.setFooterStatus(mAdapter, event.getCommentBeans() != null
                        ? event.getCommentBeans().getComments().size() : 0,
                        event, false);
                mAdapterData.setCurrentPage(event.getCommentBeans().getPage());
            } else {
                CommunityUtils.showErrorToast(this, event);
                AdapterUtils.setFooterStatus(mAdapter, event.getCommentBeans() != null
                        ? event.getCommentBeans().getComments().size() : 0, event, false);
            }
            // The false argument marks this as the end of loading more, as opposed to the true
            // passed for a refresh above.
            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(false);
            }
            onDataChanged(event.getErrorCode());
        }
    }
    
    /**
     * The footer is shown only when the comment section is non-empty, and the empty placeholder is
     * shown exactly when it is empty, using errorCode to pick its state.
     */
    private void onDataChanged(int errorCode) {
        boolean empty = AdapterUtils.isDataEmpty(mAdapter, "comment");
        AdapterUtils.setVisible(mAdapter, "footer", !empty, "PAYLOAD_FOOTER");
        AdapterUtils.setEmptyData(empty, mAdapter, errorCode);
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityCommentBeanEvent(AirCommunityCommentBeanEvent event) {
        // Only the answer to the latest send is handled. On success the new comment goes to the
        // top of the list and the view scrolls there. The keyboard is then hidden, which lets the
        // visibility listener leave reply mode if the input is now empty. On failure a toast shows
        // the error code and the editor is told the submit failed.
        if (event.getEventId() == mCreateCommentId) {
            if (event.getErrorCode() == 0) {
                AdapterUtils.addCommentDataAtFirst(mAdapter, "comment", event.getCommentBean().getComment());
                onDataChanged(0);
                mDelegate.scrollTo(0);
                mCommentEditor.submitSuccess();
                UIUtil.hideKeyboard(this);
                UmengCommunityAnalytics.Community_CommentSuccess(mEntry, mUserId);
            } else {
                showToastBelowHeadbar(new AirToast().setInfoText(R.string.comment_fail).setErrorCode(event.getErrorCode()));
                mCommentEditor.submitFail();
            }
        }
    }
}

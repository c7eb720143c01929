/*
 * Shows one P2P chat. It starts from an account, an optional nickname and an entry value, embeds a
 * MessageFragment for that session, and decorates the header with the community profile from the
 * app server. onCreate fires two asynchronous lookups, the unread count from recent contacts and
 * the profile, whose results land in mUnreadCount and mProfile. The follow, profile page and
 * report actions do nothing, or are left out, until mProfile is set. Block, unblock and chat
 * deletion go straight to the NIM services, and onDestroy reports one visit event built from the
 * state gathered during the stay.
 */
package com.melsatra.insta360.message.p2p;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.message.MessageManager;
import com.melsatra.insta360.message.analytics.MessageAnalyticsUtil;
import com.melsatra.insta360.message.analytics.MessageUmengAnalytics;
import com.melsatra.insta360.message.bean.ProfileData;
import com.melsatra.insta360.message.bean.ResponseResult;
import com.melsatra.insta360.message.callback.DialogActionCallBack;
import com.melsatra.insta360.message.callback.FollowCallback;
import com.melsatra.insta360.message.data.api.MessageApi;
import com.melsatra.insta360.message.utils.CommonUtils;
import com.melsatra.message.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 私信页面: a P2P chat with one account, with its community profile in the header (follow,
 * profile page) and a menu to block, delete the chat or report. Official accounts get no menu.
 */
public class P2PMessageActivity extends FragmentActivity {

    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_NICK_NAME = "nickName";
    private static final String EXTRA_ENTRY = "entry";

    /**
     * IM account id of the peer; it is also the fragment's session id and the key for the
     * blacklist and history calls.
     */
    private String mAccount;
    private String mEntry;
    /**
     * Decided once from the account by CommonUtils.isOffical; it hides the more menu and the
     * follow button and selects the analytics type.
     */
    private boolean mIsOfficial;
    /**
     * Null until loadProfile gets a successful response with an account, and never cleared
     * afterwards; it guards follow, openUserHomePage and the report entry.
     */
    private ProfileData mProfile;
    /**
     * Stays 0 unless queryUnreadCount finds a matching P2P recent contact.
     */
    private int mUnreadCount;
    /**
     * Start time in milliseconds, turned into whole seconds of stay in onDestroy.
     */
    private long mEnterTime;

    private TextView mTitleTv;
    private TextView mFollowTv;
    private MessageFragment mMessageFragment;

    /**
     * nickName may be null: the title then shows the account until the profile has loaded.
     */
    public static void start(Context context, String account, String nickName, String entry) {
        Intent intent = new Intent(context, P2PMessageActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_NICK_NAME, nickName);
        intent.putExtra(EXTRA_ENTRY, entry);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_message_activity);
        mAccount = getIntent().getStringExtra(EXTRA_ACCOUNT);
        mEntry = getIntent().getStringExtra(EXTRA_ENTRY);
        String nickName = getIntent().getStringExtra(EXTRA_NICK_NAME);
        mIsOfficial = CommonUtils.isOffical(mAccount);
        mEnterTime = System.currentTimeMillis();

        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mTitleTv.setText(TextUtils.isEmpty(nickName) ? mAccount : nickName);
        mFollowTv = (TextView) findViewById(R.id.tv_follow);
        View moreView = findViewById(R.id.tv_more);
        // For official accounts the menu button is removed, so showMoreDialog can only be reached
        // from user chats.
        moreView.setVisibility(mIsOfficial ? View.GONE : View.VISIBLE);

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTitleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserHomePage();
            }
        });
        mFollowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                follow();
            }
        });
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageUmengAnalytics.Message_EnterPrivateMessageMore();
                showMoreDialog();
            }
        });

        // Only a fresh start adds the fragment; after recreation the FragmentManager has already
        // restored it, and adding it again would put a second chat fragment in the container.
        if (savedInstanceState == null) {
            mMessageFragment = new MessageFragment();
            Bundle arguments = new Bundle();
            // The session id and SessionTypeEnum.P2P are passed to the fragment as arguments.
            arguments.putString("account", mAccount);
            arguments.putSerializable("type", SessionTypeEnum.P2P);
            mMessageFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.message_fragment_container, mMessageFragment).commit();
        } else {
            mMessageFragment = (MessageFragment) getSupportFragmentManager().findFragmentById(R.id.message_fragment_container);
        }

        // Both calls are asynchronous, so their callbacks may arrive in either order and after the
        // user has started interacting.
        queryUnreadCount();
        loadProfile();
    }

    /**
     * Read before the chat screen clears the count.
     */
    private void queryUnreadCount() {
        // Scans every recent contact for the one that matches this account as a P2P session; if
        // several match, the last one wins, and if none does the count stays 0.
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallback<List<RecentContact>>() {
            @Override
            public void onSuccess(List<RecentContact> recents) {
                for (RecentContact recent : recents) {
                    if (recent.getContactId().equals(mAccount) && recent.getSessionType() == SessionTypeEnum.P2P) {
                        mUnreadCount = recent.getUnreadCount();
                    }
                }
                // The official-chat entry event is sent here rather than in onCreate because it
                // needs the unread count.
                if (mIsOfficial) {
                    MessageUmengAnalytics.Message_EnterOfficalPrivateMessage(mEntry, mUnreadCount);
                }
            }

            @Override
            public void onFailed(int code) {
                // the count stays 0 for the analytics
            }

            @Override
            public void onException(Throwable exception) {
                // An exception leaves the count at 0 and skips the official entry event.
                exception.printStackTrace();
            }
        });
    }

    private void loadProfile() {
        Observable<ResponseResult<ProfileData>> observable = MessageApi.getInstance().getProfile(mAccount);
        // When the observable is null no request is made, mProfile stays null, and follow, the
        // profile page and report stay unavailable on this screen.
        if (observable == null) {
            return;
        }
        // The request runs on the IO scheduler and the result is delivered on the main thread,
        // since onNext updates views.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseResult<ProfileData>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(ResponseResult<ProfileData> result) {
                        // Results that arrive after the activity began finishing, failed envelopes
                        // and profiles without an account are dropped, so the code below can call
                        // getAccount without checks.
                        if (isFinishing() || !result.isSuccess() || result.getData() == null
                                || result.getData().getAccount() == null) {
                            return;
                        }
                        mProfile = result.getData();
                        if (!TextUtils.isEmpty(mProfile.getAccount().getNickname())) {
                            mTitleTv.setText(mProfile.getAccount().getNickname());
                        }
                        // The follow button shows only for a user who is not yet followed, not
                        // official and not the signed-in user; for example, profile id 42 with
                        // getCommunityUUID 42 hides it. When nobody is signed in the UUID is -1,
                        // so self is false.
                        boolean self = mProfile.getAccount().getId() == MessageManager.getInstance().getDependency().getCommunityUUID();
                        mFollowTv.setVisibility(mProfile.isFollowed() || mIsOfficial || self ? View.GONE : View.VISIBLE);
                    }
                });
    }

    private void openUserHomePage() {
        // Tapping the title before the profile has loaded does nothing and sends no analytics.
        if (mProfile == null) {
            return;
        }
        MessageManager.getInstance().getDependency().openUserHomePage(this, mProfile.getAccount().getId(),
                mProfile.getAccount().getNickname());
        MessageUmengAnalytics.Message_EnterProfilepage(mEntry);
    }

    private void follow() {
        if (mProfile == null) {
            return;
        }
        // The button is hidden only when the host calls doFollowSuccess; until then it stays
        // visible.
        MessageManager.getInstance().getDependency().doFollow(mProfile.getAccount().getId(), new FollowCallback() {
            @Override
            public void doFollowSuccess() {
                // Marking the profile as followed also feeds the followed flag of the visit event
                // that onDestroy sends.
                mProfile.setFollowed(true);
                mFollowTv.setVisibility(View.GONE);
            }
        });
    }

    private void showMoreDialog() {
        // The blacklist state is read each time the menu opens, so the first item switches between
        // block and unblock.
        final boolean blocked = NIMClient.getService(FriendService.class).isInBlackList(mAccount);
        // String resource ids double as action keys, and the dialog position maps back through
        // this list. With a profile the items are block or unblock, delete chat and report;
        // without one, report is left out and which can only be 0 or 1.
        final List<Integer> actions = new ArrayList<>();
        actions.add(blocked ? R.string.message_unblock : R.string.message_block);
        actions.add(R.string.message_delete_chat);
        if (mProfile != null) {
            actions.add(R.string.message_report);
        }
        String[] titles = new String[actions.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(actions.get(i));
        }
        new AlertDialog.Builder(this)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int action = actions.get(which);
                        if (action == R.string.message_block) {
                            NIMClient.getService(FriendService.class).addToBlackList(mAccount);
                            MessageUmengAnalytics.Message_PrivateMessageBlock();
                        } else if (action == R.string.message_unblock) {
                            NIMClient.getService(FriendService.class).removeFromBlackList(mAccount);
                            MessageUmengAnalytics.Message_PrivateMessageUnblock();
                        } else if (action == R.string.message_delete_chat) {
                            confirmDeleteChat();
                        } else if (action == R.string.message_report) {
                            // mProfile is non-null here because report is listed only when
                            // mProfile was set, and it is never cleared.
                            MessageManager.getInstance().getDependency().report(P2PMessageActivity.this, "user",
                                    String.valueOf(mProfile.getAccount().getId()));
                        }
                    }
                })
                .show();
    }

    /**
     * The history and the conversation go, and so does this screen.
     */
    private void confirmDeleteChat() {
        MessageManager.getInstance().getDependency().showConfirmDialog(this, getString(R.string.message_delete_chat_hint),
                new DialogActionCallBack() {
                    @Override
                    public void doConfirm() {
                        // The delete event is recorded here, in addition to the visit event that
                        // onDestroy sends after finish.
                        MsgService msgService = NIMClient.getService(MsgService.class);
                        msgService.clearChattingHistory(mAccount, SessionTypeEnum.P2P);
                        msgService.deleteRecentContact2(mAccount, SessionTypeEnum.P2P);
                        MessageUmengAnalytics.Message_PrivateMessageDeleteChat();
                        finish();
                    }

                    @Override
                    public void doCancel() {
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to handle back; the activity closes only when the
        // fragment returns false or there is no fragment.
        if (mMessageFragment == null || !mMessageFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stay time is in whole seconds, truncated: 2500 ms after onCreate gives 2.
        long stayTime = (System.currentTimeMillis() - mEnterTime) / 1000;
        // onDestroy also runs when the activity is recreated, for example on rotation, so one
        // visit can report this event more than once, with the stay split across instances.
        // followed is false whenever the profile never loaded.
        MessageUmengAnalytics.Message_EnterPrivateMessage(mEntry,
                mIsOfficial ? MessageAnalyticsUtil.TYPE_OFFICIAL : MessageAnalyticsUtil.TYPE_USER,
                mUnreadCount, mProfile != null && mProfile.isFollowed(), stayTime);
    }
}

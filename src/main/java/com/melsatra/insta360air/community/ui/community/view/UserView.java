/*
 * Renders a user's profile header as a RecyclerView row. initView inflates a fixed layout once,
 * binds the view fields and installs click handlers, and each handler reads the current
 * UserHomeInfoBean. setUserHomeInfoBean stores the bean and calls updateUI, which fills in the
 * name, description and counts. updateUI also picks which controls show, depending on whether the
 * user is the signed-in user, an official account, and the follow state. Chat shows only when an
 * IM account id is known and the follow state is 1 or 3. If that id is missing for such a user,
 * updateUI asks the community dependency for it, and getIMUserSuccess stores it and runs updateUI
 * again.
 */
package com.melsatra.insta360air.community.ui.community.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.CommunityInstance;
import com.melsatra.insta360air.community.ICommunityDependency;
import com.melsatra.insta360air.community.analytics.UmengProfilePageAnalytics;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.community.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360air.community.ui.user.FavouritePostActivity;
import com.melsatra.insta360air.community.ui.user.FollowListActivity;
import com.melsatra.insta360air.community.ui.user.ProfileActivity;
import com.melsatra.insta360air.community.ui.user.UserAvatarDialog;
import com.melsatra.insta360air.community.util.CommunityUtils;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.bumptech.glide.Glide;

/**
 * Implements the IM user-info callback so that the account id lookup started in updateUI reports
 * back to this view.
 */
public class UserView extends FrameLayout implements ICommunityDependency.IGetIMUserInfoCallBack {

    FollowView mFollowView;
    ImageView mIvAvatar;
    TextView mTvFollowerCount;
    LinearLayout mLayoutLikingCount;
    LinearLayout mLayoutFollower;
    TextView mTvFollowingCount;
    LinearLayout mLayoutFollowing;
    TextView mTvUserName;
    TextView mTvDescribe;
    TextView mTvLikedCount;
    LinearLayout mLlCount;
    TextView mTvLikingCount;
    TextView mTvLikedCountUnit;
    ImageView mIvChat;
    /**
     * The bean currently shown. Null means no data yet: updateUI then shows the default avatar and
     * hides the follow and chat controls, and most click handlers ignore clicks.
     */
    private UserHomeInfoBean mUserHomeInfoBean;
    /**
     * Context from the constructor, used for inflating, loading images and starting activities.
     */
    private Context mContext;
    /**
     * IM account id, filled only by getIMUserSuccess. While it is empty, chat stays hidden, and
     * updateUI requests it for a followed user.
     */
    private String mAccId;
    /**
     * Fragment tag used when showing the avatar dialog.
     */
    private static final String AVATAR_DIALOG = "AVATAR_DIALOG";

    /**
     * All three constructors lead to initView, so the layout and listeners are set up the same way
     * however the view is created.
     */
    public UserView(Context context) {
        super(context);
        initView(context);
    }

    public UserView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        initView(context);
    }

    public UserView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        mContext = context;
        // Inflating with this FrameLayout as the root attaches the layout's children, so the
        // findViewById calls below find them.
        LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_community_user, this);
        ((TextView) findViewById(R.id.recyclerview_item_community_user_tv3)).setText(AirApplication.getInstance().getString(R.string.favourite_posts));
        ((TextView) findViewById(R.id.recyclerview_item_community_user_tv1)).setText(AirApplication.getInstance().getString(R.string.following));
        ((TextView) findViewById(R.id.recyclerview_item_community_user_tv2)).setText(AirApplication.getInstance().getString(R.string.follower));


        // RecyclerView layout params (full width, wrapped height) let this view be used directly
        // as a RecyclerView item view.
        setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        mFollowView = (FollowView) findViewById(R.id.community_user_follow);
        mIvAvatar = (ImageView) findViewById(R.id.community_user_avatar);
        mTvFollowerCount = (TextView) findViewById(R.id.community_user_follower_count);
        mLayoutLikingCount = (LinearLayout) findViewById(R.id.community_user_layout_liking_count);
        mLayoutFollower = (LinearLayout) findViewById(R.id.community_user_layout_follower_count);
        mTvFollowingCount = (TextView) findViewById(R.id.community_user_following_count);
        mLayoutFollowing = (LinearLayout) findViewById(R.id.community_user_layout_following_count);
        mTvUserName = (TextView) findViewById(R.id.community_user_name);
        mTvDescribe = (TextView) findViewById(R.id.community_user_description);
        mTvLikedCount = (TextView) findViewById(R.id.community_user_liked_count);
        mLlCount = (LinearLayout) findViewById(R.id.community_user_layout_count_view);
        mTvLikingCount = (TextView) findViewById(R.id.community_user_liking_count);
        mTvLikedCountUnit = (TextView) findViewById(R.id.community_user_liked_unit);
        mIvChat = (ImageView) findViewById(R.id.community_user_chat);

        // Puts the follow button in its custom-user mode; updateUI later sets its state from the
        // bean.
        mFollowView.setMode(FollowView.Mode.CustomUser);

        // Opens a dialog showing the avatar at its URL. The cast requires the view's Context to be
        // a BaseActivity so its fragment manager can host the dialog.
        mIvAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserHomeInfoBean != null) {
                    UserAvatarDialog userAvatarDialog = new UserAvatarDialog();
                    userAvatarDialog.setAvatarUrl(mUserHomeInfoBean.mAvatarUrl);
                    userAvatarDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), AVATAR_DIALOG);
                }
            }
        });

        // Tapping the name or the description opens the profile editor only on the signed-in
        // user's own profile. The string passed names which field was tapped.
        mTvUserName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserHomeInfoBean != null && CommunityUtils.isMySelf(mUserHomeInfoBean.mUserId)) {
                    ProfileActivity.launch(mContext, "ITEM_USER_NAME");
                }
            }
        });

        mTvDescribe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserHomeInfoBean != null && CommunityUtils.isMySelf(mUserHomeInfoBean.mUserId)) {
                    ProfileActivity.launch(mContext, "ITEM_DESCRIPTION");
                }
            }
        });

        // The follower list is not opened for official accounts, which matches the "---" follower
        // count that updateUI shows for them. The flag true asks FollowListActivity for followers.
        mLayoutFollower.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mUserHomeInfoBean != null && !mUserHomeInfoBean.mIsOfficial) {
                    UmengProfilePageAnalytics.ProfilePage_ClickFollowerList();
                    Intent intent = new Intent(mContext, FollowListActivity.class);
                    intent.putExtra("user_id", mUserHomeInfoBean.mUserId);
                    intent.putExtra("follow_or_following", true);
                    mContext.startActivity(intent);
                }
            }
        });

        // Same screen as the follower list, but with the flag false, for the accounts this user
        // follows. This one is allowed for official accounts too.
        mLayoutFollowing.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mUserHomeInfoBean != null) {
                    UmengProfilePageAnalytics.ProfilePage_ClickFollowingList();
                    Intent intent = new Intent(mContext, FollowListActivity.class);
                    intent.putExtra("user_id", mUserHomeInfoBean.mUserId);
                    intent.putExtra("follow_or_following", false);
                    mContext.startActivity(intent);
                }


            }
        });

        // Opens this user's favourite posts. The layout is visible only on the user's own profile,
        // as set in updateUI.
        mLayoutLikingCount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mUserHomeInfoBean != null) {
                    UmengProfilePageAnalytics.ProfilePage_ClickMyFavoriteList();
                    Intent intent = new Intent(mContext, FavouritePostActivity.class);
                    intent.putExtra("user_id", mUserHomeInfoBean.mUserId);
                    mContext.startActivity(intent);
                }
            }
        });

        // Toggles follow according to followState: states 0 and 2 follow, states 1 and 3 unfollow,
        // and any other value does nothing. Both paths need a login check, which casts the Context
        // to Activity. This handler does not change the shown state itself.
        mFollowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mUserHomeInfoBean != null){
                    switch (mUserHomeInfoBean.followState){
                        // not following yet: follow
                        case 0:
                        case 2:
                            // The analytics event is logged before the login check, so it counts
                            // the tap even when the user is not logged in.
                            UmengProfilePageAnalytics.ProfilePage_ClickCustomProfilePageFollowButton();
                            if (CommunityUtils.checkLogin((Activity) mContext)) {
                                AirCommunityController.getInstance().doFollow(AirApplication.getInstance().getEventId(), mUserHomeInfoBean.mUserId);
                            }
                            break;
                        // already following: unfollow
                        case 1:
                        case 3:
                            if (CommunityUtils.checkLogin((Activity) mContext)) {
                                AirCommunityController.getInstance().unFollow(AirApplication.getInstance().getEventId(), mUserHomeInfoBean.mUserId);
                            }
                            break;
                    }
                }
            }
        });

        // Opens a chat through the community dependency using the stored IM account id and the
        // nickname. The icon is shown only when both the id and a following state are present.
        mIvChat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                CommunityInstance.getInstance().getCommunityDependency()
                        .performToChat(getContext(), mAccId, mUserHomeInfoBean.mNickName);
            }
        });
    }

    /**
     * Public entry point for binding. Accepts null, which shows the empty placeholder state.
     */
    public void setUserHomeInfoBean(UserHomeInfoBean userHomeInfoBean) {
        mUserHomeInfoBean = userHomeInfoBean;
        updateUI();
    }

    /**
     * Rebuilds every field from mUserHomeInfoBean and mAccId. It is called on each new bean and
     * again after the IM id arrives, so each branch must set visibility explicitly rather than
     * rely on the previous state.
     */
    private void updateUI() {
        if (mUserHomeInfoBean == null) {
            mFollowView.setVisibility(GONE);
            Glide.with(mContext).load(R.mipmap.ic_avatar_default_64).into(mIvAvatar);
            mIvChat.setVisibility(GONE);
        } else {
            CommunityUtils.setAvatar(mContext, mUserHomeInfoBean.mAvatarUrl, mIvAvatar, 64);
            mTvUserName.setText(mUserHomeInfoBean.mNickName);
            // An empty or null description hides the line and clears its text, so the view keeps
            // no text from an earlier bean. Otherwise the description is trimmed before display.
            if (TextUtils.isEmpty(mUserHomeInfoBean.mDescription)) {
                mTvDescribe.setVisibility(GONE);
                mTvDescribe.setText("");
            } else {
                mTvDescribe.setVisibility(VISIBLE);
                mTvDescribe.setText(mUserHomeInfoBean.mDescription.trim());
            }
            mTvLikedCount.setText(CommunityUtils.getCommunityCountFormat(mUserHomeInfoBean.mLikedCount));
            mTvLikedCountUnit.setText(AirApplication.getInstance().getString(R.string.like_posts));
            mTvFollowingCount.setText(CommunityUtils.getCommunityCountFormat(mUserHomeInfoBean.mFollowingCount));
            // Own profile: shows the follower and liked-post counts and the favourite entry, and
            // hides follow and chat, since a user cannot follow or chat with themself.
            if (CommunityUtils.isMySelf(mUserHomeInfoBean.mUserId)) {
                mTvFollowerCount.setText(CommunityUtils.getCommunityCountFormat(mUserHomeInfoBean.mFollowerCount));
                mTvLikingCount.setText(CommunityUtils.getCommunityCountFormat(mUserHomeInfoBean.mLikingCount));
                mLayoutLikingCount.setVisibility(VISIBLE);
                mFollowView.setVisibility(GONE);
                mIvChat.setVisibility(GONE);
            } else {
                mFollowView.setVisibility(VISIBLE);
                if (mUserHomeInfoBean.mIsOfficial) {
                    // Official accounts show "---" instead of a follower count.
                    mTvFollowerCount.setText("---");
                } else {
                    mTvFollowerCount.setText(CommunityUtils.getCommunityCountFormat(mUserHomeInfoBean.mFollowerCount));
                }
                mLayoutLikingCount.setVisibility(GONE);
                mFollowView.setState(mUserHomeInfoBean.followState);

                // Example: followState is 3 and mAccId is empty. Chat is hidden and a lookup is
                // requested; on success mAccId is set and updateUI runs again, and this time the
                // else branch shows chat. With state 0 no lookup is made.
                if (TextUtils.isEmpty(mAccId)) {
                    mIvChat.setVisibility(GONE);
                    if(mUserHomeInfoBean.followState == 1
                                || mUserHomeInfoBean.followState == 3){
                        CommunityInstance.getInstance().getCommunityDependency().getIMUserInfo(mUserHomeInfoBean.mUserId, this);
                    }
                } else {
                    if (mUserHomeInfoBean.followState == 1
                            || mUserHomeInfoBean.followState == 3) {
                        mIvChat.setVisibility(VISIBLE);
                    } else {
                        mIvChat.setVisibility(GONE);
                    }
                }
            }
        }
    }

    /**
     * The id is applied only while the view is attached to a window, so a reply that arrives after
     * the view is detached does not update it.
     */
    @Override
    public void getIMUserSuccess(String accid) {
        if (isAttachedToWindow()) {
            mAccId = accid;
            updateUI();
        }
    }

    @Override
    public void getIMUserFailed(String error) {

    }
}

/*
 * A settings header view that shows the current user's name, avatar and liked-post count, or a
 * login prompt when no one is signed in. updateUI chooses the mode from LoginUser and a cached
 * UserHomeInfoBean. When the bean is missing, it requests the data under a new event id and fills
 * the view when the matching AirCommunityGetUserInfoEvent arrives. EventBus events and
 * CommunityInstance callbacks are received only between attach and detach, and each leads back to
 * updateUI or a new request.
 */
package com.melsatra.insta360air.community.ui.user;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.CommunityInstance;
import com.melsatra.insta360air.community.event.AirCommunityGetUserInfoEvent;
import com.melsatra.insta360air.community.event.AirCommunityNotificationUnReadCountChangeEvent;
import com.melsatra.insta360air.community.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.community.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360air.community.util.CommunityUtils;
import com.melsatra.insta360air.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.account.AccountSigninIndexActivity;
import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingUserView extends FrameLayout implements CommunityInstance.ISettingUserViewUpdateUI {

    public static final Logger logger = Logger.getLogger(SettingUserView.class);

    LinearLayout mLlUser;
    TextView mTvUserName;
    TextView mTvLikesCount;
    ImageView mIvAvatar;
    private Context mContext;

    public SettingUserView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public SettingUserView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SettingUserView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Subscriptions are tied to the window lifetime, so a detached view gets no events and is not
     * held by EventBus or CommunityInstance.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        CommunityInstance.getInstance().registerSettingUserViewUpdateUI(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters in the reverse order of onAttachedToWindow, before the superclass detaches.
        CommunityInstance.getInstance().unregisterSettingUserViewUpdateUI(this);
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * All three constructors come here, so the child views exist before the first updateUI.
     * Inflating with this as root attaches the layout to this FrameLayout, so view and this find
     * the same children.
     */
    private void initView(Context context) {
        mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.setting_user_layout, this);
        ((TextView)(findViewById(R.id.tv_user_name))).setText(AirApplication.getInstance().getString(R.string.login));
        mLlUser = (LinearLayout) view.findViewById(R.id.ll_user);
        mTvUserName = (TextView) view.findViewById(R.id.tv_user_name);
        mIvAvatar = (ImageView) view.findViewById(R.id.iv_user_avatar);
        mTvLikesCount = (TextView) view.findViewById(R.id.tv_user_likes);
        updateUI();
    }

    /**
     * Also called through the ISettingUserViewUpdateUI callback. Each call replaces the click
     * listener on mLlUser so it matches the current mode.
     */
    @Override
    public void updateUI() {
        LoginUser user = LoginUser.getInstance();
        // Logged-out mode: the likes line is hidden, the default avatar and the login label are
        // shown, and a tap opens the sign-in screen after counting an analytics event.
        if (user == null) {
            mTvLikesCount.setVisibility(GONE);
            Glide.with(mContext).load(R.mipmap.ic_avatar_default_64).into(mIvAvatar);
            mTvUserName.setText(AirApplication.getInstance().getString(R.string.login));

            mLlUser.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.USER_ENTER_LOGIN_PAGE_BY_CLICK_LOGIN);
                    Intent intent = new Intent(mContext, AccountSigninIndexActivity.class);
                    mContext.startActivity(intent);
                }
            });

        } else {
            mTvLikesCount.setVisibility(VISIBLE);
            // A cached bean supplies the nickname and the formatted liked count followed by the
            // localized label.
            if (mUserHomeInfoBean != null) {
                mTvUserName.setText(mUserHomeInfoBean.mNickName);
                mTvLikesCount.setText(CommunityUtils.getCommunityCountFormat((int) mUserHomeInfoBean.mLikedCount) + " " + AirApplication.getInstance().getString(R.string.like_posts));
                CommunityUtils.setAvatar(mContext, mUserHomeInfoBean.mAvatarUrl, mIvAvatar, 64);
            } else {
                // Without a cached bean, the text is blanked, the avatar comes from LoginUser, and
                // a request is sent. Each such call takes a new id, so if updateUI runs twice
                // before a reply, only the reply to the second request is accepted.
                mTvUserName.setText("");
                mTvLikesCount.setText("");
                CommunityUtils.setAvatar(mContext, LoginUser.getInstance().getAvatarUrl(), mIvAvatar, 64);
                mGetUserInfoEventId = AirApplication.getInstance().getEventId();
                AirCommunityController.getInstance().getUserInfo(mGetUserInfoEventId, LoginUser.getInstance().getUid(), true, true);
            }

            mLlUser.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current user's own uid opens their home page; the last argument names
                    // this view as the entry point.
                    UserHomeActivity.launch(mContext, LoginUser.getInstance().getUid(), null, "SettingUserView");
                }
            });
        }

    }

    private UserHomeInfoBean mUserHomeInfoBean;
    private int mGetUserInfoEventId;

    /**
     * Dropping the cached bean makes the next updateUI either show the logged-out mode or fetch
     * data for the newly signed-in user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        mUserHomeInfoBean = null;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserInfoEvent(AirCommunityGetUserInfoEvent event) {
        // The reply must match the latest request id and report error code 0; anything else leaves
        // the cached bean unchanged.
        if (event.getEventId() == mGetUserInfoEventId && event.getErrorCode() == 0) {
            mUserHomeInfoBean = event.getUserHomeInfoBean();
            updateUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUserUpdateEvent(AirCommunityUserUpdateEvent event) {
        if (event.getErrorCode() == 0) {
            int userId = event.getUserId();
            // Only updates to the current user trigger a new request, and the new id supersedes
            // any request still pending.
            if (CommunityUtils.isMySelf(userId)) {
                mGetUserInfoEventId = AirApplication.getInstance().getEventId();
                AirCommunityController.getInstance().getUserInfo(mGetUserInfoEventId, LoginUser.getInstance().getUid(), true, false);
            }
        }
    }

    /**
     * The event's contents are not read; it only triggers a redraw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirNotificationUnReadCountChangeEvent(AirCommunityNotificationUnReadCountChangeEvent event) {
        updateUI();
    }

    /**
     * This is a plain method, not a View lifecycle callback, so it runs only when the host calls
     * it.
     */
    public void onResume() {
        updateUI();
    }
}

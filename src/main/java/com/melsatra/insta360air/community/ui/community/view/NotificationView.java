/*
 * Binds one Notification to an inflated list-item layout. The sender's avatar, tappable username
 * and formatted time are always filled in, and then the notification's action string decides what
 * the content text, cover image and follow button show. Each constructor calls initView, which
 * caches the child views that setNotification later writes into. Tapping the avatar or the name
 * opens the sender's home screen. Tapping the row logs the click to analytics, then opens either
 * the post or, for follow notifications, the sender's home; the follow button toggles following
 * through AirCommunityController behind a login check.
 */
package com.melsatra.insta360air.community.ui.community.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360air.community.model.struct.Notification;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.community.ui.community.SinglePostListActivity;
import com.melsatra.insta360air.community.ui.community.listener.TextClickableSpan;
import com.melsatra.insta360air.community.ui.user.UserHomeActivity;
import com.melsatra.insta360air.community.util.CommunityUtils;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.util.SystemUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class NotificationView extends RelativeLayout {

    private static final Logger sLogger = Logger.getLogger(NotificationView.class);

    /**
     * Row container; the handled actions below replace its click listener on every bind.
     */
    RelativeLayout mBackground;

    ImageView mIvAvatar;

    FollowView mFollowView;

    TextView mTvContent;

    ImageView mIvCover;

    TextView mTvTime;

    TextView mTvUserName;

    /**
     * Used for inflation, resources, image loading and launching screens; the follow click casts
     * it to Activity, so follow notifications need the view to be created with an Activity
     * context.
     */
    private Context mContext;

    public NotificationView(Context context) {
        super(context);
        initView(context);
    }

    public NotificationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        initView(context);
    }

    public NotificationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the item layout with this view as parent, so the layout's children are attached
     * directly under this RelativeLayout, then looks each child up once so binding does not repeat
     * findViewById.
     */
    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_community_notification, this);
        mIvCover = (ImageView) findViewById(R.id.notification_cover);
        mTvUserName = (TextView) findViewById(R.id.notification_username);
        mTvContent = (TextView) findViewById(R.id.notification_content);
        mFollowView = (FollowView) findViewById(R.id.notification_follow);
        mIvAvatar = (ImageView) findViewById(R.id.notification_avatar);
        mTvTime = (TextView) findViewById(R.id.notification_time);
        mBackground = (RelativeLayout) findViewById(R.id.notification_background);
    }

    /**
     * The notification and its getUser() must be non-null, because the user is dereferenced on the
     * first line before any check. Each handled action sets visibility and listeners again, so a
     * recycled view can be rebound with another notification.
     */
    public void setNotification(final Notification notification) {
        CommunityUtils.setAvatar(mContext, notification.getUser().getAvatarUrl(), mIvAvatar,32);

        // The whole username, from 0 to its length, becomes one TextClickableSpan in the dark
        // community colour; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the
        // span.
        SpannableString spannableString = new SpannableString(notification.getUser().getUsername());
        spannableString.setSpan(new TextClickableSpan(new OnClickListener() {
            @Override
            public void onClick(View view) {
                UserHomeActivity.launch(mContext, notification.getUser().getUserId(),notification.getUser().getUsername(), "Notification");
            }
        }, mContext.getResources().getColor(R.color.community_black_dark)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvUserName.setText(spannableString);

        mTvUserName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                UserHomeActivity.launch(mContext, notification.getUser().getUserId(),notification.getUser().getUsername(),"Notification");
            }
        });


        mTvTime.setText(SystemUtils.getDefaultTimeFormat(notification.getCreateTime()));

        // Avatar, username span and username TextView all open the same sender home screen with
        // the "Notification" source label.
        mIvAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                UserHomeActivity.launch(mContext, notification.getUser().getUserId(),notification.getUser().getUsername(), "Notification");
            }
        });

        // Only these four action strings are handled; for any other value nothing in this switch
        // runs.
        switch (notification.getAction()) {
            case "like_post":
                mTvContent.setText(AirApplication.getInstance().getString(R.string.community_notification_like));
                mFollowView.setVisibility(GONE);
                mIvCover.setVisibility(VISIBLE);
                // The placeholder colour shows while the cover loads, and dontAnimate turns off
                // the transition when the image arrives.
                Glide.with(mContext).load(notification.getPostCover()).apply(new RequestOptions().placeholder(R.color.spiner_press_color)
                        .dontAnimate()).into(mIvCover);
                mBackground.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click is logged with the action string as its label before the post
                        // screen is launched.
                        UmengCommunityAnalytics.Notification_Click(notification.getAction());
                        SinglePostListActivity.launch(mContext, notification.getPostId(), false, true, "notification");
                    }
                });
                break;
            // Both comment actions show the comment text itself instead of a fixed string; the
            // cover and row behaviour match like_post.
            case "comment_post":
            case "comment_response":
                mTvContent.setText(notification.getCommentContent());
                mFollowView.setVisibility(GONE);
                mIvCover.setVisibility(VISIBLE);
                Glide.with(mContext).load(notification.getPostCover()).apply(new RequestOptions()
                        .placeholder(R.color.spiner_press_color)
                        .dontAnimate()).into(mIvCover);
                mBackground.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UmengCommunityAnalytics.Notification_Click(notification.getAction());
                        SinglePostListActivity.launch(mContext, notification.getPostId(), false, true, "notification");
                    }
                });
                break;
            case "follow_user":
                mTvContent.setText(AirApplication.getInstance().getString(R.string.community_notification_follow));
                mFollowView.setVisibility(VISIBLE);
                // The button's look is seeded from the follow state at bind time, while the click
                // handler re-reads getFollowState() at the moment of the tap.
                mFollowView.setState(notification.getUser().getFollowState());
                mIvCover.setVisibility(GONE);
                mFollowView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (notification.getUser()!=null) {
                            // States 0 and 2 send doFollow and states 1 and 3 send unFollow; any
                            // other value does nothing. The analytics event is logged whether or
                            // not the login check passes.
                            switch (notification.getUser().getFollowState()){
                                case 0:
                                case 2:
                                    // The request goes out only when checkLogin returns true; it
                                    // carries the application's event id together with the target
                                    // user id.
                                    if (CommunityUtils.checkLogin((Activity)mContext)) {
                                        AirCommunityController.getInstance().doFollow(AirApplication.getInstance().getEventId(),notification.getUser().getUserId());
                                    }
                                    UmengCommunityAnalytics.Notification_Follow();
                                    break;
                                case 1:
                                case 3:
                                    if (CommunityUtils.checkLogin((Activity)mContext)) {
                                        AirCommunityController.getInstance().unFollow(AirApplication.getInstance().getEventId(),notification.getUser().getUserId());
                                    }
                                    UmengCommunityAnalytics.Notification_Unfollow();
                                    break;
                            }
                        }
                    }
                });
                // Unlike the post actions, tapping the row of a follow notification opens the
                // follower's home screen.
                mBackground.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UmengCommunityAnalytics.Notification_Click(notification.getAction());
                        UserHomeActivity.launch(mContext, notification.getUser().getUserId(),notification.getUser().getUsername(), "Notification");
                    }
                });
                break;
        }
    }
}

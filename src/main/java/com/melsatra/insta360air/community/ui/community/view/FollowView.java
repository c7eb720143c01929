/*
 * Draws a follow button whose text, text colour and background depend on an integer follow state,
 * with an icon added only in the user-page mode. setState and setMode each store their value and
 * redraw at once, so they can be called in either order. The view never changes its state by
 * itself, so after a follow or unfollow the caller must pass the new state in.
 */
package com.melsatra.insta360air.community.ui.community.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;

/**
 * Follow button showing the follow state between the signed-in user and another user: 0 not
 * following, 1 following, 2 followed by them, 3 following each other. States 0 and 2 offer to
 * follow, 1 and 3 show that the user is followed. The owner handles the click.
 */
public class FollowView extends LinearLayout {

    public enum Mode {
        Default, // text only, used in lists
        CustomUser, // icon and text, used on a user's home page
    }

    /**
     * Starts as Default mode with state 0, both set in initView.
     */
    private Mode mMode;
    private int mState;
    private ImageView mIvIcon;
    private TextView mTvText;

    public FollowView(Context context) {
        super(context);
        initView(context);
    }

    public FollowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FollowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The layout is inflated and both child views are found before setState, because updateUI
     * writes to them. A new view therefore starts as a follow button with no icon.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_community_follow, this);
        mIvIcon = (ImageView) findViewById(R.id.community_follow_view_icon);
        mTvText = (TextView) findViewById(R.id.community_follow_view_text);
        mMode = Mode.Default;
        setState(0);
    }

    public void setMode(Mode mode) {
        mMode = mode;
        updateUI();
    }

    public void setState(int state) {
        mState = state;
        updateUI();
    }

    /**
     * State 1 shows following and state 3 shows mutual, both with dark text on the plain
     * background. Every other value shows the offer to follow, in white on yellow.
     */
    private void updateUI() {
        int iconId;
        switch (mState) {
            case 1:
                mTvText.setText(AirApplication.getInstance().getString(R.string.community_follow_state_following));
                mTvText.setTextColor(getResources().getColor(R.color.community_black_dark));
                setBackgroundResource(R.drawable.btn_communtiy_background);
                iconId = R.mipmap.community_ic_following_n;
                break;
            case 3:
                mTvText.setText(AirApplication.getInstance().getString(R.string.community_follow_state_mutual));
                mTvText.setTextColor(getResources().getColor(R.color.community_black_dark));
                setBackgroundResource(R.drawable.btn_communtiy_background);
                iconId = R.mipmap.community_ic_mutual_n;
                break;
            // 0, 2 and any unknown state offer to follow.
            default:
                mTvText.setText(AirApplication.getInstance().getString(R.string.community_follow_state_follow));
                mTvText.setTextColor(getResources().getColor(R.color.white));
                setBackgroundResource(R.drawable.btn_community_yellow);
                iconId = R.mipmap.community_ic_add;
                break;
        }
        // The icon for the state is picked in every mode, but it is set and shown only in
        // CustomUser mode. In Default mode it is GONE and takes no space.
        if (mMode == Mode.CustomUser) {
            mIvIcon.setImageResource(iconId);
            mIvIcon.setVisibility(VISIBLE);
        } else {
            mIvIcon.setVisibility(GONE);
        }
    }
}

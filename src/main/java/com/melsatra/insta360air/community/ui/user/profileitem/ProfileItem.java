/*
 * Models one row of the profile list: a label, an optional sub text, a value string, a display
 * type and an arrow flag, all read by ProfileAdapter to draw the row. Subclasses set these fields
 * in their constructors and supply the tap action and whether a divider line shows.
 */
package com.melsatra.insta360air.community.ui.user.profileitem;

import android.content.Context;

public abstract class ProfileItem {

    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_NICK_NAME = "nickname";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_FOLLOWER_OR_FOLLOWING = "follow_or_following";
    public static final String KEY_BIND_NAME = "bind_name";
    public static final String KEY_BIND_PLATFORM = "platform";

    /**
     * ProfileAdapter draws TYPE_IMAGE values as an avatar and any other type as text.
     */
    public static final int TYPE_STRING = 1;
    public static final int TYPE_IMAGE = 2;

    protected String mPrimaryText;
    protected String mSubText;
    /**
     * Text for the value column, or the avatar source for TYPE_IMAGE; a subclass may store a
     * display form of what setValue receives.
     */
    protected String mValue;
    protected int mType;
    /**
     * Public; ProfileAdapter reads it directly to choose between the arrow and a white background.
     */
    public boolean mShowArrow;

    public void setType(int type) {
        mType = type;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public String getPrimaryText() {
        return mPrimaryText;
    }

    public void setPrimaryText(String primaryText) {
        mPrimaryText = primaryText;
    }

    public String getSubText() {
        return mSubText;
    }

    public int getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }

    public abstract void onClick(Context context);

    public abstract boolean isShowBaseLine();

}

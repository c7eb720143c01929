/*
 * Read-only text row with no arrow and a divider line; tapping it does nothing.
 */
package com.melsatra.insta360air.community.ui.user.profileitem;

import android.content.Context;

public class ProfileItemBind extends ProfileItem {

    public ProfileItemBind() {
        mType = TYPE_STRING;
        mShowArrow = false;
    }

    @Override
    public void onClick(Context context) {
        // No action on click
    }

    @Override
    public boolean isShowBaseLine() {
        return true;
    }
}

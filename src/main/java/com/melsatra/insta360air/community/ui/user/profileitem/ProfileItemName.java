/*
 * Nickname row labelled from the app's string resources. Tapping it opens NickNameActivity with
 * the current value in the "nickname" extra, so that screen receives the name now shown.
 */
package com.melsatra.insta360air.community.ui.user.profileitem;

import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.ui.user.NickNameActivity;

public class ProfileItemName extends ProfileItem {

    public ProfileItemName() {
        mShowArrow = true;
        mType = TYPE_STRING;
        mPrimaryText = AirApplication.getInstance().getString(R.string.nickname);
    }

    @Override
    public void onClick(Context context) {
        Intent intent = new Intent(context, NickNameActivity.class);
        intent.putExtra("nickname", mValue);
        context.startActivity(intent);
    }

    @Override
    public boolean isShowBaseLine() {
        return true;
    }
}

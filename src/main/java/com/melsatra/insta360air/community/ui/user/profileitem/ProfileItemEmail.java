/*
 * Email row labelled from the app's string resources. Tapping it opens EmailActivity and passes
 * the current value in the "email" extra, so that screen receives the address now shown.
 */
package com.melsatra.insta360air.community.ui.user.profileitem;

import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.ui.user.EmailActivity;

public class ProfileItemEmail extends ProfileItem {

    public ProfileItemEmail() {
        mShowArrow = true;
        mType = TYPE_STRING;
        mPrimaryText = AirApplication.getInstance().getString(R.string.email);
    }

    @Override
    public void onClick(Context context) {
        Intent intent = new Intent(context, EmailActivity.class);
        intent.putExtra("email", mValue);
        context.startActivity(intent);
    }

    @Override
    public boolean isShowBaseLine() {
        return true;
    }
}

/*
 * Description row labelled from the app's string resources. Tapping it opens DescriptionActivity
 * with the current value in the "description" extra, so that screen receives the text now shown.
 */
package com.melsatra.insta360air.community.ui.user.profileitem;

import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.ui.user.DescriptionActivity;

public class ProfileItemDescription extends ProfileItem {

    public ProfileItemDescription() {
        mShowArrow = true;
        mType = TYPE_STRING;
        mPrimaryText = AirApplication.getInstance().getString(R.string.describe);
    }

    @Override
    public void onClick(Context context) {
        Intent intent = new Intent(context, DescriptionActivity.class);
        intent.putExtra("description", mValue);
        context.startActivity(intent);
    }

    @Override
    public boolean isShowBaseLine() {
        return true;
    }
}

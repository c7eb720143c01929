package com.melsatra.insta360air.community.ui.user.profileitem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;

/**
 * Avatar row: the value is the avatar url, shown as an image. A click opens the system image
 * picker; ProfileActivity takes the picked image under request code 1008 and sends it to cropping.
 */
public class ProfileItemAvatar extends ProfileItem {

    public ProfileItemAvatar() {
        mShowArrow = true;
        // The row shows an image instead of text.
        mType = TYPE_IMAGE;
        mPrimaryText = AirApplication.getInstance().getString(R.string.community_profile_avatar);
    }

    @Override
    public void onClick(Context context) {
        // The context must be the hosting Activity, which receives the picked image.
        Intent intent = new Intent();
        // Any image type. CATEGORY_OPENABLE limits the choice to content that can be opened as a
        // stream.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        ((Activity) context).startActivityForResult(Intent.createChooser(intent, ""), 1008);
    }

    @Override
    public boolean isShowBaseLine() {
        return true;
    }
}

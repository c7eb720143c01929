/*
 * Gender row that keeps both a numeric code and a translated label. setValue parses the code and
 * stores the matching text for display, and a tap opens GenderActivity with the code in the
 * "gender" extra. The codes are 0 for male, 1 for female and any other number for not set, the
 * same coding GenderAdapter.setSelectedGender accepts.
 */
package com.melsatra.insta360air.community.ui.user.profileitem;

import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.ui.user.GenderActivity;

public class ProfileItemGender extends ProfileItem {

    private int mIntValue;

    public ProfileItemGender() {
        mShowArrow = true;
        mType = TYPE_STRING;
        mPrimaryText = AirApplication.getInstance().getString(R.string.gender);
    }

    @Override
    public void setValue(String value) {
        // Parsing runs first, so a non-numeric or null value throws NumberFormatException and
        // leaves mValue unchanged. "1" gives mIntValue 1 and the female label; "-1" gives the not
        // set label.
        mIntValue = Integer.valueOf(value);
        switch (value) {
            case "0":
                mValue = AirApplication.getInstance().getString(R.string.male);
                break;
            case "1":
                mValue = AirApplication.getInstance().getString(R.string.female);
                break;
            default:
                mValue = AirApplication.getInstance().getString(R.string.not_set);
                break;
        }
    }

    @Override
    public void onClick(Context context) {
        Intent intent = new Intent(context, GenderActivity.class);
        intent.putExtra("gender", mIntValue);
        context.startActivity(intent);
    }

    @Override
    public boolean isShowBaseLine() {
        return true;
    }
}

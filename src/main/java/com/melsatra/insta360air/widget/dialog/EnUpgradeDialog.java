package com.melsatra.insta360air.widget.dialog;

import android.net.Uri;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.base.LayoutId;

/**
 * The upgrade prompt of the Google Play build: Upgrade opens the app's store page (the Play app,
 * or the store web page when the Play app is missing) instead of a download link.
 */
@LayoutId(R.layout.dialog_upgrade)
public class EnUpgradeDialog extends UpgradeDialog {

    @Override
    protected void openUpgrade() {
        String packageName = getActivity().getPackageName();
        if (!openUri(Uri.parse("market://details?id=" + packageName))) {
            openUri(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
    }
}

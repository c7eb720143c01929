/*
 * Declares Instagram as a target for every resource that is not multi-pano, and for auto-share of
 * any source. It overrides no sharing method, so sharing itself runs through the base class.
 */
package com.melsatra.insta360air.service.share.target;

import com.melsatra.insta360air.R;

public class ShareTarget_Instagram extends ShareTarget {

    public ShareTarget_Instagram() {
        super("instagram",
                R.string.instagram_title,
                R.mipmap.ic_ins,
                "com.instagram.android",
                INSTALL_TIP.INSTAGRAM,
                14);
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isMultiPano) {
        return !isMultiPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isMultiPano) {
        return true;
    }
}

/*
 * Shares any photo or video, panoramic or flat, to the neoshare target by choosing between the
 * inherited image and video share routines.
 */
package com.melsatra.insta360air.service.share.target;

import android.app.Activity;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.service.share.ShareItem;
import com.melsatra.insta360air.service.share.ShareParams;
import com.melsatra.insta360air.service.share.ShareType;
import com.melsatra.insta360air.service.share.ShareUtils;
import com.melsatra.insta360air.service.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360air.util.SystemUtils;

public class ShareTarget_NeoShare extends ShareTarget{

    public ShareTarget_NeoShare() {
        super("neoshare", R.string.neoshare_title, R.mipmap.ic_share_shijie, "cn.nubia.neoshare", INSTALL_TIP.NEOSHARE, 15);
    }


    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        // Accepts every combination, so both manual sharing and auto-share include panoramas.
        return true;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        return true;
    }

    @Override
    public boolean isInstalled() {
        return super.isInstalled();
    }

    @Override
    protected void shareAsResources(int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {
        ShareItem item = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);
        // SystemUtils.isJpegOrPng decides the route, and every other file goes to
        // shareVideoAsResources. This class itself posts no AirShareResultEvent.
        if (SystemUtils.isJpegOrPng(item.mTargetPath)) {
            shareImageAsResources(eventId, activity, item.mTargetPath);
        } else {
            shareVideoAsResources(eventId, activity, item.mTargetPath);
        }
    }
}

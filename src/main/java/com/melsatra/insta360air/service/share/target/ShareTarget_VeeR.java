/*
 * Sends panoramic videos to the VeeR app through VeeRShareLib. It reports SHARE_RESOURCE straight
 * away and refuses photos and flat media.
 */
package com.melsatra.insta360air.service.share.target;

import android.app.Activity;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.event.AirShareResultEvent;
import com.melsatra.insta360air.service.share.ShareItem;
import com.melsatra.insta360air.service.share.ShareParams;
import com.melsatra.insta360air.service.share.ShareType;
import com.melsatra.insta360air.service.share.ShareUtils;
import com.melsatra.insta360air.service.share.item.ShareItemSingleOriginal;
import com.velotech.sdk.share.VeeRShareLib;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_VeeR extends ShareTarget{

    public ShareTarget_VeeR() {
        super("veer", R.string.veer_title, R.mipmap.share_ic_veer, "com.velotech.veer", null,
                17);
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        // Only panoramic videos qualify, and auto-share applies the same rule; any photo returns
        // false.
        return !isPhoto && isPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        return !isPhoto && isPano;
    }

    @Override
    protected void shareAsResources(int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {
        // Takes the ShareItemSingleOriginal item's target path as the video to hand over.
        ShareItem item = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);
        String videoPath = item.mTargetPath;
        // The null argument and Mono, 100, 100 are passed unchanged for every video.
        VeeRShareLib.shareToVeeR(activity, videoPath, null, VeeRShareLib.StereoType.Mono, 100, 100);
        // SHARE_RESOURCE is posted as soon as shareToVeeR returns, without waiting for any result
        // from the app.
        AirShareResultEvent airShareResultEvent = new AirShareResultEvent(eventId);
        airShareResultEvent.setErrorCode(0);
        airShareResultEvent.setShareResult(ShareUtils.ShareResult.SHARE_RESOURCE);
        EventBus.getDefault().post(airShareResultEvent);

    }
}

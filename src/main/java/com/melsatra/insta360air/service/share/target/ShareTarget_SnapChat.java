/*
 * Shares flat JPEG or PNG photos to the snapchat target. For every other output, it only registers
 * the file with the media scanner and reports LOCAL_SHARE_OPEN_APP on the default EventBus.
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
import com.melsatra.insta360air.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_SnapChat extends ShareTarget{

    public ShareTarget_SnapChat() {
        super("snapchat", R.string.snapchat_title, R.mipmap.snapchat_big, "com.snapchat.android",
                "", 14);
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        // Manual sharing accepts flat photos and flat videos.
        return !isPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        // Auto-share is limited to flat photos.
        return !isPano && isPhoto;
    }

    @Override
    protected void shareAsResources(int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {
        ShareItem item = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);

        // The image route needs a JPEG or PNG target path and a share type other than PANORAMA360.
        // A panorama rendered as an image still goes to the else branch.
        if (SystemUtils.isJpegOrPng(item.mTargetPath) && shareType != ShareType.PANORAMA360) {
            shareImageAsResources(eventId, activity, item.mTargetPath);
        } else {
            // Videos and panoramas are only indexed. The LOCAL_SHARE_OPEN_APP result shows that
            // nothing was passed to shareImageAsResources.
            SystemUtils.mediaCenterScanFile(item.mTargetPath);

            AirShareResultEvent airShareResultEvent = new AirShareResultEvent(eventId);
            airShareResultEvent.setErrorCode(0);
            airShareResultEvent.setShareResult(ShareUtils.ShareResult.LOCAL_SHARE_OPEN_APP);
            EventBus.getDefault().post(airShareResultEvent);
        }
    }
}

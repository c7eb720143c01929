/*
 * Local export target that passes the single original output file to mediaCenterScanFile and
 * reports LOCAL_EXPORT. It is always reported installed, accepts every resource, and is never
 * offered for auto-share.
 */
package com.melsatra.insta360air.service.share.target;

import android.app.Activity;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.event.AirShareResultEvent;
import com.melsatra.insta360air.service.share.ShareParams;
import com.melsatra.insta360air.service.share.ShareType;
import com.melsatra.insta360air.service.share.ShareUtils;
import com.melsatra.insta360air.service.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360air.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Local extends ShareTarget {

    public ShareTarget_Local() {
        super("local",
                R.string.local_title,
                R.mipmap.ic_local,
                null,
                null,
                0);
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isMultiPano) {
        return true;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isMultiPano) {
        return false;
    }

    @Override
    public boolean isInstalled() {
        //always be true
        return true;
    }

    @Override
    protected void shareAsResources(int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {
        // The share type is ignored, so every kind of resource takes the same path. Success is
        // posted with error code 0 as soon as mediaCenterScanFile returns.
        SystemUtils.mediaCenterScanFile(ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems).mTargetPath);

        AirShareResultEvent airShareResultEvent = new AirShareResultEvent(eventId);
        airShareResultEvent.setErrorCode(0);
        airShareResultEvent.setShareResult(ShareUtils.ShareResult.LOCAL_EXPORT);
        EventBus.getDefault().post(airShareResultEvent);
    }
}

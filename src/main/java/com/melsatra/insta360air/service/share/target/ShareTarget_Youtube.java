/*
 * YouTube share target that accepts only videos, flat or panoramic, and does not override link
 * sharing. shareAsResources first has the media scanner index the chosen original file. Then, in
 * the scan callback, it passes the resulting content Uri to YoutubeManager and posts a
 * SHARE_RESOURCE success event with the caller's eventId.
 */
package com.melsatra.insta360air.service.share.target;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.event.AirShareResultEvent;
import com.melsatra.insta360air.service.share.ShareItem;
import com.melsatra.insta360air.service.share.ShareParams;
import com.melsatra.insta360air.service.share.ShareType;
import com.melsatra.insta360air.service.share.ShareUtils;
import com.melsatra.insta360air.service.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360air.service.share.platform.YoutubeManager;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Youtube extends ShareTarget {

    public ShareTarget_Youtube() {
        super("youtube", R.string.youtube_title, R.mipmap.youtube, "com.google.android.youtube", INSTALL_TIP.YOUTUBE, 11);
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        // The result is !isPhoto: (false,true) and (false,false) give true, and any photo gives
        // false.
        boolean isSupport = true;
        if(isPhoto && !isPano) {
            isSupport = false;
        } else if(!isPhoto && isPano) {
            isSupport = true;
        } else if(isPhoto && isPano) {
            isSupport = false;
        }

        return isSupport;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        // Same decision table as isSupportResource, so auto-share accepts videos only.
        boolean isSupport = true;
        if(isPhoto && !isPano) {
            isSupport = false;
        } else if(!isPhoto && isPano) {
            isSupport = true;
        } else if(isPhoto && isPano) {
            isSupport = false;
        }

        return isSupport;
    }

    @Override
    protected void shareAsResources(final int eventId, final Activity activity, ShareParams shareParams, ShareType shareType) {
        ShareItem shareItem = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);
        // The Uri handed to YoutubeManager comes from the scanner and is only available in the
        // completion callback. Android reports it as null when the scan fails.
        MediaScannerConnection.scanFile(activity,
                new String[]{shareItem.mTargetPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        YoutubeManager.shareToYoutube(activity, uri);
                        AirShareResultEvent airShareResultEvent = new AirShareResultEvent(eventId);
                        // Posted once the scan completes and shareToYoutube returns, always with
                        // error code 0.
                        airShareResultEvent.setErrorCode(0);
                        airShareResultEvent.setShareResult(ShareUtils.ShareResult.SHARE_RESOURCE);
                        EventBus.getDefault().post(airShareResultEvent);
                    }
                });
    }

}

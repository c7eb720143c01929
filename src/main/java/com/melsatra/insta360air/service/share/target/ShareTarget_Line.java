/*
 * Line target that shares links as text and shares resources either as an image or through a local
 * fallback. A link share passes getWebsiteShareTitle's result and the URL to systemShareText and
 * posts success at once. A resource share sends JPEG or PNG targets that are not PANORAMA360
 * through the base class's image share. Everything else goes to mediaCenterScanFile with a
 * LOCAL_SHARE_OPEN_APP result.
 */
package com.melsatra.insta360air.service.share.target;

import android.app.Activity;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.event.AirShareResultEvent;
import com.melsatra.insta360air.service.share.ShareItem;
import com.melsatra.insta360air.service.share.ShareParams;
import com.melsatra.insta360air.service.share.ShareParamsLink;
import com.melsatra.insta360air.service.share.ShareType;
import com.melsatra.insta360air.service.share.ShareUtils;
import com.melsatra.insta360air.service.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360air.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Line extends ShareTarget {

    public ShareTarget_Line() {
        super("line",
                R.string.line_title,
                R.mipmap.line,
                "jp.naver.line.android",
                INSTALL_TIP.LINE,
                10);
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isMultiPano) {
        // This reduces to !isMultiPano || isPhoto. A multi-pano photo gives true, a multi-pano
        // video gives false, and any source that is not multi-pano gives true.
        return !isMultiPano || (isPhoto && isMultiPano);
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isMultiPano) {
        // Auto-share is narrower and allows only a photo that is not multi-pano. A multi-pano
        // photo can therefore be shared by hand but not automatically.
        return !isMultiPano && isPhoto;
    }

    @Override
    public boolean useBallThumb() {
        return true;
    }

    @Override
    public void shareAsLink(int eventId, ShareParamsLink shareParamsLink) {
        systemShareText(shareParamsLink.mActivity,
                getWebsiteShareTitle(shareParamsLink),
                shareParamsLink.mUrl);

        AirShareResultEvent airShareResultEvent = new AirShareResultEvent(eventId);
        airShareResultEvent.setErrorCode(0);
        airShareResultEvent.setShareResult(ShareUtils.ShareResult.SHARE_LINK);
        EventBus.getDefault().post(airShareResultEvent);
    }

    @Override
    protected void shareAsResources(int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {
        ShareItem shareItem = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);
        // The image path needs both a JPEG or PNG target and a type other than PANORAMA360, so a
        // PANORAMA360 JPEG still takes the fallback.
        if (SystemUtils.isJpegOrPng(shareItem.mTargetPath) && shareType != ShareType.PANORAMA360) {
            shareImageAsResources(eventId, activity, shareItem.mTargetPath);
        } else {
            SystemUtils.mediaCenterScanFile(ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems).mTargetPath);

            AirShareResultEvent airShareResultEvent = new AirShareResultEvent(eventId);
            airShareResultEvent.setErrorCode(0);
            airShareResultEvent.setShareResult(ShareUtils.ShareResult.LOCAL_SHARE_OPEN_APP);
            EventBus.getDefault().post(airShareResultEvent);
        }
    }
}

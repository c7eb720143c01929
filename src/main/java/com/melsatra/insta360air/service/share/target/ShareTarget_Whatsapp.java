/*
 * WhatsApp share target that accepts non-panoramic photos and videos. It shares links as plain
 * text through the inherited systemShareText and posts a success result right after handing the
 * text over.
 */
package com.melsatra.insta360air.service.share.target;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.event.AirShareResultEvent;
import com.melsatra.insta360air.service.share.ShareParamsLink;
import com.melsatra.insta360air.service.share.ShareUtils;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Whatsapp extends ShareTarget {

    public ShareTarget_Whatsapp() {
        super("whatsapp", R.string.whatsapp_title, R.mipmap.whatsapp, "com.whatsapp", INSTALL_TIP.WHATSAPP, 8);
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        // Traced out, the result is !isPano. A flat photo or a flat video (both flags false,
        // keeping the initial true) is accepted, and any panorama is refused.
        boolean isSupport = true;
        if(isPhoto && !isPano) {
            isSupport = true;
        } else if(!isPhoto && isPano) {
            isSupport = false;
        } else if(isPhoto && isPano) {
            isSupport = false;
        }

        return isSupport;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        // Same decision table as isSupportResource, so auto-share accepts exactly what manual
        // sharing accepts.
        boolean isSupport = true;
        if(isPhoto && !isPano) {
            isSupport = true;
        } else if(!isPhoto && isPano) {
            isSupport = false;
        } else if(isPhoto && isPano) {
            isSupport = false;
        }

        return isSupport;
    }

    @Override
    public boolean useBallThumb() {
        return true;
    }

    @Override
    public void shareAsLink(int eventId, ShareParamsLink shareParamsLink) {
        systemShareText(shareParamsLink.mActivity, getWebsiteShareTitle(shareParamsLink), shareParamsLink.mUrl);
        // Posted immediately after systemShareText returns, so this path always reports error code
        // 0 with SHARE_LINK.
        AirShareResultEvent airShareResultEvent = new AirShareResultEvent(eventId);
        airShareResultEvent.setErrorCode(0);
        airShareResultEvent.setShareResult(ShareUtils.ShareResult.SHARE_LINK);
        EventBus.getDefault().post(airShareResultEvent);
    }

}

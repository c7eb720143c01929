/*
 * Messenger target for links, and for any resource that is not multi-pano, shared by hand or
 * automatically. A link share passes getWebsiteShareTitle's result and the URL to systemShareText
 * and posts success immediately.
 */
package com.melsatra.insta360air.service.share.target;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.event.AirShareResultEvent;
import com.melsatra.insta360air.service.share.ShareParamsLink;
import com.melsatra.insta360air.service.share.ShareUtils;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Messenger extends ShareTarget {

    public ShareTarget_Messenger() {
        super("messenger",
                R.string.messenger_title,
                R.mipmap.messenger,
                "com.facebook.orca",
                INSTALL_TIP.MESSENGER,
                9);
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isMultiPano) {
        return !isMultiPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isMultiPano) {
        return !isMultiPano;
    }

    @Override
    public void shareAsLink(int eventId, ShareParamsLink shareParamsLink) {
        systemShareText(shareParamsLink.mActivity,
                getWebsiteShareTitle(shareParamsLink),
                shareParamsLink.mUrl);

        // The success event does not wait for any result from Messenger, so SHARE_LINK only means
        // systemShareText returned.
        AirShareResultEvent airShareResultEvent = new AirShareResultEvent(eventId);
        airShareResultEvent.setErrorCode(0);
        airShareResultEvent.setShareResult(ShareUtils.ShareResult.SHARE_LINK);
        EventBus.getDefault().post(airShareResultEvent);
    }
}

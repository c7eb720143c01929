/*
 * Offers the community as a link target that always reports itself installed. Sharing a link makes
 * no network call and opens no UI; it only posts success with the SHARE_LINK_TO_INSTA_COMMUNITY
 * result.
 */
package com.melsatra.insta360air.service.share.target;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.event.AirShareResultEvent;
import com.melsatra.insta360air.service.share.ShareParamsLink;
import com.melsatra.insta360air.service.share.ShareUtils;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_InstaCommunity extends ShareTarget {

    public ShareTarget_InstaCommunity() {
        super("insta_community",
                R.string.insta_community_title,
                R.mipmap.share_ic_community,
                null,
                null,
                16);
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public boolean useBallThumb() {
        return true;
    }

    @Override
    public boolean isInstalled() {
        //always be true
        return true;
    }

    @Override
    public void shareAsLink(int eventId, ShareParamsLink shareParamsLink) {
        // The event is posted synchronously with error code 0 before this method returns.
        AirShareResultEvent airShareResultEvent = new AirShareResultEvent(eventId);
        airShareResultEvent.setErrorCode(0);
        airShareResultEvent.setShareResult(ShareUtils.ShareResult.SHARE_LINK_TO_INSTA_COMMUNITY);
        EventBus.getDefault().post(airShareResultEvent);
    }
}

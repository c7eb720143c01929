/*
 * Kakao Story target that accepts links, plus any resource that is not multi-pano for both manual
 * and auto share. A link share passes getWebsiteShareTitle's result and the URL to systemShareText
 * and reports success straight away.
 */
package com.melsatra.insta360air.service.share.target;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.event.AirShareResultEvent;
import com.melsatra.insta360air.service.share.ShareParamsLink;
import com.melsatra.insta360air.service.share.ShareUtils;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_KakoStory extends ShareTarget {

    public ShareTarget_KakoStory() {
        super("kakaoStory",
                R.string.kakaostory_title,
                R.mipmap.kakaostory,
                "com.kakao.story",
                INSTALL_TIP.KAKAOSTORY,
                13);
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

        // Success is posted as soon as systemShareText returns, without any callback from the
        // other app. SHARE_LINK here therefore does not mean the user finished posting.
        AirShareResultEvent airShareResultEvent = new AirShareResultEvent(eventId);
        airShareResultEvent.setShareResult(ShareUtils.ShareResult.SHARE_LINK);
        airShareResultEvent.setErrorCode(0);
        EventBus.getDefault().post(airShareResultEvent);
    }
}

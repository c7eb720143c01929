/*
 * Link target that is always available and hands the share to ShareLinkSuccessActivity rather than
 * to another app. The URL and thumbnail values reach that activity as intent extras, and success
 * is posted right after it is started.
 */
package com.melsatra.insta360air.service.share.target;

import android.content.Intent;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.event.AirShareResultEvent;
import com.melsatra.insta360air.service.share.ShareParamsLink;
import com.melsatra.insta360air.service.share.ShareUtils;
import com.melsatra.insta360air.ui.share.ShareLinkSuccessActivity;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Link extends ShareTarget {

    public ShareTarget_Link() {
        super("link",
                R.string.link_title,
                R.mipmap.ic_link,
                null,
                null,
                0);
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
        return true;
    }

    @Override
    public void shareAsLink(int eventId, ShareParamsLink shareParamsLink) {
        Intent intent = new Intent(shareParamsLink.mActivity, ShareLinkSuccessActivity.class);
        // Each extra is added only when its value is non-null, so the activity finds a missing key
        // rather than one mapped to null.
        if (shareParamsLink.mUrl != null) {
            intent.putExtra("url", shareParamsLink.mUrl);
        }
        if (shareParamsLink.mThumbnailUrl != null) {
            intent.putExtra("thumbnailUrl", shareParamsLink.mThumbnailUrl);
        }
        if (shareParamsLink.mThumbnailPath != null) {
            intent.putExtra("thumbnailPath", shareParamsLink.mThumbnailPath);
        }
        shareParamsLink.mActivity.startActivity(intent);

        // SHARE_LINK is reported as soon as startActivity returns, whatever the user then does on
        // the new screen.
        AirShareResultEvent airShareResultEvent = new AirShareResultEvent(eventId);
        airShareResultEvent.setErrorCode(0);
        airShareResultEvent.setShareResult(ShareUtils.ShareResult.SHARE_LINK);
        EventBus.getDefault().post(airShareResultEvent);
    }
}

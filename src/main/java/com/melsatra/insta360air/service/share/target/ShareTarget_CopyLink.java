/*
 * Link-only target with no app to install: it always counts as installed, and sharing a link opens
 * ShareLinkSuccessActivity with the url, the thumbnail path and the thumbnail url as extras.
 */
package com.melsatra.insta360air.service.share.target;

import android.content.Intent;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.service.share.ShareParamsLink;
import com.melsatra.insta360air.ui.display.WebviewPlayerActivity;
import com.melsatra.insta360air.ui.share.ShareLinkSuccessActivity;

public class ShareTarget_CopyLink extends ShareTarget {

    public ShareTarget_CopyLink() {
        super(ID.copy_link, R.string.copy_link_title, R.mipmap.ic_copy_link, null, null, 0);
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public boolean isInstalled() {
        return true;
    }

    @Override
    public void shareAsLink(int eventId, ShareParamsLink shareParamsLink) {
        // Started from the activity carried in the params, so the caller must set mActivity, as
        // the private shareAsLink in ShareTarget does.
        Intent intent = new Intent(shareParamsLink.mActivity, ShareLinkSuccessActivity.class);
        intent.putExtra("url", shareParamsLink.mUrl);
        intent.putExtra("thumbnailPath", shareParamsLink.mThumbnailPath);
        intent.putExtra("thumbnailUrl", shareParamsLink.mThumbnailUrl);
        intent.putExtra(WebviewPlayerActivity.class.getName(), WebviewPlayerActivity.class.getName());
        shareParamsLink.mActivity.startActivity(intent);
    }
}

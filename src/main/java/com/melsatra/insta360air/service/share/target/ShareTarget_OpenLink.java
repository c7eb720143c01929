/*
 * Opens a shared link in whichever app handles ACTION_VIEW for it, after tagging the URL with
 * fixed query parameters. It always reports itself installed.
 */
package com.melsatra.insta360air.service.share.target;

import android.content.Intent;
import android.net.Uri;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.service.share.ShareParamsLink;

/**
 * 分享到并打开网页
 */
public class ShareTarget_OpenLink extends ShareTarget {

    public ShareTarget_OpenLink() {
        super("open_link", R.string.open_link_title, R.mipmap.ic_open_link, null, null, 0);
    }

    @Override
    public boolean isInstalled() {
        return true;
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public void shareAsLink(int eventId, ShareParamsLink shareParamsLink) {
        String url;

        // The separator depends on whether a query already exists. For example, a URL ending in
        // ?id=5 becomes ?id=5&noad=true&ref=insta360air, and one with no ? gets
        // ?noad=true&ref=insta360air.
        if (shareParamsLink.mUrl.contains("?")) {
            url = shareParamsLink.mUrl + "&noad=true&ref=insta360air";
        }else {
            url = shareParamsLink.mUrl + "?noad=true&ref=insta360air";
        }
        // Writes the tagged URL back into shareParamsLink, so the caller's object is changed as
        // well.
        shareParamsLink.mUrl = url;

        Uri uri = Uri.parse(shareParamsLink.mUrl);
        Intent share_intent = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task. No AirShareResultEvent is
        // posted by this target.
        share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareParamsLink.mActivity.startActivity(share_intent);
    }
}

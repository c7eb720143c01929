/*
 * Shares links through TweetComposer and attaches the thumbnail as an image when a path is given.
 * It posts a SHARE_LINK success event at the end of every call, whichever branch runs. Manual
 * sharing and auto-share accept the same media: anything but panoramas.
 */
package com.melsatra.insta360air.service.share.target;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.event.AirShareResultEvent;
import com.melsatra.insta360air.service.share.ShareParamsLink;
import com.melsatra.insta360air.service.share.ShareUtils;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Twitter extends ShareTarget {

    public ShareTarget_Twitter() {
        super("twitter", R.string.twitter_title, R.mipmap.twitter, "com.twitter.android", INSTALL_TIP.TWITTER, 2);
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        return !isPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        // Same rule as isSupportResource, so flat videos also qualify for auto-share.
        return !isPano;
    }

    @Override
    public void shareAsLink(int eventId, final ShareParamsLink shareParamsLink) {
        // With a thumbnail, the file is scanned first so the composer can be given a content uri.
        // In this case the tweet is built inside the scan callback.
        if (shareParamsLink.mThumbnailPath != null) {
            MediaScannerConnection.scanFile(shareParamsLink.mActivity, new String[]{shareParamsLink.mThumbnailPath},
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            TweetComposer.Builder builder = new TweetComposer.Builder(shareParamsLink.mActivity);
                            builder.text(ShareTarget_Twitter.this.getWebsiteShareTitle(shareParamsLink));
                            // A null uri from the scan leaves the tweet without an image instead
                            // of failing.
                            if (uri != null) builder.image(uri);
                                try {
                                    // A malformed mUrl is only logged, so the composer still opens
                                    // with the text and any image.
                                    builder.url(new URL(shareParamsLink.mUrl));
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                            builder.show();
                        }
                    });
        } else {
            // Without a thumbnail, the tweet is built at once with only the title text and the
            // URL.
            TweetComposer.Builder builder = new TweetComposer.Builder(shareParamsLink.mActivity);
            builder.text(getWebsiteShareTitle(shareParamsLink));
            try {
                builder.url(new URL(shareParamsLink.mUrl));
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            }
            builder.show();
        }

        // This is posted right after scanFile is requested, so on the thumbnail route the event
        // comes before the composer opens. It does not reflect whether a tweet was sent.
        AirShareResultEvent airShareResultEvent = new AirShareResultEvent(eventId);
        airShareResultEvent.setErrorCode(0);
        airShareResultEvent.setShareResult(ShareUtils.ShareResult.SHARE_LINK);
        EventBus.getDefault().post(airShareResultEvent);
    }
}

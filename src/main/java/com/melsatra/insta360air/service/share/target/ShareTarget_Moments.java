/*
 * Shares media or links to the Weixin timeline target. Flat photos are first registered with the
 * media scanner and then handed to WeixinManager. Videos and panoramas are only scanned, and
 * nothing is sent to the app. Links go through IWXAPI as a webpage message with an optional square
 * thumbnail. Every route reports by posting an AirShareResultEvent with the caller's eventId and
 * error code 0 on the default EventBus.
 */
package com.melsatra.insta360air.service.share.target;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.event.AirShareResultEvent;
import com.melsatra.insta360air.service.share.ShareItem;
import com.melsatra.insta360air.service.share.ShareParams;
import com.melsatra.insta360air.service.share.ShareParamsLink;
import com.melsatra.insta360air.service.share.ShareType;
import com.melsatra.insta360air.service.share.ShareUtils;
import com.melsatra.insta360air.service.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360air.service.share.platform.WeixinManager;
import com.melsatra.insta360air.util.FileKit;
import com.melsatra.insta360air.util.SystemUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Moments extends ShareTarget {

    public ShareTarget_Moments() {
        super("moments", R.string.circle_title, R.mipmap.moments, "com.tencent.mm", INSTALL_TIP.WEIXIN, 4);
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        // Panoramas are refused for manual sharing, while flat photos and videos are accepted.
        return !isPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        // Auto-share is narrower than manual sharing: only flat photos qualify. A flat video
        // returns false here even though isSupportResource accepts it.
        return isPhoto && !isPano;
    }

    @Override
    public boolean useBallThumb() {
        return true;
    }

    @Override
    protected void shareAsResources(final int eventId, final Activity activity, ShareParams shareParams, ShareType shareType) {
        // The image route needs both conditions, so a panoramic output falls to the else branch
        // even when it is a photo.
        if (ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath) && !ShareUtils.isOutputAsPano(shareType)) {
            ShareItem item = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);
            shareImageAsResources(eventId, activity, item.mTargetPath);
        } else {
            ShareItem item = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);
            // The file is only indexed in the media store. The result is reported as
            // LOCAL_SHARE_OPEN_APP rather than SHARE_RESOURCE, because nothing is handed to
            // WeixinManager here.
            SystemUtils.mediaCenterScanFile(item.mTargetPath);

            AirShareResultEvent airShareResultEvent = new AirShareResultEvent(eventId);
            airShareResultEvent.setErrorCode(0);
            airShareResultEvent.setShareResult(ShareUtils.ShareResult.LOCAL_SHARE_OPEN_APP);
            EventBus.getDefault().post(airShareResultEvent);
        }
    }

    @Override
    protected void shareImageAsResources(final int eventId, final Activity activity, String path) {
        // The Weixin call waits until the scan completes, so the file is indexed before it is
        // shared. As a result, the event is posted from the callback after this method has
        // returned.
        MediaScannerConnection.scanFile(activity, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                // This uses the path reported by the scanner callback, which shadows the method
                // parameter of the same name.
                WeixinManager.exeMomentsShare(activity, path);

                AirShareResultEvent airShareResultEvent = new AirShareResultEvent(eventId);
                airShareResultEvent.setErrorCode(0);
                airShareResultEvent.setShareResult(ShareUtils.ShareResult.SHARE_RESOURCE);
                EventBus.getDefault().post(airShareResultEvent);
            }
        });
    }

    @Override
    public void shareAsLink(int eventId, ShareParamsLink shareParamsLink) {
        IWXAPI mWxapi = WXAPIFactory.createWXAPI(shareParamsLink.mActivity, "YOUR_WEIXIN_APP_ID");
        mWxapi.registerApp("YOUR_WEIXIN_APP_ID");

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareParamsLink.mUrl;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        // The title and the description both take the same website share title.
        msg.title = getWebsiteShareTitle(shareParamsLink);
        msg.description = getWebsiteShareTitle(shareParamsLink);

        String shareLinkThumbnailPath = shareParamsLink.mThumbnailPath;
        // With no thumbnail path, the message is sent without thumbData. With a path that fails to
        // decode, the app icon is used instead.
        if (shareLinkThumbnailPath != null) {
            Bitmap thumb = BitmapFactory.decodeFile(shareLinkThumbnailPath);
            if (thumb == null) {
                thumb = BitmapFactory.decodeResource(AirApplication.getInstance().getResources(), R.mipmap.icon);
            }
            // The bitmap is passed through FileKit.saleSquareImage with 100 before it is encoded
            // into thumbData.
            Bitmap bitmap = FileKit.saleSquareImage(100, thumb);
            msg.thumbData = FileKit.bmpToByteArray(bitmap, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = WeixinManager.buildTransaction("webpage");
        req.message = msg;
        // WXSceneTimeline sends the message to the timeline scene rather than to a chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        mWxapi.sendReq(req);

        // Success is posted as soon as sendReq returns; no reply from the app is awaited here.
        AirShareResultEvent airShareResultEvent = new AirShareResultEvent(eventId);
        airShareResultEvent.setErrorCode(0);
        airShareResultEvent.setShareResult(ShareUtils.ShareResult.SHARE_LINK);
        EventBus.getDefault().post(airShareResultEvent);
    }
}

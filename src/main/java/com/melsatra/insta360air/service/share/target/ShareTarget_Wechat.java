/*
 * Describes a WeChat share target that accepts non-panoramic photos and videos and shares links as
 * a WeChat webpage message. shareAsLink creates and registers a WeChat API client. It fills a
 * webpage message with the link URL, the website share title and an optional square thumbnail,
 * then sends it to a chat session. A success result is posted on the EventBus straight after
 * sending, with no wait for any reply.
 */
package com.melsatra.insta360air.service.share.target;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.event.AirShareResultEvent;
import com.melsatra.insta360air.service.share.ShareParamsLink;
import com.melsatra.insta360air.service.share.ShareUtils;
import com.melsatra.insta360air.service.share.platform.WeixinManager;
import com.melsatra.insta360air.util.FileKit;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Wechat extends ShareTarget {

    public ShareTarget_Wechat() {
        // The arguments go unchanged to the ShareTarget constructor, which decides what each one
        // means.
        super("wechat", R.string.weixin_title, R.mipmap.wechat, "com.tencent.mm", INSTALL_TIP.WEIXIN, 3);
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
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        // Starts true, so the case with neither flag set (a flat video) is accepted. Traced
        // through, the result is simply !isPano: (true,false) gives true, and (false,true) gives
        // false.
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
        // Same decision table as isSupportResource: only isPano decides, and panoramic input of
        // either kind is refused.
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
    public void shareAsLink(int eventId, final ShareParamsLink shareParamsLink) {
        // The API client is created and registered on every call, so no client state carries over
        // between shares.
        IWXAPI mWxapi = WXAPIFactory.createWXAPI(shareParamsLink.mActivity, "WECHAT_APP_ID_PLACEHOLDER");
        mWxapi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareParamsLink.mUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // Title and description both get the same share title text.
        msg.title = getWebsiteShareTitle(shareParamsLink);
        msg.description = getWebsiteShareTitle(shareParamsLink);

        // With no thumbnail path the message goes out without thumbData. With a path that fails to
        // decode, the app icon is used instead.
        if(shareParamsLink.mThumbnailPath != null) {
            Bitmap thumb = BitmapFactory.decodeFile(shareParamsLink.mThumbnailPath);
            if (thumb == null) {
                thumb = BitmapFactory.decodeResource(AirApplication.getInstance().getResources(), R.mipmap.icon);
            }
            // The bitmap is scaled to a 100-pixel square before it is encoded into the byte array
            // that the message carries as thumbData.
            msg.thumbData = FileKit.bmpToByteArray(FileKit.saleSquareImage(100, thumb), true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = WeixinManager.buildTransaction("webpage");
        req.message = msg;
        // WXSceneSession targets a chat conversation.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        mWxapi.sendReq(req);

        // Posted as soon as sendReq returns, so this path always reports error code 0 with
        // SHARE_LINK.
        AirShareResultEvent airShareResultEvent = new AirShareResultEvent(eventId);
        airShareResultEvent.setErrorCode(0);
        airShareResultEvent.setShareResult(ShareUtils.ShareResult.SHARE_LINK);
        EventBus.getDefault().post(airShareResultEvent);
    }

}

/*
 * Implements the Weibo share target, which covers link sharing through the Weibo share handler,
 * login through single sign-on, and resource sharing chosen by file type and share type. Each SDK
 * flow keeps its handler in a field so that a later onShareResult or onLoginResult call can route
 * the returned Intent to it. Every callback clears those fields once it has run. Outcomes reach
 * the rest of the app as AirShareResultEvent or AirLoginEvent posts on the EventBus, carrying the
 * caller's eventId. Panoramic image uploads go through WeiboAPIManager instead and can be stopped
 * with stopShare.
 */
package com.melsatra.insta360air.service.share.target;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.event.AirLoginEvent;
import com.melsatra.insta360air.event.AirShareResultEvent;
import com.melsatra.insta360air.service.share.ShareItem;
import com.melsatra.insta360air.service.share.ShareParams;
import com.melsatra.insta360air.service.share.ShareParamsLink;
import com.melsatra.insta360air.service.share.ShareType;
import com.melsatra.insta360air.service.share.ShareUtils;
import com.melsatra.insta360air.service.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360air.service.share.platform.WeiboAPIManager;
import com.melsatra.insta360air.util.FileKit;
import com.melsatra.insta360air.util.SystemUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Weibo extends ShareTarget {

    /**
     * Passed as the second argument of shareMessage in shareAsLink; the Weibo SDK defines its
     * effect.
     */
    private static final boolean SHARE_ONLY_CLIENT = true;

    /**
     * Set by shareAsLink and cleared by each share callback. onShareResult forwards to it only
     * while both this field and mWbShareCallback are non-null.
     */
    private WbShareHandler mShareHandler;

    private WbShareCallback mWbShareCallback;

    /**
     * Holds the authorize flow between login and onLoginResult. Each auth callback sets it back to
     * null, so a later result Intent is ignored.
     */
    private SsoHandler mSsoHandler;

    /**
     * Created only on the panoramic image upload path in shareAsResources; stopShare uses it to
     * stop that upload.
     */
    private WeiboAPIManager mWeiboAPIManager;

    public ShareTarget_Weibo() {
        super("weibo", R.string.weibo_title, R.mipmap.weibo, "com.sina.weibo", INSTALL_TIP.SINA, 5);
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        // Traced case by case, only a panoramic video gives false. Flat photos, panoramic photos
        // and flat videos (neither flag set, which keeps the initial true) are accepted.
        boolean isSupport = true;
        if(isPhoto && !isPano) {
            isSupport = true;
        } else if(!isPhoto && isPano) {
            isSupport = false;
        } else if(isPhoto && isPano) {
            isSupport = true;
        }

        return isSupport;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        // Starts false, so the result equals isPhoto: photos, flat or panoramic, qualify, and
        // videos of either kind do not.
        boolean isSupport = false;
        if(isPhoto && !isPano) {
            isSupport = true;
        } else if(!isPhoto && isPano) {
            isSupport = false;
        } else if(isPhoto && isPano) {
            isSupport = true;
        }

        return isSupport;
    }

    @Override
    public boolean useBallThumb() {
        return true;
    }

    @Override
    public void shareAsLink(final int eventId, ShareParamsLink shareParamsLink) {
        // A new handler and callback replace any earlier ones, so only the latest link share can
        // receive a result through onShareResult.
        mShareHandler = new WbShareHandler(shareParamsLink.mActivity);
        mShareHandler.registerApp();
        mWbShareCallback = new WbShareCallback() {
            @Override
            public void onWbShareSuccess() {
                sLogger.d("weibo share success");
                AirShareResultEvent airShareResultEvent = new AirShareResultEvent(eventId);
                airShareResultEvent.setErrorCode(0);
                airShareResultEvent.setShareResult(ShareUtils.ShareResult.SHARE_LINK);
                EventBus.getDefault().post(airShareResultEvent);
                mShareHandler = null;
                mWbShareCallback = null;
            }

            @Override
            public void onWbShareCancel() {
                sLogger.d("weibo share cancel");
                AirShareResultEvent airShareResultEvent = new AirShareResultEvent(eventId);
                // The cancel and failure callbacks set only an error code and leave the share
                // result unset.
                airShareResultEvent.setErrorCode(-12005);
                EventBus.getDefault().post(airShareResultEvent);
                mShareHandler = null;
                mWbShareCallback = null;
            }

            @Override
            public void onWbShareFail() {
                sLogger.d("weibo share fail");
                AirShareResultEvent airShareResultEvent = new AirShareResultEvent(eventId);
                airShareResultEvent.setErrorCode(-9999);
                EventBus.getDefault().post(airShareResultEvent);
                mShareHandler = null;
                mWbShareCallback = null;
            }
        };

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // The same share title fills the text object and the webpage title and description. The
        // thumbnail path feeds both the image object and the webpage thumbnail.
        weiboMessage.textObject = getTextObj(getWebsiteShareTitle(shareParamsLink));
        weiboMessage.imageObject = getImageObj(shareParamsLink.mThumbnailPath);
        weiboMessage.mediaObject = getWebpageObj(shareParamsLink.mUrl, getWebsiteShareTitle(shareParamsLink), shareParamsLink.mThumbnailPath);
        // The outcome arrives later through onShareResult, which hands the result Intent to
        // mWbShareCallback.
        mShareHandler.shareMessage(weiboMessage, SHARE_ONLY_CLIENT);
    }

    private TextObject getTextObj(String shareContent) {
        TextObject textObject = new TextObject();
        textObject.text = shareContent;
        return textObject;
    }

    /**
     * Attaches the full decoded bitmap, falling back to the app icon when the path cannot be
     * decoded.
     */
    private ImageObject getImageObj(String thumbnailPath) {
        ImageObject imageObject = new ImageObject();
        Bitmap bitmap = BitmapFactory.decodeFile(thumbnailPath);
        if(bitmap == null) {
            bitmap = BitmapFactory.decodeResource(AirApplication.getInstance().getResources(), R.mipmap.icon);
        }
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    private WebpageObject getWebpageObj(String url, String shareContent, String thumbnailPath) {
        WebpageObject mediaObject = new WebpageObject();
        // Each webpage object gets a newly generated GUID as its identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = shareContent;
        mediaObject.description = shareContent;

        Bitmap bitmap = BitmapFactory.decodeFile(thumbnailPath);
        if(bitmap == null) {
            bitmap = BitmapFactory.decodeResource(AirApplication.getInstance().getResources(), R.mipmap.icon);
        }
        // Scales with FileKit.saleImage(150, ...) and then recycles the decoded bitmap. The
        // scaling has to come first because it reads from that bitmap.
        Bitmap thumb = FileKit.saleImage(150, bitmap);
        bitmap.recycle();
        mediaObject.setThumbImage(thumb);

        mediaObject.actionUrl = url;
        // defaultText is a fixed literal, not taken from the share parameters.
        mediaObject.defaultText = "Webpage";
        return mediaObject;
    }

    @Override
    public void login(final int eventId, final Activity activity) {
        // Authorizes only when the stored token's expiry time is earlier than now. A token
        // expiring later skips straight to a success event with error code 0.
        if(AccessTokenKeeper.readAccessToken(AirApplication.getInstance()).getExpiresTime() < System.currentTimeMillis()) {
            mSsoHandler = new SsoHandler(activity);
            mSsoHandler.authorize(new WbAuthListener() {
                @Override
                public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
                    sLogger.d("weibo login success");
                    mSsoHandler = null;
                    // When the returned session is not valid, no token is stored and no login
                    // event is posted.
                    if (oauth2AccessToken.isSessionValid()) {
                        // The token written back is the freshly authorized oauth2AccessToken.
                        AccessTokenKeeper.writeAccessToken(activity, oauth2AccessToken);
                        String userName = oauth2AccessToken.getBundle().getString("userName");
                        // Stores the userName entry from the token's bundle under the "userName"
                        // key.
                        AppValue.set("userName", userName);

                        AirLoginEvent airLoginEvent = new AirLoginEvent(eventId);
                        airLoginEvent.setErrorCode(0);
                        airLoginEvent.setPlatform(getName());
                        EventBus.getDefault().post(airLoginEvent);
                    }
                }

                @Override
                public void cancel() {
                    sLogger.d("weibo login cancel");
                    mSsoHandler = null;
                    AirLoginEvent airLoginEvent = new AirLoginEvent(eventId);
                    // Cancellation is reported with error code 2.
                    airLoginEvent.setErrorCode(2);
                    airLoginEvent.setPlatform(getName());
                    EventBus.getDefault().post(airLoginEvent);
                }

                @Override
                public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
                    sLogger.d("weibo login fail");
                    mSsoHandler = null;
                    AirLoginEvent airLoginEvent = new AirLoginEvent(eventId);
                    // The SDK's error code string is parsed as an int; a non-numeric string would
                    // throw NumberFormatException inside this callback.
                    airLoginEvent.setErrorCode(Integer.parseInt(wbConnectErrorMessage.getErrorCode()));
                    airLoginEvent.setPlatform(getName());
                    EventBus.getDefault().post(airLoginEvent);
                }
            });
        } else {
            AirLoginEvent airLoginEvent = new AirLoginEvent(eventId);
            airLoginEvent.setErrorCode(0);
            airLoginEvent.setPlatform(getName());
            EventBus.getDefault().post(airLoginEvent);
        }
    }

    @Override
    protected void shareAsResources(int eventId, Activity activity, final ShareParams shareParams, ShareType shareType) {
        // Routing depends on two tests: whether the target path is JPEG or PNG, and whether the
        // share type is PANORAMA360. For example, a PNG with PANORAMA360 is uploaded through
        // WeiboAPIManager, and a JPEG with any other type goes to shareImageAsResources. A
        // non-image file with another type is scanned into the media store and reported as
        // LOCAL_SHARE_OPEN_APP. A non-image file with PANORAMA360 matches no branch, so no result
        // event is posted here.
        ShareItem shareItem = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);
        if(SystemUtils.isJpegOrPng(shareItem.mTargetPath) && shareType == ShareType.PANORAMA360) {
            mWeiboAPIManager = new WeiboAPIManager(eventId);
            // The upload receives the file, the share title and the mWeiboSharePublish flag. The
            // eventId goes into the manager's constructor instead of being used for an event here.
            mWeiboAPIManager.startUpload(new File(shareItem.mTargetPath), shareParams.mTitle, shareParams.mWeiboSharePublish);
        } else if(SystemUtils.isJpegOrPng(shareItem.mTargetPath) && shareType != ShareType.PANORAMA360) {
            shareImageAsResources(eventId, activity, shareItem.mTargetPath);
        } else if(!SystemUtils.isJpegOrPng(shareItem.mTargetPath) && shareType != ShareType.PANORAMA360) {
            SystemUtils.mediaCenterScanFile(ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems).mTargetPath);
            AirShareResultEvent airShareResultEvent = new AirShareResultEvent(eventId);
            airShareResultEvent.setErrorCode(0);
            airShareResultEvent.setShareResult(ShareUtils.ShareResult.LOCAL_SHARE_OPEN_APP);
            EventBus.getDefault().post(airShareResultEvent);
        }
    }

    @Override
    public void stopShare() {
        // Only the panoramic upload path creates mWeiboAPIManager, so this does nothing after link
        // or local shares.
        if(mWeiboAPIManager != null) {
            mWeiboAPIManager.stopUpload();
        }
    }

    @Override
    public void onShareResult(int requestCode, int resultCode, Intent data) {
        // Both checks are needed because the callbacks clear these fields. A result that arrives
        // after a callback has fired, or before any link share, is dropped.
        if(mShareHandler != null && mWbShareCallback != null) {
            mShareHandler.doResultIntent(data, mWbShareCallback);
        }
    }

    @Override
    public void onLoginResult(int requestCode, int resultCode, Intent data) {
        // Passes the activity result to the pending authorize flow so the SDK can complete it and
        // call the WbAuthListener.
        if(mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}

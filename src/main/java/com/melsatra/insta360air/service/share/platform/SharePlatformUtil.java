/*
 * Sends one share request to a social platform, either through that platform's SDK or through an
 * ACTION_SEND intent. The caller constructs it with an Activity Context. It calls configSina and
 * configWeiXin when those targets are needed, then config or configFb_Youtube to store a platform
 * code, text and link, and can optionally set a thumbnail path or URL. Finally it calls share,
 * which dispatches on the stored code. Facebook and Umeng results reach the
 * OnUmengCallBackListener, and the host must forward onNewIntent and onActivityResultUmeng so
 * Weibo, Messenger and Umeng responses arrive. Several paths finish the host Activity once the
 * request is sent.
 */
package com.melsatra.insta360air.service.share.platform;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.util.FileKit;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.util.Utils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.kakao.kakaolink.KakaoLink;
import com.kakao.kakaolink.KakaoTalkLinkMessageBuilder;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.SocializeUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class SharePlatformUtil {
    /**
     * Used only by the Twitter scan callback; the rest of the class logs through Log directly.
     */
    public static final Logger logger = Logger.getLogger(SharePlatformUtil.class);
    private static final String TAG = "zxz";

    /**
     * Cast to Activity on the share, finish and result paths, and to IWeiboHandler.Response when
     * Weibo responses are handled, so the Context must be an Activity that implements that
     * interface whenever Weibo is configured.
     */
    private Context mContext;
    private IWXAPI mWxapi;
    /**
     * Code read by share: 1 to 10, 12 and 13 have handlers; any other value, including the default
     * 0 and 11, makes share do nothing.
     */
    private int mSharePlatform;
    private String mDesc;
    /**
     * When true, the Sina, WeChat, Twitter, KakaoTalk and KakaoStory paths finish the host
     * Activity right after sending, without waiting for any result.
     */
    private boolean mFinishActivity = true;
    /**
     * Only a starting value; config always overwrites it.
     */
    private String mTitle = StrKit.getString(R.string.share_title_default, "Insta360Air");
    /**
     * The description exactly as given to config, possibly null or empty; unlike mDesc it is never
     * replaced by the default text.
     */
    private String mActualDesc;

    private String mTargetUrl;
    private String mThumbnailPath;
    private String mExportResourcePath;
    private String defaultShare;
    private String mThumbnailUrl;

    /**
     * A new instance replaces this on every Facebook link share, so an older reference no longer
     * receives that dialog's result.
     */
    public CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private IWeiboShareAPI mWeiboShareAPI;
    private String mSinaKey;

    public enum Type {
        Video, Image, Text
    }

    /**
     * Starts as null and is replaced only when a QQ or QZone share runs with a thumbnail path set.
     */
    private UMImage mUmImage;
    private boolean mIsAlbumShare;
    /**
     * Must be set before a Facebook or Umeng share reports back, because the callbacks call it
     * without a null check.
     */
    private OnUmengCallBackListener mOnUmengCallBackListener;

    public SharePlatformUtil(Context context) {
        this.mContext = context;
    }

    /**
     * Creates and registers the Weibo API for sinaKey; a non-null savedInstanceState means the
     * Activity is being recreated, so any Weibo response carried by intent is passed to mContext
     * at once.
     */
    public void configSina(String sinaKey, Bundle savedInstanceState, Intent intent) {
        mSinaKey = sinaKey;
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, sinaKey);
        mWeiboShareAPI.registerApp();
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(intent, (IWeiboHandler.Response) mContext);
        }
    }

    public void setFinishActivity(boolean finish) {
        mFinishActivity = finish;
    }

    public void setOnUmengCallBackListener(OnUmengCallBackListener OnUmengCallBackListener) {
        this.mOnUmengCallBackListener = OnUmengCallBackListener;
    }

    /**
     * Registers WeChat against the application object taken from Singleton; savedInstanceState and
     * intent are not read. This must run before share uses codes 3 or 4, since mWxapi stays null
     * until then.
     */
    public void configWeiXin(String APP_ID, Bundle savedInstanceState, Intent intent) {
        AirApplication mApplication = (AirApplication) Singleton.get(AirApplication.class);
        mWxapi = WXAPIFactory.createWXAPI(mApplication, APP_ID);
        mWxapi.registerApp(APP_ID);
    }

    /**
     * share入口，进行分享内容的配置
     *
     */
    public void config(int sharePlatform, String desc, String title, String targetUrl) {
        // The title argument is never stored: the description also becomes the title.
        this.mSharePlatform = sharePlatform;
        this.mDesc = desc;
        // Null or empty desc sets both mDesc and mTitle to default_share_text; for example
        // config(3, "", "x", url) sends that default text as both the WeChat title and
        // description, while mActualDesc keeps "".
        if (desc == null || desc.equals("")) {
            this.mDesc = mContext.getResources().getString(R.string.default_share_text);
            this.mTitle = this.mDesc;
        } else {
            this.mTitle = desc;
            this.mDesc = desc;
        }
        this.mActualDesc = desc;
        this.mTargetUrl = targetUrl;
    }

    public void setThumbnailUrl(String url) {
        this.mThumbnailUrl = url;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.mThumbnailPath = thumbnailPath;
    }

    /**
     * Stores the code and the exported file path that shareToFacebook and shareToFacebook_photo
     * resolve to a content Uri.
     */
    public void configFb_Youtube(int sharePlatform, String outPath) {
        this.mSharePlatform = sharePlatform;
        this.mExportResourcePath = outPath;
    }

    /**
     * 直接进行分享
     */
    public void share() {
        // Pairs of codes share one method and differ only in one argument: 3 and 4 pick the WeChat
        // session or timeline scene, 6 and 7 pick QQ or QZONE, and 8 and 10 pick WHATSAPP or LINE.
        switch (mSharePlatform) {
            case 1:
                shareToFacebookUrl();
                break;
            case 2:
                shareToTwitter();
                break;
            case 3:
                shareToWeixin_Circle(mTargetUrl, mTitle, mDesc, mThumbnailPath, SendMessageToWX.Req.WXSceneSession);
                break;
            case 4:
                shareToWeixin_Circle(mTargetUrl, mTitle, mDesc, mThumbnailPath, SendMessageToWX.Req.WXSceneTimeline);
                break;
            case 5:
                shareToSina(mActualDesc, mTitle, mTargetUrl);
                break;
            case 6:
                shareToQQ_QZone(SHARE_MEDIA.QQ, mDesc, mTitle, mTargetUrl, mUmImage, mUMShareListener);
                break;
            case 7:
                shareToQQ_QZone(SHARE_MEDIA.QZONE, mDesc, mTitle, mTargetUrl, mUmImage, mUMShareListener);
                break;
            case 8:
                shareToWhatsApp_Line(SHARE_MEDIA.WHATSAPP, mDesc, mTitle, mTargetUrl, mUMShareListener);
                break;
            case 9:
                shareToMessenger(mDesc, mTargetUrl);
                break;
            case 10:
                shareToWhatsApp_Line(SHARE_MEDIA.LINE, mDesc, mTitle, mTargetUrl, mUMShareListener);
                break;
            case 12:
                shareToKakaoTalk(mTargetUrl, mTitle, mDesc, mThumbnailUrl);
                break;
            case 13:
                shareToKakaoStory(mTargetUrl, mTitle, mDesc);
                break;
        }
    }

    private void shareToFacebookUrl() {
        // The dialog is built from mContext as an Activity, and all three outcomes are passed to
        // the OnUmengCallBackListener.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog((Activity) mContext);
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Log.i("zzz", "fb callback onSuccess");
                        mOnUmengCallBackListener.onUmengSucess();
                    }

                    @Override
                    public void onCancel() {
                        Log.i("zzz", "fb callback onCancel");
                        mOnUmengCallBackListener.onUmengCancel();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.i("zzz", "fb callback onError" + error.toString());
                        mOnUmengCallBackListener.onUmengError();
                    }
                });
        // When the dialog cannot show link content, nothing is shown and no callback fires; the
        // image URL is added only if setThumbnailUrl gave a non-null value.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent ShareLinkContent;
            if (mThumbnailUrl != null) {
                ShareLinkContent = new ShareLinkContent.Builder()
                        .setContentTitle(mTitle)
                        .setContentDescription(mDesc)
                        .setContentUrl(Uri.parse(mTargetUrl))
                        .setImageUrl(Uri.parse(mThumbnailUrl))
                        .build();
                shareDialog.show(ShareLinkContent);
            } else {
                ShareLinkContent = new ShareLinkContent.Builder()
                        .setContentTitle(mTitle)
                        .setContentDescription(mDesc)
                        .setContentUrl(Uri.parse(mTargetUrl))
                        .build();
                shareDialog.show(ShareLinkContent);
            }

        }
    }


    /*
     * ---------------sina start--------------------------
     */

    private void shareToSina(String shareContent, String sharetitle, String url) {
        // A null or empty raw description falls back to defaultShare, and if that is also null or
        // empty, getWebpageObj substitutes default_share_text; the Activity is finished without
        // waiting for Weibo's reply.
        sendMultiMessage((shareContent == null || shareContent.equals("")) ? defaultShare : shareContent, sharetitle, url);
        if (mFinishActivity)
            ((Activity) mContext).finish();
    }

    private void sendMultiMessage(String shareContent, String sharetitle, String url) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
        // The text part is a single space; the title, description, link and thumbnail all travel
        // in the webpage object.
        weiboMessage.textObject = getTextObj(" ");
        weiboMessage.mediaObject = getWebpageObj(url, sharetitle, shareContent);
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds identifies the request when Weibo answers through
        // onNewIntent.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        Log.i(TAG, "sendMultiMessage: mWeiboShareAPI: ---->" + mWeiboShareAPI);
        Log.i(TAG, "sendMultiMessage: mContext --->" + mContext);
        Log.i(TAG, "sendMultiMessage: request --->" + request);
        // If the Weibo app is installed, the request goes straight to it; otherwise the SDK's web
        // flow runs with OAuth details and any token saved by an earlier authorization.
        boolean weiboIsInstall = Utils.isPackageAvailable(mContext, "com.sina.weibo");
        if (weiboIsInstall) {
            boolean success;
            success = mWeiboShareAPI.sendRequest((Activity) mContext, request);
            Log.i(TAG, "sendMultiMessage: request success:" + success);
        } else {
            Log.i(TAG, "sendMultiMessage zzz: ---- web mWeiboShareAPI: " + mWeiboShareAPI);
            String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
            String SCOPE =
                    "email,direct_messages_read,direct_messages_write,"
                            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                            + "follow_app_official_microblog," + "invitation_write";

            AuthInfo mAuthInfo = new AuthInfo(mContext, mSinaKey, REDIRECT_URL, SCOPE);
            AirApplication mApplication = (AirApplication) Singleton.get(AirApplication.class);
            Oauth2AccessToken mAccessToken = AccessTokenKeeper.readAccessToken(mApplication);
            // With no stored token, the SDK receives an empty string rather than null.
            String token = "";
            if (mAccessToken != null) {
                token = mAccessToken.getToken();
            }
            Log.i(TAG, "sendMultiMessage zzz: has accessToken: " + (mAccessToken != null));
            Log.i(TAG, "sendMultiMessage zzz: context: " + mContext);
            Log.i(TAG, "sendMultiMessage zzz: request: " + request);
            Log.i(TAG, "sendMultiMessage zzz: authInfo: " + mAuthInfo);
            Log.i(TAG, "sendMultiMessage zzz: has token: " + (token != null && !token.isEmpty()));
            mWeiboShareAPI.sendRequest((Activity) mContext, request, mAuthInfo, token, new
                    WeiboAuthListener() {

                        @Override
                        public void onWeiboException(WeiboException arg0) {
                            Log.i(TAG, "onWeiboException zzz: -------" + arg0.toString());
                        }

                        @Override
                        public void onComplete(Bundle bundle) {
                            // A completed authorization is saved, so the next web share can reuse
                            // its token.
                            Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                            AccessTokenKeeper.writeAccessToken(FacebookSdk.getApplicationContext(), newToken);
                            Log.i(TAG, "onComplete zzz: -----" + bundle.keySet());
                        }

                        @Override
                        public void onCancel() {
                            Log.i(TAG, "onCancel zzz: ------");
                        }
                    });
        }
    }

    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject getTextObj(String shareContent) {
        TextObject textObject = new TextObject();
        textObject.text = shareContent;
        return textObject;
    }

    /**
     * Builds the Weibo link card: a null or empty title or description falls back to share_title
     * or default_share_text, and the thumbnail comes from mThumbnailPath when set, otherwise from
     * the app icon.
     */
    private WebpageObject getWebpageObj(String url, String sharetitle, String shareContent) {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID for each card, so two shares never reuse an identifier.
        mediaObject.identify = Utility.generateGUID();
        if (sharetitle == null || sharetitle.isEmpty()) {
            mediaObject.title = mContext.getResources().getString(R.string.share_title);
        } else {
            mediaObject.title = sharetitle;
        }
        if (shareContent == null || shareContent.isEmpty()) {
            mediaObject.description = mContext.getResources().getString(R.string.default_share_text);
        } else {
            mediaObject.description = shareContent;
        }
        Bitmap bitmap;
        if (mThumbnailPath != null) {
            Log.i(TAG, "sendMultiMessage zzz: mThumbnailPath: " + mThumbnailPath);
            bitmap = BitmapFactory.decodeFile(mThumbnailPath);
        } else {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon);
        }
        // 缩放后设置缩略图，原图随即回收
        if (bitmap != null) {
            Bitmap scaled = FileKit.saleImage(150, bitmap);
            bitmap.recycle();
            mediaObject.setThumbImage(scaled);
        }
        // Set directly from the argument, so a null link stays null.
        mediaObject.actionUrl = url;
        mediaObject.defaultText = "Webpage";
        return mediaObject;
    }

    /*
     * ---------------sina end--------------------------
     */


    private static final int REQUEST_CODE_SHARE_TO_MESSENGER = 2001;

    private void shareToMessenger(String shareContent, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/*");
        intent.putExtra(Intent.EXTRA_TEXT, shareContent + "\r\n" + url);
        intent.setPackage("com.facebook.orca");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ((Activity) mContext).startActivityForResult(Intent.createChooser(intent, ""), REQUEST_CODE_SHARE_TO_MESSENGER);
        } catch (ActivityNotFoundException ex) {
        }
    }


    /*
     * ---------------Q/Qzone start--------------------------
     */

    public void shareOnlyImageOnQQ() {
        // 分享外部存储根目录下的本地图片
        Bundle params = new Bundle();
        // Takes a.png from the root of external storage and shares it to QZone with req_type 5.
        params.putString("imageLocalUrl", Environment.getExternalStorageDirectory().getAbsolutePath().concat("/a.png"));
        params.putString("appName", "测试应用");
        params.putInt("req_type", 5);
        Tencent mTencent = Tencent.createInstance("", mContext);
        // All three listener methods are empty, so the outcome of this share is never reported.
        mTencent.shareToQzone((Activity) mContext, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {
            }

            @Override
            public void onError(UiError uiError) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /*
     * ---------------Q/Qzone end--------------------------
     */


    private void shareToWhatsApp_Line(SHARE_MEDIA platform, String shareContent, String shareTitle, String targetUrl, UMShareListener mUMShareListener) {
        // Shares text, title and link with no image; the result arrives at mUMShareListener.
        new ShareAction((Activity) mContext).setPlatform(platform)//传入平台
                .withText(shareContent)
                .withTitle(shareTitle)
                .withTargetUrl(targetUrl)
                .setCallback(mUMShareListener)
                .share();
    }

    private void shareToQQ_QZone(SHARE_MEDIA platform, String shareContent, String shareTitle, String targetUrl, UMImage mUmImage, UMShareListener mUMShareListener) {
        Log.i(TAG, "shareToQQ_QZone zzz: zxz mThumbnailPath: " + mThumbnailPath);
        // The thumbnail file is decoded into a new UMImage stored in the field; withMedia below
        // reads the field, not the parameter, so without a path the image from an earlier QQ
        // share, or null, is sent.
        if (mThumbnailPath != null) {
            Bitmap localImage = BitmapFactory.decodeFile(mThumbnailPath);
            this.mUmImage = new UMImage(mContext, localImage);
        }
        // A process-wide Umeng setting, so it remains false for every later Umeng share.
        Config.OpenEditor = false;
        new ShareAction((Activity) mContext).setPlatform(platform)//传入平台
                .withText(shareContent)
                .withTitle(shareTitle)
                .withMedia(this.mUmImage)
                .withTargetUrl(targetUrl)
                .setCallback(mUMShareListener)
                .share();
    }


    /*
     * ---------------Wechat start--------------------------
     */

    private void shareToWeixin_Circle(String targetUrl, String title, String desc, String outLittleStarPath, int SendMessageToWX) {
        // The scene argument decides the destination: WXSceneSession for a chat, WXSceneTimeline
        // for the timeline.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = targetUrl;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        // The thumbnail is attached only when a path is given and it decodes; otherwise the
        // message goes without thumbData.
        if (outLittleStarPath != null) {
            Bitmap thumb = BitmapFactory.decodeFile(outLittleStarPath);

            Log.i(TAG, "shareToWeixinDemo: ---------------thumbnail bitmap: " + thumb);
            if (thumb != null) {
                Bitmap bmp = FileKit.saleSquareImage(100, thumb);
                msg.thumbData = FileKit.bmpToByteArray(bmp, true);
            }
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A value such as "webpage" followed by the current milliseconds.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX;

        // The send result is only logged; the Activity is finished whether or not WeChat accepted
        // the request.
        boolean success = mWxapi.sendReq(req);
        if (mFinishActivity)
            ((Activity) mContext).finish();
        Log.i(TAG, "shareToWeixinDemo: --------------- share result: " + success);
    }


    /*
     * ---------------Wechat end--------------------------
     */


    private String buildTransaction(final String type) {
        // With type "webpage" at time 123 this gives "webpage123"; with null it gives "123".
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * Requires configSina to have run first, because mWeiboShareAPI is null until then.
     */
    public void onNewIntent(Intent intent) {
        mWeiboShareAPI.handleWeiboResponse(intent, (IWeiboHandler.Response) mContext);
    }


    /*
     * Umeng start
     */
    public void onActivityResultUmeng(int requestCode, int resultCode, Intent data) {
        // The Messenger chooser returning finishes the Activity whatever the result code and
        // regardless of mFinishActivity; every result, including that one, is then forwarded to
        // Umeng.
        if (requestCode == REQUEST_CODE_SHARE_TO_MESSENGER) {
            ((Activity) mContext).finish();
        }
        AirApplication mApplication = (AirApplication) Singleton.get(AirApplication.class);
        UMShareAPI.get(mApplication).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each outcome first closes the progress dialog, then reports to the OnUmengCallBackListener.
     */
    private UMShareListener mUMShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            hideUmengDialog();
            Log.i(TAG, "onResult zzz: ------" + platform);
            mOnUmengCallBackListener.onUmengSucess();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Log.i(TAG, "onError zzz: ------" + platform);
            Log.i(TAG, "onError zzz: ------" + t.toString());
            hideUmengDialog();
            mOnUmengCallBackListener.onUmengError();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.i(TAG, "onCancel zzz: ------" + platform);
            hideUmengDialog();
            mOnUmengCallBackListener.onUmengCancel();
        }
    };

    /**
     * One callback set for Facebook and Umeng shares alike; the method names are used as they
     * stand.
     */
    public interface OnUmengCallBackListener {
        void onUmengSucess();

        void onUmengError();

        void onUmengCancel();
    }


    /**
     * Resolves the exported video to a content Uri; when it cannot be resolved, nothing is shared.
     */
    private void shareToFacebook() {
        Uri uri;
        uri = FileKit.getVideoUri(mExportResourcePath, mContext.getContentResolver());
        if (uri != null) {
            exeShare(mContext, "", "com.facebook.katana", uri, Type.Video);
        }
    }

    /**
     * Sends an ACTION_SEND through a chooser limited to packageName. For Text the Uri is put in
     * EXTRA_TEXT as its String form.
     */
    private void exeShare(Context context, String chooserTitle, String packageName, Uri imgPathOrText, Type type) {
        Log.i("ShareUtil", "exeShare: =============");
        Intent share = new Intent(Intent.ACTION_SEND);
        // Image and Video attach the Uri as a stream with a matching wildcard MIME type.
        switch (type) {
            case Image:
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, imgPathOrText);
                break;
            case Video:
                share.setType("video/*");
                share.putExtra(Intent.EXTRA_STREAM, imgPathOrText);
                break;
            case Text:
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, imgPathOrText == null ? null : imgPathOrText.toString());
                break;
            default:
                break;
        }
        share.setPackage(packageName);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            // The chooser wraps the intent; when no app can handle it, the exception is swallowed
            // and nothing is reported.
            context.startActivity(Intent.createChooser(share, chooserTitle));
        } catch (ActivityNotFoundException ex) {
        }
    }


    /**
     * Same as shareToFacebook, but resolves the export path as a photo and sends it as an image.
     */
    private void shareToFacebook_photo() {
        Uri uri;
        uri = FileKit.getPhotoUri(mExportResourcePath, mContext.getContentResolver());
        if (uri != null) {
            exeShare(mContext, "", "com.facebook.katana", uri, Type.Image);
        }
    }


    /**
     * Always installs a new ProgressDialog bound to mContext in Umeng's global Config.dialog
     * before showing it; hideUmengDialog closes whatever that field holds.
     */
    public void showUmengDialog() {
        setUmengProgressDialog();
        //当dialog不在“showing”状态时，进行safeShow
        if (Config.dialog != null && !Config.dialog.isShowing()) {
            SocializeUtils.safeShowDialog(Config.dialog);
        }
    }

    public void hideUmengDialog() {
        //当dialog在“showing”状态时，进行safe dismiss
        if (Config.dialog != null && Config.dialog.isShowing()) {
            SocializeUtils.safeCloseDialog(Config.dialog);
        }
    }

    private void setUmengProgressDialog() {
        Log.i(TAG, "umeng dialog=" + Config.dialog);
        Config.dialog = null;
        Log.i(TAG, "setUmengProgressDialog: ------mContext " + mContext);
        ProgressDialog dialog = new ProgressDialog(mContext, ProgressDialog.THEME_TRADITIONAL);
        // Touches outside do not dismiss it; the Umeng listener closes it when a result arrives.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("正在处理");
        Config.dialog = dialog;
    }

    /**
     * With a thumbnail path, the file is scanned first so the media store can supply a content Uri
     * for the tweet image, and the composer is built inside the scan callback. The finish call
     * below does not wait for that callback.
     */
    private void shareToTwitter() {
        if (mThumbnailPath != null) {
            MediaScannerConnection.scanFile(mContext, new String[]{mThumbnailPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    logger.d(TAG, "Scanned: " + path);
                    logger.d(TAG, "-> uri 1=" + uri);
                    TweetComposer.Builder builder = new TweetComposer.Builder(mContext);
                    Log.i("zzz", "mActualDesc:" + mActualDesc);
                    // Uses the raw description, which may be null or empty, not the defaulted
                    // mDesc.
                    builder.text(mActualDesc);
                    if (uri != null)
                        builder.image(uri);
                    try {
                        // A malformed mTargetUrl only drops the link; the composer still opens
                        // with the text and any image.
                        builder.url(new URL(mTargetUrl));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    builder.show();
                }
            });
        } else {
            TweetComposer.Builder builder = new TweetComposer.Builder(mContext);
            Log.i("zzz", "mActualDesc:" + mActualDesc);
            builder.text(mActualDesc);
            try {
                builder.url(new URL(mTargetUrl));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            builder.show();
        }
        if (mFinishActivity)
            ((Activity) mContext).finish();
    }

    /*
     * kakaoTalk start
     * */
    private void shareToKakaoTalk(String targetUrl, String title, String desc, String thumbnailUrl) {
        Log.i(TAG, "shareToKakaoTalk: mThumbnailPath---------->" + mThumbnailPath);
        try {
            // The KakaoLink is built from the Facebook SDK's application context, while the
            // message is sent through mContext.
            final KakaoLink kakaoLink = KakaoLink.getKakaoLink(FacebookSdk.getApplicationContext());
            final KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder =
                    kakaoLink.createKakaoTalkLinkMessageBuilder();

            kakaoTalkLinkMessageBuilder.addText(title);   // kakaoTalk 标题

            if (!Utils.isEmpty(thumbnailUrl)) {
                Log.i("cyn-test", thumbnailUrl);
                // A non-empty thumbnail URL is added as a 90 by 90 image; without one, the message
                // carries only text and the button.
                kakaoTalkLinkMessageBuilder.addImage(thumbnailUrl, 90, 90); //图片,kakaoTalk图片
            }


            // The description is used as the button label that opens targetUrl.
            kakaoTalkLinkMessageBuilder.addWebButton(desc, targetUrl); // 按钮,kakaoTalk链接
            kakaoTalkLinkMessageBuilder.setForwardable(true);
            kakaoLink.sendMessage(kakaoTalkLinkMessageBuilder, mContext); // 分享
            if (mFinishActivity)
                ((Activity) mContext).finish();
        } catch (Exception e) {
            // Any failure is printed, and the Activity stays open because finish is never reached.
            e.printStackTrace();
        }
    }
    /*
     * kakaoTalk end
     * */

    /*
     * kakaoStory start
     * */
    private void shareToKakaoStory(String targetUrl, String title, String desc) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/*");
        StringBuilder text = new StringBuilder();
        text.append(title).append("\n");
        if (!desc.equals(desc)) {
            text.append(desc).append("\n");
        }
        text.append(targetUrl);
        share.putExtra(Intent.EXTRA_TEXT, text.toString());
        share.setPackage("com.kakao.story");
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            // Started directly, with no chooser, and finished only after a successful start, so a
            // missing app leaves the Activity open.
            mContext.startActivity(share);
            if (mFinishActivity)
                ((Activity) mContext).finish();
        } catch (ActivityNotFoundException ex) {
        }
    }
}

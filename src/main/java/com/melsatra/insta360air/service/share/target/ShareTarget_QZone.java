/*
 * Shares photos and links to QZone and chooses a delivery path by which package is present. The
 * target counts as installed when either the QQ package or com.qzone exists, but link support
 * needs the QQ package. Flat photos are scanned into the media store and then sent through
 * QzoneManager when QQ is present, or through ShareResourceUtils to com.qzone otherwise. Videos
 * and panoramas are only scanned. Resource outcomes are posted as AirShareResultEvent on the
 * default EventBus, while link outcomes go to an UmengListener.
 */
package com.melsatra.insta360air.service.share.target;

import android.app.Activity;
import android.content.Intent;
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
import com.melsatra.insta360air.service.share.ShareResourceUtils;
import com.melsatra.insta360air.service.share.ShareType;
import com.melsatra.insta360air.service.share.ShareUtils;
import com.melsatra.insta360air.service.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360air.service.share.platform.QzoneManager;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.util.Utils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_QZone extends ShareTarget {

    public ShareTarget_QZone() {
        super("qzone", R.string.qzone_title, R.mipmap.qzone, "com.tencent.mobileqq", INSTALL_TIP.QQ, 7);
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        return !isPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        // Auto-share takes only flat photos, while manual sharing also accepts flat videos.
        return isPhoto && !isPano;
    }

    @Override
    public boolean isSupportLink() {
        // Checked on every call, unlike isInstalled. Link sharing is therefore off when only
        // com.qzone made the target count as installed.
        return Utils.isPackageAvailable(AirApplication.getInstance(), "com.tencent.mobileqq");
    }

    @Override
    public boolean useBallThumb() {
        return true;
    }

    @Override
    public boolean isInstalled() {
        // Computed only while mIsInstalled is null and then reused, so a later package change is
        // seen only if mIsInstalled is cleared again.
        if (mIsInstalled == null) {
            mIsInstalled = Utils.isPackageAvailable(AirApplication.getInstance(), "com.tencent.mobileqq") ||
                    Utils.isPackageAvailable(AirApplication.getInstance(),
                            "com.qzone");
        }
        return mIsInstalled;
    }

    @Override
    protected void shareAsResources(final int eventId, final Activity activity, ShareParams shareParams, ShareType shareType) {
        // Only a photo output that is not panoramic is shared. Everything else is scanned and
        // reported as LOCAL_SHARE_OPEN_APP.
        if (ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath) && !ShareUtils.isOutputAsPano(shareType)) {
            ShareItem item = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);
            shareImageAsResources(eventId, activity, item.mTargetPath);
        } else {
            ShareItem item = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);
            SystemUtils.mediaCenterScanFile(item.mTargetPath);

            AirShareResultEvent airShareResultEvent = new AirShareResultEvent(eventId);
            airShareResultEvent.setErrorCode(0);
            airShareResultEvent.setShareResult(ShareUtils.ShareResult.LOCAL_SHARE_OPEN_APP);
            EventBus.getDefault().post(airShareResultEvent);
        }
    }

    @Override
    protected void shareImageAsResources(final int eventId, final Activity activity, String path) {
        // Sharing waits for the scan callback, which supplies both the indexed path and its
        // content uri. Events are therefore posted after this method returns.
        MediaScannerConnection.scanFile(activity, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                // The QQ package is checked again at share time, so the route follows what is
                // installed now, not the cached mIsInstalled value.
                if (Utils.isPackageAvailable(activity, "com.tencent.mobileqq")) {
                    QzoneManager.exeQzonePhotoShare(path, activity, new IUiListener() {
                        @Override
                        public void onComplete(Object o) {
                            // Only onComplete sets SHARE_RESOURCE; the error and cancel callbacks
                            // post their codes with no share result.
                            AirShareResultEvent airShareResultEvent = new AirShareResultEvent(eventId);
                            airShareResultEvent.setErrorCode(0);
                            airShareResultEvent.setShareResult(ShareUtils.ShareResult.SHARE_RESOURCE);
                            EventBus.getDefault().post(airShareResultEvent);
                        }


                        @Override
                        public void onError(UiError uiError) {
                            AirShareResultEvent airShareResultEvent = new AirShareResultEvent(eventId);
                            // -9999 is the code for an error reported by the listener; the UiError
                            // details are not passed on.
                            airShareResultEvent.setErrorCode(-9999);
                            EventBus.getDefault().post(airShareResultEvent);
                        }

                        @Override
                        public void onCancel() {
                            AirShareResultEvent airShareResultEvent = new AirShareResultEvent(eventId);
                            // Cancellation gets its own code, -12005, so a cancel is distinct from
                            // an error in the posted event.
                            airShareResultEvent.setErrorCode(-12005);
                            EventBus.getDefault().post(airShareResultEvent);
                        }
                    });
                } else {
                    // Hands the scanned content uri to com.qzone with empty text. Success is
                    // posted at once with code 0 and, unlike the QQ route, with no share result
                    // set.
                    ShareResourceUtils.exeShare(activity, "", "com.qzone", uri, ShareResourceUtils.Type.Image);
                    AirShareResultEvent airShareResultEvent = new AirShareResultEvent(eventId);
                    airShareResultEvent.setErrorCode(0);
                    EventBus.getDefault().post(airShareResultEvent);
                }
            }
        });
    }

    @Override
    public void shareAsLink(int eventId, ShareParamsLink shareParamsLink) {
        showUmengDialog();

        UmengListener umengListener = new UmengListener(eventId);

        // Falls back to the app icon when the thumbnail path does not decode.
        Bitmap bitmap = BitmapFactory.decodeFile(shareParamsLink.mThumbnailPath);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(AirApplication.getInstance().getResources(), R.mipmap.icon);
        }

        UMImage mUmImage = new UMImage(shareParamsLink.mActivity, bitmap);
        // Same Umeng flow as the QQ target but on SHARE_MEDIA.QZONE. Results reach the
        // UmengListener, and no event is posted here.
        new ShareAction(shareParamsLink.mActivity)
                .setPlatform(SHARE_MEDIA.QZONE)//传入平台
                .withText(ShareTarget_QZone.this.getWebsiteShareTitle(shareParamsLink))//标题
                .withTitle(ShareTarget_QZone.this.getWebsiteShareTitle(shareParamsLink))
                .withMedia(mUmImage)//缩略图
                .withTargetUrl(shareParamsLink.mUrl)//url
                .setCallback(umengListener)//回调监听器
                .share();

    }

    @Override
    public void onShareResult(int requestCode, int resultCode, Intent data) {
        // Forwards activity results to UMShareAPI so the QZONE share can report back through the
        // UmengListener set as its callback.
        UMShareAPI.get(AirApplication.getInstance()).onActivityResult(requestCode, resultCode, data);
    }
}

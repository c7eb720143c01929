/*
 * Shares links to QQ through the Umeng ShareAction, sending a thumbnail, the website share title
 * and the target URL. Outcomes go to an UmengListener built with the eventId, not to an event
 * posted here. Photos and videos are accepted, except panoramas, for both manual sharing and
 * auto-share. The hosting activity's result must be passed to onShareResult so UMShareAPI can
 * complete the flow.
 */
package com.melsatra.insta360air.service.share.target;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.service.share.ShareParamsLink;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareTarget_QQ extends ShareTarget {

    public ShareTarget_QQ() {
        super("qq", R.string.qq_title, R.mipmap.qq, "com.tencent.mobileqq", INSTALL_TIP.QQ, 6);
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
        return !isPano;
    }

    @Override
    public boolean useBallThumb() {
        return true;
    }

    @Override
    public void shareAsLink(int eventId, ShareParamsLink shareParamsLink) {
        // showUmengDialog is called before the ShareAction is built.
        showUmengDialog();

        UmengListener umengListener = new UmengListener(eventId);

        // When the thumbnail path does not decode to a bitmap, the app icon is used in its place.
        Bitmap bitmap = BitmapFactory.decodeFile(shareParamsLink.mThumbnailPath);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(AirApplication.getInstance().getResources(), R.mipmap.icon);
        }
        UMImage mUmImage = new UMImage(shareParamsLink.mActivity, bitmap);
        new ShareAction(shareParamsLink.mActivity)
                .setPlatform(SHARE_MEDIA.QQ)//传入平台
                .withText(ShareTarget_QQ.this.getWebsiteShareTitle(shareParamsLink))//标题
                .withTitle(ShareTarget_QQ.this.getWebsiteShareTitle(shareParamsLink))
                .withMedia(mUmImage)//缩略图
                .withTargetUrl(shareParamsLink.mUrl)//url
                .setCallback(umengListener)//回调监听器
                .share();

    }

    @Override
    public void onShareResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to UMShareAPI on the application context; without this call the SDK
        // does not receive the activity result.
        UMShareAPI.get(AirApplication.getInstance()).onActivityResult(requestCode, resultCode, data);
    }

}

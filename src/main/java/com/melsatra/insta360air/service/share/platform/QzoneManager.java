/*
 * Shares a local image to QQ through the Tencent SDK. It builds the share parameters (image path,
 * app name, req_type 5, cflag 1) and passes them with the caller's listener to shareToQQ.
 */
package com.melsatra.insta360air.service.share.platform;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QzoneManager {
        public static void exeQzonePhotoShare(String photoPath, Activity context, IUiListener iUiListener) {
        final Bundle params = new Bundle();
        params.putString("imageLocalUrl", photoPath);
        params.putString("appName", "Insta360Air");
        params.putInt("req_type", 5);
        params.putInt("cflag", 1);
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        mTencent.shareToQQ(context, params, iUiListener);
    }
}

package com.melsatra.insta360air.service.share.platform;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.share.ShareResourceUtils;

import java.io.File;

/**
 * Hands photos to WeChat's own "share to Moments" screen, and names WeChat SDK requests.
 */
public class WeixinManager {

    private static final Logger sLogger = Logger.getLogger(WeixinManager.class);

    private static final String WEIXIN_PACKAGE = "com.tencent.mm";
    private static final String WEIXIN_TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    /**
     * A transaction name unique to this request, so the SDK's reply can be matched to it.
     */
    public static String buildTransaction(String type) {
        // The type is followed by the milliseconds, e.g. "img" at 1500000000000 gives
        // "img1500000000000"; a null type gives the digits alone. Two calls with the same type in
        // one millisecond get the same name.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Opens WeChat's Moments composer with the photo at path (already scanned into the media store).
     */
    public static void exeMomentsShare(Activity activity, String path) {
        sharePhotoToTimeline(activity, path);
    }

    /**
     * Opens WeChat's Moments ("circle of friends") composer with the photo at path.
     */
    public static void exeCirclePhotoShare(Activity activity, String path) {
        sharePhotoToTimeline(activity, path);
    }

    private static void sharePhotoToTimeline(Activity activity, String path) {
        // the media store uri when the photo is scanned, else the file itself
        Uri uri = ShareResourceUtils.getPhotoUri(path, activity.getContentResolver());
        if (uri == null) {
            uri = Uri.fromFile(new File(path));
        }
        sLogger.d("share photo to moments: " + uri);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // An explicit component, so only WeChat's timeline screen receives the intent. Without
        // WeChat installed, startActivity throws ActivityNotFoundException.
        intent.setComponent(new ComponentName(WEIXIN_PACKAGE, WEIXIN_TIMELINE_UI));
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets WeChat read a media store content uri it holds no permission for.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}

/*
 * Hands a video to the YouTube app's upload screen through an intent and then finishes the calling
 * Activity. One overload takes a file path and resolves it to a media Uri first; the other takes a
 * Uri directly. Both show a not-found toast instead when the Uri is null.
 */
package com.melsatra.insta360air.service.share.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.util.FileKit;
import com.google.android.youtube.player.YouTubeIntents;

public class YoutubeManager {

    public final static Logger logger = Logger.getLogger(YoutubeManager.class);

    /**
     * The context must be an Activity, because it is cast and finished after the intent starts;
     * any other context throws ClassCastException after YouTube has been launched.
     */
    public static void shareToYoutube(Context context, String uploadFilePath) {
        Uri uri = FileKit.getVideoUri(uploadFilePath, context.getContentResolver());
        logger.i("zxz", "shareToYoutube zzz: ---uri: " + uri);
        if (uri == null) {
            Toast.makeText(context, R.string.share_resource_not_found, Toast.LENGTH_LONG).show();
        } else {
            context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent it = YouTubeIntents.createUploadIntent(context, uri);
            // Read and write grant flags on the intent let the YouTube app open the Uri.
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.startActivity(it);
            ((Activity) context).finish();
        }
    }

    /**
     * Same flow for a caller that already holds a Uri; the context must likewise be an Activity.
     */
    public static void shareToYoutube(Context context, Uri uri) {
        logger.i("zxz", "shareToYoutube zzz: ---uri: " + uri);
        if (uri == null) {
            Toast.makeText(context, R.string.share_resource_not_found, Toast.LENGTH_LONG).show();
        } else {
            context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent it = YouTubeIntents.createUploadIntent(context, uri);
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.startActivity(it);
            ((Activity) context).finish();
        }
    }

}

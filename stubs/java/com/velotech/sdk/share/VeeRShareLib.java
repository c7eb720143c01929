/*
 * Stand-in for the VeeR share library (com.velotech.sdk.share; not served here), written from the
 * app's calls. It hands the video to the VeeR app when that app takes shared videos; on a device
 * without VeeR nothing is handed over and the call answers false. The thumbnail and the two int
 * settings are for VeeR's own upload screen, which only the real library drives.
 */
package com.velotech.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class VeeRShareLib {

    private static final String VEER_PACKAGE = "com.velotech.veer";

    public enum StereoType {
        Mono
    }

    public static boolean shareToVeeR(Activity activity, String videoPath, String thumbnailPath, StereoType stereoType,
                                      int setting1, int setting2) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.setPackage(VEER_PACKAGE);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }
}

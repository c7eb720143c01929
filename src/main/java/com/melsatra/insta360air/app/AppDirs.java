/*
 * Resolves fixed subdirectories of an app folder at the external storage root, calling mkdirs on
 * every call and returning the File whether or not creation succeeded.
 */
package com.melsatra.insta360air.app;

import android.os.Environment;

import java.io.File;

public class AppDirs {
    public static File dailyRecommendCache() {
        return getAppDir("cache/recommend");
    }

    public static File localFirmwareCache() {
        return getAppDir("meta/firmware");
    }

    public static File temp() {
        return getAppDir("tmp");
    }

    private static File getAppDir(String path) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Insta360Air/" + path);
        dir.mkdirs();
        return dir;
    }

}

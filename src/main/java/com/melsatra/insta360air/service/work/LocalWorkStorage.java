/*
 * Generates timestamp-named paths for new photos and videos under the current storage's gallery
 * folder, and for stitched photos under the stitch cache on external storage. The target folder is
 * created when it does not yet exist. The file itself is not created; only its absolute path is
 * returned.
 */
package com.melsatra.insta360air.service.work;

import android.os.Environment;

import com.melsatra.insta360air.util.SystemUtils;

import java.io.File;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class LocalWorkStorage {

    public static final String ORIGIN_STORAGE_DIR = "/Insta360Air/galleryOriginal";
    public static final String PREFIX_PHOTO = "IMG_";
    public static final String PREFIX_VIDEO = "VID_";
    public static final String SUFFIX_PHOTO = ".insp";
    public static final String SUFFIX_VIDEO = ".insv";
    public static final String SUFFIX_VIDEO_3K = ".mp4";

    /**
     * Year, month and day, then hours, minutes, seconds and milliseconds, so two paths of the same
     * kind requested within one millisecond get the same name.
     */
    private static final DateFormat WORK_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");

    public static String getNewPhotoPath() {
        String name = PREFIX_PHOTO + getTimestampFormatStr() + SUFFIX_PHOTO;
        return getNewWorkPath(name);
    }

    public static String getNewVideoPath() {
        String name = PREFIX_VIDEO + getTimestampFormatStr() + SUFFIX_VIDEO;
        return getNewWorkPath(name);
    }

    public static String getNew3KVideoPath() {
        String name = PREFIX_VIDEO + getTimestampFormatStr() + SUFFIX_VIDEO_3K;
        return getNewWorkPath(name);
    }

    public static String getStitchPhotoPath() {
        String name = PREFIX_PHOTO + getTimestampFormatStr() + SUFFIX_PHOTO;
        return getTempPath(name);
    }

    private static String getNewWorkPath(String name) {
        File dir;
        String path = SystemUtils.getCurrentStoragePath();
        // With no current storage path, the folder is built from an empty path instead of the
        // gallery folder.
        if (path == null || path.equals("")) {
            dir = new File("");
        } else {
            dir = new File(path, ORIGIN_STORAGE_DIR);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, name);
        return file.getAbsolutePath();
    }

    private static String getTempPath(String name) {
        // Same folder as LocalWorkLoader.INSTA_STITCH_DIR, but rooted at external storage rather
        // than at the current storage path used for new works.
        File dir = new File(Environment.getExternalStorageDirectory(), "/Insta360Air/cache/stitch");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, name);
        return file.getAbsolutePath();
    }

    private static String getTimestampFormatStr() {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        return WORK_DATE_FORMAT.format(now);
    }

}

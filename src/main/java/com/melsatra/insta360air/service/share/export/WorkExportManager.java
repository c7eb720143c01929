/*
 * Manages the folders on external storage that hold exported share and album files, and empties
 * them on request. One lazily created instance resolves the base folders, creating them when
 * absent. The clear methods delete the contents of a base folder or of named subfolders, skipping
 * missing folders and ignoring deletion errors.
 */
package com.melsatra.insta360air.service.share.export;

import android.os.Environment;

import com.melsatra.insta360air.util.FileKit;

import java.io.File;
import java.io.IOException;

public class WorkExportManager {

    private static WorkExportManager instance;

    /**
     * The instance is created on first call, with no synchronization around the null check.
     */
    public static WorkExportManager getInstance() {
        if (null == instance) {
            instance = new WorkExportManager();
        }
        return instance;
    }

    private WorkExportManager() {
    }

    /**
     * Creates the folder on every call if it is missing. The result of mkdirs is not checked, so
     * the returned File may not exist.
     */
    public File getExportBaseDir() {
        File exportBaseDir = new File(Environment.getExternalStorageDirectory(), "/Insta360Air/share/export");
        if (!exportBaseDir.exists()) {
            exportBaseDir.mkdirs();
        }
        return exportBaseDir;
    }

    public File getAlbumExportBaseDir() {
        File exportBaseDir = new File(Environment.getExternalStorageDirectory(), "/Insta360Air/album_share/export");
        if (!exportBaseDir.exists()) {
            exportBaseDir.mkdirs();
        }
        return exportBaseDir;
    }


    /**
     * Deletes everything inside the export base folder, but the base folder itself stays.
     */
    public void clearExportCache() {
        File baseDir = getExportBaseDir();
        deleteFile(baseDir);
    }

    /**
     * Deletes every entry of the base folder except the video_wide_angle and video_origin
     * subfolders. Other video folders, such as video_magic_ball and video_stitch, are removed.
     */
    public void clearExportCacheExceptVideo() {
        File[] files = getExportBaseDir().listFiles();
        if (null != files) {
            for (File f : files) {
                try {
                    // Matching is by exact path string against the base folder plus a fixed
                    // suffix, so an entry with any other spelling of that path is deleted.
                    if(!f.getAbsolutePath().equals(getExportBaseDir() + "/video_wide_angle") && !f.getAbsolutePath().equals(getExportBaseDir() + "/video_origin")) {
                        FileKit.del(f);
                    }
                } catch (IOException e) {
                    //Do nothing.
                }
            }
        }
    }

    public void clearAlbumExportCache() {
        File baseDir = getAlbumExportBaseDir();
        deleteFile(baseDir);
    }

    /**
     * listFiles returns null when the folder is missing or is not a directory, so a subfolder that
     * was never created is skipped rather than causing an error. A failed deletion is ignored and
     * the loop moves on to the next entry.
     */
    private void deleteFile(File baseDir) {
        File[] files = baseDir.listFiles();
        if (null != files) {
            for (File f : files) {
                try {
                    FileKit.del(f);
                } catch (IOException e) {
                    //Do nothing.
                }
            }
        }
    }

    /**
     * Empties three photo subfolders but keeps the subfolders themselves.
     */
    public void clearPhotoExportCache() {
        File photoMagicBallDir = new File(getExportBaseDir(), "photo_magic_ball");
        deleteFile(photoMagicBallDir);

        File photoLittleStarDir = new File(getExportBaseDir(), "photo_little_star");
        deleteFile(photoLittleStarDir);

        File photoOriginDir = new File(getExportBaseDir(), "photo_origin");
        deleteFile(photoOriginDir);
    }

    /**
     * Empties five video subfolders, including the two that clearExportCacheExceptVideo keeps.
     */
    public void clearVideoExportCache() {
        File videoMagicBallDir = new File(getExportBaseDir(), "video_magic_ball");
        deleteFile(videoMagicBallDir);

        File videoLittleStarDir = new File(getExportBaseDir(), "video_little_star");
        deleteFile(videoLittleStarDir);

        File videoOriginDir = new File(getExportBaseDir(), "video_origin");
        deleteFile(videoOriginDir);

        File videoStitchDir = new File(getExportBaseDir(), "video_stitch");
        deleteFile(videoStitchDir);

        File videoWideAngleDir = new File(getExportBaseDir(), "video_wide_angle");
        deleteFile(videoWideAngleDir);
    }

}

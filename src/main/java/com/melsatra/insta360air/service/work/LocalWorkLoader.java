/*
 * Builds the work list for one local directory: each file with an accepted extension becomes a
 * work, and the list is stored on the directory and also returned. GalleryManager calls it during
 * refresh, and the app's own folder is the one directory that also receives the sample works.
 */
package com.melsatra.insta360air.service.work;

import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.local.LocalDirectory;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.meta.SampleManager;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class LocalWorkLoader {

    public static final Logger logger = Logger.getLogger(LocalWorkLoader.class);

    public static final String INSTA_GALLERY_DIR = "/Insta360Air/galleryOriginal";
    public static final String INSTA_STITCH_DIR = "/Insta360Air/cache/stitch";

    private static LocalWorkLoader instance;

    public static LocalWorkLoader getInstance() {
        if (instance == null) {
            instance = new LocalWorkLoader();
        }
        return instance;
    }

    private LocalWorkLoader() {
    }

    /**
     * Files are accepted by extension alone, so zero-length or non-panoramic files are still
     * listed. A null from listFiles, as for a missing or unreadable folder, leaves only any
     * samples.
     */
    public List<LocalWork> refreshDirectoryWorks(LocalDirectory directory) {
        File dir = directory.getDirFile();
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return LocalWorkSearch.isSupportedFile(pathname);
            }
        });

        List<LocalWork> works = new ArrayList<LocalWork>();
        if (files != null) {
            for (File file : files) {
                works.add(new LocalWork(file));
            }
        }
        // Samples are appended after the real files, so they always come last.
        if (directory.equals(LocalDirectory.instaAir())) {
            works.addAll(SampleManager.getInstance().getSampleWorks());
        }
        directory.setWorks(works);
        return works;
    }

}

/*
 * Holds the single gallery directory for the app's own folder. getInstance builds the manager
 * lazily and refreshes it straight away, so the first caller receives a directory whose works are
 * already loaded.
 */
package com.melsatra.insta360air.service.work;

import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.local.LocalDirectory;

public class GalleryManager {

    public static final Logger logger = Logger.getLogger(GalleryManager.class);

    private static GalleryManager instance;

    private LocalDirectory directory;

    public static GalleryManager getInstance() {
        if (instance == null) {
            instance = new GalleryManager();
            instance.refresh();
        }
        return instance;
    }

    /**
     * Works are loaded into a fresh directory object before it is published, so the published
     * directory already carries its work list.
     */
    public void refresh() {
        LocalDirectory directory = LocalDirectory.instaAir(true);
        LocalWorkLoader.getInstance().refreshDirectoryWorks(directory);
        setDirectory(directory);
    }

    public void setDirectory(LocalDirectory directory) {
        this.directory = directory;
        logger.d("setDirectory", directory.getDirName());
    }

    public LocalDirectory getDirectory() {
        logger.d("getDirectory", directory);
        return directory;
    }

}

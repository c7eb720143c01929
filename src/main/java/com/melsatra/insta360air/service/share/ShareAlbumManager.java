/*
 * Wraps a gallery selection so share code can read the chosen works and check whether a work is
 * among them. forGallerySelection replaces the process-wide instance that getInstance returns, so
 * it must run first; until it does, getInstance yields null.
 */
package com.melsatra.insta360air.service.share;

import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.gallery.GallerySelection;

import java.util.List;

public class ShareAlbumManager {

    private static ShareAlbumManager instance;
    public static final Logger logger = Logger.getLogger(ShareAlbumManager.class);

    private GallerySelection selection;

    public static ShareAlbumManager getInstance() {
        return instance;
    }

    public static ShareAlbumManager forGallerySelection(GallerySelection selection) {
        // Each call discards the previous manager, and code still holding the old reference keeps
        // the old selection.
        instance = new ShareAlbumManager(selection);
        return instance;
    }

    public ShareAlbumManager(GallerySelection selection) {
        this.selection = selection;
    }

    public List<LocalWork> getWorks() {
        return selection.getWorks();
    }

    public boolean contains(LocalWork localWork) {
        List<LocalWork> works = selection.getWorks();
        for (LocalWork work: works) {
            // Works match by URL, not by object identity, so two distinct LocalWork objects for
            // the same file count as contained.
            if (work.getUrl().equals(localWork.getUrl())) {
                return true;
            }
        }
        return false;
    }

    public GallerySelection getSelection() {
        return selection;
    }
}

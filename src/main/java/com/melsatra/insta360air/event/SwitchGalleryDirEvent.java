/*
 * Event carrying the local directory the gallery switches to.
 */
package com.melsatra.insta360air.event;

import com.melsatra.insta360air.model.local.LocalDirectory;

/**
 * SwitchGalleryDirEvent
 * <br/> 相册切换事件
 */

public class SwitchGalleryDirEvent {

    /**
     * Set only through the constructor; the event has no setter.
     */
    private LocalDirectory directory;

    public SwitchGalleryDirEvent(LocalDirectory directory) {
        this.directory = directory;

    }

    public LocalDirectory getDirectory() {
        return directory;
    }
}

/*
 * Pairs a target File with a URL string; both are plain fields stored by the setters and read by
 * the getters, null until assigned.
 */
package com.melsatra.insta360air.event;

import java.io.File;

public class AirGlidePreDownloadFileEvent extends BaseEvent {

    private File mFile;
    private String mUrl;

    public AirGlidePreDownloadFileEvent(int eventCode) {
        super(eventCode);
    }

    public void setFile(File file) {
        this.mFile = file;
    }

    public File getFile() {
        return mFile;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

}

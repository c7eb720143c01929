/*
 * Reports files found in one folder during a search: setFolder and setResultFiles store
 * references, and the getters return the same objects, so later changes to the list show through.
 */
package com.melsatra.insta360air.event;

import java.util.ArrayList;

public class AirFileSearchProgressEvent extends BaseEvent {

    private String mFolder;
    private ArrayList<String> mResultFiles;

    public AirFileSearchProgressEvent(int eventCode) {
        super(eventCode);
    }

    public void setFolder(String folder) {
        this.mFolder = folder;
    }

    public String getFolder() {
        return mFolder;
    }

    public void setResultFiles(ArrayList<String> files) {
        this.mResultFiles = files;
    }

    public ArrayList<String> getResultFiles() {
        return mResultFiles;
    }

}

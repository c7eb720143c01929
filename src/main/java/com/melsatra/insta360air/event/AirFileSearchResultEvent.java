/*
 * Reports a search over several folders: the folder array and the result list are stored by
 * reference and returned as the same objects, null until their setters run.
 */
package com.melsatra.insta360air.event;

import java.util.ArrayList;

public class AirFileSearchResultEvent extends BaseEvent {

    private String[] mFolders;
    private ArrayList<String> mResultFiles;

    public AirFileSearchResultEvent(int eventCode) {
        super(eventCode);
    }

    public void setFolders(String[] folders) {
        this.mFolders = folders;
    }

    public String[] getFolders() {
        return mFolders;
    }

    public void setResultFiles(ArrayList<String> files) {
        this.mResultFiles = files;
    }

    public ArrayList<String> getResultFiles() {
        return mResultFiles;
    }

}

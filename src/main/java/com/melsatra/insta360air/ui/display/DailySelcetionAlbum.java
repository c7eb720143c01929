/*
 * Holds a thumbnail path and title pair, both set once in the constructor and read through
 * getters.
 */
package com.melsatra.insta360air.ui.display;

public class DailySelcetionAlbum {
    public DailySelcetionAlbum(String path, String title) {
        mThumbPath = path;
        mThumbTitle = title;
    }

    private String mThumbPath;
    private String mThumbTitle;

    public String getThumbPath() {
        return mThumbPath;
    }

    public String getThumbTitle() {
        return mThumbTitle;
    }
}

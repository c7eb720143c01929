/*
 * Java handle for a native tracker backed by OpenCV: init takes an image and a starting box,
 * update returns a boolean for each new frame, and deinit frees the tracker.
 */
package com.melsatra.algorithm;

import android.graphics.Rect;

public class KCFTracker {

    public static class TrackerImage {
        public int width;
        public int height;
        public int[] data;
    }

    private long mNativeTracker;

    public native void init(TrackerImage image, Rect bbox);
    public native boolean update(TrackerImage image, Rect bbox);
    public native void deinit();

    static {
        System.loadLibrary("c++_shared");
        System.loadLibrary("opencv_java3");
        System.loadLibrary("artracker");
    }
}

/*
 * Stand-in for the Face++ face detection SDK (com.megvii.facepp.sdk, native libMegviiFacepp),
 * which is not served and needs a licence from Megvii's licence server. It holds only the members
 * the app calls. The licence manager stand-in always refuses, so the app never initialises a
 * detector; should one be used, it finds no faces.
 */
package com.megvii.facepp.sdk;

import android.content.Context;
import android.graphics.Rect;

public class Facepp {

    public static class FaceppConfig {
        public int interval;
        public int minFaceSize;
        public int detectionMode;
    }

    public static class Face {
        public Rect rect;
        public float confidence;
        public float pitch;
        public float roll;
    }

    private FaceppConfig mConfig = new FaceppConfig();

    /**
     * Returns a non-zero error code: there is no detector behind this stand-in.
     */
    public int init(Context context, byte[] model) {
        return 1;
    }

    public FaceppConfig getFaceppConfig() {
        return mConfig;
    }

    public void setFaceppConfig(FaceppConfig config) {
        mConfig = config;
    }

    public Face[] detect(byte[] image, int width, int height, int imageMode) {
        return new Face[0];
    }

    public void getAttribute(Face face) {
    }

    /**
     * 0: no expiry can be read from the model without the SDK.
     */
    public static long getApiExpirationMillis(Context context, byte[] model) {
        return 0;
    }

    public static long getApiName() {
        return 0;
    }
}

package com.melsatra.insta360.imagecache.cache;

import android.content.Context;

/**
 * An ImageWorker that makes its bitmaps at a set size, the size of the thumbnails it exports.
 */
public abstract class BaseImageWorker extends ImageWorker {
    protected int imageWidth;
    protected int imageHeight;

    /**
     * A single size gives square bitmaps: 200 means 200 x 200.
     */
    public BaseImageWorker(Context context, int imageSize) {
        this(context, imageSize, imageSize);
    }

    public BaseImageWorker(Context context, int imageWidth, int imageHeight) {
        super(context);
        setImageSize(imageWidth, imageHeight);
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }
}

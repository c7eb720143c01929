package com.melsatra.insta360.sdk.render.util;

import android.graphics.Bitmap;

/**
 * A screen capture request: the region in surface pixels, the bitmap format, the scale the
 * surface is shrunk by before reading, and an optional blur of the given radius.
 */
public class CaptureConfig {

    /**
     * The region is given in surface pixels.
     */
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final Bitmap.Config config;
    private final int scale;
    private final boolean needBlur;
    /**
     * Used only when needBlur is set. ImageBlur returns the bitmap unchanged for a radius below 1.
     */
    private final int radius;
    /**
     * Called on the GL thread, as CaptureScreenCallback states.
     */
    private final CaptureScreenCallback callback;

    public CaptureConfig(int x, int y, int width, int height, Bitmap.Config config, int scale,
                         boolean needBlur, int radius, CaptureScreenCallback callback) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.config = config;
        this.scale = scale;
        this.needBlur = needBlur;
        this.radius = radius;
        this.callback = callback;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Bitmap.Config getConfig() {
        return config;
    }

    public int getScale() {
        return scale;
    }

    public boolean isNeedBlur() {
        return needBlur;
    }

    public int getRadius() {
        return radius;
    }

    public CaptureScreenCallback getCallback() {
        return callback;
    }
}

/*
 * Holds a crop rectangle as four public edges and derives its size and an android.graphics.Rect
 * from them.
 */
package com.melsatra.insta360.arutils.utils;

import android.graphics.Rect;

import java.io.Serializable;

/**
 * A rectangle in output pixels, left and top inclusive, right and bottom exclusive.
 */
public class CropRect implements Serializable {

    private static final long serialVersionUID = 1L;

    public int left;
    public int top;
    public int right;
    public int bottom;

    /**
     * Because right is exclusive, width is a plain difference: left 10 and right 110 give 100
     * pixels.
     */
    public int getWidth() {
        return right - left;
    }

    public int getHeight() {
        return bottom - top;
    }

    public Rect toRect() {
        return new Rect(left, top, right, bottom);
    }

    @Override
    public String toString() {
        return "CropRect{" + left + ", " + top + ", " + right + ", " + bottom + "}";
    }
}

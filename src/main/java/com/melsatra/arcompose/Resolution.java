/*
 * An immutable width and height; toString gives them as width x height, such as 1920x960.
 */
package com.melsatra.arcompose;

public class Resolution {
    public final int width;
    public final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}

package com.melsatra.insta360air.model.camera;

import java.io.Serializable;

/**
 * A capture size offered in the record and live settings; stored as its text "widthxheight".
 */
public class Resolution implements Serializable {

    /**
     * equals compares sizes, so a parsed "1920x960" equals P960.
     */
    public static final Resolution P960 = new Resolution(1920, 960);
    public static final Resolution P1280 = new Resolution(2560, 1280);
    public static final Resolution P3K = new Resolution(3008, 1504);

    private final int width;
    private final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Reads the text written by toString. Nothing stored, or text that is not "widthxheight",
     * gives P960.
     */
    public static Resolution parse(String str) {
        if (str != null) {
            // Splits on lowercase 'x' only: "1920X960" and "1920*960" both give P960. Only the
            // outer whitespace is trimmed.
            String[] parts = str.trim().split("x");
            if (parts.length == 2) {
                try {
                    // The numbers are not range-checked: "0x0" gives a 0 by 0 size.
                    return new Resolution(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
                } catch (NumberFormatException e) {
                    // falls through to the default
                }
            }
        }
        // The shared P960 instance; with no setters, it can't change.
        return P960;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Resolution)) return false;
        Resolution that = (Resolution) o;
        return width == that.width && height == that.height;
    }

    @Override
    public int hashCode() {
        // For 1920x960 the hash is 31 * 1920 + 960 = 60480.
        return 31 * width + height;
    }

    @Override
    public String toString() {
        // parse reads this text back to an equal Resolution.
        return width + "x" + height;
    }
}

/*
 * Returns the text after the last "/" in a path, or the whole string when it has none.
 */
package com.melsatra.insta360air.images_selector.utilities;

public class StringUtils {

    public static String getLastPathSegment(String path) {
        String result = "";
        if (path == null || path.length() == 0) return result;

        // split drops trailing empty pieces, so "a/b/" yields "b" rather than an empty segment.
        String[] segments = path.split("/");
        if (segments.length > 0) {
            result = segments[segments.length - 1];
        }

        return result;
    }
}

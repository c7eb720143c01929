/*
 * Shared trailer constants: the version bytes, which read as little-endian 2, and the end-of-file
 * marker text.
 */
package com.melsatra.insta360.arutils.utils;

public interface ExtraDataConstants {
    byte[] versionBytes = new byte[]{2, 0, 0, 0};
    String EXTRA_DATA_MARK = "8db42d694ccc418790edff439fe026bf";
}

package com.melsatra.arcompose;

import android.media.ExifInterface;

import com.melsatra.nativeutils.Log;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Metadata of exported images. Keys are named as "Exif.<group>.<Tag>" (EXIF tag names, e.g.
 * Exif.Image.Make) and "Xmp.<prefix>.<Name>" (e.g. Xmp.GPano.SourceImageCreateTime).
 * Failures are logged: the image stays as it was.
 */
public class ImageUtils {
    private static final String TAG = "ImageUtils";

    public static class ImageMeta {
        public final Map<String, String> exif = new LinkedHashMap<>();
        public final Map<String, String> xmp = new LinkedHashMap<>();
    }

    public static void writeImageMeta(String path, ImageMeta meta) {
        try {
            if (!meta.exif.isEmpty()) {
                ExifInterface exif = new ExifInterface(path);
                for (Map.Entry<String, String> entry : meta.exif.entrySet()) {
                    exif.setAttribute(lastPart(entry.getKey()), entry.getValue());
                }
                exif.saveAttributes();
            }
            if (!meta.xmp.isEmpty()) {
                Map<String, String> properties = new LinkedHashMap<>();
                for (Map.Entry<String, String> entry : meta.xmp.entrySet()) {
                    String[] parts = entry.getKey().split("\\.");
                    if (parts.length != 3 || !parts[0].equals("Xmp")) {
                        throw new IOException("bad XMP key: " + entry.getKey());
                    }
                    properties.put(parts[1] + ":" + parts[2], entry.getValue());
                }
                PanoInfo.writeXmpProperties(path, properties);
            }
        } catch (IOException e) {
            Log.e(TAG, "write image meta to " + path + " failed: " + e);
        }
    }

    /**
     * See PanoInfo.writeImagePanoramaInfo.
     */
    public static void writePanoInfo(String path) {
        try {
            PanoInfo.writeImagePanoramaInfo(path);
        } catch (IOException e) {
            Log.e(TAG, "write pano info to " + path + " failed: " + e);
        }
    }

    private static String lastPart(String key) {
        int dot = key.lastIndexOf('.');
        return dot >= 0 ? key.substring(dot + 1) : key;
    }
}

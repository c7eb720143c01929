package com.melsatra.insta360.arutils.source;

import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

/**
 * Builds the source for a path or URL. Video and live-stream paths are told apart from images by
 * their scheme and file extension (query and fragment ignored); everything else is an image.
 */
public class SourceFactory {

    /**
     * Matched against the end of the lower-cased name, so "A.MP4" counts; ".m3u8" playlists count
     * as video too.
     */
    private static final String[] VIDEO_EXTENSIONS = {
            ".mp4", ".insv", ".mov", ".m4v", ".3gp", ".mkv", ".avi", ".flv", ".ts", ".webm", ".m3u8"
    };

    /**
     * Returns null for a null or empty path.
     */
    public static ISource create(String path) {
        return create(path, (String) null);
    }

    /**
     * An offset that is not empty replaces the one the file's metadata would give.
     */
    public static ISource create(String path, String offset) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (isLiveStream(path)) {
            return new VideoSource(path, offset, SOURCE_TYPE.LIVE_STREAM);
        }
        if (isVideo(path)) {
            // With an empty offset the one-argument constructor is used, so the offset from the
            // file's metadata applies.
            return TextUtils.isEmpty(offset) ? new VideoSource(path) : new VideoSource(path, offset);
        }
        ImageSource source = new ImageSource(path);
        source.updateOffset(offset);
        return source;
    }

    /**
     * The caller knows the type; only image, video and live stream can be built from a path, any
     * other type is guessed from the path.
     */
    public static ISource create(String path, SOURCE_TYPE type) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // BITMAP and TEXTURE cannot be built from a path, so they fall through to guessing and
        // come out as image, video or live stream.
        if (type == SOURCE_TYPE.IMAGE) {
            return new ImageSource(path);
        } else if (type == SOURCE_TYPE.VIDEO || type == SOURCE_TYPE.LIVE_STREAM) {
            return new VideoSource(path, type);
        }
        return create(path);
    }

    public static ISource createSourceFromFile(File file) {
        return create(file.getAbsolutePath());
    }

    /**
     * An image inside the app's assets, e.g. "photowall/bg/1.jpg".
     */
    public static ISource createSourceFromAsset(String assetPath) {
        // The prefix is added only when missing, so already prefixed paths are not doubled. The
        // check is case-sensitive.
        return new ImageSource(assetPath.startsWith("Assets://") ? assetPath : "Assets://" + assetPath);
    }

    public static ISource createSourceFromTexture(int width, int height) {
        return new TextureSource(width, height);
    }

    private static boolean isLiveStream(String path) {
        String lower = path.toLowerCase(Locale.US);
        return lower.startsWith("rtmp://") || lower.startsWith("rtsp://");
    }

    private static boolean isVideo(String path) {
        String lower = path.toLowerCase(Locale.US);
        int end = lower.length();
        // Query and fragment are cut only for URLs. A local file name containing '?' or '#' is
        // matched whole.
        if (lower.contains("://")) {
            int query = lower.indexOf('?');
            int fragment = lower.indexOf('#');
            if (query >= 0) {
                end = query;
            }
            if (fragment >= 0 && fragment < end) {
                end = fragment;
            }
        }
        String name = lower.substring(0, end);
        for (String extension : VIDEO_EXTENSIONS) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}

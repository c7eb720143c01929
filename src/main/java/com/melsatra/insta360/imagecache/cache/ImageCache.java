package com.melsatra.insta360.imagecache.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.LruCache;

import java.io.File;

/**
 * Thumbnails by key: bitmaps in a memory cache bounded by size, and image files in a disk cache
 * directory. Exports write their output straight into the disk cache at createFilePath(key).
 */
public class ImageCache {
    private LruCache<String, Bitmap> memoryCache;
    public CacheFiles cacheFiles;

    /**
     * @param uniqueName name of the cache directory under the app's cache directory
     */
    public ImageCache(Context context, String uniqueName) {
        ImageCacheParams params = new ImageCacheParams();
        params.uniqueName = uniqueName;
        init(context, params);
    }

    public ImageCache(Context context, ImageCacheParams cacheParams) {
        init(context, cacheParams);
    }

    private void init(Context context, ImageCacheParams params) {
        // The limit is in bytes because sizeOf returns each bitmap's byte count. A 1000 x 1000
        // ARGB_8888 bitmap counts 4,000,000.
        memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        cacheFiles = new CacheFiles(getDiskCacheDir(context, params.uniqueName));
    }

    /**
     * The external cache directory when external storage is there, else the internal one.
     */
    private static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = null;
        // External storage is used only when it is mounted. getExternalCacheDir can still return
        // null, so there is a fallback to internal storage.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, uniqueName);
    }

    /**
     * Puts the bitmap in the memory cache. The disk cache holds the files that exports write.
     */
    public void addBitmapToCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        // This replaces any bitmap under the same key. The least recently used bitmaps are dropped
        // once the byte limit is passed.
        memoryCache.put(key, bitmap);
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    /**
     * Returns the stored file for the key, or null when there is none.
     */
    public File getFileFromDiskCache(String key) {
        File file = cacheFiles.getFile(key);
        // getFile returns a path whether or not the file exists, so existence is checked here.
        return file.exists() ? file : null;
    }

    public Bitmap getBitmapFromDiskCache(String key) {
        File file = getFileFromDiskCache(key);
        if (file == null) {
            return null;
        }
        // The file is decoded at full size on every call, and the result is not added to the
        // memory cache.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Drops the bitmap of the key from memory; its file stays on disk.
     */
    public void clearMemoryCacheByKey(String key) {
        memoryCache.remove(key);
    }

    /**
     * memCacheSize is an eighth of the heap limit, capped to an int: a 256 MB heap gives 32 MB.
     */
    public static class ImageCacheParams {
        public String uniqueName;
        // bytes of bitmaps kept in memory
        public int memCacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
    }

    /**
     * The disk cache directory: one JPEG file per key.
     */
    public static class CacheFiles {
        private File dir;

        CacheFiles(File dir) {
            this.dir = dir;
        }

        File getFile(String key) {
            // The directory is made when it is needed, so lookups still work after it was deleted.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Every key maps to key.jpg, so a key must be usable as a file name.
            return new File(dir, key + ".jpg");
        }

        public String createFilePath(String key) {
            return getFile(key).getAbsolutePath();
        }
    }
}

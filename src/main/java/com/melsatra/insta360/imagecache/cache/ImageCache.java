package com.melsatra.insta360.imagecache.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Thumbnails by key: bitmaps in a memory cache bounded by size, and image files in a disk cache
 * directory. Exports write their output straight into the disk cache at createFilePath(key).
 */
public class ImageCache {
    private static final String TAG = "ImageCache";

    private LruCache<String, Bitmap> memoryCache;
    private ImageCacheParams cacheParams;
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
        cacheParams = params;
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
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, uniqueName);
    }

    /**
     * Puts the bitmap in the memory cache, and on disk when no file is stored for the key yet.
     */
    public void addBitmapToCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        memoryCache.put(key, bitmap);
        File file = cacheFiles.getFile(key);
        if (!file.exists()) {
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(cacheParams.compressFormat, cacheParams.compressQuality, out);
            } catch (IOException e) {
                Log.e(TAG, "addBitmapToCache - " + e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    /**
     * Returns the stored file for the key, or null when there is none.
     */
    public File getFileFromDiskCache(String key) {
        File file = cacheFiles.getFile(key);
        return file.exists() ? file : null;
    }

    public Bitmap getBitmapFromDiskCache(String key) {
        File file = getFileFromDiskCache(key);
        if (file == null) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Drops the bitmap of the key from memory; its file stays on disk.
     */
    public void clearMemoryCacheByKey(String key) {
        memoryCache.remove(key);
    }

    public static class ImageCacheParams {
        public String uniqueName;
        // bytes of bitmaps kept in memory
        public int memCacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        public int compressQuality = 90;
    }

    /**
     * The disk cache directory: one JPEG file per key.
     */
    public static class CacheFiles {
        private File dir;

        CacheFiles(File dir) {
            this.dir = dir;
        }

        public File getFile(String key) {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return new File(dir, key + ".jpg");
        }

        public String createFilePath(String key) {
            return getFile(key).getAbsolutePath();
        }
    }
}

/*
 * Exercises both levels of ImageCache. A JPEG written to the path the disk cache gives for a key
 * is read back by that key, added to memory, and clearing the memory entry leaves its file. A
 * second cache with memory for two thumbnails drops the least recently used one when a third is
 * added. Thumbnails are 8x4 ARGB_8888 bitmaps of 128 bytes each.
 */
package com.melsatra.insta360.imagecache.cache;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageCacheTest {

    /**
     * 8 x 4 pixels at 4 bytes each gives 128 bytes for getByteCount.
     */
    private static Bitmap thumbnail() {
        return Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void storedThumbnailComesBackByKeyAndClearingMemoryKeepsItsFile() throws Exception {
        ImageCache cache = new ImageCache(RuntimeEnvironment.getApplication(), "thumb");
        // an export writes its output where the cache tells it
        FileOutputStream out = new FileOutputStream(cache.cacheFiles.createFilePath("key1"));
        thumbnail().compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Bitmap bitmap = cache.getBitmapFromDiskCache("key1");
        assertEquals(8, bitmap.getWidth());
        cache.addBitmapToCache("key1", bitmap);

        // assertSame requires the memory cache to return the very instance that was added.
        assertSame(bitmap, cache.getBitmapFromMemCache("key1"));
        assertNull(cache.getBitmapFromMemCache("key2"));
        assertNull(cache.getFileFromDiskCache("key2"));

        // what LocalWork.delete relies on: the memory entry goes, the file stays for it to delete
        cache.clearMemoryCacheByKey("key1");
        assertNull(cache.getBitmapFromMemCache("key1"));
        // The file that is left must sit at the same path createFilePath gives for the key.
        assertEquals(cache.cacheFiles.createFilePath("key1"), cache.getFileFromDiskCache("key1").getAbsolutePath());
    }

    @Test
    public void memoryDropsTheLeastRecentlyUsedThumbnailBeyondItsSize() {
        ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams();
        params.uniqueName = "small";
        // Room for exactly two thumbnails: 2 x 128 = 256 bytes.
        params.memCacheSize = 2 * thumbnail().getByteCount();
        ImageCache cache = new ImageCache(RuntimeEnvironment.getApplication(), params);
        cache.addBitmapToCache("a", thumbnail());
        cache.addBitmapToCache("b", thumbnail());
        // Reading "a" makes it the most recently used, so adding "c" must drop "b".
        cache.getBitmapFromMemCache("a");
        cache.addBitmapToCache("c", thumbnail());

        assertNotNull(cache.getBitmapFromMemCache("a"));
        assertNull(cache.getBitmapFromMemCache("b"));
        assertNotNull(cache.getBitmapFromMemCache("c"));
    }
}

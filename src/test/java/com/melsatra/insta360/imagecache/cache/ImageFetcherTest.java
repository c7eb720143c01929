/*
 * Checks that ImageFetcher, asked for a thumbnail of a missing file, ends by showing its
 * configured error bitmap in the ImageView. The work goes through intents started for
 * ExportService, which the test hands to a Robolectric service controller itself. It then idles
 * the main looper until the view's drawable is the error bitmap or ten seconds pass. tearDown
 * destroys the singleton fetcher and the service, and restores the default uncaught-exception
 * handler.
 */
package com.melsatra.insta360.imagecache.cache;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.melsatra.insta360.export.services.ExportService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Decoded with the phone's graphics: Robolectric's legacy ones make a picture of a missing file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFetcherTest {

    /**
     * Built from the first delivered intent and reused for later ones, so the service's create
     * runs once.
     */
    private ServiceController<ExportService> mService;
    /**
     * Captured when the test object is built, before the service can replace the handler.
     */
    private final Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // The fetcher is a singleton, so it is destroyed to keep its state out of the next test.
        ImageFetcher.getInstance().destroy();
        if (mService != null) {
            mService.destroy();
        }
        Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
    }

    /**
     * Hands the intents started for ExportService to it, as the system does.
     */
    private void deliverStartedIntents(Application app) {
        Intent intent;
        // Drains every queued start intent; each one is delivered as onStartCommand with flags 0
        // and start id 1.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (mService == null) {
                mService = Robolectric.buildService(ExportService.class, intent).create();
                // the service ends its process on any uncaught exception: not the test's JVM
                Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
            }
            mService.withIntent(intent).startCommand(0, 1);
        }
    }

    @Test
    public void thumbnailOfAMissingFileComesBackAsAnError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageFetcher fetcher = ImageFetcher.getInstance();
        fetcher.Init(app, -1, "thumb");
        // The polling below looks for a plain BitmapDrawable, so the fade-in is turned off.
        fetcher.setImageFadeIn(false);
        fetcher.setImageSize(64, 32);
        // A distinct 2x2 bitmap, so an identity check tells the error image apart from any decoded
        // picture.
        Bitmap errorBitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        fetcher.setLoadErrorBitmap(errorBitmap);
        ImageView view = new ImageView(app);

        fetcher.loadImage(new File(app.getCacheDir(), "gone.jpg").getAbsolutePath(), view);
        // Delivery must follow loadImage, whose work reaches the service through started intents.
        deliverStartedIntents(app);
        long end = System.currentTimeMillis() + 10000;
        Drawable drawable = view.getDrawable();
        while (!(drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() == errorBitmap)
                && System.currentTimeMillis() < end) {
            // Idling runs the tasks posted to the main looper, and the sleep gives other threads
            // time between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            drawable = view.getDrawable();
        }

        // If the ten seconds ran out first, these assertions report the failure.
        assertTrue(drawable instanceof BitmapDrawable);
        assertSame(errorBitmap, ((BitmapDrawable) drawable).getBitmap());
    }
}

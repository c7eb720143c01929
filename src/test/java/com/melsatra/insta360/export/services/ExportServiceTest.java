/*
 * Drives an export from start to finish under Robolectric. The manager enqueues a request and
 * starts the service, deliverStartedIntents hands each started intent to a single service
 * instance, and the listener added in setUp records each end state as a string in mEvents.
 * idleUntil and serviceStoppedItself poll the main looper, where results are handled, until the
 * expected events or the self stop appear or a timeout runs out. Tests call deliverStartedIntents
 * after each enqueue or cancel, because nothing else delivers the intents the manager starts. The
 * last test skips the manager and drives a VideoEditor directly.
 */
package com.melsatra.insta360.export.services;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.melsatra.arcompose.TextureEncoder;
import com.melsatra.insta360.export.exporter.ARComposerConfig;
import com.melsatra.insta360.export.offscreen.RenderSurface;
import com.melsatra.insta360.export.offscreen.VideoEditor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ExportManager -> ExportService -> task -> broadcast -> listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExportServiceTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private Application mApp;
    private ExportManager mManager;
    private ServiceController<ExportService> mService;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    /**
     * Compared as whole lists, so an extra or duplicate callback fails a test.
     */
    private final List<String> mEvents = new ArrayList<>();

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Saved before any service exists, so the handler can be restored both when the service is
        // created and in tearDown.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        mManager = new ExportManager(mApp);
        // Registered before any enqueue so no result is missed, and unregistered in tearDown.
        mManager.register();
        mManager.addOnExportListener(new OnExportListener() {
            @Override
            public void onComplete(String id) {
                mEvents.add("complete " + id);
            }

            @Override
            public void onCancel(String id) {
                mEvents.add("cancel " + id);
            }

            @Override
            public void onError(String id, int errorCode) {
                mEvents.add("error " + id + " " + errorCode);
            }

            // Progress and size callbacks record nothing, so mEvents holds only end states.
            @Override
            public void onProgress(String id, int progress) {
            }

            @Override
            public void onFileSizeChanged(String id, String outputPath, long fileSize) {
            }
        });
    }

    @After
    public void tearDown() {
        // Null when a test never started the service, as in the encoder test.
        if (mService != null) {
            mService.destroy();
        }
        // Restored after destroy so a handler set during the test does not outlive it.
        Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
        mManager.unregister();
    }

    /**
     * Hands the intents the manager started to the service, as the system does.
     */
    private void deliverStartedIntents() {
        Intent intent;
        // Drains every pending start, so a cancel intent queued later reaches the service already
        // created for the first one.
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            if (mService == null) {
                // Only the first intent creates the service; later intents go to the same
                // instance.
                mService = Robolectric.buildService(ExportService.class, intent).create();
                // the service ends its process on any uncaught exception: not the test's JVM
                Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
            }
            // straight to onStartCommand: the controller would idle the main looper, where the
            // engine posts its result, so a test could not cancel before that result is handled
            mService.get().onStartCommand(intent, 0, 1);
        }
    }

    /**
     * Polls for up to 10 seconds, idling the main looper every 20 ms so posted results run; on
     * timeout it returns quietly and the assertion on mEvents fails instead.
     */
    private void idleUntil(int eventCount) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (mEvents.size() < eventCount && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Same polling with a 5-second limit; the final check after the loop gives the result after
     * the last idle.
     */
    private boolean serviceStoppedItself() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!shadowOf(mService.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return shadowOf(mService.get()).isStoppedBySelf();
    }

    private String image() throws Exception {
        File file = mFolder.newFile("pano.jpg");
        FileOutputStream out = new FileOutputStream(file);
        // 64x32 matches the width and height each request asks for.
        Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getAbsolutePath();
    }

    private Request request(String input, boolean batch) {
        Request request = new Request(ARComposerConfig.TYPE_PANORAMA_IMAGE);
        request.setInput(input);
        // Every request writes out.jpg in the temporary folder, which the cancel test creates
        // first.
        request.setOutput(new File(mFolder.getRoot(), "out.jpg").getAbsolutePath());
        request.setWidth(64);
        request.setHeight(32);
        request.setBatchProcesses(batch);
        return request;
    }

    @Test
    public void imageRequestReachesTheServiceAndItsResultComesBack() throws Exception {
        String id = mManager.enqueue(request(image(), true));
        deliverStartedIntents();
        idleUntil(1);

        // the batch processor draws it at the requested size and the task writes it
        assertEquals(Arrays.asList("complete " + id), mEvents);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(mFolder.getRoot(), "out.jpg").getPath(), size);
        // Decoding only the bounds reads the size without the pixels; it must match the requested
        // 64x32.
        assertEquals("64x32", size.outWidth + "x" + size.outHeight);
        assertTrue(serviceStoppedItself());
    }

    @Test
    public void cancelStopsARunningTask() throws Exception {
        Request request = request(image(), false);
        File output = new File(request.getOutput());
        // A pre-existing output shows when the task begins: it deletes the file just before
        // composing.
        assertTrue(output.createNewFile());
        String id = mManager.enqueue(request);
        deliverStartedIntents();
        // the task deletes an old output just before it starts composing
        long end = System.currentTimeMillis() + 5000;
        while (output.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // A short extra wait so the cancel arrives while the task is composing.
        Thread.sleep(100);

        mManager.cancel(id);
        // The cancel reaches the running service as another started intent.
        deliverStartedIntents();
        idleUntil(1);

        // Only a cancel may be reported, with no complete or error for the same id.
        assertEquals(Arrays.asList("cancel " + id), mEvents);
        assertTrue(serviceStoppedItself());
    }

    /**
     * A video encode whose frame cannot be taken (no renderer is attached to the surface yet)
     * ends with a render error to its caller.
     */
    @Test
    public void anEncodeWhoseFrameCannotBeRenderedEndsInAnError() throws Exception {
        // Without a renderer on the surface no frame can be drawn, which forces the render error.
        RenderSurface surface = new RenderSurface(null, 64, 32);
        VideoEditor editor = new VideoEditor(surface, 10, 1000, 1024 * 1024, new File(mFolder.getRoot(), "out.mp4").getPath());
        final CountDownLatch ended = new CountDownLatch(1);
        editor.startEncode(new VideoEditor.OnStateCallback() {
            @Override
            public void onInfo(long completedFrame, long totalFrame) {
            }

            @Override
            public void onComplete() {
                mEvents.add("complete");
                ended.countDown();
            }

            @Override
            public void onError(int errorCode) {
                mEvents.add("error " + errorCode);
                ended.countDown();
            }
        });

        // A 5-second limit keeps a stuck encoder from hanging the test.
        assertTrue(ended.await(5, TimeUnit.SECONDS));
        // Exactly one callback, an error with ERR_RENDER; onComplete must not run as well.
        assertEquals(Arrays.asList("error " + TextureEncoder.ERR_RENDER), mEvents);
        surface.destroy();
    }
}

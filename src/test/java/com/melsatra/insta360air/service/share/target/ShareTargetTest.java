/*
 * Runs ShareTarget_Local through export, upload and share in that order and records the result
 * events that EventBus delivers. EngineApplication replaces the app start with just setting
 * AirApplication's static instance field. The test registers itself on the default bus in setUp
 * and unregisters in tearDown, so mEvents only collects events posted during the test. With the
 * default posting thread mode, a handler runs on the thread that posts, and the test reads mEvents
 * as soon as share returns.
 */
package com.melsatra.insta360air.service.share.target;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.event.AirShareTargetExportResultEvent;
import com.melsatra.insta360air.event.AirShareTargetShareResultEvent;
import com.melsatra.insta360air.event.AirShareTargetUploadResultEvent;
import com.melsatra.insta360air.event.BaseEvent;
import com.melsatra.insta360air.model.share.ShareFileInfo;
import com.melsatra.insta360air.service.share.ExportParams;
import com.melsatra.insta360air.service.share.ShareParams;
import com.melsatra.insta360air.service.share.ShareType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The engine the multi-target share screen drives: export, upload, share, each ending in the
 * event the screen waits for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShareTargetTest.EngineApplication.class)
public class ShareTargetTest {

    /**
     * Of the app start, only the instance the engine's services use (the whole start reaches for
     * the network and the device).
     */
    public static class EngineApplication extends AirApplication {
        /**
         * super.onCreate() is not called, so none of the app's usual start-up runs.
         */
        @Override
        public void onCreate() {
            // The engine's services reach the application through this private static field, which
            // is set by reflection.
            ReflectionHelpers.setStaticField(AirApplication.class, "instance", this);
        }

        /**
         * Left empty so that nothing of the app's shutdown runs.
         */
        @Override
        public void onTerminate() {
        }
    }

    /**
     * Events are kept in their order of arrival; the assertions check this order against the event
     * ids.
     */
    private final List<BaseEvent> mEvents = new ArrayList<>();

    @Before
    public void setUp() {
        // Without registering, the three handlers below would get no events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default bus is shared by the whole process, so unregistering keeps later tests'
        // events away from this instance.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onExport(AirShareTargetExportResultEvent event) {
        mEvents.add(event);
    }

    @Subscribe
    public void onUpload(AirShareTargetUploadResultEvent event) {
        mEvents.add(event);
    }

    @Subscribe
    public void onShare(AirShareTargetShareResultEvent event) {
        mEvents.add(event);
    }

    /**
     * Job 18 to the local target: an export made before is reused, nothing is uploaded, and the
     * share moves the file into the gallery.
     */
    @Test
    public void anExportToLocalIsReusedAndEndsInTheGallery() throws IOException {
        // The work is placed under external storage, so the engine resolves its paths from there.
        File source = new File(Environment.getExternalStorageDirectory(), "Insta360Air/work.insp");
        write(source);
        ShareTarget target = new ShareTarget_Local();
        ShareParams shareParams = new ShareParams();
        shareParams.mShareType = ShareType.PANORAMA360;
        shareParams.mIsPhoto = true;
        shareParams.mFileSourcePath = source.getAbsolutePath();
        shareParams.mFileWidth = 2;
        shareParams.mFileHeight = 1;

        // Local sharing is expected to produce exactly one output file, of type 100.
        ShareFileInfo info = target.getShareFileInfo(shareParams);
        assertArrayEquals(new int[]{100}, info.mFileTypes);
        File export = new File(info.mFilePaths[0]);
        // The export file is written before startExport runs, so an export already exists when it
        // starts.
        write(export);
        shareParams.mFilePath = export.getAbsolutePath();

        ExportParams exportParams = new ExportParams();
        exportParams.mShareType = shareParams.mShareType;
        exportParams.mSourcePath = source.getAbsolutePath();
        exportParams.mFilePaths = info.mFilePaths;
        exportParams.mFileTypes = info.mFileTypes;
        exportParams.mFovs = info.mFovs;
        exportParams.mDistances = info.mDistances;
        exportParams.mExtraMatrixs = info.mMatrix4s;
        // Width 2 and height 1 match the 2:1 ratio given in shareParams.
        exportParams.mFileWidths = new int[]{2};
        exportParams.mFileHeights = new int[]{1};
        // Ids 1, 2 and 3 are passed to the three steps and later checked, in order, on the events.
        target.startExport(1, exportParams);
        // Upload and share need an Activity; a plain one built by Robolectric is enough.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        target.startUpload(2, activity, shareParams);
        target.share(3, activity, shareParams);

        assertEquals(3, mEvents.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(i + 1, mEvents.get(i).getEventId());
            assertEquals(0, mEvents.get(i).getErrorCode());
        }
        assertTrue(mEvents.get(0) instanceof AirShareTargetExportResultEvent);
        assertTrue(mEvents.get(1) instanceof AirShareTargetUploadResultEvent);
        assertTrue(mEvents.get(2) instanceof AirShareTargetShareResultEvent);
        // The export must be gone from its first place, and mFilePath must now point into
        // DCIM/Camera, where the file exists, so the share moved it.
        assertFalse(export.exists());
        File shared = new File(shareParams.mFilePath);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), shared.getParentFile());
        assertTrue(shared.exists());
    }

    private static void write(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
    }
}

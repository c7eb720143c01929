package com.melsatra.insta360air.ui.capture;

import static com.melsatra.insta360air.ui.capture.CaptureScreens.grantPermissions;
import static com.melsatra.insta360air.ui.capture.CaptureScreens.idle;
import static com.melsatra.insta360air.ui.capture.CaptureScreens.idleUntil;
import static com.melsatra.insta360air.ui.capture.CaptureScreens.lastToast;
import static com.melsatra.insta360air.ui.capture.CaptureScreens.showCapture;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lantouzi.wheelview.WheelView;
import com.melsatra.insta360.arutils.metadata.ARMetadata;
import com.melsatra.insta360.arutils.protobuf.PBExtraDataOperator;
import com.melsatra.insta360.arutils.protobuf.PBGyroData;
import com.melsatra.insta360.arutils.protobuf.PBUtils;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.view.PanoramaView;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.event.FbCommentAddEvent;
import com.melsatra.insta360air.model.fb.Comment;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.AirFileManager;
import com.melsatra.insta360air.service.share.ShareItem;
import com.melsatra.insta360air.service.share.ShareParams;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.service.share.target.ShareTarget_Local;
import com.melsatra.insta360air.ui.adapter.ShareItemAdapter;
import com.melsatra.insta360air.ui.capture.components.LiveDynamicFragment;
import com.melsatra.insta360air.ui.capture.panels.CaptureParamPanels;
import com.melsatra.insta360air.ui.display.PlayerActivity;
import com.melsatra.insta360air.ui.entry.UsbAttach;
import com.melsatra.insta360air.ui.fragment.BasicPreviewFragment;
import com.melsatra.insta360air.ui.gallery.GalleryFragment;
import com.melsatra.insta360air.ui.home.MainActivity;
import com.melsatra.insta360air.ui.share.ShareTestSupport;
import com.melsatra.insta360air.ui.share.single.ShareEditActivity;
import com.melsatra.insta360air.ui.share.single.ShareExportActivity;
import com.melsatra.insta360air.ui.view.popupwindow.ScrollPopupWindow;
import com.melsatra.insta360air.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.robolectric.minicamera.ActivatedCamera;
import stubs.robolectric.minicamera.StandInCamera;
import stubs.rtmp.RtmpServer;

/**
 * The capture screen with the stand-in camera plugged in. A factory-fresh camera: the stand-in
 * backend refuses to activate it, so the camera check stops at activation, and the screen shows
 * the refusal and takes no photo or video (the activation check stays in force). A camera
 * activated on another phone (its activation area written by the test before it is plugged in):
 * the check passes, and photos and videos (3K ones too) are taken and kept, but for a video stopped
 * at once, too short to keep; a video plays from the gallery and is exported to the phone; a live
 * to a custom URL is published to the stand-in RTMP server, which takes only the stream keys it
 * was given.
 */
@RunWith(AppProcessTestRunner.class)
public class CaptureActivityTest {

    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    /**
     * Plugs the camera in while the capture screen shows: Android starts the USB entry for the
     * attach, which hands the camera to AirCamera; its check fails at activation.
     */
    private static StandInCamera plugCamera(Application app) throws InterruptedException {
        StandInCamera camera = new StandInCamera(1, 2, "IAE1706A0042");
        UsbAttach.plugIn(app, camera);
        idleUntil("the camera check", () -> AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.ERROR);
        return camera;
    }

    /** Plugs in a camera activated on another phone: its check passes and the preview starts. */
    private static StandInCamera plugActivatedCamera(Application app) throws InterruptedException {
        StandInCamera camera = ActivatedCamera.create(1, 2, "IAE1706A0042", "1497513600");
        UsbAttach.plugIn(app, camera);
        idleUntil("the preview", () -> AirCamera.getInstance().isPreviewing());
        assertEquals(AirCamera.CameraStatus.READY, AirCamera.getInstance().getCameraStatus());
        return camera;
    }

    /** The capture screen, opened from the camera button of the main screen's gallery. */
    private static ActivityController<CaptureActivity> openCapture(ActivityController<MainActivity> main) {
        main.get().findViewById(R.id.gallery_tab).performClick();
        idle();
        main.get().findViewById(R.id.camera_tab).performClick();
        Intent toCapture = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), toCapture.getComponent().getClassName());
        return showCapture(Robolectric.buildActivity(CaptureActivity.class, toCapture));
    }

    /** Opens the capture screen from the main screen with a camera plugged in, and starts a video. */
    private static CaptureActivity startARecording(Application app) throws InterruptedException {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        CaptureActivity capture = openCapture(main).get();
        plugActivatedCamera(app);
        capture.findViewById(R.id.capture_mode_record).performClick();
        idle();
        pressVolumeKey(capture);
        idleUntil("the recording", () -> AirCamera.getInstance().isRecording());
        return capture;
    }

    private static GalleryFragment galleryOf(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GalleryFragment) {
                return (GalleryFragment) fragment;
            }
        }
        throw new AssertionError("no gallery tab");
    }

    private static PanoramaView panoramaViewIn(View view) {
        if (view instanceof PanoramaView) {
            return (PanoramaView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            PanoramaView found = panoramaViewIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 200);
    }

    /** A finger tap, which a disabled view takes without acting on it. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    /** The photos and videos in the folder capture saves to. */
    private static File[] capturedFiles() {
        File[] files = new File(SystemUtils.getCurrentStoragePath() + "/Insta360Air/galleryOriginal/").listFiles();
        return files == null ? new File[0] : files;
    }

    /** Lets the preview run for the given time, the looper's clock going on with the time spent. */
    private static void previewFor(long millis) throws InterruptedException {
        for (long end = System.nanoTime() + millis * 1000000L; System.nanoTime() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The phone's motion sensors, whose readings a video keeps as its gyro data. */
    private static SensorManager motionSensors(Application app) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        return sensors;
    }

    /**
     * Lets a recording run for the given time while the phone turns slowly about its x axis: its
     * motion sensors report every 20 ms, and the looper's clock goes on with the time spent.
     */
    private static void recordWhileTurning(SensorManager sensors, long millis) throws InterruptedException {
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscope = sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        long start = System.nanoTime();
        long clock = start;
        while (clock - start < millis * 1000000L) {
            Thread.sleep(20);
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock));
            clock = now;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setTimestamp(SystemClock.elapsedRealtimeNanos()).setValues(new float[]{0, 9.81f, 0}).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
                    .setTimestamp(SystemClock.elapsedRealtimeNanos()).setValues(new float[]{0.2f, 0, 0}).build());
        }
    }

    /** Records a video of about 3 s with the shutter while the phone turns, and waits until it is kept. */
    private static void recordAVideo(CaptureActivity capture, SensorManager sensors) throws InterruptedException {
        pressVolumeKey(capture);
        idleUntil("the recording", () -> AirCamera.getInstance().isRecording());
        recordWhileTurning(sensors, 3000);
        pressVolumeKey(capture);
        idleUntil("the video to be kept", () -> AirFileManager.getInstance().getFirstFile("panorama") != null);
    }

    /**
     * The gallery lists the video, and a tap opens it in the player, which loads it: the phone's
     * player posts its frames to the renderer's video texture, stitched by the camera's offset.
     */
    private static ActivityController<PlayerActivity> playFromTheGallery(ActivityController<MainActivity> main, String video) throws InterruptedException {
        RecyclerView list = galleryOf(main.get()).getView().findViewById(R.id.recyclerView);
        idleUntil("the gallery to list the video", () -> list.getAdapter().getItemCount() > 0);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent toPlayer = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), toPlayer.getComponent().getClassName());
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, toPlayer).setup();
        BasicPreviewFragment fragment = (BasicPreviewFragment) player.get().getSupportFragmentManager().getFragments().get(0);
        idleUntil("the video to load", () -> !fragment.isLoadingSource());
        assertNull(player.get().getSupportFragmentManager().findFragmentByTag("dialog_file_damage_tag"));
        Insta360PanoRenderer renderer = (Insta360PanoRenderer) panoramaViewIn(player.get().findViewById(R.id.player_fragment_container)).getRenderer();
        assertEquals(video, renderer.getSourceManager().getCurrentSource().getData());
        assertTrue(renderer.getRenderModel() instanceof SphericalStitchModel);
        return player;
    }

    private static void pressVolumeKey(CaptureActivity capture) {
        // the volume keys act as the shutter on this screen
        capture.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        idle();
    }

    /**
     * Live mode, whose platform button opens the platform choice: "Other" takes the server's URL,
     * and the choice ends back on the capture screen.
     */
    private static void chooseCustomUrl(CaptureActivity capture, String url) {
        capture.findViewById(R.id.capture_mode_live).performClick();
        idle();
        capture.findViewById(R.id.capture_live_platform).performClick();
        Intent toChoice = shadowOf(capture).getNextStartedActivity();
        assertEquals(LiveChoiceActivity.class.getName(), toChoice.getComponent().getClassName());
        LiveChoiceActivity choice = Robolectric.buildActivity(LiveChoiceActivity.class, toChoice).setup().get();
        idle();
        ((ViewGroup) choice.findViewById(R.id.live_tab)).getChildAt(3).performClick();
        idle();
        ((EditText) choice.findViewById(R.id.invitation_et)).setText(url);
        choice.findViewById(R.id.live_sure).performClick();
        idle();
        assertTrue(choice.isFinishing());
    }

    /**
     * The live mode's shutter; the phone is on mobile data, which the user accepts. The screen
     * starts the live 600 ms later.
     */
    private static void startLive(CaptureActivity capture) throws InterruptedException {
        capture.findViewById(R.id.capture_shutter).performClick();
        idle();
        DialogFragment mobileData = (DialogFragment) capture.getSupportFragmentManager().findFragmentByTag("CommonConfirmDialog");
        assertEquals(capture.getString(R.string.live_mobile_content), ((TextView) mobileData.getDialog().findViewById(R.id.messageTextView)).getText().toString());
        mobileData.getDialog().findViewById(R.id.okBtn).performClick();
        previewFor(700);
    }

    /** Out of live: the mode buttons are back, the timer is hidden and the shutter starts a new live. */
    private static void assertLiveIdle(CaptureActivity capture) {
        assertFalse(AirCamera.getInstance().isLiving());
        assertTrue(AirCamera.getInstance().isPreviewing());
        assertEquals(View.VISIBLE, capture.findViewById(R.id.capture_mode_panel).getVisibility());
        assertEquals(View.GONE, capture.findViewById(R.id.capture_time_counter).getVisibility());
        assertTrue(capture.findViewById(R.id.capture_shutter).isEnabled());
        assertFalse(capture.findViewById(R.id.capture_shutter).isSelected());
        assertTrue(capture.findViewById(R.id.capture_live_platform).isEnabled());
    }

    @Test
    public void aPhotoIsRefusedAtTheActivationOfThePluggedCamera() throws Exception {
        Application app = grantPermissions();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.gallery_tab).performClick();
        idle();
        main.get().findViewById(R.id.camera_tab).performClick();
        Intent toCapture = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), toCapture.getComponent().getClassName());
        CaptureActivity capture = showCapture(Robolectric.buildActivity(CaptureActivity.class, toCapture)).get();
        assertEquals(app.getString(R.string.connet_left_text), lastToast(capture));
        assertFalse(capture.findViewById(R.id.capture_shutter).isEnabled());

        StandInCamera camera = plugCamera(app);
        assertEquals(-14003, AirCamera.getInstance().getCameraCheckErrorCode());
        DialogFragment dialog = (DialogFragment) capture.getSupportFragmentManager().findFragmentByTag("dialog_camera_check_tag");
        TextView description = dialog.getDialog().findViewById(R.id.dialog_camera_check_activation_description);
        assertEquals(app.getString(R.string.please_active), description.getText().toString());

        // the user asks for activation; the server refuses it (AirCameraCheckTest follows the dialog)
        dialog.getDialog().findViewById(R.id.dialog_camera_check_activation_confirm).performClick();
        idleUntil("the activation answer", () -> AirCamera.getInstance().getCameraCheckSubErrorCode() == 3003);
        assertTrue(description.getText().toString().startsWith(app.getString(R.string.active_region_error)));
        assertEquals(AirCamera.CameraStatus.ERROR, AirCamera.getInstance().getCameraStatus());
        assertEquals("", camera.readString(3));

        assertFalse(capture.findViewById(R.id.capture_shutter).isEnabled());
        pressVolumeKey(capture);
        Thread.sleep(200);
        idle();
        assertFalse(AirCamera.getInstance().isPreviewing());
        assertEquals(0, camera.getStillCount());
        assertEquals(0, capturedFiles().length);
    }

    @Test
    public void aPhotoOfAnActivatedCameraIsTakenAtTheChosenExposureAndKeptWithItsSizeAndOffset() throws Exception {
        Application app = grantPermissions();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        CaptureActivity capture = openCapture(main).get();
        StandInCamera camera = plugActivatedCamera(app);

        // the user sets +0.5 EV in the capture settings; the camera takes it in hundredths of an EV
        capture.findViewById(R.id.capture_setting).performClick();
        RecyclerView settings = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_capture_setting_recyclerview);
        layout(settings);
        for (int i = 0; i < settings.getChildCount(); i++) {
            TextView text = settings.getChildAt(i).findViewById(R.id.recyclerview_capture_setting_item_text);
            if (app.getString(R.string.auto).equals(text.getText().toString())) {
                settings.getChildAt(i).findViewById(R.id.recyclerview_capture_setting_item_layout).performClick();
            }
        }
        View wheel = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_exposure_wheel);
        layout(wheel);
        // the wheel shows -2.5 to +2.5 EV in quarters, 0 at its centre: +0.5 is two items to the right
        float x = wheel.getWidth() / 2f + 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, wheel.getResources().getDisplayMetrics());
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
        idleUntil("the exposure", () -> Integer.valueOf(50).equals(camera.getControl(4)));

        assertTrue(capture.findViewById(R.id.capture_shutter).isEnabled());
        // the preview runs a while: the camera's frames go through the image pipeline to the
        // capture screen's renderer, and the camera stays ready
        previewFor(1000);
        assertTrue(AirCamera.getInstance().isReady());
        pressVolumeKey(capture);
        idleUntil("the photo to be kept", () -> AirFileManager.getInstance().getFirstFile("panorama") != null);
        assertEquals(1, camera.getStillCount());
        File[] files = capturedFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().matches("IMG_\\d{8}_\\d{6}_\\d{3}\\.insp"));
        assertEquals(files[0].getPath(), AirFileManager.getInstance().getFirstFile("panorama"));
        ARMetadata metadata = SystemUtils.getARMetadata(files[0].getPath());
        assertEquals(0, metadata.getError());
        assertEquals(3008, metadata.getWidth());
        assertEquals(1504, metadata.getHeight());
        assertEquals(camera.readString(2), metadata.getOffset());
    }

    @Test
    public void aVideoOfAnActivatedCameraIsKeptWithItsDurationGyroAndOffsetAndPlaysFromTheGallery() throws Exception {
        Application app = grantPermissions();
        SensorManager sensors = motionSensors(app);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<CaptureActivity> captureScreen = openCapture(main);
        CaptureActivity capture = captureScreen.get();
        StandInCamera camera = plugActivatedCamera(app);

        capture.findViewById(R.id.capture_mode_record).performClick();
        idle();
        pressVolumeKey(capture);
        idleUntil("the recording", () -> AirCamera.getInstance().isRecording());
        recordWhileTurning(sensors, 3000);
        assertTrue(capture.findViewById(R.id.capture_shutter).isSelected());
        assertEquals(View.VISIBLE, capture.findViewById(R.id.capture_time_counter).getVisibility());
        pressVolumeKey(capture);
        idleUntil("the video to be kept", () -> AirFileManager.getInstance().getFirstFile("panorama") != null);

        File[] files = capturedFiles();
        assertEquals(1, files.length);
        String video = files[0].getPath();
        assertTrue(video, files[0].getName().matches("VID_\\d{8}_\\d{6}_\\d{3}\\.insv"));
        assertEquals(video, AirFileManager.getInstance().getFirstFile("panorama"));
        // the recording waits for the camera's next key frame (one a second) and is read in whole seconds
        long duration = new LocalWork(video).getDuration();
        assertTrue("duration " + duration, duration >= 1 && duration <= 3);
        assertEquals(camera.readString(2), SystemUtils.getARMetadata(video).getOffset());
        PBGyroData gyro = new PBExtraDataOperator(video).getPBExtraData().gyrodata;
        assertTrue("gyro samples " + gyro.count, gyro.count > 50);
        assertEquals(gyro.count.intValue(), PBUtils.toList(gyro.gyroData).size());
        // the microphone's track lasts as long as the camera's, within a frame
        MediaExtractor tracks = new MediaExtractor();
        tracks.setDataSource(video);
        long videoUs = tracks.getTrackFormat(0).getLong(MediaFormat.KEY_DURATION);
        long audioUs = tracks.getTrackFormat(1).getLong(MediaFormat.KEY_DURATION);
        assertTrue("video " + videoUs + " us, audio " + audioUs + " us", Math.abs(videoUs - audioUs) <= 1000000 / 30);

        // back on the main screen, the gallery lists the video, and a tap opens it in the player
        captureScreen.pause().stop().destroy();
        playFromTheGallery(main, video).pause().stop().destroy();
    }

    /**
     * The shutter again at once: the file is too short to be finished, and the screen drops it
     * with its message, ready for the next video, which is kept.
     */
    @Test
    public void aVideoStoppedAtOnceIsNotKeptAndTheNextOneIs() throws Exception {
        Application app = grantPermissions();
        CaptureActivity capture = startARecording(app);
        pressVolumeKey(capture);
        idleUntil("the message", () -> app.getString(R.string.giveup_content).equals(lastToast(capture)));
        assertEquals(0, capturedFiles().length);

        recordAVideo(capture, motionSensors(app));
        assertEquals(1, capturedFiles().length);
    }

    /** Back during a recording stops it behind the loading veil; one too short to keep lifts the veil again. */
    @Test
    public void backStopsARecordingAtOnceAndTheScreenIsFreedAgain() throws Exception {
        Application app = grantPermissions();
        CaptureActivity capture = startARecording(app);
        capture.onBackPressed();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        idleUntil("the message", () -> app.getString(R.string.giveup_content).equals(lastToast(capture)));
        assertFalse(loading.isShowing());
        assertFalse(capture.isFinishing());
    }

    @Test
    public void a3KVideoChosenInTheSettingsIsKeptAtItsSizeAndPlaysFromTheGallery() throws Exception {
        Application app = grantPermissions();
        SensorManager sensors = motionSensors(app);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<CaptureActivity> captureScreen = openCapture(main);
        CaptureActivity capture = captureScreen.get();
        StandInCamera camera = plugActivatedCamera(app);

        // record mode, then 3K in the capture settings (its first row), confirmed in the prompt: the
        // camera streams MJPEG at 3K, which the GL pipeline re-encodes
        capture.findViewById(R.id.capture_mode_record).performClick();
        idle();
        capture.findViewById(R.id.capture_setting).performClick();
        RecyclerView settings = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_capture_setting_recyclerview);
        layout(settings);
        settings.getChildAt(0).findViewById(R.id.recyclerview_capture_setting_item_layout).performClick();
        RecyclerView resolutions = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_record_resolution_recyclerview);
        // the list shows one resolution at a time; the user swipes to the last, 3K
        resolutions.scrollToPosition(2);
        layout(resolutions);
        TextView k3 = resolutions.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.recyclerview_record_resolution_item_text);
        assertEquals("3K", k3.getText().toString());
        k3.performClick();
        idle();
        DialogFragment prompt = (DialogFragment) capture.getSupportFragmentManager().findFragmentByTag(app.getString(R.string.prompt_3k));
        prompt.getDialog().findViewById(R.id.dialog_air_confirm_confirm).performClick();
        idle();
        capture.findViewById(R.id.capture_setting).performClick();
        idleUntil("the 3K stream", () -> AirCamera.getInstance().isPreviewing());

        recordAVideo(capture, sensors);

        File[] files = capturedFiles();
        assertEquals(1, files.length);
        String video = files[0].getPath();
        ARMetadata metadata = SystemUtils.getARMetadata(video);
        assertEquals(3008, metadata.getWidth());
        assertEquals(1504, metadata.getHeight());
        long duration = new LocalWork(video).getDuration();
        assertTrue("duration " + duration, duration >= 1 && duration <= 3);
        assertEquals(camera.readString(2), metadata.getOffset());
        assertTrue(new PBExtraDataOperator(video).getPBExtraData().gyrodata.count > 50);

        // leaving the screen stops the stream the recording has finished with
        captureScreen.pause().stop().destroy();
        playFromTheGallery(main, video).pause().stop().destroy();
    }

    /**
     * A recorded video, opened in the player, shared with "Save to phone": the edit screen hands it
     * to the export screen, whose export (the compose engine through the phone's extractor, codecs
     * and muxer) writes an MP4 of the video's length at the chosen size in the camera folder, which
     * the media store is asked to list.
     */
    @Test
    public void aRecordedVideoIsExportedToThePhoneFromThePlayer() throws Exception {
        Application app = grantPermissions();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<CaptureActivity> captureScreen = openCapture(main);
        CaptureActivity capture = captureScreen.get();
        plugActivatedCamera(app);
        capture.findViewById(R.id.capture_mode_record).performClick();
        idle();
        recordAVideo(capture, motionSensors(app));
        String video = capturedFiles()[0].getPath();
        captureScreen.pause().stop().destroy();
        // the capture screen opened its tutorial at the first preview: only what the share opens is followed
        shadowOf(app).clearNextStartedActivities();
        ActivityController<PlayerActivity> player = playFromTheGallery(main, video);

        player.get().findViewById(R.id.player_share).performClick();
        idle();
        RecyclerView targets = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_share_recycler_view);
        layout(targets);
        List<ShareTarget> offered = ((ShareItemAdapter) targets.getAdapter()).getData();
        for (int i = 0; i < offered.size(); i++) {
            if (offered.get(i) instanceof ShareTarget_Local) {
                targets.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        Intent toEdit = ShareTestSupport.nextStartedActivity(player.get(), 10000);
        assertEquals(ShareEditActivity.class.getName(), toEdit.getComponent().getClassName());
        ActivityController<ShareEditActivity> edit = Robolectric.buildActivity(ShareEditActivity.class, toEdit).setup();
        edit.windowFocusChanged(true);
        idle();
        edit.get().findViewById(R.id.share_edit_share).performClick();
        Intent toExport = ShareTestSupport.nextStartedActivity(edit.get(), 10000);
        assertEquals(ShareExportActivity.class.getName(), toExport.getComponent().getClassName());
        Robolectric.buildActivity(ShareExportActivity.class, toExport).setup();
        ShareItem exported = ((ShareParams) toExport.getSerializableExtra("share_params")).mShareItems[0];
        assertTrue("the export was not listed", ShareTestSupport.waitFor(
                () -> ShadowMediaScannerConnection.getSavedPaths().contains(exported.mTargetPath), 30000));

        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), new File(exported.mTargetPath).getParentFile());
        ARMetadata metadata = SystemUtils.getARMetadata(exported.mTargetPath);
        assertEquals(0, metadata.getError());
        assertEquals(exported.mWidth + "x" + exported.mHeight, metadata.getWidth() + "x" + metadata.getHeight());
        assertEquals(SystemUtils.getARMetadata(video).getDurtation(), metadata.getDurtation());
    }

    /**
     * Live to the custom URL of "Other", on the stand-in RTMP server: the capture screen shows the
     * live state and its timer while the server receives the camera's stream as FLV tags (H.264
     * and AAC, with their sequence headers, timed in milliseconds from the start); the shutter and
     * the exit prompt end it, the stream is unpublished and the screen is back to its idle state.
     */
    @Test
    public void aLiveToACustomUrlReachesTheServerWithItsTimerUntilItIsStopped() throws Exception {
        RtmpServer server = RtmpServer.start(0, "key");
        try {
            Application app = grantPermissions();
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            CaptureActivity capture = openCapture(main).get();
            // the live's first frame may have been taken before the shutter, while the preview ran
            long started = System.currentTimeMillis();
            plugActivatedCamera(app);
            chooseCustomUrl(capture, server.url("key"));
            startLive(capture);
            idleUntil("the live", () -> AirCamera.getInstance().isLiving());
            TextView time = capture.findViewById(R.id.capture_time_counter_text);
            assertEquals("00:00", time.getText().toString());
            previewFor(3000);
            assertTrue(capture.findViewById(R.id.capture_shutter).isSelected());
            assertEquals(View.GONE, capture.findViewById(R.id.capture_mode_panel).getVisibility());
            assertEquals(View.VISIBLE, capture.findViewById(R.id.capture_time_counter).getVisibility());
            assertNotEquals("00:00", time.getText().toString());

            RtmpServer.Publish publish = server.publishes().get(0);
            assertEquals("live", publish.app);
            assertEquals("key", publish.streamKey);
            assertFalse(publish.refused);
            // AVCDecoderConfigurationRecord: version 1, the SPS's profile, compatibility and level,
            // 4-byte NALU lengths, then one SPS and one PPS, each after its 2-byte length
            byte[] avc = publish.avcConfig;
            int sps = ((avc[6] & 0xff) << 8) | (avc[7] & 0xff);
            assertArrayEquals(new byte[]{1, avc[9], avc[10], avc[11], (byte) 0xff, (byte) 0xe1}, Arrays.copyOf(avc, 6));
            assertEquals(7, avc[8] & 0x1f);
            assertEquals(1, avc[8 + sps]);
            assertEquals(8, avc[11 + sps] & 0x1f);
            assertEquals(11 + sps + (((avc[9 + sps] & 0xff) << 8) | (avc[10 + sps] & 0xff)), avc.length);
            assertEquals(2, publish.aacConfig.length);
            List<Long> video = new ArrayList<>(publish.videoTimes);
            List<Long> audio = new ArrayList<>(publish.audioTimes);
            long live = System.currentTimeMillis() - started;
            assertTrue(publish.toString(), publish.keyFrames >= 1 && video.size() >= 10 && audio.size() >= 10);
            for (List<Long> times : List.of(video, audio)) {
                for (int i = 1; i < times.size(); i++) {
                    assertTrue(times.toString(), times.get(i) >= times.get(i - 1));
                }
                assertTrue(times.toString(), times.get(0) < 1000 && times.get(times.size() - 1) <= live);
            }

            // the shutter asks whether to end the live; the user confirms
            capture.findViewById(R.id.capture_shutter).performClick();
            idle();
            DialogFragment exit = (DialogFragment) capture.getSupportFragmentManager().findFragmentByTag("live_sure");
            exit.getDialog().findViewById(R.id.live_sure_btn).performClick();
            idleUntil("the live to end", () -> publish.closed && !AirCamera.getInstance().isLiving()
                    && capture.findViewById(R.id.capture_shutter).isEnabled());
            assertTrue(publish.unpublished);
            assertLiveIdle(capture);
        } finally {
            server.stop();
        }
    }

    /** A server that refuses the stream key: the live fails with its message and the screen is idle again. */
    @Test
    public void aLiveToAServerThatRefusesTheStreamKeyFailsBackToTheIdleScreen() throws Exception {
        RtmpServer server = RtmpServer.start(0, "key");
        try {
            Application app = grantPermissions();
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            CaptureActivity capture = openCapture(main).get();
            plugActivatedCamera(app);
            chooseCustomUrl(capture, server.url("other"));
            startLive(capture);
            idleUntil("the live to fail", () -> app.getString(R.string.live_fail).equals(lastToast(capture)));
            assertEquals(1, server.publishes().size());
            assertEquals("other", server.publishes().get(0).streamKey);
            assertTrue(server.publishes().get(0).refused);
            assertLiveIdle(capture);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aVideoIsNotRecordedWhileTheCameraIsRefused() throws Exception {
        Application app = grantPermissions();
        CaptureActivity capture = showCapture(Robolectric.buildActivity(CaptureActivity.class)).get();
        plugCamera(app);

        capture.findViewById(R.id.capture_mode_record).performClick();
        idle();
        View shutter = capture.findViewById(R.id.capture_shutter);
        assertFalse(shutter.isEnabled());
        pressVolumeKey(capture);
        Thread.sleep(300);
        idle();
        assertFalse(AirCamera.getInstance().isRecording());
        assertFalse(shutter.isSelected());
        assertEquals(View.GONE, capture.findViewById(R.id.capture_time_counter).getVisibility());
        assertEquals(View.GONE, capture.findViewById(R.id.capture_record_storage).getVisibility());
        assertEquals(0, capturedFiles().length);
    }

    @Test
    public void filtersAndSettingsStayLockedWhileTheCameraIsRefused() throws Exception {
        Application app = grantPermissions();
        CaptureActivity capture = showCapture(Robolectric.buildActivity(CaptureActivity.class)).get();
        plugCamera(app);

        for (int id : new int[]{R.id.capture_filter, R.id.capture_setting, R.id.capture_anti_shake}) {
            View control = capture.findViewById(id);
            assertEquals(View.VISIBLE, control.getVisibility());
            assertFalse(control.isEnabled());
        }
        // a tap on the locked filter button opens no filter list
        tap(capture.findViewById(R.id.capture_filter));
        assertFalse(((CheckBox) capture.findViewById(R.id.capture_filter)).isChecked());
        tap(capture.findViewById(R.id.capture_setting));
        assertFalse(((CheckBox) capture.findViewById(R.id.capture_setting)).isChecked());
    }

    /** Comments as the Facebook live panel gets them: one poster's messages, in order. */
    private static List<Comment> comments(String... messages) {
        List<Comment> comments = new ArrayList<>();
        for (String message : messages) {
            Comment comment = new Comment();
            comment.setUserName("Ann");
            comment.setMessage(message);
            comments.add(comment);
        }
        return comments;
    }

    /**
     * The comment list of a Facebook live, which takes the new comments a few at a time: the list
     * is told of each comment of a batch as a new row, after the rows before.
     */
    @Test
    public void eachCommentOfABatchOnAFacebookLiveIsANewRow() throws Exception {
        grantPermissions();
        CaptureActivity capture = showCapture(Robolectric.buildActivity(CaptureActivity.class)).get();
        // the live panel that a live to Facebook shows
        capture.getSupportFragmentManager().beginTransaction().replace(R.id.fl_live_dynamic_container, new LiveDynamicFragment()).commitNow();
        RecyclerView list = capture.findViewById(R.id.rv_commend_list);
        List<String> inserted = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart + "+" + itemCount);
            }
        });
        EventBus.getDefault().post(new FbCommentAddEvent(comments("hello")));
        EventBus.getDefault().post(new FbCommentAddEvent(comments("nice view", "where is it", "wow")));
        idle();
        assertEquals(Arrays.asList("0+1", "1+3"), inserted);
    }

    /** The capture parameter panels, with the camera in its default auto exposure: the exposure panel shows it. */
    @Test
    public void theExposurePanelShowsTheCamerasAutoExposure() throws Exception {
        grantPermissions();
        CaptureActivity capture = showCapture(Robolectric.buildActivity(CaptureActivity.class)).get();
        assertTrue(AirCamera.getInstance().isAutoExposure());
        CaptureParamPanels panels = new CaptureParamPanels(capture, null);
        View exposure = panels.findViewById(R.id.exposurePanel);
        assertTrue(((CheckBox) exposure.findViewById(R.id.autoCheckBox)).isChecked());
        // -2.5 to +2.5 EV in quarters
        assertEquals(21, ((WheelView) exposure.findViewById(R.id.exposureWheelView)).getItems().size());
    }

    /**
     * Popups of text and of picture choices, their first chosen: a text row shows its text in the
     * colour of its state, a picture row its picture alone.
     */
    @Test
    public void scrollPopupsShowTheirTextsAndPictures() throws Exception {
        grantPermissions();
        CaptureActivity capture = showCapture(Robolectric.buildActivity(CaptureActivity.class)).get();
        ScrollPopupWindow texts = new ScrollPopupWindow(Arrays.asList(R.string.auto, R.string.all), new int[]{Color.WHITE, Color.YELLOW}, null);
        texts.show(capture);
        RecyclerView rows = texts.getContentView().findViewById(R.id.scroll_popup_window);
        layout(rows);
        TextView first = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recyclerview_style_filter_item_text);
        TextView second = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.recyclerview_style_filter_item_text);
        assertEquals(capture.getString(R.string.auto), first.getText().toString());
        assertEquals(Color.YELLOW, first.getCurrentTextColor());
        assertEquals(capture.getString(R.string.all), second.getText().toString());
        assertEquals(Color.WHITE, second.getCurrentTextColor());
        texts.dismiss();

        List<Integer[]> pictures = new ArrayList<>();
        pictures.add(new Integer[]{R.drawable.live_select_btn, R.drawable.live_select_btn});
        ScrollPopupWindow images = new ScrollPopupWindow(pictures, null);
        images.show(capture);
        rows = images.getContentView().findViewById(R.id.scroll_popup_window);
        layout(rows);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.recyclerview_item_scroll_tab_view_image).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.recyclerview_style_filter_item_text).getVisibility());
    }
}

/*
 * Checks that levelling a photo with the angle wheel writes a rotation into the photo file. It
 * writes a camera photo and registers it in AirFileManager's panorama list, as the gallery would.
 * It opens the photo in PlayerActivity, picks manual fix from the settings popup, and builds
 * ManualFixActivity from the recorded intent. It waits for the renderer to finish loading and to
 * draw two more frames before dragging the wheel by 30 degrees. After done is tapped, it reads the
 * file's extra data back through ExtraDataOperator and expects a nonzero Euler rotation.
 */
package com.melsatra.insta360air.ui.display;

import static com.melsatra.insta360air.ui.account.Screens.panoramaViewIn;
import static com.melsatra.insta360air.ui.account.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.model.local.TestWorks;
import com.melsatra.insta360air.service.AirFileManager;
import com.melsatra.insta360air.widget.AngleWheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(AppProcessTestRunner.class)
public class ManualFixActivityTest {

    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    @Test
    public void levellingAPhotoByTheWheelStoresTheRotationInTheFile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // cameraPhoto writes the photo at this path. That path is then the key used for the file
        // list, the intents and ExtraDataOperator.
        File photo = TestWorks.cameraPhoto(new File(TestWorks.originalFolder(), "IMG_20240101_120000_000.insp"), 1704110400000L);
        // as the gallery leaves it when it opens the photo; the sticker news was seen before
        AirFileManager.getInstance().setFileList("panorama", new ArrayList<>(Collections.singletonList(photo.getPath())));
        AppValue.setAsBoolean("new_feature_sticker", true);

        // The category is the same "panorama" key that was passed to setFileList, and the source
        // path is the one entry put in that list.
        Intent toPlayer = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("file_list_category", "panorama")
                .putExtra("pano_fragment_source_file_path", photo.getPath())
                .putExtra("player_activity_from", 2);
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, toPlayer).setup();
        player.get().findViewById(R.id.player_settings).performClick();
        idle();
        // The settings button opens a popup window rather than an activity, so the manual fix item
        // is found in the content view of the application's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_player_setting_manual_fix_item).performClick();
        // The click only records the intent. The fix screen is then built from that same intent,
        // so it receives the extras the player put on it.
        Intent toFix = shadowOf(player.get()).getNextStartedActivity();
        assertEquals(ManualFixActivity.class.getName(), toFix.getComponent().getClassName());
        assertEquals(photo.getPath(), toFix.getStringExtra("manual_fix_file_path"));

        ActivityController<ManualFixActivity> fix = Robolectric.buildActivity(ManualFixActivity.class, toFix).setup();
        ManualFixActivity activity = fix.get();
        idle();
        TextView done = activity.findViewById(R.id.manual_fix_done);
        assertEquals(activity.getString(R.string.finish), done.getText().toString());
        // as a user would, the wheel is turned once the photo shows: the renderer has loaded it, and
        // drawn two frames more, in which the fragment puts the file's levelling back on the model
        // (a task another thread posts when the load ends; a turn made before it would be undone)
        Insta360PanoRenderer renderer = (Insta360PanoRenderer) panoramaViewIn(activity.findViewById(R.id.manual_fix_fragment_container)).getRenderer();
        // The texture is loaded off the main thread, so until polls the renderer's loading flag
        // until it turns false.
        until("the photo to load", () -> !renderer.getSourceManager().isTextureLoading());
        for (int frame = 0; frame < 2; frame++) {
            AtomicBoolean drawn = new AtomicBoolean();
            // A task offered to the renderer runs during a frame, so its flag turning true marks
            // one more frame drawn. Two passes mean two frames after the load, which is when the
            // file's levelling has been put back.
            renderer.internalOfferTask(() -> drawn.set(true));
            until("the next frame", drawn::get);
        }

        // turn the wheel by 30 degrees: a drag around its centre, the middle of its bottom edge
        AngleWheelView wheel = activity.findViewById(R.id.manual_fix_angle_wheel);
        // The wheel is measured and laid out at 1000x500 by hand, so its centre, the middle of the
        // bottom edge, is at (500, 500) for the touch coordinates below.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 1000, 500);
        // The press at (500, 100) is 400 px straight above the centre, the wheel's zero angle.
        touch(wheel, MotionEvent.ACTION_DOWN, 500, 100);
        // The press point rotated 30 degrees about the centre: x = 500 + 400·sin 30° = 700 and y =
        // 500 − 400·cos 30° ≈ 153.6. The drag therefore sweeps 30 degrees clockwise.
        touch(wheel, MotionEvent.ACTION_MOVE, (float) (500 + 400 * Math.sin(Math.toRadians(30))), (float) (500 - 400 * Math.cos(Math.toRadians(30))));
        touch(wheel, MotionEvent.ACTION_UP, (float) (500 + 400 * Math.sin(Math.toRadians(30))), (float) (500 - 400 * Math.cos(Math.toRadians(30))));
        // Allows 0.01 of rounding from the float coordinates.
        assertEquals(30, wheel.getAngle(), 0.01);

        done.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1006, shadowOf(activity).getResultCode());
        // Refreshes ExtraDataOperator's entry for the path before reading it, so the values
        // checked are the ones present after done.
        ExtraDataOperator.getInstace().updateData(photo.getPath());
        double[] euler = ExtraDataOperator.getInstace().getData(photo.getPath()).getExtraData().getEuler().getValues();
        // The sum of the absolute Euler values is zero only if all three angles are zero. With a
        // delta of 1e-9, a sum within that distance of zero counts as unchanged and fails the
        // test.
        assertNotEquals(0, Math.abs(euler[0]) + Math.abs(euler[1]) + Math.abs(euler[2]), 1e-9);

        // Torn down in the reverse order of creation: the fix screen first, then the player under
        // it.
        fix.pause().stop().destroy();
        player.pause().stop().destroy();
    }

    /**
     * Builds a single-pointer event whose down time and event time are both the current uptime,
     * with no meta state. The event is recycled after the synchronous dispatch, because the view
     * is done with it by then.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void idle() {
        // Runs the tasks due on the main looper, including tasks they post, without moving the
        // clock past delayed ones.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

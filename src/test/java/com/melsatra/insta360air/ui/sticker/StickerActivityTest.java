/*
 * Runs the sticker editor end to end under Robolectric. The first test follows the path from the
 * player's sticker button into StickerActivity. There it checks the face-sticker refusal popup,
 * then places, swaps and removes hand-placed stickers on the rendered sphere, saves, and checks
 * the saved file's size, projection metadata and gallery entry. The second test checks the frame
 * around a placed sticker against the sticker's drawn height. Both tests build activities with
 * ActivityController, run queued main-looper work through idle(), and lay the first sticker page
 * out with layout() before clicking cells by adapter position. findViewHolderForAdapterPosition
 * only finds holders that have been laid out.
 */
package com.melsatra.insta360air.ui.sticker;

import static com.melsatra.insta360air.ui.account.Screens.drawnHeight;
import static com.melsatra.insta360air.ui.account.Screens.panoramaViewIn;
import static com.melsatra.insta360air.ui.account.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.SphericalStickerModel;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.model.local.TestWorks;
import com.melsatra.insta360air.service.AirFileManager;
import com.melsatra.insta360air.ui.display.PlayerActivity;
import com.melsatra.insta360air.util.SystemUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.Object3D;
import org.rajawali3d.UpdatableObject3D;
import org.rajawali3d.materials.textures.ATexture;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(AppProcessTestRunner.class)
public class StickerActivityTest {

    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    /**
     * Face stickers need the Face++ licence, which its server refuses here: the screen says so
     * and offers to try again, and no sticker is put on; a sticker placed by hand takes another
     * picture and is saved.
     */
    @Test
    public void faceStickersAreRefusedAndAHandPlacedStickerIsSaved() throws Exception {
        // Granted on the shadow application before any activity is built, so permission checks
        // made during setup already pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // The saved result is later expected in this same folder, under this name with "(1)" added
        // and a .jpg extension.
        File photo = TestWorks.cameraPhoto(new File(TestWorks.originalFolder(), "IMG_20240101_120000_000.insp"), 1704110400000L);
        // Makes this photo the only entry of the "panorama" list that the player is opened on. The
        // final assert looks in this same list for the saved copy.
        AirFileManager.getInstance().setFileList("panorama", new ArrayList<>(Collections.singletonList(photo.getPath())));
        // Set before the player is built, because setup() below runs the activity's creation at
        // once.
        AppValue.setAsBoolean("new_feature_sticker", true);

        Intent toPlayer = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("file_list_category", "panorama")
                .putExtra("pano_fragment_source_file_path", photo.getPath())
                .putExtra("player_activity_from", 2);
        // setup() takes the activity through create, start, resume and visible in one call.
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, toPlayer).setup();
        player.get().findViewById(R.id.player_sticker).performClick();
        // Robolectric records the intent the click asked for but starts nothing. The sticker
        // activity is therefore built from that recorded intent by hand.
        Intent toSticker = shadowOf(player.get()).getNextStartedActivity();
        assertEquals(StickerActivity.class.getName(), toSticker.getComponent().getClassName());
        assertEquals(photo.getPath(), toSticker.getStringExtra("sticker_file_path"));

        ActivityController<StickerActivity> sticker = Robolectric.buildActivity(StickerActivity.class, toSticker).setup();
        StickerActivity activity = sticker.get();
        // Runs the main-looper tasks queued while the sticker screen was being set up.
        idle();

        // the first cell of a group puts its stickers on the faces found in the photo
        ViewPager pages = activity.findViewById(R.id.sticker_sticker_viewpager);
        // The pager's first child is used as the first group's page, which is a RecyclerView of
        // sticker cells.
        RecyclerView firstPage = (RecyclerView) pages.getChildAt(0);
        layout(firstPage);
        firstPage.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recyclerview_sticker_sticker_image).performClick();

        // The refusal popup appears only after work the looper alone does not finish. The loop
        // polls for up to 10 seconds, idling the looper each pass and sleeping 20 ms so other
        // threads can run.
        PopupWindow toast = null;
        long end = System.currentTimeMillis() + 10000;
        while (toast == null && System.currentTimeMillis() < end) {
            idle();
            PopupWindow latest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // Only a popup whose content holds a toast_info view counts, so any other popup shown
            // in the meantime is passed over.
            if (latest != null && latest.getContentView().findViewById(R.id.toast_info) != null) {
                toast = latest;
            }
            Thread.sleep(20);
        }
        assertEquals(activity.getString(R.string.face_take_license_fail),
                ((TextView) toast.getContentView().findViewById(R.id.toast_info)).getText().toString());
        assertEquals(activity.getString(R.string.retry),
                ((TextView) toast.getContentView().findViewById(R.id.toast_operation)).getText().toString());

        // a sticker put on by hand (another cell of the group) is saved with the photo as a new
        // panorama of the photo's size, next to it in the gallery
        layout(firstPage);
        firstPage.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.recyclerview_sticker_sticker_image).performClick();
        idle();

        // another cell while that sticker is chosen: the sticker on the sphere takes its picture
        UpdatableObject3D sphere = panoramaViewIn(activity.findViewById(R.id.sticker_fragment_container)).getRenderer().getRenderModel().getLastNode();
        until("the sticker on the sphere", () -> last(sphere) instanceof SphericalStickerModel && !"logo_name".equals(last(sphere).getName()));
        SphericalStickerModel placed = (SphericalStickerModel) last(sphere);
        // The first texture is kept so the wait below can tell by reference when a different
        // texture object has replaced it.
        ATexture first = placed.getTexture();
        layout(firstPage);
        firstPage.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.recyclerview_sticker_sticker_image).performClick();
        // Waits for a texture object other than the first one that also has a texture id above 0.
        until("the sticker to take the other picture", () -> placed.getTexture() != first && placed.getTexture().getTextureId() > 0);
        // Exactly one texture in the material means the new picture replaced the old one rather
        // than being added beside it.
        assertEquals(Collections.singletonList(placed.getTexture()), placed.getMaterial().getTextureList());
        // that sticker taken off (its frame's close) and another put on: the photo is saved with
        // the other alone
        activity.findViewById(R.id.sticker_sticker_close).performClick();
        layout(firstPage);
        firstPage.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.recyclerview_sticker_sticker_image).performClick();
        // Requires a last child other than the removed sticker, so the wait cannot pass on the
        // sticker that was just closed.
        until("the other sticker on the sphere", () -> last(sphere) instanceof SphericalStickerModel && last(sphere) != placed && !"logo_name".equals(last(sphere).getName()));
        activity.findViewById(R.id.sticker_save).performClick();
        // Saving finishes the activity, so isFinishing marks the point at which the result code
        // and result intent can be read.
        until("the sticker photo to be saved", activity::isFinishing);
        assertEquals(1004, shadowOf(activity).getResultCode());
        String saved = shadowOf(activity).getResultIntent().getStringExtra("pano_fragment_source_file_path");
        assertEquals(new File(TestWorks.originalFolder(), "IMG_20240101_120000_000(1).jpg").getPath(), saved);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills in only outWidth and outHeight and decodes
        // no pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved, size);
        // The width is twice the height (600 by 300), the shape of an equirectangular picture,
        // which matches the projection checked next.
        assertEquals("600x300", size.outWidth + "x" + size.outHeight);
        assertEquals("equirectangular", SystemUtils.getARMetadata(saved).getProjectionType());
        assertTrue(AirFileManager.getInstance().getFileList("panorama").contains(saved));
        // drawn from the sphere's flat twin, which holds the stickers the sphere holds
        RenderModel flat = ReflectionHelpers.getField(((Insta360PanoRenderer) panoramaViewIn(activity.findViewById(R.id.sticker_fragment_container)).getRenderer()).getRenderScreen(), "thumbHolder");
        // The names must match in order as well as in count, because stickerNames keeps the child
        // order.
        assertEquals(stickerNames(sphere), stickerNames(flat.getLastNode()));

        // Both controllers are taken down to destroy, the sticker screen first and then the player
        // that started it.
        sticker.pause().stop().destroy();
        player.pause().stop().destroy();
    }

    /** A sticker put on by hand is shown in a frame as tall as the sticker is drawn. */
    @Test
    public void aHandPlacedStickerIsFramedByItsSize() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        File photo = TestWorks.cameraPhoto(new File(TestWorks.originalFolder(), "IMG_20240101_120000_000.insp"), 1704110400000L);
        // Built straight from an intent that carries only the photo path, without going through
        // the player.
        Intent toSticker = new Intent(RuntimeEnvironment.getApplication(), StickerActivity.class)
                .putExtra("sticker_file_path", photo.getPath());
        ActivityController<StickerActivity> sticker = Robolectric.buildActivity(StickerActivity.class, toSticker).setup();
        StickerActivity activity = sticker.get();
        idle();

        ViewPager pages = activity.findViewById(R.id.sticker_sticker_viewpager);
        RecyclerView firstPage = (RecyclerView) pages.getChildAt(0);
        layout(firstPage);
        firstPage.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.recyclerview_sticker_sticker_image).performClick();
        View frame = activity.findViewById(R.id.sticker_sticker_frame_view);
        // The frame view only becomes visible once the placed sticker is framed, so visibility is
        // the signal to wait on.
        until("the sticker to be framed", () -> frame.getVisibility() == View.VISIBLE);

        // the sticker stands unturned, so its drawn height is the span of its corners' y
        View panorama = panoramaViewIn(activity.findViewById(R.id.sticker_fragment_container));
        // Both fields are private, so reflection reaches the fragment first and then its spherical
        // sticker.
        SphericalStickerModel placed = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mStickerFragment"), "mSphericalSticker");
        // The frame height minus 15 dp on each of top and bottom should equal the drawn height, to
        // within 1 pixel.
        assertEquals(drawnHeight(placed, panorama), frame.getLayoutParams().height - 2 * SystemUtils.dp2px(15), 1);

        sticker.pause().stop().destroy();
    }

    /**
     * Collects the names of children that implement ISticker, in child order. Other children, and
     * a parent with no children, add nothing.
     */
    private static List<String> stickerNames(Object3D parent) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < parent.getNumChildren(); i++) {
            if (parent.getChildAt(i) instanceof ISticker) {
                names.add(parent.getChildAt(i).getName());
            }
        }
        return names;
    }

    private static Object3D last(Object3D parent) {
        // Returns null when there are no children, so the wait conditions above simply read false
        // instead of failing on an empty node.
        return parent.getNumChildren() > 0 ? parent.getChildAt(parent.getNumChildren() - 1) : null;
    }

    private static void layout(View view) {
        // Gives the view an exact 1080 by 400 pixel size, then places it at the origin, so the
        // RecyclerView lays out and binds its cells.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 400);
    }

    private static void idle() {
        // Runs the tasks already due on the main looper. Work posted later from other threads
        // needs another call, which is why the waits above call it repeatedly.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Drives the photo wall end to end under Robolectric. One test picks two camera photos in the
 * image selector, passes the picks to the gallery, frames them with a chosen border, sets a
 * background and saves, then checks the saved 2:1 equirectangular panorama and the framed files.
 * The other test feeds a sticker into the wall and checks the height of its on-screen frame. Both
 * tests run the main looper by hand, through idle or by polling with until, and force layouts on
 * RecyclerViews so that view holders exist before they are clicked.
 */
package com.melsatra.insta360air.ui.photowall;

import static com.melsatra.insta360air.ui.account.Screens.drawnHeight;
import static com.melsatra.insta360air.ui.account.Screens.panoramaViewIn;
import static com.melsatra.insta360air.ui.account.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.SphericalStickerModel;
import com.melsatra.insta360.sdk.render.view.PanoramaView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.images_selector.ImagesSelectorActivity;
import com.melsatra.insta360air.model.local.TestWorks;
import com.melsatra.insta360air.service.AirFileManager;
import com.melsatra.insta360air.ui.gallery.GalleryFragment;
import com.melsatra.insta360air.ui.home.MainActivity;
import com.melsatra.insta360air.util.SystemUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.materials.textures.ATexture;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import stubs.robolectric.media.StandInMediaStore;

/**
 * NATIVE graphics mode gives real bitmap decoding and pixel reads, which the colour checks on the
 * framed files depend on.
 */
@RunWith(AppProcessTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoWallActivityTest {

    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    @Test
    public void twoPickedPhotosMakeAWallWithTheChosenBorder() throws Exception {
        // Granted before any activity starts, since the photos and the wall's cache live on
        // external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Registers StandInMediaStore under MediaStore's authority, so the picker's media queries
        // are answered from it.
        Robolectric.setupContentProvider(StandInMediaStore.class, MediaStore.AUTHORITY);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // Both photos are 800x400 and a single colour, so the centre of each framed file must come
        // out blue or green.
        File blue = TestWorks.jpeg(new File(camera, "IMG_1.jpg"), 800, 400, Color.BLUE);
        File green = TestWorks.jpeg(new File(camera, "IMG_2.jpg"), 800, 400, Color.GREEN);
        // the picker lists the newest first
        assertTrue(blue.setLastModified(System.currentTimeMillis() - 60000));
        // under the selector's 3000 bytes
        TestWorks.jpeg(new File(camera, "IMG_small.jpg"), 40, 20, Color.RED);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.gallery_tab).performClick();
        // Lets the tab click's fragment transaction run before the fragments are searched.
        idle();
        // Keeps the last GalleryFragment found; if none is attached, gallery stays null.
        GalleryFragment gallery = null;
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GalleryFragment) {
                gallery = (GalleryFragment) fragment;
            }
        }

        // the gallery offers the photo wall in its Weibo menu, which shows only where the Weibo
        // app is installed (not on this phone); the menu opens the picker so, and the picks come
        // back to the gallery
        Intent toSelector = new Intent(main.get(), ImagesSelectorActivity.class)
                .putExtra("selector_max_image_number", 13)
                .putExtra("selector_min_image_size", 3000)
                .putExtra("selector_show_camera", false);
        ActivityController<ImagesSelectorActivity> selector = Robolectric.buildActivity(ImagesSelectorActivity.class, toSelector).setup();
        RecyclerView images = selector.get().findViewById(R.id.images_selector_images);
        until("the picker to list the pictures", () -> images.getAdapter().getItemCount() > 0);
        assertEquals(2, images.getAdapter().getItemCount());
        // Holders exist only for laid-out positions. Green, the newer photo, sits at position 0
        // and blue at 1, so clicking 1 then 0 picks blue first. Layout is redone after the first
        // pick so the holder at 0 is current.
        layout(images, 1080, 1920);
        images.findViewHolderForAdapterPosition(1).itemView.performClick();
        layout(images, 1080, 1920);
        images.findViewHolderForAdapterPosition(0).itemView.performClick();
        selector.get().findViewById(R.id.images_selector_done).performClick();
        // Done finishes the picker with RESULT_OK, and its result intent is handed on by hand
        // below.
        assertTrue(selector.get().isFinishing());
        Intent picked = shadowOf(selector.get()).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(selector.get()).getResultCode());

        // The picker's result is passed to the gallery under request code 1018. The gallery
        // answers by starting the wall, which is read back from main's started activities.
        gallery.onActivityResult(1018, Activity.RESULT_OK, picked);
        Intent toWall = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PhotoWallActivity.class.getName(), toWall.getComponent().getClassName());
        // in the order picked
        assertEquals(Arrays.asList(blue.getPath(), green.getPath()), toWall.getStringArrayListExtra("photo_paths"));

        ActivityController<PhotoWallActivity> wall = Robolectric.buildActivity(PhotoWallActivity.class, toWall).setup();
        // Robolectric's setup does not deliver window focus, so it is sent before waiting on the
        // loading dialog.
        wall.windowFocusChanged(true);
        // the photos are laid out (framed with the first border) behind a loading screen
        until("the wall to be laid out", () -> !ShadowDialog.getLatestDialog().isShowing());

        // the border list: the third border (red)
        RecyclerView borders = wall.get().findViewById(R.id.photo_wall_recyclerview);
        // Opens the border panel. Idling and an exact 1080x200 layout then bind the list so the
        // holder at position 2, the third border, can be clicked.
        wall.get().findViewById(R.id.photo_wall_border).performClick();
        idle();
        layout(borders, 1080, 200);
        borders.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.template_photowall_item_image).performClick();

        // each photo is drawn with that border: red at its edge, the photo inside
        File cache = new File(Environment.getExternalStorageDirectory(), "Insta360Air/cache/photowall");
        // Two files, one per photo, carry the border02.9 suffix once framing is done. The dialog
        // must also be gone so the files are complete.
        until("the photos to be framed", () -> cache.list() != null
                && cache.list((dir, name) -> name.endsWith("wall_ic_photosborder02.9")).length == 2
                && !ShadowDialog.getLatestDialog().isShowing());
        for (File framed : cache.listFiles((dir, name) -> name.endsWith("wall_ic_photosborder02.9"))) {
            Bitmap bitmap = BitmapFactory.decodeFile(framed.getPath());
            // The left edge at mid-height must be exactly the border's red. The centre is only
            // held near blue or green, because of JPEG rounding.
            assertEquals(0xffe53935, bitmap.getPixel(0, bitmap.getHeight() / 2));
            int inside = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            assertTrue(Integer.toHexString(inside), near(inside, 0xff0000ff) || near(inside, 0xff00ff00));
        }

        // a background from the list
        wall.get().findViewById(R.id.photo_wall_bg).performClick();
        // The background button starts PhotoWallBackgroundActivity, which is built by hand because
        // Robolectric starts no activity itself.
        Intent toBackgrounds = shadowOf(wall.get()).getNextStartedActivity();
        assertEquals(PhotoWallBackgroundActivity.class.getName(), toBackgrounds.getComponent().getClassName());
        ActivityController<PhotoWallBackgroundActivity> backgrounds = Robolectric.buildActivity(PhotoWallBackgroundActivity.class, toBackgrounds).setup();
        RecyclerView backgroundList = backgrounds.get().findViewById(R.id.photo_wall_background_recyclerview);
        layout(backgroundList, 1080, 1920);
        // Picking position 3 finishes the background screen; receiveResult then carries its result
        // back to the wall.
        backgroundList.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.photowall_bg_item_image).performClick();
        assertTrue(backgrounds.get().isFinishing());
        shadowOf(wall.get()).receiveResult(toBackgrounds, shadowOf(backgrounds.get()).getResultCode(), shadowOf(backgrounds.get()).getResultIntent());
        PanoramaView panorama = panoramaViewIn(wall.get().findViewById(R.id.photo_wall_fragment_container));
        // The wall's panorama source now points at the picked background file.
        assertTrue(String.valueOf(panorama.getRenderer().getSourceManager().getCurrentSource().getData()).endsWith("photowall/bg/bg03-wangge.jpg"));

        // saving draws the wall on the render thread into a 2:1 panorama, which the gallery lists
        wall.get().findViewById(R.id.photo_wall_save).performClick();
        idle();
        // Checked right after the click's tasks run, while the render thread is still drawing the
        // wall.
        assertFalse(wall.get().findViewById(R.id.photo_wall_save).isEnabled());
        until("the wall to be saved", () -> wall.get().isFinishing());
        // The finished wall returns result code 1014 and the saved file's path under
        // pano_fragment_source_file_path.
        assertEquals(1014, shadowOf(wall.get()).getResultCode());
        String saved = shadowOf(wall.get()).getResultIntent().getStringExtra("pano_fragment_source_file_path");
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Decodes only the bounds: 4096x2048 confirms the 2:1 shape without loading any pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved, size);
        assertEquals("4096x2048", size.outWidth + "x" + size.outHeight);
        assertEquals("equirectangular", SystemUtils.getARMetadata(saved).getProjectionType());
        // The gallery's first panorama is the saved file.
        assertEquals(saved, AirFileManager.getInstance().getFirstFile("panorama"));
        // drawn from the wall's flat twin, whose photos took the chosen border as those on the sphere did
        RenderModel flat = ReflectionHelpers.getField(((Insta360PanoRenderer) panorama.getRenderer()).getRenderScreen(), "thumbHolder");
        // Two textures, one per photo. Comparing sets checks that both models share the same
        // sticker textures in any order.
        assertEquals(2, stickerTextures(flat).size());
        assertEquals(stickerTextures(panorama.getRenderer().getRenderModel()), stickerTextures(flat));

        wall.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    /** A sticker added to the wall is shown in a frame as tall as the sticker is drawn. */
    @Test
    public void anAddedStickerIsFramedByItsSize() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File photo = TestWorks.jpeg(new File(camera, "IMG_3.jpg"), 800, 400, Color.BLUE);
        // A square 400x400 image serves as the sticker.
        File sticker = TestWorks.jpeg(new File(camera, "IMG_4.jpg"), 400, 400, Color.GREEN);
        // The wall is opened directly with one photo path, skipping the gallery and the picker.
        Intent toWall = new Intent(RuntimeEnvironment.getApplication(), PhotoWallActivity.class)
                .putStringArrayListExtra("photo_paths", new ArrayList<>(Collections.singletonList(photo.getPath())));
        ActivityController<PhotoWallActivity> wall = Robolectric.buildActivity(PhotoWallActivity.class, toWall).setup();
        wall.windowFocusChanged(true);
        until("the wall to be laid out", () -> !ShadowDialog.getLatestDialog().isShowing());

        wall.get().findViewById(R.id.photo_wall_sticker).performClick();
        idle();
        // Add starts ImagesSelectorActivity, and the test answers it with the sticker path under
        // selector_results.
        wall.get().findViewById(R.id.photo_wall_sticker_add).performClick();
        Intent toSelector = shadowOf(wall.get()).getNextStartedActivity();
        assertEquals(ImagesSelectorActivity.class.getName(), toSelector.getComponent().getClassName());
        shadowOf(wall.get()).receiveResult(toSelector, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("selector_results", new ArrayList<>(Collections.singletonList(sticker.getPath()))));
        View frame = wall.get().findViewById(R.id.photo_wall_frame_view);
        // The frame view turns visible once the added sticker is placed.
        until("the sticker to be framed", () -> frame.getVisibility() == View.VISIBLE);
        // the sticker stands unturned, so its drawn height is the span of its corners' y
        PanoramaView panorama = panoramaViewIn(wall.get().findViewById(R.id.photo_wall_fragment_container));
        // Reads the private mSphericalSticker field of the wall's private mPhotoWallFragment.
        SphericalStickerModel added = ReflectionHelpers.getField(ReflectionHelpers.getField(wall.get(), "mPhotoWallFragment"), "mSphericalSticker");
        // The frame is 15 dp taller than the sticker's drawn height at both top and bottom. Where
        // 15 dp is 45 px, a sticker drawn 300 px tall gives a 390 px frame, within 1 px.
        assertEquals(drawnHeight(added, panorama), frame.getLayoutParams().height - 2 * SystemUtils.dp2px(15f), 1);

        wall.pause().stop().destroy();
    }

    /**
     * Collects the texture of each ISticker child of the model's last node. Using a set collapses
     * repeats and ignores order.
     */
    private static Set<ATexture> stickerTextures(RenderModel model) {
        Set<ATexture> textures = new HashSet<>();
        for (int i = 0; i < model.getLastNode().getNumChildren(); i++) {
            if (model.getLastNode().getChildAt(i) instanceof ISticker) {
                textures.add(((ISticker) model.getLastNode().getChildAt(i)).getTexture());
            }
        }
        return textures;
    }

    /** Within the few steps of JPEG's rounding in each colour. */
    private static boolean near(int argb, int expected) {
        // Shifts 0, 8, 16 and 24 select the blue, green, red and alpha bytes, and each may differ
        // by at most 8. For example, 0xff0306f8 against 0xff0000ff differs by 7, 6, 3 and 0, so it
        // is near.
        for (int shift = 0; shift <= 24; shift += 8) {
            if (Math.abs((argb >> shift & 0xff) - (expected >> shift & 0xff)) > 8) {
                return false;
            }
        }
        return true;
    }

    private static void layout(View view, int width, int height) {
        // EXACTLY specs force the given size whatever the view's layout params ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static void idle() {
        // Runs every task due now on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

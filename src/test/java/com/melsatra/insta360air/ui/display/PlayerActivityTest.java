/*
 * Tests the panoramic photo player under Robolectric. The first test goes from MainActivity's
 * gallery tab to PlayerActivity through the intent the gallery starts. It writes two camera photos
 * with different times, then dismisses the sticker notice and checks stitching, Next/Previous
 * order, the perspective toggle and a beauty filter. Last, it checks the filter saved with the
 * file after the player is destroyed. The other two tests host a PlayerFragment in a plain
 * FragmentActivity. One plays a given path with no arguments set; the other checks its layout's
 * child order. Waits go through Screens.until or a main-looper drain.
 */
package com.melsatra.insta360air.ui.display;

import static com.melsatra.insta360air.ui.account.Screens.panoramaViewIn;
import static com.melsatra.insta360air.ui.account.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.strategy.PerspectiveStrategy;
import com.melsatra.insta360.sdk.render.view.PanoramaView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.model.local.TestWorks;
import com.melsatra.insta360air.service.AirFileManager;
import com.melsatra.insta360air.ui.fragment.PlayerFragment;
import com.melsatra.insta360air.ui.gallery.GalleryFragment;
import com.melsatra.insta360air.ui.home.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

@RunWith(AppProcessTestRunner.class)
public class PlayerActivityTest {

    @BeforeClass
    public static void backend() {
        // Called once before any test for its side effect; the returned URL is not used here.
        LocalBackend.baseUrl();
    }

    @Test
    public void aCameraPhotoFromTheGalleryPlaysAndTheChosenViewAndFilterAreKept() throws Exception {
        // Granted before any screen is built, so screens that check these permissions at creation
        // find them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // This photo's time is 86,400,000 ms, one day, later than the older one's. That is why it
        // lists first.
        File photo = TestWorks.cameraPhoto(new File(TestWorks.originalFolder(), "IMG_20240101_120000_000.insp"), 1704110400000L);
        File older = TestWorks.cameraPhoto(new File(TestWorks.originalFolder(), "IMG_20231231_120000_000.insp"), 1704024000000L);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.gallery_tab).performClick();
        idle();
        // Keeps the last GalleryFragment found. If the tab added none, gallery stays null and the
        // next line throws.
        GalleryFragment gallery = null;
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GalleryFragment) {
                gallery = (GalleryFragment) fragment;
            }
        }
        RecyclerView list = gallery.getView().findViewById(R.id.recyclerView);
        until("the gallery to list the photos", () -> list.getAdapter().getItemCount() > 0);
        // newest first
        assertEquals(Arrays.asList(photo.getPath(), older.getPath()), AirFileManager.getInstance().getFileList("panorama"));
        // Position 0 is the newest photo. Its view holder exists only once the list has laid out,
        // which the wait above ensures.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The shadow records the intent instead of launching. The player is then built from that
        // same intent, so it gets the gallery's extras.
        Intent toPlayer = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), toPlayer.getComponent().getClassName());

        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, toPlayer).setup();
        PlayerActivity activity = player.get();
        idle();
        // a camera photo takes stickers: the screen tells of them once
        DialogFragment stickerNews = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_new_feature_sticker_tag");
        // Confirms the sticker notice. After idling, its tag no longer finds a fragment.
        stickerNews.getView().findViewById(R.id.dialog_new_feature_sticker_sure).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_new_feature_sticker_tag"));

        // the renderer loads the photo (the newest) in its frame, stitched by the offset the camera
        // wrote; then Next and Previous follow the gallery's order
        PanoramaView panorama = panoramaViewIn(activity.findViewById(R.id.player_fragment_container));
        Insta360PanoRenderer renderer = (Insta360PanoRenderer) panorama.getRenderer();
        View next = activity.findViewById(R.id.player_next);
        View previous = activity.findViewById(R.id.player_previous);
        // Next being enabled is used as the sign that the photo has loaded.
        until("the photo to load", next::isEnabled);
        assertEquals(photo.getPath(), renderer.getSourceManager().getCurrentSource().getData());
        assertTrue(renderer.getRenderModel() instanceof SphericalStitchModel);
        assertEquals(View.VISIBLE, next.getVisibility());
        // On the first item Next shows and Previous is hidden. After moving to the last item, Next
        // is gone.
        assertEquals(View.GONE, previous.getVisibility());
        next.performClick();
        // Waits for both the source change and the Previous button being enabled, so the next
        // click is accepted.
        until("the older photo to load", () -> older.getPath().equals(renderer.getSourceManager().getCurrentSource().getData()) && previous.isEnabled());
        assertEquals(View.GONE, next.getVisibility());
        previous.performClick();
        until("the photo to load again", () -> photo.getPath().equals(renderer.getSourceManager().getCurrentSource().getData()) && next.isEnabled());

        // fish eye, then the perspective view
        TextView perspective = activity.findViewById(R.id.player_perspective_text);
        // The label starts as the fisheye string. One click switches it to the perspective string
        // and the renderer to PerspectiveStrategy.
        assertEquals(activity.getString(R.string.fisheye), perspective.getText().toString());
        activity.findViewById(R.id.player_perspective).performClick();
        idle();
        assertEquals(activity.getString(R.string.selection_perspective), perspective.getText().toString());
        assertTrue(renderer.getRenderEffectStrategy() instanceof PerspectiveStrategy);

        // the filters: beauty level 3
        activity.findViewById(R.id.player_filter).performClick();
        // The filter list lives in a popup window, reached through the shadow application's latest
        // popup.
        RecyclerView levels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_beauty_filter_recyclerview);
        // Measured and laid out at exactly 1080×200 so the RecyclerView creates view holders.
        // Without a layout, the lookup for position 3 returns null.
        levels.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        levels.layout(0, 0, 1080, 200);
        // Position 3 is beauty level 3, which is stored below as "Beautify3".
        levels.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.recyclerview_beauty_filter_item_text).performClick();

        // leaving the photo keeps its settings in the file
        player.pause().stop().destroy();
        // updateData runs for the photo path before getData. The check then reads what the
        // destroyed player left for that file.
        ExtraDataOperator.getInstace().updateData(photo.getPath());
        assertEquals("Beautify3", ExtraDataOperator.getInstace().getData(photo.getPath()).getExtraData().getBefilter());
        main.pause().stop().destroy();
    }

    /**
     * A player made without arguments (onCreate takes it so, as the capture screen makes its
     * preview) plays the photo it is given.
     */
    @Test
    public void aPlayerMadeWithoutArgumentsPlaysThePhotoItIsGiven() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        File photo = TestWorks.cameraPhoto(new File(TestWorks.originalFolder(), "IMG_20240102_120000_000.insp"), 1704196800000L);
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // No arguments are set, unlike the layout test, which gives an empty Bundle.
        PlayerFragment fragment = new PlayerFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        fragment.playSource(photo.getPath());
        Insta360PanoRenderer renderer = (Insta360PanoRenderer) panoramaViewIn(fragment.getView()).getRenderer();
        // Done only when a source is set and the fragment no longer reports loading.
        until("the photo to load", () -> renderer.getSourceManager().getCurrentSource() != null && !fragment.isLoadingSource());
        assertEquals(photo.getPath(), renderer.getSourceManager().getCurrentSource().getData());
        host.pause().stop().destroy();
    }

    /** The player's overlay lies above the panorama it draws, as its layout means it to. */
    @Test
    public void thePlayersOverlayLiesAboveItsPanorama() throws Exception {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        PlayerFragment fragment = new PlayerFragment();
        // An empty Bundle, so the fragment is created with arguments but none of its keys.
        fragment.setArguments(new Bundle());
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ViewGroup frame = (ViewGroup) fragment.getView();
        // Later children of a ViewGroup draw above earlier ones. The overlay layout as last child
        // and the PanoramaView as first child puts the overlay on top.
        assertEquals(R.id.fragment_basic_preview_layout, frame.getChildAt(frame.getChildCount() - 1).getId());
        assertTrue(frame.getChildAt(0) instanceof PanoramaView);
        host.pause().stop().destroy();
    }

    /**
     * Runs the tasks already queued on the main looper so posted UI work takes effect.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Exercises the main screen's gallery tab with files written to external storage. The first test
 * lists a 2:1 panorama, leaves a 4:3 picture out, and deletes the panorama through long-press
 * multi-select and the confirm dialog. The second goes from the folder search button to
 * SearchDirsActivity, then into the folder's screen, and on to PlayerActivity with the panorama's
 * path. The third switches to the second category, opens a flat picture, and saves it to the
 * phone. It checks that the copy keeps 800x600, stays in the same folder, and is listed under
 * "unpanorama". Lists inside popups or new screens are measured by hand before their view holders
 * are used.
 */
package com.melsatra.insta360air.ui.gallery;

import static com.melsatra.insta360air.ui.account.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.model.local.TestWorks;
import com.melsatra.insta360air.service.AirFileManager;
import com.melsatra.insta360air.service.share.ShareParams;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.service.share.target.ShareTarget_Local;
import com.melsatra.insta360air.ui.adapter.ShareItemAdapter;
import com.melsatra.insta360air.ui.display.PlayerActivity;
import com.melsatra.insta360air.ui.home.MainActivity;
import com.melsatra.insta360air.ui.share.ShareTestSupport;
import com.melsatra.insta360air.ui.share.single.ShareEditActivity;
import com.melsatra.insta360air.ui.share.single.ShareExportActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.Color;
import java.io.File;
import java.util.Collections;
import java.util.List;

@RunWith(AppProcessTestRunner.class)
public class GalleryFragmentTest {

    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    @Test
    public void aPanoramaInTheAppFolderIsListedAndMultiSelectDeletesIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // panoramaJpeg writes a picture that the gallery accepts as a panorama. Its path is the
        // only one expected in the panorama list.
        File panorama = TestWorks.panoramaJpeg(new File(TestWorks.originalFolder(), "IMG_1.jpg"));
        // a picture that is not 2:1 is not a panorama
        TestWorks.jpeg(new File(TestWorks.originalFolder(), "IMG_2.jpg"), 400, 300, Color.GRAY);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.gallery_tab).performClick();
        idle();
        GalleryFragment gallery = galleryOf(main);
        RecyclerView list = gallery.getView().findViewById(R.id.recyclerView);
        // The works are listed asynchronously, so the test polls until the adapter holds at least
        // one item.
        until("the gallery to list the works", () -> list.getAdapter().getItemCount() > 0);
        // the one panorama (the list the screen shows); the 4:3 picture is no panorama
        assertEquals(Collections.singletonList(panorama.getPath()), AirFileManager.getInstance().getFileList("panorama"));

        // Position 0 is the only item, the panorama. The long press starts multi-select, and
        // delete then acts on that selection.
        RecyclerView.ViewHolder item = list.findViewHolderForAdapterPosition(0);
        item.itemView.performLongClick();
        gallery.getView().findViewById(R.id.deleteBtn).performClick();
        idle();
        // CommonConfirmDialog
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) gallery.getChildFragmentManager().getFragments().get(0);
        dialog.getView().findViewById(R.id.okBtn).performClick();
        idle();

        // The panorama list is empty right after OK, but the file on disk goes later, which is why
        // its removal is polled below. With nothing listed, the btn_buy view shows.
        assertEquals(Collections.emptyList(), AirFileManager.getInstance().getFileList("panorama"));
        assertEquals(View.VISIBLE, gallery.getView().findViewById(R.id.btn_buy).getVisibility());
        until("the file to be deleted", () -> !panorama.exists());
        controller.pause().stop().destroy();
    }

    @Test
    public void theFolderSearchFindsAPanoramaInAnyFolderAndOpensItInThePlayer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // A folder outside the app's own folders, so that finding it shows the search covers other
        // folders on storage.
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Trip");
        File panorama = TestWorks.panoramaJpeg(new File(folder, "PANO_1.jpg"));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.gallery_tab).performClick();
        idle();
        galleryOf(main).getView().findViewById(R.id.openDirBtn).performClick();
        Intent toSearch = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchDirsActivity.class.getName(), toSearch.getComponent().getClassName());

        ActivityController<SearchDirsActivity> search = Robolectric.buildActivity(SearchDirsActivity.class, toSearch).setup();
        RecyclerView folders = search.get().findViewById(R.id.search_dirs_recyclerview);
        // the "all" row, then one row per folder that holds panoramas
        until("the two folders to be found", () -> folders.getAdapter().getItemCount() == 2);
        // Measured and laid out by hand so the list has view holders for the positions clicked
        // next.
        layout(folders);
        // Position 1 is the Trip folder, after the "all" row at 0; its intent carries the folder
        // name "Trip".
        folders.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent toDisplay = shadowOf(search.get()).getNextStartedActivity();
        assertEquals(SearchDirsDisplayActivity.class.getName(), toDisplay.getComponent().getClassName());
        assertEquals("Trip", toDisplay.getStringExtra("search_dirs_folder_name"));

        ActivityController<SearchDirsDisplayActivity> display = Robolectric.buildActivity(SearchDirsDisplayActivity.class, toDisplay).setup();
        RecyclerView works = display.get().findViewById(R.id.recyclerView);
        // Checked without polling, so the folder's works are already listed when setup returns.
        assertEquals(1, works.getAdapter().getItemCount());
        layout(works);
        works.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent toPlayer = shadowOf(display.get()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), toPlayer.getComponent().getClassName());
        assertEquals(panorama.getPath(), toPlayer.getStringExtra("pano_fragment_source_file_path"));

        display.pause().stop().destroy();
        search.pause().stop().destroy();
        controller.pause().stop().destroy();
    }

    /**
     * A flat picture under "Other", opened in the player and saved to the phone: the edit screen
     * offers no 360° types, and the export keeps the picture's size in the app's folder for such
     * pictures, where "Other" lists it.
     */
    @Test
    public void aFlatPictureFromOtherIsSavedToThePhoneAtItsOwnSize() throws Exception {
        ShareTestSupport.grantStorage();
        // 800x600 is 4:3, not 2:1, so the picture is not a panorama. It sits in the
        // galleryProcessed folder, where the second category lists it.
        File flat = TestWorks.jpeg(new File(Environment.getExternalStorageDirectory(), "Insta360Air/galleryProcessed/IMG_3.jpg"), 800, 600, Color.GRAY);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.gallery_tab).performClick();
        idle();
        GalleryFragment gallery = galleryOf(main);
        // The category button opens a popup. Its list is laid out by hand, and entry 1 is clicked,
        // which is expected to be "Other".
        gallery.getView().findViewById(R.id.gallery_category).performClick();
        RecyclerView categories = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_gallery_category_recyclerview);
        layout(categories);
        categories.findViewHolderForAdapterPosition(1).itemView.performClick();
        RecyclerView list = gallery.getView().findViewById(R.id.recyclerView);
        until("Other to list the picture", () -> list.getAdapter().getItemCount() > 0);
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent toPlayer = shadowOf(main).getNextStartedActivity();
        assertEquals(flat.getPath(), toPlayer.getStringExtra("pano_fragment_source_file_path"));

        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, toPlayer).setup();
        // Share opens a popup of targets. The local target is found by its ShareTarget_Local type
        // rather than its position, so the order of the targets does not matter.
        player.get().findViewById(R.id.player_share).performClick();
        RecyclerView targets = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_share_recycler_view);
        layout(targets);
        List<ShareTarget> offered = ((ShareItemAdapter) targets.getAdapter()).getData();
        for (int i = 0; i < offered.size(); i++) {
            if (offered.get(i) instanceof ShareTarget_Local) {
                targets.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        idle();
        Intent toEdit = shadowOf(player.get()).getNextStartedActivity();
        ActivityController<ShareEditActivity> edit = Robolectric.buildActivity(ShareEditActivity.class, toEdit).setup();
        edit.windowFocusChanged(true);
        idle();
        // A flat picture gets no 360° types: the type list is empty, and the tip and description
        // are gone.
        assertEquals(0, ((RecyclerView) edit.get().findViewById(R.id.share_edit_type)).getAdapter().getItemCount());
        assertEquals(View.GONE, edit.get().findViewById(R.id.share_edit_tip_wrapper).getVisibility());
        assertEquals(View.GONE, edit.get().findViewById(R.id.share_edit_description).getVisibility());

        edit.get().findViewById(R.id.share_edit_share).performClick();
        // The helper polls up to 10 s for the export screen's intent. The export then runs until
        // its activity finishes, waiting up to 20 s, before its result code is read.
        Intent toExport = ShareTestSupport.nextStartedActivity(edit.get(), 10000);
        ActivityController<ShareExportActivity> export = Robolectric.buildActivity(ShareExportActivity.class, toExport).setup();
        ShareTestSupport.waitFor(export.get()::isFinishing, 20000);
        assertEquals(1000, shadowOf(export.get()).getResultCode());
        // The target path comes from the first share item in the ShareParams carried by the export
        // intent.
        File exported = new File(((ShareParams) toExport.getSerializableExtra("share_params")).mShareItems[0].mTargetPath);
        assertEquals(flat.getParentFile(), exported.getParentFile());
        // The name must be eight digits, an underscore, six digits, an underscore, three digits
        // and ".jpg", such as 12345678_123456_789.jpg. The name is also the message, so a failure
        // shows it.
        assertTrue(exported.getName(), exported.getName().matches("\\d{8}_\\d{6}_\\d{3}\\.jpg"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(exported.getPath(), size);
        // inJustDecodeBounds reads only the size without decoding the pixels. 800x600 means the
        // export kept the original size, with no resizing.
        assertEquals("800x600", size.outWidth + "x" + size.outHeight);
        // onRefresh makes the gallery scan again, and the "unpanorama" list is polled until it
        // holds the exported path.
        gallery.onRefresh();
        until("Other to list the export", () -> AirFileManager.getInstance().getFileList("unpanorama").contains(exported.getPath()));
        controller.pause().stop().destroy();
    }

    /**
     * Measures at exactly 1080x1920 and lays out at the origin, so a list binds view holders for
     * its rows without a window layout pass.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * Returns the first GalleryFragment in the main activity's support fragment manager. It throws
     * an AssertionError if there is none, so the gallery tab is clicked and the looper idled
     * before it is called.
     */
    private static GalleryFragment galleryOf(MainActivity main) {
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GalleryFragment) {
                return (GalleryFragment) fragment;
            }
        }
        throw new AssertionError("no gallery tab");
    }

    /**
     * Runs the main looper's due tasks, including the ones they post, so clicks that post work
     * take effect before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

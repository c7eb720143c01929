package com.melsatra.insta360air.ui.gallery;

import static com.melsatra.insta360air.ui.account.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.model.local.TestWorks;
import com.melsatra.insta360air.service.AirFileManager;
import com.melsatra.insta360air.ui.display.PlayerActivity;
import com.melsatra.insta360air.ui.home.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.Color;
import java.io.File;
import java.util.Collections;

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
        File panorama = TestWorks.panoramaJpeg(new File(TestWorks.originalFolder(), "IMG_1.jpg"));
        // a picture that is not 2:1 is not a panorama
        TestWorks.jpeg(new File(TestWorks.originalFolder(), "IMG_2.jpg"), 400, 300, Color.GRAY);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.gallery_tab).performClick();
        idle();
        GalleryFragment gallery = galleryOf(main);
        RecyclerView list = gallery.getView().findViewById(R.id.recyclerView);
        until("the gallery to list the works", () -> list.getAdapter().getItemCount() > 0);
        // the one panorama (the list the screen shows); the 4:3 picture is no panorama
        assertEquals(Collections.singletonList(panorama.getPath()), AirFileManager.getInstance().getFileList("panorama"));

        RecyclerView.ViewHolder item = list.findViewHolderForAdapterPosition(0);
        item.itemView.performLongClick();
        gallery.getView().findViewById(R.id.deleteBtn).performClick();
        idle();
        // CommonConfirmDialog
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) gallery.getChildFragmentManager().getFragments().get(0);
        dialog.getView().findViewById(R.id.okBtn).performClick();
        idle();

        assertEquals(Collections.emptyList(), AirFileManager.getInstance().getFileList("panorama"));
        assertEquals(View.VISIBLE, gallery.getView().findViewById(R.id.btn_buy).getVisibility());
        until("the file to be deleted", () -> !panorama.exists());
        controller.pause().stop().destroy();
    }

    @Test
    public void theFolderSearchFindsAPanoramaInAnyFolderAndOpensItInThePlayer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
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
        layout(folders);
        folders.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent toDisplay = shadowOf(search.get()).getNextStartedActivity();
        assertEquals(SearchDirsDisplayActivity.class.getName(), toDisplay.getComponent().getClassName());
        assertEquals("Trip", toDisplay.getStringExtra("search_dirs_folder_name"));

        ActivityController<SearchDirsDisplayActivity> display = Robolectric.buildActivity(SearchDirsDisplayActivity.class, toDisplay).setup();
        RecyclerView works = display.get().findViewById(R.id.recyclerView);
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

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static GalleryFragment galleryOf(MainActivity main) {
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GalleryFragment) {
                return (GalleryFragment) fragment;
            }
        }
        throw new AssertionError("no gallery tab");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

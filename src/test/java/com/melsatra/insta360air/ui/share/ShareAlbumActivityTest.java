package com.melsatra.insta360air.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.gallery.GalleryFragment;
import com.melsatra.insta360air.ui.home.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(AppProcessTestRunner.class)
public class ShareAlbumActivityTest {

    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    /**
     * Job 20, share an album: two photos picked in the gallery and a third added on the album
     * screen are put on the cloud one by one, a track is chosen for it, and the album goes to the
     * community as one post.
     */
    @Test
    public void anAlbumIsUploadedAndPostedToTheCommunityWithItsMusic() throws Exception {
        ShareTestSupport.grantStorage();
        LoginUser user = ShareTestSupport.signIn();
        String[] works = {
                ShareTestSupport.panoramaPhoto("IMG_20240105_120000.jpg"),
                ShareTestSupport.panoramaPhoto("IMG_20240105_130000.jpg"),
                ShareTestSupport.panoramaPhoto("IMG_20240105_140000.jpg")};
        // All three photos must be listed before the first two are picked.
        ActivityController<ShareAlbumActivity> album = albumOfTheFirstTwo(works.length);
        album.start().postCreate(null).resume().visible();
        TextView share = album.get().findViewById(R.id.shareBtn);
        // The share button is enabled only once every upload has finished, which may take up to 20
        // seconds.
        assertTrue("the album's uploads did not finish", ShareTestSupport.waitFor(share::isEnabled, 20000));

        ShareTestSupport.click(album.get().findViewById(R.id.addPhotoEntry));
        Intent toAppend = ShareTestSupport.nextStartedActivity(album.get(), 5000);
        assertEquals(ShareAlbumAppendingActivity.class.getName(), toAppend.getComponent().getClassName());
        ActivityController<ShareAlbumAppendingActivity> appending = Robolectric.buildActivity(ShareAlbumAppendingActivity.class, toAppend).setup();
        RecyclerView choices = appending.get().findViewById(R.id.recyclerView);
        // Item 2 is the third photo, the one not yet in the album.
        assertTrue("the picker lists no work", ShareTestSupport.waitFor(() -> itemView(choices, 2) != null, 5000));
        ShareTestSupport.click(itemView(choices, 2));
        ShareTestSupport.click(appending.get().findViewById(R.id.shareAlbum_doneBtn));
        ShareTestSupport.idle();
        assertEquals(3, ((RecyclerView) album.get().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertTrue("the added photo's upload did not finish", ShareTestSupport.waitFor(share::isEnabled, 20000));

        ShareTestSupport.click(album.get().findViewById(R.id.rl_music));
        Intent toMusic = ShareTestSupport.nextStartedActivity(album.get(), 5000);
        ActivityController<MusicActivity> music = Robolectric.buildActivity(MusicActivity.class, toMusic).setup();
        ListView tracks = music.get().findViewById(R.id.lv_music);
        // Track 4 is clicked; the post later carries "4" as its music.
        tracks.performItemClick(tracks.getAdapter().getView(4, null, tracks), 4, 4);
        // the track it plays is in the app's assets, stored as the player opens it
        assertTrue(ShareTestSupport.app().getAssets().openFd("Sunny Day.mp3").getLength() > 0);
        ShareTestSupport.click(music.get().findViewById(R.id.tv_music_sure));
        // The music screen's result is handed back by hand, as nothing delivers results between
        // activities built here.
        shadowOf(album.get()).receiveResult(toMusic, shadowOf(music.get()).getResultCode(), shadowOf(music.get()).getResultIntent());
        assertEquals("Sunny Day", ((TextView) album.get().findViewById(R.id.tv_music_name)).getText().toString());

        ((EditText) album.get().findViewById(R.id.titleEditText)).setText("Lake trip");
        // Idling lets the title change reach the album screen before it is shared.
        ShareTestSupport.idle();
        ShareTestSupport.click(share);
        PopupWindow targets = shadowOf(ShareTestSupport.app()).getLatestPopupWindow();
        RecyclerView targetList = targets.getContentView().findViewById(R.id.popup_share_recycler_view);
        // the community comes first among the album's targets
        ShareTestSupport.click(itemView(targetList, 0));
        assertTrue("no community success shown", ShareTestSupport.waitFor(
                () -> album.get().getSupportFragmentManager().findFragmentByTag("tag_community_dialog") != null, 10000));

        // Recent community posts are read straight from the backend; this user's post is the one
        // whose account id is the user's uid.
        JSONArray shares = JSON.parseObject(new String(ShareTestSupport.get(LocalBackend.baseUrl() + "community/v1/content/recent"),
                StandardCharsets.UTF_8)).getJSONObject("data").getJSONArray("shares");
        JSONObject post = null;
        for (int i = 0; i < shares.size(); i++) {
            if (shares.getJSONObject(i).getJSONObject("account").getIntValue("id") == user.getUid()) {
                post = shares.getJSONObject(i);
            }
        }
        assertNotNull("the album is not in the community", post);
        assertEquals("Lake trip", post.getString("title"));
        assertEquals("4", post.getString("bgm"));
    }

    /**
     * Job 20 when an upload fails: a broken work (a camera .insp whose transfer broke off right
     * after its file-type box, to which the gallery adds its extra data) cannot be exported, so its
     * upload fails, while the photo beside it is uploaded. The broken item shows its retry mark as
     * soon as it fails, without waiting for something else to redraw the list, and the album
     * cannot be shared.
     */
    @Test
    public void aFailedUploadShowsItsRetryMarkAtOnce() throws Exception {
        ShareTestSupport.grantStorage();
        ShareTestSupport.signIn();
        String photo = ShareTestSupport.panoramaPhoto("IMG_20240106_120000.jpg");
        // taken a minute before the broken work, which the gallery then lists first
        assertTrue(new File(photo).setLastModified(System.currentTimeMillis() - 60000));
        // A 16-byte file: a box of size 16, type "ftyp", brand "isom", version 0, and nothing
        // after it.
        Files.write(Paths.get(photo.replace("120000.jpg", "130000.insp")),
                ByteBuffer.allocate(16).putInt(16).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0).array());
        ActivityController<ShareAlbumActivity> album = albumOfTheFirstTwo(2).start().postCreate(null).resume().visible();

        RecyclerView items = album.get().findViewById(R.id.recyclerView);
        TextView share = album.get().findViewById(R.id.shareBtn);
        // The broken work is listed first, so its retry mark is at position 0.
        assertTrue("no retry mark shown", ShareTestSupport.waitFor(() -> retryShown(items, 0), 10000));
        // The share button counts the uploaded items, here one of the two.
        String oneOfTwo = album.get().getString(R.string.upload_all, 1, 2);
        assertTrue("the photo was not uploaded", ShareTestSupport.waitFor(() -> oneOfTwo.equals(share.getText().toString()), 20000));
        // The uploaded photo at position 1 shows no retry mark, and one failure alone keeps the
        // album from being shared.
        assertFalse(retryShown(items, 1));
        assertFalse(share.isEnabled());
    }

    /** The gallery's first two works picked and Create album chosen: the album screen, created. */
    private static ActivityController<ShareAlbumActivity> albumOfTheFirstTwo(int works) throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShareTestSupport.click(main.get().findViewById(R.id.gallery_tab));
        ShareTestSupport.idle();
        View gallery = galleryFragment(main.get()).getView();
        RecyclerView list = gallery.findViewById(R.id.recyclerView);
        // The picks wait until the last of the given number of works is listed, so positions 0 and
        // 1 are the two newest.
        assertTrue("the gallery lists no work", ShareTestSupport.waitFor(() -> itemView(list, works - 1) != null, 10000));
        ShareTestSupport.click(gallery.findViewById(R.id.shareEntryBtn));
        ShareTestSupport.click(itemView(list, 0));
        ShareTestSupport.click(itemView(list, 1));
        // The share button inside the multi-select frame is the one that makes the album.
        ShareTestSupport.click(gallery.findViewById(R.id.multiSelectFrame).findViewById(R.id.shareBtn));
        Intent toAlbum = ShareTestSupport.nextStartedActivity(main.get(), 5000);
        assertEquals(ShareAlbumActivity.class.getName(), toAlbum.getComponent().getClassName());
        // The album screen is only created; callers drive the rest of its life.
        return Robolectric.buildActivity(ShareAlbumActivity.class, toAlbum).create();
    }

    private static boolean retryShown(RecyclerView items, int position) {
        View item = itemView(items, position);
        // A row not yet bound counts as showing no mark, so waitFor keeps polling.
        return item != null && item.findViewById(R.id.retryView).getVisibility() == View.VISIBLE;
    }

    private static Fragment galleryFragment(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GalleryFragment) {
                return fragment;
            }
        }
        throw new AssertionError("no gallery tab");
    }

    /** The row of the list's item at the position, laid out as on a phone's screen. */
    private static View itemView(RecyclerView list, int position) {
        // The list is measured and laid out on every call; without a layout it binds no holders
        // and every lookup returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}

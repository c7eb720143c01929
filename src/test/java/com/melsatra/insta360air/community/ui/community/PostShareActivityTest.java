/*
 * Drives posting a gallery panorama to the community, one screen at a time. Each screen's click is
 * followed by nextStartedActivity, which takes the Intent it started. The test checks that
 * Intent's target class and builds the next activity from it with Robolectric. The topic screen's
 * result is fed back to the edit screen by hand. The main screen and the edit screen are tied by
 * the agreement stored in AppValue under SERVICE_AGREEMENT. The test reads its refresh code,
 * confirms the dialog, and expects that code to be saved under SERVICE_AGREEMENT_CONFIRM_CODE.
 */
package com.melsatra.insta360air.community.ui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.community.CommunityTestSupport;
import com.melsatra.insta360air.ui.gallery.GalleryShareActivity;
import com.melsatra.insta360air.ui.home.MainActivity;
import com.melsatra.insta360air.ui.share.ShareTagActivity;
import com.melsatra.insta360air.ui.share.ShareTestSupport;
import com.melsatra.insta360air.ui.share.single.ShareEditActivity;
import com.melsatra.insta360air.ui.share.single.ShareExportActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

@RunWith(AppProcessTestRunner.class)
public class PostShareActivityTest {

    /**
     * JUnit runs this once before the tests, so the topic already has a post when the app asks for
     * its recommendations.
     */
    @BeforeClass
    public static void backend() throws IOException {
        LocalBackend.baseUrl();
        // a topic others post under, which the app recommends from its start
        ShareTestSupport.postedByAnother("#lake at dawn");
    }

    /**
     * Job 21, post a work from the gallery to the community: the main screen's button opens the
     * post chooser, the gallery lists the panoramas, a recommended topic is added to the
     * description, the edit screen asks for the service agreement the main screen fetched before it
     * posts, and the post goes through the upload keys, the export and the upload to the
     * community.
     */
    @Test
    public void aPostFromTheGalleryNeedsTheAgreementAndIsPosted() throws Exception {
        // Storage access, a signed-in user and one panorama photo are set up before the main
        // screen is built, so the gallery later has a work to list.
        ShareTestSupport.grantStorage();
        ShareTestSupport.signIn();
        ShareTestSupport.panoramaPhoto("IMG_20240103_120000.jpg");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // the main screen fetches the latest agreement a few seconds after it opens
        assertTrue("no service agreement fetched", ShareTestSupport.waitFor(() -> AppValue.get("SERVICE_AGREEMENT") != null, 20000));

        main.get().findViewById(R.id.camera_tab).performClick();
        // Waits up to 5000 ms for the screen the camera tab starts, which must be the post
        // chooser.
        Intent toPost = ShareTestSupport.nextStartedActivity(main.get(), 5000);
        assertEquals(PostShareActivity.class.getName(), toPost.getComponent().getClassName());
        ActivityController<PostShareActivity> post = Robolectric.buildActivity(PostShareActivity.class, toPost).setup();
        post.get().findViewById(R.id.post_dialog_group1).performClick();
        Intent toGallery = ShareTestSupport.nextStartedActivity(post.get(), 5000);
        assertEquals(GalleryShareActivity.class.getName(), toGallery.getComponent().getClassName());

        ActivityController<GalleryShareActivity> gallery = Robolectric.buildActivity(GalleryShareActivity.class, toGallery).setup();
        RecyclerView list = gallery.get().findViewById(R.id.gallery_share_recycler_view);
        // Each poll measures the list and lays it out in a 1080 by 1920 frame. A RecyclerView that
        // has never been laid out has no view holders, so without this the row at position 0 would
        // never appear.
        assertTrue("the gallery lists no work", ShareTestSupport.waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(0) != null;
        }, 10000));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent toEdit = ShareTestSupport.nextStartedActivity(gallery.get(), 5000);
        assertEquals(ShareEditActivity.class.getName(), toEdit.getComponent().getClassName());

        ActivityController<ShareEditActivity> edit = Robolectric.buildActivity(ShareEditActivity.class, toEdit).setup();
        // The edit screen is given window focus before its queued work is run.
        edit.windowFocusChanged(true);
        ShareTestSupport.idle();
        ShareTestSupport.click(edit.get().findViewById(R.id.share_edit_add_topic));
        Intent toTopics = ShareTestSupport.nextStartedActivity(edit.get(), 5000);
        assertEquals(ShareTagActivity.class.getName(), toTopics.getComponent().getClassName());
        ActivityController<ShareTagActivity> topics = Robolectric.buildActivity(ShareTagActivity.class, toTopics).setup();
        RecyclerView topicList = topics.get().findViewById(R.id.share_tag_list);
        // the other tests' topics may have more posts and come first
        ShareTestSupport.click(CommunityTestSupport.rowShowing(topicList, "#lake"));
        // The topic screen was built apart from the edit screen, so its result code and Intent are
        // handed to the edit screen here.
        shadowOf(edit.get()).receiveResult(toTopics, shadowOf(topics.get()).getResultCode(), shadowOf(topics.get()).getResultIntent());
        EditText description = edit.get().findViewById(R.id.share_edit_extra_description);
        // The chosen topic is added to the empty description, followed by a single space.
        assertEquals("#lake ", description.getText().toString());

        edit.get().findViewById(R.id.share_edit_share).performClick();
        ShareTestSupport.idle();
        DialogFragment agreement = (DialogFragment) edit.get().getSupportFragmentManager().findFragmentByTag("dialog_service_agreement_tag");
        assertNotNull("no service agreement asked for", agreement);
        // The refresh code is read from the stored agreement JSON before the confirm click, for
        // comparison once it has been saved.
        int refreshCode = JSON.parseObject(AppValue.get("SERVICE_AGREEMENT")).getIntValue("refresh_code");
        agreement.getDialog().findViewById(R.id.dialog_air_confirm_confirm).performClick();
        // After the confirm click, the stored confirm code must equal the agreement's refresh
        // code. If no confirm code had been saved, the default 0 would make this fail.
        assertEquals(refreshCode, (int) AppValue.getAsInt("SERVICE_AGREEMENT_CONFIRM_CODE", 0));

        // Up to 10000 ms is allowed here for the export screen to start.
        Intent toExport = ShareTestSupport.nextStartedActivity(edit.get(), 10000);
        assertEquals(ShareExportActivity.class.getName(), toExport.getComponent().getClassName());
        ActivityController<ShareExportActivity> export = Robolectric.buildActivity(ShareExportActivity.class, toExport).setup();
        TextView result = export.get().findViewById(R.id.activity_share_export_title_three);
        String posted = export.get().getString(R.string.share_insta_community_success_title);
        // The wait's result is not checked; the assertion after it reports a mismatch if the
        // success title never appeared within 20000 ms.
        ShareTestSupport.waitFor(() -> result.getText().toString().equals(posted), 20000);
        assertEquals(posted, result.getText().toString());
    }
}

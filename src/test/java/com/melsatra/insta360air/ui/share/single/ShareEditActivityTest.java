package com.melsatra.insta360air.ui.share.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.model.local.TestWorks;
import com.melsatra.insta360air.service.AirShareManager;
import com.melsatra.insta360air.service.share.ShareCoverParams;
import com.melsatra.insta360air.service.share.ShareItem;
import com.melsatra.insta360air.service.share.ShareParams;
import com.melsatra.insta360air.service.share.target.ShareTarget_Link;
import com.melsatra.insta360air.service.share.target.ShareTarget_Local;
import com.melsatra.insta360air.ui.share.ShareLinkSuccessActivity;
import com.melsatra.insta360air.ui.share.ShareTestSupport;
import com.melsatra.insta360air.util.SystemUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

@RunWith(AppProcessTestRunner.class)
public class ShareEditActivityTest {

    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    /**
     * Job 18, export one work to the phone: the edit screen hands the work to the export screen,
     * whose export goes to ExportService, which writes the camera's photo to the phone's camera
     * folder at the size the edit screen chose, with its metadata (blank: the stand-in GPU draws
     * nothing), and the export ends with the phone's gallery told of it.
     */
    @Test
    public void exportToThePhoneWritesThePhoto() throws Exception {
        ShareTestSupport.grantStorage();
        String work = TestWorks.cameraPhoto(new File(TestWorks.originalFolder(), "IMG_20240101_120000_000.insp"), 1704110400000L).getPath();
        // as the gallery does before it opens the edit screen
        AirShareManager.getInstance().setShareTarget(new ShareTarget_Local());
        Intent intent = new Intent(ShareTestSupport.app(), ShareEditActivity.class);
        intent.putExtra("share_single_file_path", work);
        ActivityController<ShareEditActivity> edit = Robolectric.buildActivity(ShareEditActivity.class, intent).setup();
        edit.windowFocusChanged(true);
        ShareTestSupport.idle();

        edit.get().findViewById(R.id.share_edit_share).performClick();
        Intent toExport = ShareTestSupport.nextStartedActivity(edit.get(), 10000);
        assertNotNull("the edit screen opened no export screen", toExport);
        assertEquals(ShareExportActivity.class.getName(), toExport.getComponent().getClassName());

        ActivityController<ShareExportActivity> export = Robolectric.buildActivity(ShareExportActivity.class, toExport).setup();
        ShareItem main = ((ShareParams) toExport.getSerializableExtra("share_params")).mShareItems[0];
        ShareTestSupport.waitFor(export.get()::isFinishing, 20000);
        assertEquals(1000, shadowOf(export.get()).getResultCode());
        File exported = new File(main.mTargetPath);
        assertTrue("nothing exported to " + exported, exported.isFile());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), exported.getParentFile());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(exported.getPath(), size);
        assertEquals(main.mWidth + "x" + main.mHeight, size.outWidth + "x" + size.outHeight);
        // with its metadata: a panorama, tagged with the model of the export, marked stitched from
        // the camera's photo
        assertEquals("equirectangular", SystemUtils.getARMetadata(exported.getPath()).getProjectionType());
        assertEquals(main.mModel, new ExifInterface(exported.getPath()).getAttribute(ExifInterface.TAG_MODEL));
        ExtraDataOperator.Data extra = ExtraDataOperator.getInstace().getData(exported.getPath());
        assertEquals("stitch", extra.getFileType());
        assertEquals("AIR0000001", extra.getInfo().getSerialNumber());
        // and the phone's gallery is told of it
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(exported.getPath()));
    }

    /**
     * Job 19, share a work as a link, with a cover the user picked on the cover screen: the export
     * screen exports the work's files, asks the backend for upload keys, puts the files on the
     * cloud, creates the post and hands its link to the link target, whose screen shows it with
     * its QR code.
     */
    @Test
    public void aLinkShareUploadsTheWorkAndShowsItsLink() throws Exception {
        ShareTestSupport.grantStorage();
        ShareTestSupport.signIn();
        String work = ShareTestSupport.panoramaPhoto("IMG_20240102_120000.jpg");
        AirShareManager.getInstance().setShareTarget(new ShareTarget_Link());
        Intent intent = new Intent(ShareTestSupport.app(), ShareEditActivity.class);
        intent.putExtra("share_single_file_path", work);
        ActivityController<ShareEditActivity> edit = Robolectric.buildActivity(ShareEditActivity.class, intent).setup();
        edit.windowFocusChanged(true);
        ShareTestSupport.idle();

        // the cover: the cover screen captures the framing the user chose and hands it back
        edit.get().findViewById(R.id.share_edit_cover).performClick();
        Intent toCover = shadowOf(edit.get()).getNextStartedActivity();
        assertEquals(ShareCoverActivity.class.getName(), toCover.getComponent().getClassName());
        ActivityController<ShareCoverActivity> cover = Robolectric.buildActivity(ShareCoverActivity.class, toCover).setup();
        cover.windowFocusChanged(true);
        cover.get().findViewById(R.id.share_cover_confirm).performClick();
        assertTrue("no cover picked", ShareTestSupport.waitFor(cover.get()::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(cover.get()).getResultCode());
        ShareCoverParams picked = (ShareCoverParams) shadowOf(cover.get()).getResultIntent().getSerializableExtra("share_cover_params");
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picked.mCoverSourcePath, size);
        assertEquals("3008x1504", size.outWidth + "x" + size.outHeight);
        shadowOf(edit.get()).receiveResult(toCover, Activity.RESULT_OK, shadowOf(cover.get()).getResultIntent());
        cover.pause().stop().destroy();

        edit.get().findViewById(R.id.share_edit_share).performClick();
        Intent toExport = ShareTestSupport.nextStartedActivity(edit.get(), 10000);
        assertNotNull("the edit screen opened no export screen", toExport);
        ShareParams params = (ShareParams) toExport.getSerializableExtra("share_params");
        assertEquals(picked.mCoverSourcePath, params.mShareCoverParams.mCoverSourcePath);
        ActivityController<ShareExportActivity> export = Robolectric.buildActivity(ShareExportActivity.class, toExport).setup();
        Intent toLink = ShareTestSupport.nextStartedActivity(export.get(), 20000);
        assertNotNull("the share started no link screen", toLink);
        assertEquals(ShareLinkSuccessActivity.class.getName(), toLink.getComponent().getClassName());
        assertEquals(1000, shadowOf(export.get()).getResultCode());
        for (ShareItem item : params.mShareItems) {
            assertTrue(item.mTargetPath, new File(item.mTargetPath).isFile());
        }

        String url = toLink.getStringExtra("url");
        assertTrue(url, url.startsWith(LocalBackend.baseUrl()));
        assertNotNull("the link leads nowhere", ShareTestSupport.get(url));
        ActivityController<ShareLinkSuccessActivity> link = Robolectric.buildActivity(ShareLinkSuccessActivity.class, toLink).setup();
        ShareTestSupport.idle();
        assertEquals(url, ((TextView) link.get().findViewById(R.id.urlTextView)).getText().toString());
        assertNotNull(((ImageView) link.get().findViewById(R.id.qrCodeImageView)).getDrawable());
    }

    /**
     * A post started on a topic's page: the gallery opens the edit screen with the topic, which
     * starts the description and is still there once the screen has its first focus.
     */
    @Test
    public void aPostFromATopicStartsWithTheTopic() throws Exception {
        ShareTestSupport.grantStorage();
        String work = ShareTestSupport.panoramaPhoto("IMG_20240104_120000.jpg");
        AirShareManager.getInstance().setShareTarget(AirShareManager.getInstance().getShareTargetCommunity());
        Intent intent = new Intent(ShareTestSupport.app(), ShareEditActivity.class);
        intent.putExtra("share_single_file_path", work);
        intent.putExtra("share_tag", "lake");
        ActivityController<ShareEditActivity> edit = Robolectric.buildActivity(ShareEditActivity.class, intent).setup();
        edit.windowFocusChanged(true);
        ShareTestSupport.idle();

        EditText description = edit.get().findViewById(R.id.share_edit_extra_description);
        assertEquals("#lake", description.getText().toString());
        assertEquals(5, description.getSelectionStart());
    }
}

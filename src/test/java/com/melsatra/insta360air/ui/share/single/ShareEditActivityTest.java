package com.melsatra.insta360air.ui.share.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.service.AirShareManager;
import com.melsatra.insta360air.service.share.ShareItem;
import com.melsatra.insta360air.service.share.ShareParams;
import com.melsatra.insta360air.service.share.target.ShareTarget_Link;
import com.melsatra.insta360air.service.share.target.ShareTarget_Local;
import com.melsatra.insta360air.ui.share.ShareLinkSuccessActivity;
import com.melsatra.insta360air.ui.share.ShareTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(AppProcessTestRunner.class)
public class ShareEditActivityTest {

    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    /**
     * Job 18, export one work to the phone: the edit screen hands the work to the export screen,
     * whose export goes to ExportService, which writes the photo to the phone's camera folder at
     * the size the edit screen chose (blank: the stand-in GPU draws nothing).
     */
    @Test
    public void exportToThePhoneWritesThePhoto() throws Exception {
        ShareTestSupport.grantStorage();
        String work = ShareTestSupport.panoramaPhoto("IMG_20240101_120000.jpg");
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
        File exported = new File(main.mTargetPath);
        ShareTestSupport.waitFor(exported::isFile, 20000);
        assertTrue("nothing exported to " + exported, exported.isFile());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), exported.getParentFile());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(exported.getPath(), size);
        assertEquals(main.mWidth + "x" + main.mHeight, size.outWidth + "x" + size.outHeight);
    }

    /**
     * Job 19, share a work as a link: the export screen asks the backend for upload keys, puts the
     * work's files on the cloud, creates the post and hands its link to the link target, whose
     * screen shows it with its QR code. GL cannot make the files here, so they are there from an
     * earlier export of the same framing, which the export reuses as the program does.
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
        edit.get().findViewById(R.id.share_edit_share).performClick();
        Intent toExport = ShareTestSupport.nextStartedActivity(edit.get(), 10000);
        assertNotNull("the edit screen opened no export screen", toExport);

        ShareParams params = (ShareParams) toExport.getSerializableExtra("share_params");
        for (ShareItem item : params.mShareItems) {
            ShareTestSupport.exported(item.mTargetPath);
        }
        ActivityController<ShareExportActivity> export = Robolectric.buildActivity(ShareExportActivity.class, toExport).setup();
        Intent toLink = ShareTestSupport.nextStartedActivity(export.get(), 20000);
        assertNotNull("the share started no link screen", toLink);
        assertEquals(ShareLinkSuccessActivity.class.getName(), toLink.getComponent().getClassName());
        assertEquals(1000, shadowOf(export.get()).getResultCode());

        String url = toLink.getStringExtra("url");
        assertTrue(url, url.startsWith(LocalBackend.baseUrl()));
        assertNotNull("the link leads nowhere", ShareTestSupport.get(url));
        ActivityController<ShareLinkSuccessActivity> link = Robolectric.buildActivity(ShareLinkSuccessActivity.class, toLink).setup();
        ShareTestSupport.idle();
        assertEquals(url, ((TextView) link.get().findViewById(R.id.urlTextView)).getText().toString());
        assertNotNull(((ImageView) link.get().findViewById(R.id.qrCodeImageView)).getDrawable());
    }
}

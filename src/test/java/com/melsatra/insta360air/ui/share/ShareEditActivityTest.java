/*
 * Runs the share-to-Weibo flow from the edit screen: visibility chosen on its own screen, a
 * description typed, then the export. A fake Weibo package is installed, and SharePostManager is
 * given the work and a Weibo target before ShareEditActivity is built, since the edit screen
 * starts from that state. The visibility screen is built from the intent the edit screen starts,
 * and its choice must show on the edit screen's label. Sharing starts ShareExportActivity, whose
 * title must end with the failure text and its codes. Every share item in the export's
 * share_params must already have its target file on disk.
 */
package com.melsatra.insta360air.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.share.SharePostManager;
import com.melsatra.insta360air.service.share.ShareItem;
import com.melsatra.insta360air.service.share.ShareParams;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.service.share.target.ShareTarget_Weibo;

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
     * Job 18 in the multi-target flow, to Weibo on a phone with the Weibo app: who sees the post
     * is chosen on its own screen, the description is written, and the share exports the work,
     * whose upload then finds Weibo's server out of reach here.
     */
    @Test
    public void aWeiboShareTakesItsVisibilityAndExportsTheWorkForTheUpload() throws Exception {
        ShareTestSupport.grantStorage();
        ShareTestSupport.signIn();
        // Installing a package under the Weibo package name makes the phone appear to have the
        // Weibo app.
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = ShareTarget.PACKAGE_NAME.PACKAGE_NAME_SINA;
        shadowOf(ShareTestSupport.app().getPackageManager()).installPackage(weibo);
        String work = ShareTestSupport.panoramaPhoto("IMG_20240104_120000.jpg");
        // as the directory screen does when a target is chosen for the selected work
        ShareTarget target = new ShareTarget_Weibo();
        SharePostManager.forWork(new LocalWork(work)).setShareTarget(target);
        ActivityController<ShareEditActivity> edit = Robolectric.buildActivity(ShareEditActivity.class).setup();
        // The edit screen is given window focus, and the looper is idled so work that waits on
        // focus has run before any click.
        edit.windowFocusChanged(true);
        ShareTestSupport.idle();

        // the second tab of the extras, after the description
        ((ViewGroup) edit.get().findViewById(R.id.share_edit_extra)).getChildAt(1).performClick();
        TextView visibility = edit.get().findViewById(R.id.share_edit_extra_accessibility_title);
        // Before any choice, the visibility label shows privacy_world.
        assertEquals(edit.get().getString(R.string.privacy_world), visibility.getText().toString());
        edit.get().findViewById(R.id.share_edit_extra_accessibility).performClick();
        Intent toVisibility = ShareTestSupport.nextStartedActivity(edit.get(), 5000);
        assertEquals(ShareToWeiboAcitivity.class.getName(), toVisibility.getComponent().getClassName());
        ActivityController<ShareToWeiboAcitivity> choice = Robolectric.buildActivity(ShareToWeiboAcitivity.class, toVisibility).setup();
        RecyclerView rows = choice.get().findViewById(R.id.share_to_weibo_list);
        // Measuring with 0 specs means unspecified sizes; the layout that follows makes the view
        // holders exist.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        // Row 1 is the only-me choice, as the label check after the result shows.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.recyclerview_item_share_to_weibo_layout).performClick();
        choice.get().findViewById(R.id.share_to_weibo_confirm).performClick();
        ShareTestSupport.idle();
        // The result delivered is a cancel with no data, yet the assertion after it expects the
        // label to read privacy_self.
        shadowOf(edit.get()).receiveResult(toVisibility, Activity.RESULT_CANCELED, null);
        assertEquals(edit.get().getString(R.string.privacy_self), visibility.getText().toString());

        ((ViewGroup) edit.get().findViewById(R.id.share_edit_extra)).getChildAt(0).performClick();
        ((EditText) edit.get().findViewById(R.id.share_edit_extra_description)).setText("Over the lake");
        edit.get().findViewById(R.id.share_edit_share).performClick();
        // The export screen can start after a delay, so the wait allows up to 10 seconds.
        Intent toExport = ShareTestSupport.nextStartedActivity(edit.get(), 10000);
        assertNotNull("the edit screen opened no export screen", toExport);
        assertEquals(ShareExportActivity.class.getName(), toExport.getComponent().getClassName());
        ActivityController<ShareExportActivity> export = Robolectric.buildActivity(ShareExportActivity.class, toExport).setup();
        TextView result = export.get().findViewById(R.id.activity_share_export_title);
        String failed = export.get().getString(R.string.share_fail);
        // The wait's outcome is not checked here; the exact-text assertion after it fails if the
        // failure text never came.
        ShareTestSupport.waitFor(() -> result.getText().toString().startsWith(failed), 10000);
        assertEquals(failed + "-12006(-9998)", result.getText().toString());
        // Each item's target path must be an existing file, which shows the export wrote the work
        // before the upload failed.
        for (ShareItem item : ((ShareParams) toExport.getSerializableExtra("share_params")).mShareItems) {
            assertTrue(item.mTargetPath, new File(item.mTargetPath).isFile());
        }
    }
}

/*
 * Walks a custom logo from settings to the sphere. The test picks a photo from a chooser, crops it
 * and resizes the logo in the preview, then applies it and checks what the logo manager keeps. It
 * then switches to a built-in logo and checks that the preview's sticker and texture are swapped.
 * Each result is delivered to the choose-logo activity by hand through its shadow. Asynchronous
 * steps such as image loading, cropping and render frames are polled with until rather than
 * assumed done.
 */
package com.melsatra.insta360air.ui.setting;

import static com.melsatra.insta360air.ui.account.Screens.click;
import static com.melsatra.insta360air.ui.account.Screens.nextStarted;
import static com.melsatra.insta360air.ui.account.Screens.nextStartedForResult;
import static com.melsatra.insta360air.ui.account.Screens.panoramaViewIn;
import static com.melsatra.insta360air.ui.account.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.SphericalStickerModel;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.service.AirLogoManager;
import com.melsatra.insta360air.service.setting.setting_items.Item_logo_choice;
import com.melsatra.insta360air.ui.home.MainActivity;
import com.melsatra.insta360air.model.setting.Logo;
import com.yalantis.ucrop.UCrop;
import discreteseekbar.DiscreteSeekBar;
import com.yalantis.ucrop.view.UCropView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.concurrent.Callable;

/** Job 33: a custom logo from a picture of the phone, cropped, placed and applied. */
@RunWith(AppProcessTestRunner.class)
public class ChooseLogoTest {

    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    @Test
    public void chooseCropAndApplyACustomLogo() throws Exception {
        // Opens the settings tab on a new main screen, and clicking the logo row starts the
        // choose-logo activity, which nextStarted returns.
        MainActivity main = SettingsTest.openSettings();
        SettingsTest.clickRow(main, Item_logo_choice.class);
        // The window focus is set because setup alone leaves the window unfocused.
        ActivityController<ChooseLogoActivity> controller = Robolectric.buildActivity(ChooseLogoActivity.class, nextStarted(main))
                .setup().windowFocusChanged(true);
        ChooseLogoActivity choose = controller.get();

        // the custom logos, then the "add" entry in front of them
        clickItem(choose, R.id.logoTypeRecyclerView, Logo.LogoType.CUSTOM.ordinal());
        // No custom logo exists yet, so the empty-list tip is expected to show.
        assertEquals(View.VISIBLE, choose.findViewById(R.id.tv_no_custom_tip).getVisibility());
        clickItem(choose, R.id.logoRecyclerView, 0);
        // Tapping the add entry starts an activity for result. The pick only returns once the
        // result is delivered below.
        ShadowActivity.IntentForResult pick = nextStartedForResult(choose);
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());

        // the user picks a photo of the phone; the crop screen opens on it
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/badge.jpg");
        // The asset is copied onto external storage so the chooser result can point at a real file
        // URI.
        copyAsset("meta/choose_logo_sample.jpg", photo);
        // Hands the picked photo back under the chooser's own intent, so it matches the pending
        // request and the screen goes on to start the crop.
        shadowOf(choose).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult toCrop = nextStartedForResult(choose);
        assertEquals(CropActivity.class.getName(), toCrop.intent.getComponent().getClassName());
        // The crop result is routed back by this request code, so it must be UCrop.REQUEST_CROP.
        assertEquals(UCrop.REQUEST_CROP, toCrop.requestCode);

        // Built from the captured intent, so the crop screen gets the source photo chosen above.
        final CropActivity crop = Robolectric.buildActivity(CropActivity.class, toCrop.intent).setup().get();
        // The crop view loads the photo asynchronously; cropping before its drawable is set would
        // have nothing to save.
        until("the photo in the crop view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((UCropView) crop.findViewById(R.id.crop_ucrop_view)).getCropImageView().getDrawable() != null;
            }
        });
        click(crop, R.id.header_bar_extra_text);
        // Saving ends by finishing the crop activity, so isFinishing marks the moment its result
        // is set.
        until("the crop to be saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return crop.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent cropped = shadowOf(crop).getResultIntent();
        // The saved file's path is later expected to be the applied logo's id.
        String path = cropped.getStringExtra("custom_logo_path");
        assertTrue(new File(path).length() > 0);

        // the new logo is the current one, in edit mode, placed on the sphere of the preview at
        // its next frame (the one the custom logo made, not the default logo placed before it):
        // made larger there, then applied
        shadowOf(choose).receiveResult(toCrop.intent, Activity.RESULT_OK, cropped);
        // The apply button shows only while the new logo is being edited.
        assertEquals(View.VISIBLE, choose.findViewById(R.id.tv_apply).getVisibility());
        final RenderModel preview = panoramaViewIn(choose.findViewById(R.id.choose_logo_fragment_container)).getRenderer().getRenderModel();
        // Waits until the scene's child named logo_name is a sphere sticker and is the very object
        // the sticker manager holds under that name. A stale child or a non-sphere model would
        // fail this.
        until("the logo on the sphere", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Object logo = preview.getChildByName("logo_name");
                return logo instanceof SphericalStickerModel && logo == preview.getStickerManager().getSticker("logo_name");
            }
        });
        // Kept so later checks can tell the built-in sticker and its texture apart from this one
        // by identity.
        final SphericalStickerModel custom = (SphericalStickerModel) preview.getChildByName("logo_name");
        // The counter is private, so it is read by reflection until it reaches 10.
        until("the logo to fade in over its first frames", () -> (int) ReflectionHelpers.getField(custom, "frameCounter") == 10);
        ((DiscreteSeekBar) choose.findViewById(R.id.seekbar_angle)).setProgress(80);
        // The bar's progress is shown as a percentage, e.g. 80 reads 80%.
        assertEquals("80%", ((TextView) choose.findViewById(R.id.tv_angle)).getText().toString());
        // Progress 80 becomes a logo angle of 40 (checked after apply), and the sticker on the
        // sphere gets 40 × 0.65 = 26, with 25 to 27 accepted.
        assertEquals(40 * 0.65, ((SphericalStickerModel) preview.getChildByName("logo_name")).getAngle(), 1);
        click(choose, R.id.tv_apply);
        // Applying ends edit mode, so the apply button goes away.
        assertEquals(View.GONE, choose.findViewById(R.id.tv_apply).getVisibility());
        Logo current = AirLogoManager.getInstance().getCurrentLogo();
        assertTrue(current.isCustomLogo());
        assertEquals(path, current.getLogoId());
        assertEquals(40, current.getAngle());
        // Exactly one custom logo is kept, the one just made.
        assertEquals(1, AirLogoManager.getInstance().getLogoList(Logo.LogoType.CUSTOM).size());

        // another logo chosen: a built-in one takes its place on the sphere with its own picture,
        // which reaches the GPU, and fades in
        clickItem(choose, R.id.logoTypeRecyclerView, Logo.LogoType.INSTA.ordinal());
        Thread.sleep(1000); // at a user's pace: the list's rows take no second tap within a second
        // Row 1 of the built-in list, tapped after the pause so the row accepts the tap.
        clickItem(choose, R.id.logoRecyclerView, 1);
        // The change counts only once the named child is no longer the custom sticker and the
        // sticker manager agrees with the scene.
        until("the built-in logo on the sphere", () -> preview.getChildByName("logo_name") != custom
                && preview.getChildByName("logo_name") == preview.getStickerManager().getSticker("logo_name"));
        final SphericalStickerModel builtIn = (SphericalStickerModel) preview.getChildByName("logo_name");
        // A texture id above zero means the picture has been uploaded to the GL context, since 0
        // names no texture.
        until("the built-in logo to fade in", () -> (int) ReflectionHelpers.getField(builtIn, "frameCounter") == 10
                && builtIn.getTexture().getTextureId() > 0);
        // The material holds that single texture and no other, e.g. no custom texture left behind.
        assertEquals(Collections.singletonList(builtIn.getTexture()), builtIn.getMaterial().getTextureList());
        assertTrue(builtIn.getTexture() != custom.getTexture());
        controller.pause().stop().destroy();
    }

    /**
     * Drains the main looper before the click so the list is laid out and has a view holder at the
     * position, since an unlaid position yields none. It drains again after so the work the click
     * posts has run.
     */
    private static void clickItem(Activity activity, int list, int position) {
        RecyclerView recycler = (RecyclerView) activity.findViewById(list);
        shadowOf(Looper.getMainLooper()).idle();
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Creates the target's folders, then copies the asset in 8 KB chunks. Only the n bytes each
     * read returned are written, because the last chunk is usually short. A read of -1 ends the
     * loop, and both streams are closed on any exit.
     */
    private static void copyAsset(String asset, File to) throws Exception {
        to.getParentFile().mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}

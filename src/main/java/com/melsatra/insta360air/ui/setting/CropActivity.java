/*
 * The header's save button starts the crop, and initData reads the compression options from the
 * launching intent, locks the frame to a 1:1 ratio and loads the input image with a new output
 * file as its target. A successful crop returns the saved file and finishes. A failed one leaves
 * the screen open with a toast. initData uses mUCropView found in initUI, so initUI must run
 * first.
 */
package com.melsatra.insta360air.ui.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.view.popupwindow.AirToast;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.widget.HeaderBar;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.UCropView;

import java.io.File;

/**
 * Crops a picked image to a square custom logo. It is started with a UCrop intent (input uri,
 * output uri, compression options). The cropped file is kept in the logo folder of the primary
 * storage, where AirLogoManager keeps custom logos, and its path goes back in "custom_logo_path".
 */
@LayoutId(R.layout.activity_crop)
public class CropActivity extends BaseActivity {

    private static final Logger sLogger = Logger.getLogger(CropActivity.class);

    private HeaderBar mHeaderBar;
    private UCropView mUCropView;
    private FrameLayout mLoading;

    private GestureCropImageView mCropImageView;
    /**
     * Both come from the intent in initData and are used for the output file suffix and the saved
     * image.
     */
    private Bitmap.CompressFormat mCompressFormat;
    private int mCompressQuality;

    @Override
    protected void initUI() {
        mHeaderBar = (HeaderBar) findViewById(R.id.crop_headerBar);
        mUCropView = (UCropView) findViewById(R.id.crop_ucrop_view);
        mLoading = (FrameLayout) findViewById(R.id.crop_loading);
        mHeaderBar.setExtraBtnText(getString(R.string.forms_crop_save));
        mHeaderBar.setOnClickTextExtraListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndSave();
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String formatName = intent.getStringExtra(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME);
        // No format name means PNG; a name that is not a CompressFormat constant makes valueOf
        // throw.
        mCompressFormat = formatName == null ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.valueOf(formatName);
        mCompressQuality = intent.getIntExtra(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 100);

        mCropImageView = mUCropView.getCropImageView();
        // The logo covers a round cap of the sphere from a square image.
        mCropImageView.setTargetAspectRatio(1.0F);
        // Freestyle cropping stays off unless the intent turns it on.
        mUCropView.getOverlayView().setFreestyleCropEnabled(intent.getBooleanExtra(UCrop.Options.EXTRA_FREE_STYLE_CROP, false));

        Uri inputUri = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        if (inputUri == null) {
            sLogger.e("crop started without an input uri");
            finish();
            return;
        }
        // mCompressFormat must already be set here, since getLogoFile builds the suffix from it.
        // On failure the activity finishes without setResult, so the caller sees a cancelled
        // result.
        try {
            mCropImageView.setImageUri(inputUri, Uri.fromFile(getLogoFile()));
        } catch (Exception e) {
            sLogger.e("crop cannot load " + inputUri + ": " + e);
            finish();
        }
    }

    /**
     * A new file in the logo folder for each crop, so earlier custom logos keep their files.
     */
    private File getLogoFile() {
        // JPEG maps to ".jpg" and other formats use their lower-case name, e.g. PNG gives ".png".
        String suffix = mCompressFormat == Bitmap.CompressFormat.JPEG ? ".jpg" : "." + mCompressFormat.name().toLowerCase();
        return new File(SystemUtils.getLogoCacheFolder(), "logo_" + System.currentTimeMillis() + suffix);
    }

    private void cropAndSave() {
        // A visible loading overlay marks a crop in progress, so taps on save during it are
        // ignored.
        if (mLoading.getVisibility() == View.VISIBLE) {
            return;
        }
        mLoading.setVisibility(View.VISIBLE);
        mCropImageView.cropAndSaveImage(mCompressFormat, mCompressQuality, new BitmapCropCallback() {
            @Override
            public void onBitmapCropped(@NonNull Uri resultUri, int imageWidth, int imageHeight) {
                Intent data = new Intent();
                // getPath gives the file path because the output uri was built with Uri.fromFile.
                data.putExtra("custom_logo_path", resultUri.getPath());
                data.putExtra(UCrop.EXTRA_OUTPUT_URI, resultUri);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onCropFailure(@NonNull Throwable t) {
                sLogger.e("crop failed: " + t);
                // Hiding the overlay lets the user press save again.
                mLoading.setVisibility(View.GONE);
                showToastBelowHeadbar(new AirToast().setInfoText(R.string.forms_crop_fail));
            }
        });
    }
}

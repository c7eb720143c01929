package com.melsatra.insta360air.community.ui.user;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.view.popupwindow.AirToast;
import com.melsatra.insta360air.widget.HeaderBar;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.UCropView;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Crops a picked image to a square avatar and uploads it as the profile avatar. It is started with
 * a UCrop intent: the input uri is the picked image, the output uri is the folder the cropped file
 * goes to. The screen closes once the upload succeeds; ProfileActivity then reloads the profile.
 */
public class CropPortraitActivity extends BaseActivity {

    private static final Logger sLogger = Logger.getLogger(CropPortraitActivity.class);

    HeaderBar mHeaderBar;
    UCropView mUCropView;
    FrameLayout mCircleProgress;

    private GestureCropImageView mCropImageView;
    private Bitmap.CompressFormat mCompressFormat;
    private int mCompressQuality;
    private int mUploadAvatarEventId = -2;

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_portrait);
        mHeaderBar = (HeaderBar) findViewById(R.id.crop_portrait_headerBar);
        mUCropView = (UCropView) findViewById(R.id.crop_portrait_ucrop_view);
        mCircleProgress = (FrameLayout) findViewById(R.id.crop_portrait_loading);

        mHeaderBar.setTitle(AirApplication.getInstance().getString(R.string.community_crop_portrait));
        mHeaderBar.setExtraBtnText(AirApplication.getInstance().getString(R.string.save));

        // The compression chosen through UCrop.Options travels in the same intent.
        String formatName = getIntent().getStringExtra(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME);
        mCompressFormat = formatName == null ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.valueOf(formatName);
        mCompressQuality = getIntent().getIntExtra(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 100);

        mCropImageView = mUCropView.getCropImageView();
        OverlayView overlayView = mUCropView.getOverlayView();
        // An avatar is square and shown in a circle.
        mCropImageView.setTargetAspectRatio(1.0F);
        overlayView.setFreestyleCropEnabled(false);
        overlayView.setCircleDimmedLayer(true);
        overlayView.setShowCropGrid(false);

        Uri inputUri = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri outputUri = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        if (inputUri == null || outputUri == null) {
            sLogger.e("crop portrait started without input or output uri");
            finish();
            return;
        }
        try {
            mCropImageView.setImageUri(inputUri, getAvatarUri(outputUri));
        } catch (Exception e) {
            sLogger.e("crop portrait cannot load " + inputUri + ": " + e);
            finish();
            return;
        }

        mHeaderBar.setOnClickTextExtraListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCircleProgress.getVisibility() == View.VISIBLE) {
                    return;
                }
                mCircleProgress.setVisibility(View.VISIBLE);
                mCropImageView.cropAndSaveImage(mCompressFormat, mCompressQuality, new BitmapCropCallback() {
                    @Override
                    public void onBitmapCropped(@NonNull Uri resultUri, int imageWidth, int imageHeight) {
                        mUploadAvatarEventId = AirApplication.getInstance().getEventId();
                        AirCommunityController.getInstance().uploadAvatar(mUploadAvatarEventId, resultUri.getPath());
                    }

                    @Override
                    public void onCropFailure(@NonNull Throwable t) {
                        sLogger.e("crop portrait failed: " + t);
                        mCircleProgress.setVisibility(View.GONE);
                        showToastBelowHeadbar(new AirToast().setInfoText(R.string.community_crop_fail));
                    }
                });
            }
        });
    }

    /**
     * The output uri names a folder; the avatar gets its own file in it. A uri that already names
     * a file is used as it is.
     */
    private Uri getAvatarUri(Uri outputUri) {
        File output = new File(outputUri.getPath());
        if (output.isDirectory()) {
            output = new File(output, "avatar_" + System.currentTimeMillis() + "." + mCompressFormat.name().toLowerCase());
        }
        return Uri.fromFile(output);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUserUpdateEvent(AirCommunityUserUpdateEvent event) {
        if (event.getEventId() == mUploadAvatarEventId) {
            mCircleProgress.setVisibility(View.GONE);
            if (event.getErrorCode() == 0) {
                setResult(RESULT_OK);
                finish();
            } else {
                showToastBelowHeadbar(new AirToast()
                        .setInfoText(R.string.network_error)
                        .setErrorCode(event.getErrorCode()));
            }
        }
    }
}

/*
 * Lets the user choose the frame and framing for a share cover. A CoverPlayerView plays a local
 * photo or video, and the user can seek through it and switch the preview aspect ratio. On
 * confirm, the current view is exported to an image, and the export callback returns
 * ShareCoverParams as the activity result, or cancels if the export failed. initData reads the
 * input file, share type and starting ratio from intent extras. Sizing the preview waits for the
 * first window focus, because the container has no measured size before that.
 */
package com.melsatra.insta360air.ui.share.single;

import android.content.Intent;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.share.ShareCoverParams;
import com.melsatra.insta360air.service.share.ShareType;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.player.BasePlayerView;
import com.melsatra.insta360air.ui.player.CoverPlayerView;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.widget.HeaderBar;

import discreteseekbar.DiscreteSeekBar;

@LayoutId(R.layout.activity_share_export_cover)
public class ShareCoverActivity extends BaseActivity {

    public static Logger sLogger = Logger.getLogger(ShareCoverActivity.class);

    @Bind(R.id.share_cover_player_container)
    FrameLayout mFlPlayerContainer;
    @Bind(R.id.share_cover_ratio)
    TextView mTvRatio;
    @Bind(R.id.share_cover_tip)
    TextView mTvCoverTip;

    @Bind(R.id.share_cover_player_current_time)
    TextView mTvCurrentTime;
    @Bind(R.id.share_cover_player_total_time)
    TextView mTvTotalTime;
    @Bind(R.id.share_cover_player_progress)
    DiscreteSeekBar mPlayerProgress;

    @Bind(R.id.share_cover_confirm)
    TextView mTvConfirm;

    @Bind(R.id.share_cover_headerBar)
    HeaderBar mHeaderBar;

    /**
     * Created in initData and nulled in onDestroy; the lifecycle methods check it for null before
     * using it.
     */
    private CoverPlayerView mCoverPlayerView;

    private LocalWork mLocalWork;
    private ShareType mShareType;
    /**
     * Current preview aspect ratio; it starts from the intent extras (default 1:1), and the click
     * handler changes it only through setPreviewRatio.
     */
    private int mRatioWidth;
    private int mRatioHeight;

    @Override
    protected void initUI() {
    }

    @Override
    protected void initData() {
        mHeaderBar.setTitle(getString(R.string.share_edit_cover_entry_title));
        mIsInit = true;

        final Intent intent = this.getIntent();

        String url = intent.getStringExtra("share_single_file_path");
        mLocalWork = new LocalWork(url);

        mShareType = (ShareType) intent.getSerializableExtra("share_single_sharetype");
        mRatioWidth = intent.getIntExtra("share_single_ratio_width", 1);
        mRatioHeight = intent.getIntExtra("share_single_ratio_height", 1);

        mCoverPlayerView = new CoverPlayerView(this);
        mFlPlayerContainer.addView(mCoverPlayerView);

        mPlayerProgress.setPadding(0, 0, 0, 0);
        mPlayerProgress.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Only changes made by the user seek the player. A value at or past the max seeks
                // to 0 instead, e.g. with max 30000 a drag to 30000 restarts playback from the
                // beginning.
                if (fromUser) {
                    mCoverPlayerView.seekTo(seekBar.getProgress() >= seekBar.getMax() ? 0 : seekBar.getProgress());
                    updateUI();
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        mCoverPlayerView.setBasePlayerViewListener(new BasePlayerView.IBasePlayerViewListener() {
            @Override
            public void onSourceLoadStatusChanged() {

            }

            @Override
            public void onSourceLoadError() {

            }

            @Override
            public void onVideoProgressChanged(long currentPosition, long totalDuration) {
                updateUI();
            }

            @Override
            public void onVideoPlaying() {

            }

            @Override
            public void onVideoPaused() {

            }

            @Override
            public void onVideoStopped() {
            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {

            }
        });
        mCoverPlayerView.setCoverPlayerViewListener(new CoverPlayerView.ICoverPlayerViewListener() {
            @Override
            public void onCoverSourceExported(String filePath, int errorCode) {
                // Error code 0 means success; any other code ends the activity with
                // RESULT_CANCELED and no data.
                if (errorCode == 0) {
                    ShareCoverParams shareCoverParams = new ShareCoverParams();
                    shareCoverParams.mCoverSourcePath = filePath;
                    shareCoverParams.mRatioWidth = mRatioWidth;
                    shareCoverParams.mRatioHeight = mRatioHeight;
                    shareCoverParams.mFov = mCoverPlayerView.getFov();
                    shareCoverParams.mDistance = mCoverPlayerView.getDistance();
                    GestureController controller = mCoverPlayerView.getGestureController();
                    // Without a gesture controller, the matrix and quaternion stay unset in the
                    // params.
                    if (controller != null) {
                        shareCoverParams.mExtraMatrix = controller.getTraceMatrix();
                        shareCoverParams.mQuaternion = controller.getHolderQuaternion();
                    }

                    Intent intent = new Intent();
                    intent.putExtra("share_cover_params", shareCoverParams);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }

            @Override
            public void onPrepared() {
                updateUI();
            }
        });
        mCoverPlayerView.playSource(mLocalWork.getUrl());

        mTvRatio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap moves to the next ratio in the cycle 1:1, 4:3, 16:9, 9:16, then back to
                // 1:1. Any other ratio that came from the intent resets to 1:1.
                if (mRatioWidth == 1 && mRatioHeight == 1) {
                    setPreviewRatio(4, 3);
                } else if (mRatioWidth == 4 && mRatioHeight == 3) {
                    setPreviewRatio(16, 9);
                } else if (mRatioWidth == 16 && mRatioHeight == 9) {
                    setPreviewRatio(9, 16);
                } else if (mRatioWidth == 9 && mRatioHeight == 16) {
                    setPreviewRatio(1, 1);
                } else {
                    setPreviewRatio(1, 1);
                }
                updateUI();
            }
        });

        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The export always writes to the same file under external storage, so each export
                // overwrites the last one. The result arrives in onCoverSourceExported.
                String filePath = Environment.getExternalStorageDirectory() + "/Insta360Air/cache/sharecover/coverSource.jpg";
                mCoverPlayerView.export(filePath);
            }
        });

        updateUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCoverPlayerView != null) {
            mCoverPlayerView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mCoverPlayerView != null) {
            mCoverPlayerView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The view is detached from the container before it is destroyed, and the field is nulled
        // so that later onPause or onResume calls skip it.
        if (mCoverPlayerView != null) {
            mFlPlayerContainer.removeView(mCoverPlayerView);
            mCoverPlayerView.onDestroy();
        }
        mCoverPlayerView = null;
        super.onDestroy();
    }

    /**
     * Set in initData so that the first window focus applies the starting ratio exactly once;
     * later focus changes leave the layout alone.
     */
    private boolean mIsInit;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && mIsInit) {
            mIsInit = false;
            setPreviewRatio(mRatioWidth, mRatioHeight);
        }
    }

    /**
     * Refreshes the controls from the player state. The seek bar and time text are hidden for
     * photos, and the seek bar range follows the player's position and duration. The time text
     * shows current/total, the separate total-time view is always hidden, and the ratio button
     * shows only for PANORAMA360 shares.
     */
    private void updateUI() {
        boolean isPhoto = mLocalWork.isPhoto();
        mPlayerProgress.setVisibility(isPhoto ? View.GONE : View.VISIBLE);
        mPlayerProgress.setProgress((int) mCoverPlayerView.getVideoCurrentPosition());
        mPlayerProgress.setMax((int) mCoverPlayerView.getVideoTotalDuration());
        mTvCurrentTime.setVisibility(isPhoto ? View.GONE : View.VISIBLE);
        mTvCurrentTime.setText(SystemUtils.getFormattedTime(mCoverPlayerView.getVideoCurrentPosition()) + "/" + SystemUtils.getFormattedTime(mCoverPlayerView.getVideoTotalDuration()));
        mTvTotalTime.setVisibility(View.GONE);
        mTvRatio.setVisibility(mShareType == ShareType.PANORAMA360 ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores the ratio and shows it as text. It then sizes the player to the largest box of that
     * ratio, centered in the container's measured size, so it needs a completed layout.
     */
    private void setPreviewRatio(int ratioWidth, int ratioHeight) {
        mRatioWidth = ratioWidth;
        mRatioHeight = ratioHeight;
        mTvRatio.setText(mRatioWidth + ":" + mRatioHeight);
        int maxWidth = mFlPlayerContainer.getMeasuredWidth();
        int maxHeight = mFlPlayerContainer.getMeasuredHeight();
        FrameLayout.LayoutParams flps = (FrameLayout.LayoutParams) mCoverPlayerView.getLayoutParams();
        flps.gravity = Gravity.CENTER;
        // The fit check uses truncating division. For a 1080x1200 container, 16:9 gives
        // (1080/16)*9 = 67*9 = 603, which fits within 1200, so the size is 1080x607. 9:16 gives
        // 120*16 = 1920, which exceeds 1200, so the size is 1200*9/16 = 675 by 1200.
        if ((maxWidth / mRatioWidth) * mRatioHeight > maxHeight) {
            flps.width = (maxHeight * mRatioWidth / mRatioHeight);
            flps.height = maxHeight;
        } else {
            flps.width = maxWidth;
            flps.height = (maxWidth * mRatioHeight / mRatioWidth);
        }
        mCoverPlayerView.setLayoutParams(flps);
    }
}

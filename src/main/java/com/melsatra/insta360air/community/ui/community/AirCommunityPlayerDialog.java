/*
 * Plays one community post at a time, either a panoramic photo or a video, in a full-screen
 * dialog. It first downloads the post's photo or video preview, then starts playback when the
 * download result event for that URL arrives. The host supplies posts by position through the
 * listener. A vertical fling asks the host for the next or previous position, swaps the source,
 * slides the player off screen and only then starts the new download. Flags for downloading,
 * controls shown, buffering and image-versus-video are set by download, playback and tap
 * callbacks, and updateUI derives every control's visibility from them. The EventBus subscription
 * and a screen wake lock last from onCreate to onDestroy.
 */
package com.melsatra.insta360air.community.ui.community;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.PerspectiveStrategy;
import com.melsatra.insta360.sdk.render.util.CoverParametersConverter;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.community.CommunityInstance;
import com.melsatra.insta360air.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360air.community.model.struct.Post;
import com.melsatra.insta360air.community.model.struct.User;
import com.melsatra.insta360air.community.util.CommunityUtils;
import com.melsatra.insta360air.community.util.FishEye2LittleStartStrategy;
import com.melsatra.insta360air.event.AirDownloadResultEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.AirDownloadManager;
import com.melsatra.insta360air.service.AirFileManager;
import com.melsatra.insta360air.service.DownloadParams;
import com.melsatra.insta360air.ui.player.BasePlayerView;
import com.melsatra.insta360air.ui.player.CommunityPlayerView;
import com.melsatra.insta360air.ui.view.CircularProgress;
import com.melsatra.insta360air.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AirCommunityPlayerDialog extends DialogFragment {

    /**
     * The constant order is the cycle order of the strategy button, FISH_EYE then PERSPECTIVE then
     * LITTLE_STAR and back, and index 0 (FISH_EYE) is the mode that playSource falls back to.
     */
    private enum Perspective {
        FISH_EYE,
        PERSPECTIVE,
        LITTLE_STAR
    }

    /**
     * Index into Perspective.values(). setPerspectiveEffectStrategy keeps it in step with the
     * renderer, playSource resets it to 0 and updateUI reads it to pick the button icon.
     */
    private int mPerspectiveIndex = 0;

    RelativeLayout mBackground;
    LinearLayout mLoadingBackground;
    CircularProgress mLoadingCircular;
    CircularProgress mPlayBtnCircular;
    SeekBar mSeekBar;
    RadioButton mBtnPlay;
    RadioButton mBtnVoice;
    TextView mTvTips;
    ImageView mLoadingImg;
    Button mBtnStrategy;
    RelativeLayout mCornerBackground;
    TextView mTvTime;

    /**
     * True only for posts of type 1; every other type takes the video path with a preview image
     * plus a video URL.
     */
    private boolean mIsImage = true;
    /**
     * Set by downloadSource and cleared only by playSource. While it is true the loading overlay
     * shows and strategy clicks are ignored, for videos as well as photos.
     */
    private boolean isImageDownloading = true;
    private boolean isShowMediaIcon = false;     //是否显示进度条等信息
    /**
     * Follows the player's buffering callback and only affects the video spinner in updateUI.
     */
    private boolean isBuffering;
    /**
     * The URL that is always downloaded: the photo itself for images, the preview for videos.
     * Download results are matched against it.
     */
    private String mPhotoUrl = "";
    /**
     * Null for images; for videos it goes to the player along with the downloaded preview path.
     */
    private String mVideoUrl = "";
    /**
     * Null from updateSource until a matching download result arrives. Because of that null check,
     * a second result for the same URL is ignored.
     */
    private String mFilePath;
    private CommunityPlayerView mCommunityPlayerView;
    private IOnCommunityPlayerDialogListener mOnCommunityPlayerDialogListener;
    /**
     * Id of the current download, passed to stopDownload before any new download or teardown. Set
     * to -1 once stopped.
     */
    private int mDownLoadEventId;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Position of the current post in the host's list, used for every getPost call.
     */
    private int mPosition;
    private GestureDetector mGestureDetector;
    private final Logger sLogger = Logger.getLogger(AirCommunityPlayerDialog.class);
    private boolean isUseFlingFlag = false;

    public interface IOnCommunityPlayerDialogListener {
        void onDismiss();

        String getEntryName();

        Post getPost(int position);

        int getPreviousPosition(int position);

        int getNextPosition(int position);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Download results arrive through this subscription on the main thread. The matching
        // unregister is in onDestroy, not in onDestroyView.
        EventBus.getDefault().register(this);
        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT keeps the screen on while playing, and ON_AFTER_RELEASE keeps it lit
        // briefly after release. The lock is acquired with no timeout and held until onDestroy.
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, toString());
        mWakeLock.acquire();

        mGestureDetector = new GestureDetector(AirApplication.getInstance(), new GestureDetector.OnGestureListener() {

            // Minimum vertical distance in pixels between the down and up events; velocity and
            // horizontal movement are not checked.
            private static final int FLING_DISTANCE = 50;

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Example: down at y=600, up at y=500 gives 100 > 50, a fling up that moves to the
                // next post. Up at y=560 gives 40, so nothing happens.
                if (e1.getY() - e2.getY() > FLING_DISTANCE) {
                    isUseFlingFlag = true;
                    sLogger.d("onFling, Up");
                    AirCommunityPlayerDialog.this.onFlingUp();
                    return true;
                } else if (e2.getY() - e1.getY() > FLING_DISTANCE) {
                    isUseFlingFlag = true;
                    sLogger.d("onFling, Down");
                    AirCommunityPlayerDialog.this.onFlingDown();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The panorama view takes every touch on the player, so the fling detector watches the
     * dialog's touches before they reach the views.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The theme comes from DialogFragment's getTheme, so any style set on the fragment still
        // applies to this custom Dialog.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // The detector's result is ignored and the event is always passed on, so the views
                // still receive the same touches that make up a fling.
                mGestureDetector.onTouchEvent(ev);
                return super.dispatchTouchEvent(ev);
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout dialogContent = (RelativeLayout) inflater.inflate(R.layout.dialog_community_player, container, false);
        TextView dialog_community_tips = (TextView) dialogContent.findViewById(R.id.dialog_community_tips);
        dialog_community_tips.setText(AirApplication.getInstance().getString(R.string.community_dialog_tips));
        mBackground = (RelativeLayout) dialogContent.findViewById(R.id.dialog_community_player_background);
        mPlayBtnCircular = (CircularProgress) dialogContent.findViewById(R.id.dialog_community_player_play_circular_progress);
        mLoadingBackground = (LinearLayout) dialogContent.findViewById(R.id.dialog_community_loading_background);
        mLoadingCircular = (CircularProgress) dialogContent.findViewById(R.id.dialog_community_loading_progress);
        mSeekBar = (SeekBar) dialogContent.findViewById(R.id.dialog_community_player_progress);
        mBtnPlay = (RadioButton) dialogContent.findViewById(R.id.dialog_community_player_play);
        mTvTips = (TextView) dialogContent.findViewById(R.id.dialog_community_tips);
        mLoadingImg = (ImageView) dialogContent.findViewById(R.id.dialog_community_loading_img);
        mBtnStrategy = (Button) dialogContent.findViewById(R.id.dialog_community_player_strategy);
        mCornerBackground = (RelativeLayout) dialogContent.findViewById(R.id.dialog_community_corner_background);
        mBtnVoice = (RadioButton) dialogContent.findViewById(R.id.dialog_community_player_voice);
        mTvTime = (TextView) dialogContent.findViewById(R.id.dialog_community_player_time);

        // Tapping the area around the player closes the dialog and stores the flag that blanks the
        // close hint on later openings.
        mBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppValue.setAsBoolean("IS_SHOWN_TIPS_FOR_PLAYER_DIALOG", true);
                UmengCommunityAnalytics.CommunityPlay_ClickBlankClose(mOnCommunityPlayerDialogListener.getEntryName());
                dismiss();
            }
        });
        mBtnVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the shared voice setting first and then applies it as full or zero volume,
                // so the choice carries over to the next source through playSource.
                CommunityInstance.getInstance().getCommunityDependency().setCommunityPanoVideoVoiceAvailable(!CommunityInstance.getInstance().getCommunityDependency().isCommunityPanoVideoVoiceAvailable());
                mCommunityPlayerView.setVolume(CommunityInstance.getInstance().getCommunityDependency().isCommunityPanoVideoVoiceAvailable() ? 1f : 0f);
                User user = mOnCommunityPlayerDialogListener.getPost(mPosition).getUser();
                UmengCommunityAnalytics.Community_Click360Sound(
                        mOnCommunityPlayerDialogListener.getEntryName(),
                        user == null ? -1 : user.getUserId(),
                        CommunityInstance.getInstance().getCommunityDependency().isCommunityPanoVideoVoiceAvailable()
                );
                updateUI();
            }
        });
        // The click handler toggles between pause and resume from the player's live state, then
        // updateUI sets the button's checked state to match.
        mBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCommunityPlayerView.isPlaying()) {
                    mCommunityPlayerView.pause(true);
                } else {
                    mCommunityPlayerView.resume();
                }
                updateUI();
            }
        });
        mBtnStrategy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode changes are refused until playSource has run for the current source.
                if (isImageDownloading) return;
                // Wraps around the enum: from index 2 (LITTLE_STAR), 3 >= 3 resets to 0
                // (FISH_EYE).
                int future2Index = mPerspectiveIndex + 1;
                if (future2Index >= Perspective.values().length) future2Index = 0;
                setPerspectiveEffectStrategy(future2Index);
                User user = mOnCommunityPlayerDialogListener.getPost(mPosition).getUser();
                if (mIsImage) {
                    UmengCommunityAnalytics.Community_ClickPhotoViewMode(mOnCommunityPlayerDialogListener.getEntryName(), user != null ? user.getUserId() : -1);
                } else {
                    UmengCommunityAnalytics.Community_ClickVideoViewMode(mOnCommunityPlayerDialogListener.getEntryName(), user != null ? user.getUserId() : -1);
                }

                // Records the class name of whichever strategy the player now holds.
                UmengCommunityAnalytics.CommunityPlay_ClickViewMode(mCommunityPlayerView.getRenderEffectStrategy().getClass().getName());
                updateUI();
            }
        });

        // The player area takes 70% of the screen height, for example 1344 px on a 1920 px screen.
        // startAnimator slides by this height.
        mCornerBackground.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (CommunityUtils.getScreenSize()[1] * 0.7)
        ));
        mCommunityPlayerView = new CommunityPlayerView(getActivity());
        // Inserted at index 0 so the player is drawn beneath the controls already in the corner
        // layout.
        mCornerBackground.addView(mCommunityPlayerView, 0);
        boolean isShownTips = AppValue.getAsBoolean("IS_SHOWN_TIPS_FOR_PLAYER_DIALOG", false);
        if (isShownTips) {
            mTvTips.setText("");
        } else {
            mTvTips.setText(AirApplication.getInstance().getText(R.string.community_dialog_tips_close));
        }

        // requestFeature must run before the dialog's content view is set, which DialogFragment
        // does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setDimAmount(0);
        // Outside touches do not cancel; closing goes through the background click handler, which
        // also logs the close.
        getDialog().setCanceledOnTouchOutside(false);

        // initData needs the views and the player created above, and the listener already set,
        // because updateSource calls getPost without a null check on the listener.
        initData();

        return dialogContent;
    }

    @Override
    public void onStart() {
        // The window is sized to the application area before super.onStart shows the dialog, so it
        // opens at full size.
        int[] size = SystemUtils.getApplicationSize();
        int screenWidth = size[0];
        int screenHeight = size[1];
        getDialog().getWindow().getAttributes().width = screenWidth;
        getDialog().getWindow().getAttributes().height = screenHeight;
        getDialog().getWindow().setGravity(Gravity.CENTER);
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player is null after onDestroyView, hence the guard in both lifecycle forwards.
        if (mCommunityPlayerView != null) mCommunityPlayerView.onResume();
    }

    @Override
    public void onPause() {
        if (mCommunityPlayerView != null) mCommunityPlayerView.onPause();
        super.onPause();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnCommunityPlayerDialogListener != null)
            mOnCommunityPlayerDialogListener.onDismiss();
    }

    @Override
    public void onDestroyView() {
        // Stops the pending download before the player goes away.
        AirDownloadManager.getInstance().stopDownload(mDownLoadEventId);
        mDownLoadEventId = -1;
        if (mCommunityPlayerView != null) {
            // Removed and destroyed; the null that follows makes the animator and load-status
            // callbacks do nothing.
            mCornerBackground.removeView(mCommunityPlayerView);
            mCommunityPlayerView.onDestroy();
        }
        mCommunityPlayerView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Releases only if still held, so a second onDestroy path cannot release twice.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        super.onDestroy();
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments or no key, the position stays 0.
            mPosition = bundle.getInt("pano_community_player_position");
        }

        mSeekBar.setPadding(0, 0, 0, 0);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                // Only user drags seek. Dragging to the very end restarts: with max 30000 and
                // progress 30000 the seek goes to 0.
                mCommunityPlayerView.seekTo(seekBar.getProgress() >= seekBar.getMax() ? 0 : seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback is paused for the whole drag and resumed on release, so the video does
                // not run while being scrubbed.
                mCommunityPlayerView.pause(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mCommunityPlayerView.resume();
            }
        });
        mCommunityPlayerView.setBasePlayerViewListener(new BasePlayerView.IBasePlayerViewListener() {
            @Override
            public void onSourceLoadStatusChanged() {
                // This callback may come off the main thread, so the view work is posted to the UI
                // thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCommunityPlayerView != null) {
                            if (!mCommunityPlayerView.isLoadingSource()) {
                                // Once loading ends, the offset left by the slide animation is
                                // cleared so the new source shows in place.
                                mCommunityPlayerView.setY(0);
                            }
                            // Controls appear automatically when a source finishes loading and
                            // hide while one is loading.
                            isShowMediaIcon = !mCommunityPlayerView.isLoadingSource();
                            updateUI();
                        }
                    }
                });
            }

            @Override
            public void onSourceLoadError() {

            }

            @Override
            public void onVideoProgressChanged(long currentPos, long totalDuration) {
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
        mCommunityPlayerView.setCommunityPlayerViewListener(new CommunityPlayerView.ICommunityPlayerViewListener() {
            @Override
            public void onBufferingStatusChanged(boolean isFinished) {
                isBuffering = !isFinished;
            }

            @Override
            public void onTapUp() {
                // A tap on the player toggles the controls; for photos this has no visible effect
                // because updateUI hides them anyway.
                isShowMediaIcon = !isShowMediaIcon;
                updateUI();
            }
        });
        updateUI();
        // Order matters: updateSource sets the URLs and clears mFilePath, and then downloadSource
        // fetches mPhotoUrl. Fling navigation runs the same pair but starts the download after the
        // animation.
        updateSource(mPosition);
        downloadSource();
    }

    private void updateUI() {
        if (mCommunityPlayerView != null) {
            mSeekBar.setProgress((int) mCommunityPlayerView.getVideoCurrentPosition());
            mSeekBar.setMax((int) mCommunityPlayerView.getVideoTotalDuration());
            mBtnPlay.setChecked(mCommunityPlayerView.isPlaying());
            mTvTime.setText(SystemUtils.getFormattedTime(
                    Math.round(mCommunityPlayerView.getVideoCurrentPosition()),
                    Math.round(mCommunityPlayerView.getVideoTotalDuration())));
            mBtnVoice.setChecked(CommunityInstance.getInstance().getCommunityDependency().isCommunityPanoVideoVoiceAvailable());
        }
        // Photos show only the loading overlay and, once loaded, the strategy button.
        if (mIsImage) {
            mLoadingImg.setVisibility(isImageDownloading ? View.VISIBLE : View.GONE);
            mLoadingImg.setBackgroundResource(R.mipmap.community_ic_360photo_d);
            mLoadingCircular.setVisibility(isImageDownloading ? View.VISIBLE : View.GONE);
            mLoadingBackground.setVisibility(isImageDownloading ? View.VISIBLE : View.GONE);
            mBtnStrategy.setVisibility(isImageDownloading ? View.GONE : View.VISIBLE);
            mSeekBar.setVisibility(View.GONE);
            mTvTime.setVisibility(View.GONE);
            mBtnVoice.setVisibility(View.GONE);
            mBtnPlay.setVisibility(View.GONE);
            mPlayBtnCircular.setVisibility(View.GONE);
        } else {
            // Videos show the play button once the preview is in. Example: loaded, not buffering,
            // controls hidden gives the play-button spinner visible; tapping to show controls
            // hides it again unless buffering.
            mLoadingImg.setVisibility(isImageDownloading ? View.VISIBLE : View.GONE);
            mLoadingImg.setBackgroundResource(R.mipmap.community_ic_panovideo_d);
            mLoadingCircular.setVisibility(isImageDownloading ? View.VISIBLE : View.GONE);
            mLoadingBackground.setVisibility(isImageDownloading ? View.VISIBLE : View.GONE);
            mBtnStrategy.setVisibility(isShowMediaIcon ? View.VISIBLE : View.GONE);
            mSeekBar.setVisibility(isShowMediaIcon ? View.VISIBLE : View.GONE);
            mTvTime.setVisibility(isShowMediaIcon ? View.VISIBLE : View.GONE);
            mBtnVoice.setVisibility(isShowMediaIcon ? View.VISIBLE : View.GONE);
            mBtnPlay.setVisibility(isImageDownloading ? View.GONE : View.VISIBLE);
            mPlayBtnCircular.setVisibility((isBuffering || (!isImageDownloading && !isShowMediaIcon)) ? View.VISIBLE : View.GONE);
        }
        // The strategy icon reflects mPerspectiveIndex, whether it was changed by a click or reset
        // by playSource.
        switch (Perspective.values()[mPerspectiveIndex]) {
            case PERSPECTIVE:
                mBtnStrategy.setBackgroundResource(R.drawable.community_strategy_perspective);
                break;
            case LITTLE_STAR:
                mBtnStrategy.setBackgroundResource(R.drawable.community_strategy_planet);
                break;
            case FISH_EYE:
                mBtnStrategy.setBackgroundResource(R.drawable.community_strategy_fisheye);
                break;
        }
    }

    /**
     * Does nothing when the index is unchanged, so the renderer only gets a new strategy instance
     * on a real change.
     */
    private void setPerspectiveEffectStrategy(int perspectiveIndex) {
        if (perspectiveIndex != mPerspectiveIndex) {
            mPerspectiveIndex = perspectiveIndex;
            switch (Perspective.values()[mPerspectiveIndex]) {
                case PERSPECTIVE:
                    mCommunityPlayerView.setRenderEffectStrategy(new PerspectiveStrategy(), true, false);
                    break;
                case LITTLE_STAR:
                    mCommunityPlayerView.setRenderEffectStrategy(new LittleStarStrategy(), true, false);
                    break;
                case FISH_EYE:
                    // FISH_EYE mode is rendered with FishEye2LittleStartStrategy.
                    mCommunityPlayerView.setRenderEffectStrategy(new FishEye2LittleStartStrategy(), true, false);
                    break;
            }
        }
    }

    private void onFlingUp() {
        if (mOnCommunityPlayerDialogListener != null) {
            int position = mOnCommunityPlayerDialogListener.getNextPosition(mPosition);
            // A negative position from the host means there is no post in that direction, so the
            // fling is ignored.
            if (position >= 0) tryUpdateSource(position, true);
        }
    }

    private void onFlingDown() {
        if (mOnCommunityPlayerDialogListener != null) {
            int position = mOnCommunityPlayerDialogListener.getPreviousPosition(mPosition);
            if (position >= 0) tryUpdateSource(position, false);
        }
    }

    // 切换播放源并动画
    private void tryUpdateSource(final int position, final boolean isUp) {
        Post next2Post = mOnCommunityPlayerDialogListener.getPost(position);
        // Type 2 posts, which take the video path, ask for confirmation first; cancelling keeps
        // the current post playing and skips the animation.
        if (next2Post != null && next2Post.getType() == 2) {
            CommunityUtils.showWifiConfirmDialog(getFragmentManager(), new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                @Override
                public void onConfirmClicked() {
                    updateSource(position);
                    startAnimator(isUp);
                }

                @Override
                public void onCancelClicked() {
                }
            });
        } else {
            updateSource(position);
            startAnimator(isUp);
        }
    }

    // 更新播放源
    private void updateSource(int position) {
        // Stops the old download and pauses the player but starts nothing; the caller must call
        // downloadSource, directly or through the animation end.
        AirDownloadManager.getInstance().stopDownload(mDownLoadEventId);
        mDownLoadEventId = -1;

        mCommunityPlayerView.pause(false);
        mPosition = position;
        Post post = mOnCommunityPlayerDialogListener.getPost(mPosition);
        // If the host returns null, the URLs and mIsImage keep their previous values.
        if (post != null) {
            mIsImage = post.getType() == 1;
            if (!mIsImage) {
                mPhotoUrl = post.getVideoPreviewUrl();
                mVideoUrl = post.getOriginUrl();
            } else {
                mPhotoUrl = post.getOriginUrl();
                mVideoUrl = null;
            }
            // Clearing the path lets the next result matching the new mPhotoUrl start playback.
            mFilePath = null;
        }
    }

    private void downloadSource() {
        // Resets the flags so the loading overlay shows and controls hide before the new download
        // begins.
        isImageDownloading = true;
        isShowMediaIcon = false;
        isBuffering = false;
        updateUI();
        if (mDownLoadEventId != -1) {
            AirDownloadManager.getInstance().stopDownload(mDownLoadEventId);
            mDownLoadEventId = -1;
        }
        DownloadParams downloadParams = new DownloadParams();
        downloadParams.mUri = Uri.parse(mPhotoUrl);
        // The target file path is derived from the URL, so the same URL maps to the same local
        // path.
        downloadParams.mFilePath = AirFileManager.getInstance().getCommunityResourceDownloadPath(mPhotoUrl);
        downloadParams.mOnlyDownloadWithWifi = false;
        // A fresh event id identifies this download for later stopDownload calls.
        mDownLoadEventId = AirApplication.getInstance().getEventId();
        AirDownloadManager.getInstance().startDownload(mDownLoadEventId, downloadParams);
    }

    private void playSource(CoverParametersConverter.LocalParameters params) {
        isImageDownloading = false;
        if (mIsImage) {
            mCommunityPlayerView.playImageSource(mFilePath, params);
        } else {
            // Clears any offset left by the slide animation.
            mCommunityPlayerView.setY(0);
            // Videos loop only when Wi-Fi is available at the moment playback starts.
            mCommunityPlayerView.setLooping(Utils.isWifiNetWorkAvailable());
            mCommunityPlayerView.playVideoSource(mVideoUrl, mFilePath, params);
            // Volume comes from the shared voice setting, so mute carries over between posts.
            mCommunityPlayerView.setVolume(CommunityInstance.getInstance().getCommunityDependency().isCommunityPanoVideoVoiceAvailable() ? 1f : 0f);
        }
        // The mode returns to the first entry for every new source, and updateUI resets the icon
        // to match.
        mPerspectiveIndex = 0;
        updateUI();
    }

    // 切换播放源时，播放位移动画
    public void startAnimator(boolean isUp) {
        ValueAnimator valueAnimator;
        if (isUp) {
            // Sliding up also clears the status bar: a height of 1344 and a status bar of 72
            // animate Y from 0 to -1416 over 250 ms. Sliding down goes from 0 to 1344.
            valueAnimator = ValueAnimator.ofFloat(0, -mCornerBackground.getHeight() - SystemUtils.getStatusBarHeight());
        } else {
            valueAnimator = ValueAnimator.ofFloat(0, mCornerBackground.getHeight());
        }
        valueAnimator.setRepeatCount(0);
        valueAnimator.setDuration(250);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animation may outlive the view, so updates stop once the player is
                // destroyed.
                if (mCommunityPlayerView == null) return;
                mCommunityPlayerView.setY((Float) animation.getAnimatedValue());
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The new download starts only after the slide finishes, while the player is still
                // off screen. Its Y is reset when the source loads.
                if (mCommunityPlayerView != null) downloadSource();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadResultEvent(AirDownloadResultEvent event) {
        // Error codes 0 and -13002 are both handled as a usable downloaded file; any other code is
        // ignored and the loading overlay stays.
        if (event.getErrorCode() == 0
                || event.getErrorCode() == -13002) {
            if (event.getDownloadParams() != null) {
                // Only a result for the current mPhotoUrl, arriving while no file is set yet, is
                // used; results for earlier posts and repeats are dropped.
                if (event.getDownloadParams().mUri.toString().equals(mPhotoUrl) && mFilePath == null) {
                    mFilePath = event.getDownloadParams().mFilePath;
                    CoverParametersConverter.LocalParameters localParameters = null;
                    Post post = mOnCommunityPlayerDialogListener.getPost(mPosition);
                    // When the post has cover data, its distance, vertical fov and Euler angles
                    // are converted into renderer parameters; otherwise null is passed.
                    if (post.getCoverData() != null) {
                        CoverParametersConverter.OnlineParameters onlineParameters = new CoverParametersConverter.OnlineParameters();
                        onlineParameters.distance = post.getCoverData().distance;
                        onlineParameters.fov = post.getCoverData().yfov;
                        onlineParameters.euler = new double[]{post.getCoverData().eulerx, post.getCoverData().eulery, post.getCoverData().eulerz};
                        localParameters = new CoverParametersConverter.LocalParameters();
                        CoverParametersConverter.convertFrom(onlineParameters, localParameters);
                    }
                    playSource(localParameters);
                }
            }
        }
    }

    /**
     * Must be called before the view is created, because initData reads the post through this
     * listener.
     */
    public void setOnCommunityPlayerDialogListener(IOnCommunityPlayerDialogListener onCommunityPlayerDialogListener) {
        mOnCommunityPlayerDialogListener = onCommunityPlayerDialogListener;
    }

}

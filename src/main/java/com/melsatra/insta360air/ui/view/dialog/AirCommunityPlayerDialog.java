/*
 * Full-screen dialog that shows one community post, a photo or a video, in a panoramic player and
 * moves to the next or previous post on a vertical fling. The host supplies posts and neighbour
 * positions through IOnCommunityPlayerDialogListener, which must be set before the view is created
 * because initData and updateSource call it without a null check. A source change runs
 * updateSource to pick URLs, then a slide animation, then downloadSource to fetch the photo or
 * video preview. The download result arrives as an EventBus event, and the handler converts the
 * post's cover data and calls playSource. updateUI derives every control's visibility from the
 * shared flags mIsImage, isImageDownloading, isShowMediaIcon and isBuffering, so each flag change
 * is followed by an updateUI call.
 */
package com.melsatra.insta360air.ui.view.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.PerspectiveStrategy;
import com.melsatra.insta360.sdk.render.util.CoverParametersConverter;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.community.model.struct.Post;
import com.melsatra.insta360air.community.util.CommunityUtils;
import com.melsatra.insta360air.event.AirDownloadResultEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.AirDownloadManager;
import com.melsatra.insta360air.service.AirFileManager;
import com.melsatra.insta360air.service.DownloadParams;
import com.melsatra.insta360air.ui.player.BasePlayerView;
import com.melsatra.insta360air.ui.player.CommunityPlayerView;
import com.melsatra.insta360air.ui.view.CircularProgress;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AirCommunityPlayerDialog extends DialogFragment {

    /**
     * Declaration order matters: mPerspectiveIndex indexes values(), and the strategy button
     * cycles through the entries in this order.
     */
    private enum Perspective {
        FISH_EYE,           // 鱼眼
        PERSPECTIVE,        // 自由视角
        LITTLE_STAR,        // 小行星
    }

    @Bind(R.id.dialog_community_player_background)
    RelativeLayout mBackground;
    @Bind(R.id.dialog_community_corner_background)
    RelativeLayout mCornerBackground;
    @Bind(R.id.dialog_community_loading_img)
    ImageView mLoadingImg;
    @Bind(R.id.dialog_community_loading_progress)
    CircularProgress mLoadingCircular;
    @Bind(R.id.dialog_community_player_voice)
    RadioButton mBtnVoice;
    @Bind(R.id.dialog_community_player_progress)
    SeekBar mSeekBar;
    @Bind(R.id.dialog_community_player_play)
    RadioButton mBtnPlay;
    @Bind(R.id.dialog_community_player_play_circular_progress)
    CircularProgress mPlayBtnCircular;
    @Bind(R.id.dialog_community_player_time)
    TextView mTvTime;
    @Bind(R.id.dialog_community_player_strategy)
    Button mBtnStrategy;
    @Bind(R.id.dialog_community_loading_background)
    LinearLayout mLoadingBackground;
    @Bind(R.id.dialog_community_tips)
    TextView mTvTips;

    private PowerManager.WakeLock mWakeLock;
    /**
     * Index of the current post in the host's list; defaults to 0 when no argument is given.
     */
    private int mPosition;
    /**
     * Local file of the current post's download, or null until its result arrives;
     * onAirDownloadResultEvent only accepts a result while this is null.
     */
    private String mFilePath;
    private CommunityPlayerView mCommunityPlayerView;

    private IOnCommunityPlayerDialogListener mOnCommunityPlayerDialogListener;

    /**
     * Index into Perspective.values(), reset to 0 by playSource each time a new source starts.
     */
    private int mPerspectiveIndex = 0;// default: fish-eye
    private boolean mIsImage = true;
    /**
     * True from downloadSource until playSource, for videos as well as photos, because both wait
     * for the preview file.
     */
    private boolean isImageDownloading = true;
    /**
     * Whether the video controls are visible; toggled by tapping the player and set when loading
     * finishes.
     */
    private boolean isShowMediaIcon = false;
    /**
     * Id of the running download, or -1 when none is running; used only to stop it.
     */
    private int mDownLoadEventId;
    /**
     * The URL that is downloaded and that result events are matched against: the origin URL for
     * photos, the preview URL for videos.
     */
    private String mPhotoUrl = "";
    private String mVideoUrl = "";

    private final Logger sLogger = Logger.getLogger(AirCommunityPlayerDialog.class);

    private boolean isUseFlingFlag = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so download results reach this dialog for
        // its whole lifetime.
        EventBus.getDefault().register(this);
        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // The lock is acquired in onCreate, released in onPause and acquired again in onResume,
        // so the screen stays bright only while the fragment is visible.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                this.toString());
        mWakeLock.acquire();

        // Only onFling acts; every other callback returns false or does nothing.
        mGestureDetector = new GestureDetector(AirApplication.getInstance(), new GestureDetector.OnGestureListener() {

            private final static int FLING_DISTANCE = 50;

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
                boolean handled = false;
                // Compares only vertical travel: a fling from y 400 to y 320 travels 80 > 50
                // upward and moves to the next post; 50 or less either way does nothing and
                // returns false.
                if ((e1.getY() - e2.getY()) > FLING_DISTANCE) {
                    // 上移
                    isUseFlingFlag = true;
                    sLogger.d("onFling, Up");
                    onFlingUp();
                    handled = true;
                } else if ((e2.getY() - e1.getY()) > FLING_DISTANCE) {
                    // 下移
                    isUseFlingFlag = true;
                    sLogger.d("onFling, Down");
                    onFlingDown();
                    handled = true;
                }
                return handled;
            }
        });
    }

    private GestureDetector mGestureDetector;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.dialog_community_player, container, false);
        // Binding must come before the lines below, which use the bound fields.
        ButterKnife.bind(this, view);
        // View高度
        mCornerBackground.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (SystemUtils.getScreenSize()[1] * 0.7)));
        mCommunityPlayerView = new CommunityPlayerView(getActivity());
        // Inserted at index 0 so the player is drawn first, beneath the controls declared in the
        // layout.
        mCornerBackground.addView(mCommunityPlayerView, 0);

        // The flag is written when the background is clicked, so the tips text is cleared from the
        // second opening onward.
        boolean isShowTips = AppValue.getAsBoolean("IS_SHOWN_TIPS_FOR_PLAYER_DIALOG", false);
        if (isShowTips) {
            mTvTips.setText("");
        }

        // Remove title & background of the dialog
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE); // remove title bar
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // remove background
        getDialog().getWindow().setDimAmount(0); // remove blackout behind dialog
        getDialog().setCanceledOnTouchOutside(false); // prevent dialog from dismissing when touching outside
        // initData needs the bound views and the player view, so it runs last.
        initData();
        return view;
    }

    /**
     * The first load-status change is handled at once; later ones wait 50 ms.
     */
    private boolean mIsFirstPlaySource = true;
    private void initData() {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            // A missing key reads as 0, as does a missing bundle, since mPosition keeps its
            // default.
            mPosition = mBundle.getInt("pano_community_player_position");
        }

        mSeekBar.setPadding(0, 0, 0, 0);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags seek, and a drag to the very end wraps to 0: with max 30000,
                    // progress 30000 seeks to 0.
                    mCommunityPlayerView.seekTo(seekBar.getProgress() >= seekBar.getMax() ? 0 : seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback pauses for the drag and resumes on release, whether or not it was
                // playing before.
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
                final int delay = mIsFirstPlaySource ? 0 : 50;
                mIsFirstPlaySource = false;
                // Posted to the main looper because the runnable changes views.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been destroyed before the delayed runnable runs, since
                        // onDestroyView nulls it.
                        if (mCommunityPlayerView != null) {
                            if (!mCommunityPlayerView.isLoadingSource()) {
                                // Undoes the offset left by startAnimator's slide once the new
                                // source has loaded.
                                mCommunityPlayerView.setY(0);
                            }
                            isShowMediaIcon = !mCommunityPlayerView.isLoadingSource();
                            updateUI();
                        }
                    }
                }, delay);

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
        mCommunityPlayerView.setCommunityPlayerViewListener(new CommunityPlayerView.ICommunityPlayerViewListener() {
            @Override
            public void onBufferingStatusChanged(boolean finished) {
                // No updateUI here, so the change shows on the next refresh, such as the next
                // progress callback.
                isBuffering = !finished;

            }

            @Override
            public void onTapUp() {
                isShowMediaIcon = !isShowMediaIcon;
                updateUI();
            }
        });

        // Order matters: updateSource fills the URLs that downloadSource reads.
        updateUI();
        updateSource(mPosition);
        downloadSource();
    }

    private boolean isBuffering = false;

    private void updateUI() {
        if (mCommunityPlayerView != null) {
            mSeekBar.setProgress((int) mCommunityPlayerView.getVideoCurrentPosition());
            mSeekBar.setMax((int) mCommunityPlayerView.getVideoTotalDuration());
            mBtnPlay.setChecked(mCommunityPlayerView.isPlaying());
            mTvTime.setText(SystemUtils.getFormattedTime(Math.round(mCommunityPlayerView.getVideoCurrentPosition()), Math.round(mCommunityPlayerView.getVideoTotalDuration())));
            mBtnVoice.setChecked(AirApplication.getInstance().mIsCommunityPanoVideoVoiceAvailable);
        }
        // Photos show only the strategy button once downloaded, never the video controls.
        if (mIsImage) {
            mLoadingImg.setVisibility(isImageDownloading ? View.VISIBLE : View.GONE);
            mLoadingImg.setBackgroundResource(R.mipmap.community_ic_360photo_n);
            mLoadingCircular.setVisibility(isImageDownloading ? View.VISIBLE : View.GONE);
            mLoadingBackground.setVisibility(isImageDownloading ? View.VISIBLE : View.GONE);
            mBtnStrategy.setVisibility(isImageDownloading ? View.GONE : View.VISIBLE);
            mSeekBar.setVisibility(View.GONE);
            mTvTime.setVisibility(View.GONE);
            mBtnVoice.setVisibility(View.GONE);

            mBtnPlay.setVisibility(View.GONE);
            mPlayBtnCircular.setVisibility(View.GONE);
        } else {
            mLoadingImg.setVisibility(isImageDownloading ? View.VISIBLE : View.GONE);
            mLoadingImg.setBackgroundResource(R.mipmap.community_ic_360vedio_play_n);
            mLoadingCircular.setVisibility(isImageDownloading ? View.VISIBLE : View.GONE);
            mLoadingBackground.setVisibility(isImageDownloading ? View.VISIBLE : View.GONE);
            mBtnStrategy.setVisibility(isShowMediaIcon ? View.VISIBLE : View.GONE);
            mSeekBar.setVisibility(isShowMediaIcon ? View.VISIBLE : View.GONE);
            mTvTime.setVisibility(isShowMediaIcon ? View.VISIBLE : View.GONE);
            mBtnVoice.setVisibility(isShowMediaIcon ? View.VISIBLE : View.GONE);

            // Once downloaded, the play button shows; the circular indicator shows while buffering
            // or when the controls are hidden. For example, downloaded, not buffering, controls
            // hidden gives play button and circle visible.
            mBtnPlay.setVisibility(isImageDownloading ? View.GONE : View.VISIBLE);
            mPlayBtnCircular.setVisibility(isBuffering || (!isImageDownloading && !isShowMediaIcon) ? View.VISIBLE : View.GONE);
        }

        // The strategy icon follows mPerspectiveIndex, so it changes with each successful
        // setPerspectiveEffectStrategy call.
        switch (Perspective.values()[mPerspectiveIndex]) {
            case FISH_EYE:
                mBtnStrategy.setBackgroundResource(R.drawable.community_strategy_fisheye);
                break;
            case PERSPECTIVE:
                mBtnStrategy.setBackgroundResource(R.drawable.community_strategy_perspective);
                break;
            case LITTLE_STAR:
                mBtnStrategy.setBackgroundResource(R.drawable.community_strategy_planet);
                break;
        }

    }

    @OnClick({R.id.dialog_community_player_background, R.id.dialog_community_player_voice,
            R.id.dialog_community_player_play, R.id.dialog_community_player_strategy})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_community_player_background:
                // Dismissing by the background records that the tips were seen; onCreateView reads
                // this flag.
                AppValue.setAsBoolean("IS_SHOWN_TIPS_FOR_PLAYER_DIALOG",true);
                dismiss();
                break;
            case R.id.dialog_community_player_voice:
                // The voice flag lives on the application object, so it carries over to later
                // posts and later dialogs; playSource applies it again to each video.
                AirApplication.getInstance().mIsCommunityPanoVideoVoiceAvailable = !AirApplication.getInstance().mIsCommunityPanoVideoVoiceAvailable;
                mCommunityPlayerView.setVolume(AirApplication.getInstance().mIsCommunityPanoVideoVoiceAvailable ? 1.0f : 0f);
                updateUI();
                break;
            case R.id.dialog_community_player_play:
                if (mCommunityPlayerView.isPlaying()) {
                    mCommunityPlayerView.pause(true);
                } else {
                    mCommunityPlayerView.resume();
                }
                updateUI();
                break;
            case R.id.dialog_community_player_strategy:
                // Ignored until the download ends; the index wraps after the last entry, so 2 + 1
                // = 3 ≥ 3 becomes 0.
                if (!isImageDownloading) {
                    int index = mPerspectiveIndex + 1;
                    if (index >= Perspective.values().length) {
                        index = 0;
                    }
                    setPerspectiveEffectStrategy(index);
                    updateUI();
                }
                break;
        }
    }

    @Override
    public void onStart() {
        // The window is sized to the application area before super.onStart shows the dialog.
        int[] size = SystemUtils.getApplicationSize();
        int width = size[0];
        int height = size[1];
        getDialog().getWindow().getAttributes().width = width;
        getDialog().getWindow().getAttributes().height = height;
        getDialog().getWindow().setGravity(Gravity.CENTER);
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isHeld check keeps the first resume from stacking a second acquire on top of the one
        // made in onCreate.
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
        if (mCommunityPlayerView != null) {
            mCommunityPlayerView.onResume();
        }
    }

    @Override
    public void onPause() {
        // The player pauses before the lock is released, so the screen may dim only after playback
        // stops.
        if (mCommunityPlayerView != null) {
            mCommunityPlayerView.onPause();
        }
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        super.onPause();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnCommunityPlayerDialogListener != null) {
            mOnCommunityPlayerDialogListener.onDismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // The pending download is stopped here rather than in onDestroy, since its result would
        // target views that no longer exist.
        AirDownloadManager.getInstance().stopDownload(mDownLoadEventId);
        mDownLoadEventId = -1;
        if (mCommunityPlayerView != null) {
            mCornerBackground.removeView(mCommunityPlayerView);
            mCommunityPlayerView.onDestroy();
        }
        // Nulling the field makes the pending handler posts and animator updates skip the
        // destroyed player.
        mCommunityPlayerView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        super.onDestroy();
    }

    private void setPerspectiveEffectStrategy(final int targetIndex) {
        // Re-selecting the current perspective is a no-op, which avoids rebuilding the renderer.
        if (targetIndex == mPerspectiveIndex) {
            return;
        }
        mPerspectiveIndex = targetIndex;
        switch (Perspective.values()[mPerspectiveIndex]) {
            case FISH_EYE:
                // FISH_EYE reuses LittleStarStrategy with explicit arguments, while LITTLE_STAR
                // uses its default constructor.
                mCommunityPlayerView.setRenderEffectStrategy(
                        new LittleStarStrategy(
                                100.0,
                                650.0,
                                -1,
                                -1,
                                0.0),
                        true, false);
                break;
            case PERSPECTIVE:
                mCommunityPlayerView.setRenderEffectStrategy(new PerspectiveStrategy(), true, false);
                break;
            case LITTLE_STAR:
                mCommunityPlayerView.setRenderEffectStrategy(new LittleStarStrategy(), true, false);
                break;
        }
    }


    // ---------------------------------------------------------------------------------------------
    // works of switching source


    /**
     * 上移
     */
    private void onFlingUp() {
        if (mOnCommunityPlayerDialogListener != null) {
            // The host returns a negative position when no next post exists, and the fling is then
            // ignored.
            final int position = mOnCommunityPlayerDialogListener.getNextPosition(mPosition);
            if (position >= 0) {
                tryUpdateSource(position, true);
            }
        }
    }

    /**
     * 下移
     */
    private void onFlingDown() {
        if (mOnCommunityPlayerDialogListener != null) {
            // As with the next post, a negative result means there is no previous post.
            final int position = mOnCommunityPlayerDialogListener.getPreviousPosition(mPosition);
            if (position >= 0) {
                tryUpdateSource(position, false);
            }
        }
    }

    private void tryUpdateSource(final int position, final boolean isUp) {
        Post post = mOnCommunityPlayerDialogListener.getPost(position);
        // Posts of type 2 first ask for confirmation through the Wi-Fi dialog; cancelling leaves
        // the current post playing.
        if (post != null && post.getType() == 2) {
            CommunityUtils.showWifiConfirmDialog(getFragmentManager(), new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                @Override
                public void onConfirmClicked() {
                    updateSource(position);
                    // The slide's end starts downloadSource, so the new file is fetched only after
                    // the animation.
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

    private void updateSource(int position) {
        // The previous post's download is stopped before the position changes, so its result no
        // longer arrives for the new URL.
        AirDownloadManager.getInstance().stopDownload(mDownLoadEventId);
        mDownLoadEventId = -1;

        mCommunityPlayerView.pause(false);
        mPosition = position;
        // If the host returns null, mPosition still moves but the URLs and type keep their old
        // values.
        final Post post = mOnCommunityPlayerDialogListener.getPost(mPosition);
        if (post != null) {
            mIsImage = post.getType() == 1;
            if (!mIsImage) {
                mPhotoUrl = post.getVideoPreviewUrl();
                mVideoUrl = post.getOriginUrl();
            } else {
                mPhotoUrl = post.getOriginUrl();
                mVideoUrl = null;
            }
            // Clearing the path reopens onAirDownloadResultEvent for the new URL.
            mFilePath = null;
        }
    }

    private void downloadSource() {
        // Flags are reset and the UI refreshed before the request, so the loading overlay shows at
        // once.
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
        // The destination path is derived from the URL, so the same URL always maps to the same
        // local file.
        downloadParams.mFilePath = AirFileManager.getInstance().getCommunityResourceDownloadPath(mPhotoUrl);
        downloadParams.mOnlyDownloadWithWifi = false;
        // A fresh id is taken for each request; results are matched by URL, and the id is used
        // only to stop the request.
        mDownLoadEventId = AirApplication.getInstance().getEventId();
        sLogger.i("ldh", downloadParams.mFilePath);
        AirDownloadManager.getInstance().startDownload(mDownLoadEventId, downloadParams);

    }

    private void playSource(CoverParametersConverter.LocalParameters localParameters) {
        isImageDownloading = false;
        if (mIsImage) {
            mCommunityPlayerView.playImageSource(mFilePath, localParameters);
        } else {
            // Restores the position that the slide animation moved.
            mCommunityPlayerView.setY(0);
            // Videos loop only while Wi-Fi is available.
            mCommunityPlayerView.setLooping(Utils.isWifiNetWorkAvailable());
            // The video plays from mVideoUrl, and the downloaded preview path is passed alongside
            // it.
            mCommunityPlayerView.playVideoSource(mVideoUrl, mFilePath, localParameters);
            mCommunityPlayerView.setVolume(AirApplication.getInstance().mIsCommunityPanoVideoVoiceAvailable ? 1.0f : 0f);
        }
        mPerspectiveIndex = 0;
        updateUI();
    }

    public void startAnimator(boolean isUp) {
        ValueAnimator mAnimator;
        if (isUp) {
            // Sliding up travels the area's height plus the status bar so the player fully leaves
            // the top: a height of 1344 with a bar of 72 animates from 0 to -1416. Sliding down
            // travels only the height.
            mAnimator = ValueAnimator.ofFloat(0, -mCornerBackground.getHeight() - SystemUtils.getStatusBarHeight());
        } else {
            mAnimator = ValueAnimator.ofFloat(0, mCornerBackground.getHeight());
        }
        mAnimator.setRepeatCount(0);
        mAnimator.setDuration(250);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mCommunityPlayerView != null) {
                    mCommunityPlayerView.setY((float) animation.getAnimatedValue());
                }
            }
        });
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after a cancel, so the new source downloads either way.
                downloadSource();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mAnimator.start();
    }

    // ---------------------------------------------------------------------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadResultEvent(AirDownloadResultEvent event) {
        // Only codes 0 and -13002 are handled; any other code leaves the loading overlay showing.
        if (event.getErrorCode() == 0 || event.getErrorCode() == -13002) {
            // The URL and null-path checks drop results for earlier posts and repeat results for
            // the current one.
            if (event.getDownloadParams().mUri.toString().equals(mPhotoUrl) && mFilePath == null) {
                mFilePath = event.getDownloadParams().mFilePath;
                // The post at mPosition must exist here, since getCoverData is called on it
                // directly.
                Post post = mOnCommunityPlayerDialogListener.getPost(mPosition);
                CoverParametersConverter.LocalParameters localParameters = null;
                // Without cover data, null local parameters are passed to the player. Otherwise
                // distance, yfov and the three Euler angles are converted into local parameters.
                if (post.getCoverData() != null) {
                    CoverParametersConverter.OnlineParameters onlineParameters = new CoverParametersConverter.OnlineParameters();
                    onlineParameters.distance = post.getCoverData().distance;
                    onlineParameters.fov = post.getCoverData().yfov;
                    onlineParameters.euler = new double[]{post.getCoverData().eulerx, post.getCoverData().eulery, post.getCoverData().eulerz};
                    localParameters = new CoverParametersConverter.LocalParameters();
                    CoverParametersConverter.convertFrom(onlineParameters, localParameters);
                    sLogger.i("ldhlocalParameters" + localParameters.distance + "," + localParameters.fov + "," + localParameters.matrix);
                }
                playSource(localParameters);
            }
        }
    }

    /**
     * Positions are indexes in the host's list; getNextPosition and getPreviousPosition return a
     * negative value when no post exists in that direction.
     */
    public interface IOnCommunityPlayerDialogListener {
        int getNextPosition(int position);

        int getPreviousPosition(int position);

        Post getPost(int position);

        void onDismiss();
    }

    /**
     * Must be called before the dialog's view is created, because initData reaches getPost through
     * updateSource.
     */
    public void setOnCommunityPlayerDialogListener(IOnCommunityPlayerDialogListener listener) {
        mOnCommunityPlayerDialogListener = listener;
    }

}

/*
 * Plays one local panorama photo or video inside a PlayerFragment and manages the controls around
 * it: header and bottom bars, previous and next navigation, perspective cycling, filter popups, a
 * settings popup, sharing and stickers. initData creates the fragment, and only when the fragment
 * reports ready is the intent's file handed to playSource, which sets mLocalWork. Fragment
 * callbacks and user actions then call updateUI, which derives every control's visibility and text
 * from mLocalWork and the fragment's state. Per-file edits are written back to the file by
 * saveSettingsToFile before a new source replaces the current one and on pause. Results from the
 * share editor, the sticker screen and manual fix return through onActivityResult under request
 * codes 1003, 1006 and 1007.
 */
package com.melsatra.insta360air.ui.display;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360.arutils.metadata.ARMetadata;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.MagicBallStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.PerspectiveStrategy;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.analytics.param.player.CloseAutoImageCalibrationParam;
import com.melsatra.insta360air.analytics.param.player.OpenAutoImageCalibrationParam;
import com.melsatra.insta360air.analytics.param.player.PageEnterShareParam;
import com.melsatra.insta360air.analytics.param.player.SaveBeautyParam;
import com.melsatra.insta360air.analytics.param.player.SaveFilterParam;
import com.melsatra.insta360air.analytics.param.player.ViewChangeModeParam;
import com.melsatra.insta360air.analytics.param.player.ViewPhotoParam;
import com.melsatra.insta360air.analytics.param.player.ViewPhotoSelectPlatformParam;
import com.melsatra.insta360air.analytics.param.player.ViewVideoDoneParam;
import com.melsatra.insta360air.analytics.param.player.ViewVideoParam;
import com.melsatra.insta360air.analytics.param.player.ViewVideoSelectPlatformParam;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.event.AirLoginEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.AirFileManager;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.service.AirShareManager;
import com.melsatra.insta360air.service.camera.stylefilter.StyleFilter;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.base.NoOrientationControl;
import com.melsatra.insta360air.ui.fragment.ApplyAttributeUtils;
import com.melsatra.insta360air.ui.fragment.BasicPreviewFragment;
import com.melsatra.insta360air.ui.fragment.PlayerFragment;
import com.melsatra.insta360air.ui.share.single.ShareEditActivity;
import com.melsatra.insta360air.ui.sticker.StickerActivity;
import com.melsatra.insta360air.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360air.ui.view.dialog.AirNewFeatureStickerDialog;
import com.melsatra.insta360air.ui.view.popupwindow.AirToast;
import com.melsatra.insta360air.ui.view.popupwindow.BeautyFilterPopupWindow;
import com.melsatra.insta360air.ui.view.popupwindow.PlayerSettingPopupWindow;
import com.melsatra.insta360air.ui.view.popupwindow.SharePopupWindow;
import com.melsatra.insta360air.ui.view.popupwindow.StyleFilterPopupWindow;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.util.SystemUtils;

import discreteseekbar.DiscreteSeekBar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * mLocalWork stays null until the first source is accepted by playSource. updateUI,
 * saveSettingsToFile and onDestroy check for that; most click handlers use it directly and so
 * assume a source is already loaded.
 */
@LayoutId(R.layout.activity_player)
@NoOrientationControl
public class PlayerActivity extends BaseActivity {

    private static final Logger slogger = Logger.getLogger(PlayerActivity.class);

    /**
     * Fragment-manager tags for the dialogs shown by this activity.
     */
    private static final String DIALOG_FILE_NOT_EXIST_TAG = "dialog_file_not_exist_tag";
    private static final String DIALOG_FILE_DAMAGE_TAG = "dialog_file_damage_tag";
    private static final String DIALOG_DELETE_TAG = "dialog_delete_tag";
    private static final String DIALOG_NEW_FEATURE_STICKER_TAG = "dialog_new_feature_sticker_tag";

    /**
     * mPerspectiveIndex indexes values() of this enum, and onPerspectiveClicked walks it in
     * declaration order. Index 0, FISH_EYE, is the starting mode, so reordering the constants
     * changes both the default and the cycle.
     */
    private enum Perspective {
        FISH_EYE,
        PERSPECTIVE,
        LITTLE_STAR,
        MAGIC_BALL
    }

    /**
     * These view fields are filled by the companion binder class and set back to null by its
     * unbind.
     */
    @Bind(R.id.player_header_bar)
    LinearLayout mHeaderBar;
    @Bind(R.id.player_title)
    TextView mTitle;
    @Bind(R.id.player_previous)
    ImageView mPrevious;
    @Bind(R.id.player_next)
    ImageView mNext;
    @Bind(R.id.player_bottom_bar)
    LinearLayout mBottomBar;
    @Bind(R.id.player_video_progress)
    DiscreteSeekBar mVideoProgress;
    @Bind(R.id.player_video_control)
    ImageView mVideoControl;
    @Bind(R.id.player_video_time)
    TextView mVideoTime;
    @Bind(R.id.player_filter_text)
    TextView mFilterText;
    @Bind(R.id.player_sticker)
    LinearLayout mSticker;
    @Bind(R.id.player_sticker_image)
    ImageView mStickerImage;
    @Bind(R.id.player_sticker_text)
    TextView mStickerText;
    @Bind(R.id.player_perspective_image)
    ImageView mPerspectiveImage;
    @Bind(R.id.player_perspective_text)
    TextView mPerspectiveText;
    @Bind(R.id.player_filter)
    LinearLayout mFilter;
    @Bind(R.id.player_perspective)
    LinearLayout mPerspective;

    /**
     * List category passed to AirFileManager to find neighbours and to delete entries. It is read
     * from the intent and switched to "panorama" when a sticker result comes back.
     */
    private String mFileListCategory;
    private LocalWork mLocalWork;
    /**
     * Whether the header, bottom bar and previous/next arrows should show. Tapping the fragment
     * toggles it; share and settings set it to false.
     */
    private boolean mIsOperationBarVisiable;
    /**
     * Remembers the last requested filter-popup state so that onFilterClicked can toggle it.
     */
    private boolean mIsFilterPopupVisiable;
    private int mPerspectiveIndex;
    private PlayerFragment mFragment;
    /**
     * Where the player was opened from. Analytics treat 1 as camera/capture and 2 as
     * album/gallery, and log no share event for any other value. The default when the extra is
     * missing is 1.
     */
    private int mFrom;
    private StyleFilterPopupWindow mStyleFilterPopupWindow;
    private BeautyFilterPopupWindow mBeautyFilterPopupWindow;
    /**
     * Target chosen in the share popup. It is kept so that login results, both activity results
     * and AirLoginEvent, can be routed to it.
     */
    private ShareTarget mShareTarget;
    /**
     * Id issued for the current share login. onAirLoginEvent ignores events that carry any other
     * id.
     */
    private int mEventId;
    /**
     * Set at the end of initData; onDestroy subtracts it to get the viewing time.
     */
    private long mStartViewTime;

    /**
     * The request codes match the launches in this class: 1003 is ShareEditActivity, 1006 is
     * StickerActivity and 1007 is ManualFixActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1003:
                if (resultCode == 1000) {
                    // When the result code is 1000, data must not be null, because the extra is
                    // read from it directly. An empty or missing toast text is skipped.
                    String shareToastTitle = data.getStringExtra("share_result_toast");
                    if (shareToastTitle != null && !shareToastTitle.equals("")) {
                        toast(shareToastTitle);
                    }
                }
                break;
            case 1006:
                if (resultCode == 1004) {
                    // A saved sticker image is played in place of the current file, under the
                    // "panorama" category. playSource ignores it if the returned path equals the
                    // current one.
                    mFileListCategory = "panorama";
                    playSource(new LocalWork(data.getStringExtra("pano_fragment_source_file_path")));
                } else if (resultCode == 1005) {
                    AirToast airToast = new AirToast().setInfoText(R.string.sticker_save_fail);
                    showToastBelowHeadbar(airToast);
                }
                break;
            case 1007:
                if (resultCode == 1006) {
                    // The manual fix screen reported a reset, so the fragment's manual gyro
                    // correction goes back to its default.
                    mFragment.setGyroManualDefault();
                }
                break;
        }
        // Every result is forwarded to the share target whatever its request code, because the
        // target's login was started with this activity and may finish through any of them.
        if (mShareTarget != null) {
            mShareTarget.onLoginResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void initUI() {
        setFullScreen(true);
    }

    @Override
    protected void initData() {
        // FROM
        mFrom = getIntent().getIntExtra("player_activity_from", 1);

        // FILE LIST CATEGORY
        mFileListCategory = getIntent().getStringExtra("file_list_category");

        // OPERATION BAR
        mIsOperationBarVisiable = true;

        // FILTER POP UP
        mIsFilterPopupVisiable = false;

        // PERSPECTIVE INDEX
        mPerspectiveIndex = 0;

        // FRAGMENT
        mFragment = new PlayerFragment();
        // Initial rotation and VR state come from the same AppValue keys that the settings popup
        // writes in onRotationChanged and onVRModeChanged, so the choices carry over to the next
        // launch.
        Bundle bundle = new Bundle();
        bundle.putBoolean("pano_fragment_rotation_enabled", AppValue.getAsBoolean("player_rotation", false));
        bundle.putBoolean("pano_fragment_vr_enabled", AppValue.getAsBoolean("player_vrmode", false));
        mFragment.setArguments(bundle);
        // The intent's file is played only after the fragment is ready, because playSource calls
        // straight into the fragment.
        mFragment.setBasicPreviewFragmentReadyListener(new BasicPreviewFragment.IBasicPreviewFragmentReadyListener() {
            @Override
            public void onFragmentReady() {
                playSource(new LocalWork(getIntent().getStringExtra("pano_fragment_source_file_path")));
            }
        });
        mFragment.setBasicPreviewFragmentListener(new BasicPreviewFragment.IBasicPreviewFragmentListener() {

            @Override
            public void onSourceLoadStatusChanged() {
                // These load callbacks may arrive off the main thread, so the view work is posted
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUI();
                    }
                });
            }

            @Override
            public void onSourceLoadError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFileDamageDialog();
                    }
                });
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

            // Refreshes the controls on every progress tick so the seek bar and time text follow
            // playback. Unlike the two load callbacks above, it calls updateUI without going
            // through runOnUiThread.
            @Override
            public void onVideoProgressChanged(long now, long duration) {
                updateUI();
            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {
            }
        });
        mFragment.setPlayerFragmentListener(new PlayerFragment.IPlayerFragmentListener() {
                                               @Override
                                               public void onTapUp() {
                                                   // A tap toggles the bars and always closes the
                                                   // filter popups, which are set not to close on
                                                   // outside touches.
                                                   mIsOperationBarVisiable = !mIsOperationBarVisiable;
                                                   setFilterPopupVisiable(false);
                                                   updateUI();
                                               }
                                           }
        );
        // commitNow attaches the fragment synchronously, so it is in place before the rest of
        // initData runs.
        getSupportFragmentManager().beginTransaction().replace(R.id.player_fragment_container, mFragment).commitNow();

        // VIDEO PROGRESS
        mVideoProgress.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Only user drags seek; updateUI also sets the progress, and that must not cause a
                // seek. Reaching the end wraps to the start: with a max of 60000, a drag to 60000
                // calls seekTo(0).
                if (fromUser && mFragment != null) {
                    mFragment.seekTo(seekBar.getProgress() >= seekBar.getMax() ? 0 : seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                // Playback is paused while the thumb is held and resumed when it is released, so
                // the video does not move under the user's drag.
                if (mFragment != null) {
                    mFragment.pause(false);
                }
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                if (mFragment != null) {
                    mFragment.resume();
                }
            }
        });

        // ANALYTICS
        LocalWork localWork = new LocalWork(getIntent().getStringExtra("pano_fragment_source_file_path"));
        if (localWork.isPhoto()) {
            ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAYBACK_PAGE_ENTER);
        }
        mStartViewTime = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the screen on only while the activity is in the foreground.
        setScreenAlwaysWaked(true);
    }

    @Override
    protected void onPause() {
        // Closes the popups and saves pending per-file edits before the activity leaves the
        // foreground, so changes are kept even if it is never resumed.
        setScreenAlwaysWaked(false);
        setFilterPopupVisiable(false);
        saveSettingsToFile();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        long endViewTime = System.currentTimeMillis();
        // Whole seconds, using integer division: a 95,400 ms visit gives 95.
        int tempViewTime = (int) ((endViewTime - mStartViewTime) / 1000);
        // mLocalWork is set only once the fragment becomes ready and plays, so no view event is
        // sent when no source was loaded before the activity is destroyed.
        if (mLocalWork == null) {
            // Nothing was played, so there is no view to report.
        } else if (mLocalWork.isPhoto()) {
            ViewPhotoParam photoParam = new ViewPhotoParam();
            photoParam.viewDuration = tempViewTime;
            ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAYBACK_PAGE_VIEW_PHOTO, photoParam.toMap());
        } else {
            ViewVideoParam videoParam = new ViewVideoParam();
            videoParam.viewDuration = tempViewTime;
            // The percentage is computed in float and then truncated: 30,000 of 120,000 gives 25.
            // With a zero duration the float division yields NaN or Infinity, which the int cast
            // turns into 0 or Integer.MAX_VALUE.
            videoParam.viewPercent = (int) ((float) mFragment.getVideoCurrentPosition() / mFragment.getVideoTotalDuration() * 100);
            ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAYBACK_PAGE_VIEW_VIDEO, videoParam.toMap());
            ViewVideoDoneParam viewDoneParam = new ViewVideoDoneParam();
            viewDoneParam.viewDuration = tempViewTime;
            ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAYBACK_PAGE_VIEW_VIDEO_DONE, viewDoneParam.toMap());
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation is handled in place, so the title and time layout must be recomputed for the
        // new orientation.
        updateUI();
    }

    /**
     * Does nothing until a source has been played. isImageOrOriginImg is true for jpeg, png and
     * insp files; it hides the video controls and shows the image-only labels.
     */
    private void updateUI() {
        if (mLocalWork != null) {
            boolean isImageOrOriginImg = SystemUtils.isJpegOrPngOrInsp(mLocalWork.getUrl());
            // In portrait the title shows the creation time: a fixed yyyy/MM/dd HH:mm:ss pattern
            // when the current language matches the literal, otherwise an English medium date and
            // time. In landscape it shows the file name. Sample works always show the sample
            // title.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (mLocalWork.isSample()) {
                    mTitle.setText(StrKit.getString(R.string.sample_title));
                } else {
                    Date date = new Date(mLocalWork.getCreateTime());
                    if (AirLanguageManager.getInstance().isCurrentLanguage("\u4e2d\u6587")) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        mTitle.setText(sdf.format(date));
                    } else {
                        DateFormat dateTimeInstance = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.ENGLISH);
                        mTitle.setText(dateTimeInstance.format(date));
                    }
                }
                ((LinearLayout.LayoutParams) mVideoTime.getLayoutParams()).weight = 5;
            } else {
                if (mLocalWork.isSample()) {
                    mTitle.setText(StrKit.getString(R.string.sample_title));
                } else {
                    mTitle.setText(mLocalWork.getFile().getName());
                }
                ((LinearLayout.LayoutParams) mVideoTime.getLayoutParams()).weight = 10;
            }
            mVideoProgress.setVisibility(isImageOrOriginImg ? View.GONE : View.VISIBLE);
            mVideoProgress.setProgress((int) mFragment.getVideoCurrentPosition());
            mVideoProgress.setMax((int) mFragment.getVideoTotalDuration());
            mVideoControl.setVisibility(isImageOrOriginImg ? View.GONE : View.VISIBLE);
            mVideoControl.setImageResource(mFragment.isPlaying() ? R.mipmap.btn_player_pause : R.mipmap.btn_player_play);
            mVideoTime.setVisibility(isImageOrOriginImg ? View.GONE : View.VISIBLE);
            String formattedTime = SystemUtils.getFormattedTime(mFragment.getVideoCurrentPosition(), mFragment.getVideoTotalDuration());
            mVideoTime.setText(formattedTime);
            // Filter and perspective buttons are hidden for files in the non-panorama folder.
            mFilter.setVisibility(!mLocalWork.isInUnPanoFolder() ? View.VISIBLE : View.GONE);
            mFilterText.setVisibility(isImageOrOriginImg ? View.VISIBLE : View.GONE);
            // The sticker button shows only for images outside the non-panorama folder. For jpeg
            // and png it gets a dimmed icon and text color, 20% opaque white, and tapping it only
            // shows a not-supported toast, so only other image types can open the sticker screen.
            mSticker.setVisibility(isImageOrOriginImg && !mLocalWork.isInUnPanoFolder() ? View.VISIBLE : View.GONE);
            mStickerImage.setImageResource(SystemUtils.isJpegOrPng(mLocalWork.getUrl()) ? R.mipmap.play_ic_sticker_d : R.drawable.player_sticker);
            mStickerText.setVisibility(isImageOrOriginImg ? View.VISIBLE : View.GONE);
            if (SystemUtils.isJpegOrPng(mLocalWork.getUrl())) {
                mStickerText.setTextColor(Color.parseColor("#33FFFFFF"));
            } else {
                mStickerText.setTextColor(getResources().getColorStateList(R.drawable.textcolor_click_selector));
            }
            mPerspective.setVisibility(!mLocalWork.isInUnPanoFolder() ? View.VISIBLE : View.GONE);
            mPerspectiveText.setVisibility(isImageOrOriginImg ? View.VISIBLE : View.GONE);
            mHeaderBar.setVisibility(mIsOperationBarVisiable ? View.VISIBLE : View.GONE);
            // The condition reduces to "bars on and (not in the non-panorama folder or a video)".
            // A non-panorama photo therefore never shows the bottom bar; a non-panorama video
            // does.
            mBottomBar.setVisibility(mIsOperationBarVisiable && (!mLocalWork.isInUnPanoFolder() || (mLocalWork.isInUnPanoFolder() && mLocalWork.isVideo())) ? View.VISIBLE : View.GONE);
            // Each arrow shows only when AirFileManager has a neighbour in that direction. Both
            // are disabled while a source loads, and playSource would drop such a request anyway.
            mPrevious.setVisibility(mIsOperationBarVisiable && AirFileManager.getInstance().getPreviousFile(mFileListCategory, mLocalWork.getUrl()) != null ? View.VISIBLE : View.GONE);
            mPrevious.setEnabled(!mFragment.isLoadingSource());
            mNext.setVisibility(mIsOperationBarVisiable && AirFileManager.getInstance().getNextFile(mFileListCategory, mLocalWork.getUrl()) != null ? View.VISIBLE : View.GONE);
            mNext.setEnabled(!mFragment.isLoadingSource());
            switch (Perspective.values()[mPerspectiveIndex]) {
                case FISH_EYE:
                    mPerspectiveImage.setImageResource(R.drawable.player_fisheye_selector);
                    mPerspectiveText.setText(StrKit.getString(R.string.fisheye));
                    break;
                case PERSPECTIVE:
                    mPerspectiveImage.setImageResource(R.drawable.player_lay_selector);
                    mPerspectiveText.setText(StrKit.getString(R.string.selection_perspective));
                    break;
                case LITTLE_STAR:
                    mPerspectiveImage.setImageResource(R.drawable.player_planet_selector);
                    mPerspectiveText.setText(StrKit.getString(R.string.little_star));
                    break;
                case MAGIC_BALL:
                    mPerspectiveImage.setImageResource(R.drawable.player_magicball_selector);
                    mPerspectiveText.setText(StrKit.getString(R.string.magicball));
                    break;
            }
        }
    }

    /**
     * Showing builds two new popups each time, wired to apply the selected style filter or beauty
     * level to the fragment at once. The style popup sits just above the bottom bar and the beauty
     * popup 48dp higher. Hiding dismisses whichever of the two is still showing.
     */
    private void setFilterPopupVisiable(boolean isVisiable) {
        mIsFilterPopupVisiable = isVisiable;
        if (isVisiable) {
            mStyleFilterPopupWindow = new StyleFilterPopupWindow(SystemUtils.getSupportedStyleFilterList(), new StyleFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                @Override
                public void onItemClick(int position, StyleFilter styleFilter) {
                    if (mFragment != null) {
                        mFragment.setStyleFilter(styleFilter, false);
                    }
                }
            }, 2);
            // The popups stay open on outside touches, so they close only through this method: the
            // filter button toggle, a tap on the fragment, navigation, share, settings or pause.
            mStyleFilterPopupWindow.doNotDisappearWhenTouchOutside();
            mBeautyFilterPopupWindow = new BeautyFilterPopupWindow(SystemUtils.getSupportedBeautyFilterLevelList(), new BeautyFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                @Override
                public void onItemClick(int position, int item) {
                    if (mFragment != null) {
                        mFragment.setBeautyFilterLevel(item, false);
                    }
                }
            }, 2);
            mBeautyFilterPopupWindow.doNotDisappearWhenTouchOutside();
            if (!mStyleFilterPopupWindow.isShowing()) {
                mStyleFilterPopupWindow.setValue(mFragment.getStyleFilter());
                mStyleFilterPopupWindow.showAtLocation(mBottomBar, Gravity.BOTTOM | Gravity.LEFT, 0, mBottomBar.getMeasuredHeight());
            }
            if (!mBeautyFilterPopupWindow.isShowing()) {
                mBeautyFilterPopupWindow.setValue(mFragment.getBeautyFilterLevel());
                mBeautyFilterPopupWindow.showAtLocation(mBottomBar, Gravity.BOTTOM | Gravity.LEFT, 0, mBottomBar.getMeasuredHeight() + SystemUtils.dp2px(48));
            }
        } else {
            if (mStyleFilterPopupWindow != null && mStyleFilterPopupWindow.isShowing()) {
                mStyleFilterPopupWindow.dismiss();
            }
            if (mBeautyFilterPopupWindow != null && mBeautyFilterPopupWindow.isShowing()) {
                mBeautyFilterPopupWindow.dismiss();
            }
        }
    }

    /**
     * Does nothing when the mode is unchanged, so no render rebuild or duplicate analytics event
     * happens. Otherwise it installs the matching render strategy and then logs the mode's enum
     * name under the photo or video event. mLocalWork must already be set.
     */
    private void setPerspectiveEffectStrategy(int mode) {
        if (mode != mPerspectiveIndex) {
            mPerspectiveIndex = mode;
            switch (Perspective.values()[mPerspectiveIndex]) {
                case FISH_EYE:
                    mFragment.setRenderEffectStrategy(new FishEyeStrategy(), true, false);
                    break;
                case PERSPECTIVE:
                    mFragment.setRenderEffectStrategy(new PerspectiveStrategy(), true, false);
                    break;
                case LITTLE_STAR:
                    mFragment.setRenderEffectStrategy(new LittleStarStrategy(), true, false);
                    break;
                case MAGIC_BALL:
                    mFragment.setRenderEffectStrategy(new MagicBallStrategy(-1, 1588), true, false);
                    break;
            }
            ViewChangeModeParam viewSwitchModeParam = new ViewChangeModeParam();
            switch (Perspective.values()[mPerspectiveIndex]) {
                case FISH_EYE:
                    viewSwitchModeParam.mode = Perspective.FISH_EYE.name();
                    break;
                case PERSPECTIVE:
                    viewSwitchModeParam.mode = Perspective.PERSPECTIVE.name();
                    break;
                case LITTLE_STAR:
                    viewSwitchModeParam.mode = Perspective.LITTLE_STAR.name();
                    break;
                case MAGIC_BALL:
                    viewSwitchModeParam.mode = Perspective.MAGIC_BALL.name();
                    break;
            }
            if (mLocalWork.isPhoto()) {
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAYBACK_PAGE_VIEW_PHOTO_CHANGE_MODE, viewSwitchModeParam.toMap());
            } else {
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAYBACK_PAGE_VIEW_VIDEO_CHANGE_MODE, viewSwitchModeParam.toMap());
            }
        }
    }

    /**
     * If the file is already gone, its list entry is removed and a single-button dialog closes the
     * player. If the file exists, Delete removes both the list entry and the file, and Cancel also
     * closes the player, so every choice finishes the activity.
     */
    private void showFileDamageDialog() {
        if (!mLocalWork.getFile().exists()) {
            AirFileManager.getInstance().deleteFile(mFileListCategory, mLocalWork.getUrl());
            new AirConfirmDialog()
                    .setIcon(R.mipmap.delete_file_icon)
                    .setTitle(R.string.file_damage)
                    .setCancelBtnVisible(false)
                    .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                        @Override
                        public void onConfirmClicked() {
                            finish();
                        }

                        @Override
                        public void onCancelClicked() {
                        }
                    })
                    .show(getSupportFragmentManager(), DIALOG_FILE_NOT_EXIST_TAG);
        } else {
            new AirConfirmDialog()
                    .setIcon(R.mipmap.delete_file_icon)
                    .setTitle(R.string.file_damage)
                    .setButtonConfirm(R.string.delete)
                    .setButtonCancel(R.string.cancel)
                    .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                        @Override
                        public void onConfirmClicked() {
                            AirFileManager.getInstance().deleteFile(mFileListCategory, mLocalWork.getUrl());
                            mLocalWork.delete();
                            finish();
                        }

                        @Override
                        public void onCancelClicked() {
                            finish();
                        }
                    })
                    .show(getSupportFragmentManager(), DIALOG_FILE_DAMAGE_TAG);
        }
    }

    @OnClick(R.id.player_back)
    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * The path comes from the neighbour in the clicked direction. The arrows are only visible when
     * that neighbour exists.
     */
    @OnClick({R.id.player_previous, R.id.player_next})
    public void onPreviousNextClick(View view) {
        String filePath = null;
        switch (view.getId()) {
            case R.id.player_previous:
                filePath = AirFileManager.getInstance().getPreviousFile(mFileListCategory, mLocalWork.getUrl());
                break;
            case R.id.player_next:
                filePath = AirFileManager.getInstance().getNextFile(mFileListCategory, mLocalWork.getUrl());
                break;
        }
        playSource(new LocalWork(filePath));
        setFilterPopupVisiable(false);
        updateUI();
    }

    /**
     * Hides the bars and filters, then opens a share popup typed by file extension. Picking a
     * target stores it, takes a fresh event id and starts that target's login, whose outcome comes
     * back as an AirLoginEvent with the same id. Analytics are split by mFrom and by photo or
     * video.
     */
    @OnClick(R.id.player_share)
    public void onShareClick(View view) {
        mIsOperationBarVisiable = false;
        setFilterPopupVisiable(false);
        updateUI();
        SharePopupWindow sharePopupWindow = new SharePopupWindow();
        if (SystemUtils.isJpegOrPngOrInsp(mLocalWork.getUrl())) {
            sharePopupWindow.setType(SharePopupWindow.Type.PHOTO);
        } else {
            sharePopupWindow.setType(SharePopupWindow.Type.VIDEO);
        }
        sharePopupWindow.setOnShareTargetSelectListener(new SharePopupWindow.OnShareTargetSelectListener() {
            @Override
            public void onShareTargetSelected(ShareTarget shareTarget) {
                mShareTarget = shareTarget;
                mEventId = AirApplication.getInstance().getEventId();
                mShareTarget.login(mEventId, PlayerActivity.this);
            }
        });
        sharePopupWindow.setTitle(getString(R.string.export_share_to));
        sharePopupWindow.show(this);
        PageEnterShareParam pageEnterShareParam = new PageEnterShareParam();
        if (mFrom == 1) {
            if (mLocalWork.isPhoto()) {
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAYBACK_PAGE_ENTER_FROM_CAMERA_PAGE_CLICK_SHARE_IMAGE, pageEnterShareParam.toMap());
            } else {
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAYBACK_PAGE_ENTER_FROM_CAMERA_PAGE_CLICK_SHARE_VIDEO, pageEnterShareParam.toMap());
            }
        } else if (mFrom == 2) {
            if (mLocalWork.isPhoto()) {
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAYBACK_PAGE_ENTER_FROM_ALBUM_PAGE_CLICK_SHARE_IMAGE, pageEnterShareParam.toMap());
            } else {
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAYBACK_PAGE_ENTER_FROM_ALBUM_PAGE_CLICK_SHARE_VIDEO, pageEnterShareParam.toMap());
            }
        }

    }

    /**
     * The popup is filled from the fragment's current state. Rotation is greyed out while VR is
     * on, and onVRModeChanged keeps that in sync.
     */
    @OnClick(R.id.player_settings)
    public void onSettingsClicked() {
        mIsOperationBarVisiable = false;
        setFilterPopupVisiable(false);
        updateUI();
        final PlayerSettingPopupWindow playerSettingPopupWindow = new PlayerSettingPopupWindow();
        playerSettingPopupWindow.setRotationEnabled(!mFragment.isVREnabled());
        playerSettingPopupWindow.setRotationOn(mFragment.isHeadTrackerEnabled());
        playerSettingPopupWindow.setVRModeOn(mFragment.isVREnabled());
        playerSettingPopupWindow.setAntiShakeOn(mFragment.isAntiShakeEnabled());
        playerSettingPopupWindow.setAutoFixOn(mFragment.isGyroAutoEnabled());
        playerSettingPopupWindow.setRemovePurpleOn(mFragment.isRemovePurpleEnabled());
        // Anti-shake shows only for panorama videos whose file carries anti-shake data. Auto fix
        // shows only for panorama photos with an offset. Manual fix shows for panorama files with
        // an offset. Rotation, VR and purple removal show for panorama files, and file info for
        // non-panorama files only.
        playerSettingPopupWindow.setAntiShakeVisibility(!mLocalWork.isInUnPanoFolder() && mLocalWork.isVideo() && ApplyAttributeUtils.hasAntiShakeDataByFile(mLocalWork.getUrl()));
        playerSettingPopupWindow.setAutoFixVisibility(!mLocalWork.isInUnPanoFolder() && !mLocalWork.isVideo() && mLocalWork.hasOffset());
        playerSettingPopupWindow.setManualFixVisibility(!mLocalWork.isInUnPanoFolder() && (mLocalWork.hasOffset()));
        playerSettingPopupWindow.setRotationVisibility(!mLocalWork.isInUnPanoFolder());
        playerSettingPopupWindow.setVRModeVisibility(!mLocalWork.isInUnPanoFolder());
        playerSettingPopupWindow.setRemovePurpleVisibility(mLocalWork.isInUnPanoFolder() ? false : true);
        playerSettingPopupWindow.setFileInfoVisibility(mLocalWork.isInUnPanoFolder());
        playerSettingPopupWindow.setPlayerSettingChangedListener(new PlayerSettingPopupWindow.IPlayerSettingChanged() {
            @Override
            public void onRotationChanged(boolean isOn) {
                AppValue.setAsBoolean("player_rotation", isOn);
                mFragment.setHeadTrackerEnabled(isOn, false);

                if (isOn) {
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAYBACK_PAGE_SWITCH_TO_GYRO_CONTROLLER);

                } else {
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAYBACK_PAGE_SWITCH_TO_GESTURE_CONTROLLER);
                }
            }

            @Override
            public void onVRModeChanged(boolean isOn) {
                AppValue.setAsBoolean("player_vrmode", isOn);
                playerSettingPopupWindow.setRotationEnabled(!isOn);
                mFragment.setVREnabled(isOn, false);
                if (isOn) {
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAYBACK_PAGE_SWITCH_TO_V_R_MODE);
                } else {
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAYBACK_PAGE_SWITCH_TO_NORMAL_MODE);
                }
            }

            @Override
            public void onAntiShakeChanged(boolean isOn) {
                mFragment.setAntishakeEnabled(isOn, false);
            }

            @Override
            public void onGyroAutoChanged(boolean isOn) {
                mFragment.setGyroAutoEnabled(isOn, false);
                if (mLocalWork.isPhoto() && isOn) {
                    OpenAutoImageCalibrationParam openAutoImageCalibrationParam = new OpenAutoImageCalibrationParam();
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAYBACK_PAGE_OPEN_AUTO_IMAGE_CALIBRATION, openAutoImageCalibrationParam.toMap());
                } else if (mLocalWork.isPhoto() && !isOn) {
                    CloseAutoImageCalibrationParam closeAutoImageCalibrationParam = new CloseAutoImageCalibrationParam();
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAYBACK_PAGE_CLOSE_AUTO_IMAGE_CALIBRATION, closeAutoImageCalibrationParam.toMap());
                }
            }

            @Override
            public void onGyroManualClicked() {
                playerSettingPopupWindow.dismiss();
                Intent intent = new Intent(PlayerActivity.this, ManualFixActivity.class);
                intent.putExtra("manual_fix_file_path", mLocalWork.getUrl());
                // This screen's result code 1006 comes back through onActivityResult under request
                // 1007 and resets the manual gyro.
                startActivityForResult(intent, 1007);
                if (mLocalWork.isPhoto()) {
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAYBACK_PAGE_ENTER_PHOTO_MANUAL_CALIBRATION);
                } else {
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAYBACK_PAGE_ENTER_VIDEO_MANUAL_CALIBRATION);
                }

            }

            @Override
            public void onRemovePurpleChanged(boolean isOn) {
                mFragment.setRemovePurpleEnabled(isOn, false);
            }

            @Override
            public void onDeleteClicked() {
                playerSettingPopupWindow.dismiss();
                new AirConfirmDialog()
                        .setIcon(R.mipmap.delete_file_icon)
                        .setTitle(R.string.delete_files_confirm_tips)
                        .setButtonConfirm(R.string.delete)
                        .setButtonCancel(R.string.cancel)
                        .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                            @Override
                            public void onConfirmClicked() {
                                // The neighbour is looked up before deleting, because the lookup
                                // needs the current path still in the list. Next is preferred over
                                // previous; with neither, the player closes.
                                String nextFile = AirFileManager.getInstance().getNextFile(mFileListCategory, mLocalWork.getUrl());
                                String filePath = null;
                                if (nextFile != null) {
                                    filePath = nextFile;
                                } else {
                                    String previousFile = AirFileManager.getInstance().getPreviousFile(mFileListCategory, mLocalWork.getUrl());
                                    if (previousFile != null) {
                                        filePath = previousFile;
                                    }
                                }
                                AirFileManager.getInstance().deleteFile(mFileListCategory, mLocalWork.getUrl());
                                mLocalWork.delete();
                                if (filePath == null) {
                                    finish();
                                } else {
                                    playSource(new LocalWork(filePath));
                                }
                            }

                            @Override
                            public void onCancelClicked() {
                            }
                        })
                        .show(getSupportFragmentManager(), DIALOG_DELETE_TAG);
            }

            @Override
            public void onFileInfoClicked() {
                // English medium date with short time, switched to the Chinese locale when the
                // current language equals the literal. The resolution comes from the file's
                // metadata.
                String dateStr = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.ENGLISH).format(mLocalWork.getCreateTime());
                String language = AirLanguageManager.getInstance().getCurrentLanguage();
                if (language.equals("\u4e2d\u6587")) {
                    dateStr = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.CHINESE).format(mLocalWork.getCreateTime());
                }
                ARMetadata arMetadata = SystemUtils.getARMetadata(mLocalWork.getUrl());
                new AlertDialog.Builder(PlayerActivity.this, R.style.AlertDialog)
                        .setTitle(R.string.player_set_file_info)
                        .setMessage(
                                getString(R.string.live_date) + ":" + dateStr + "\n"
                                        + getString(R.string.player_file_info_size) + ":" + SystemUtils.formatFileSize(mLocalWork.getSize()) + "\n"
                                        + getString(R.string.resolution) + ":" + arMetadata.getWidth() + "x" + arMetadata.getHeight() + "\n"
                                        + getString(R.string.player_file_info_path) + ":" + mLocalWork.getUrl() + "\n"
                        )
                        .setPositiveButton(R.string.close_btn, null)
                        .show();
            }
        });
        playerSettingPopupWindow.showAtLocation(mHeaderBar, Gravity.TOP, 0, 0);
    }

    @OnClick(R.id.player_video_control)
    public void onVideoControlClicked() {
        // The button flips between play and pause; updateUI then swaps the icon to match
        // isPlaying.
        if (mFragment.isPlaying()) {
            mFragment.pause(true);
        } else {
            mFragment.resume();
        }
        updateUI();
    }

    @OnClick(R.id.player_filter)
    public void onFilterClicked() {
        setFilterPopupVisiable(!mIsFilterPopupVisiable);
        updateUI();
    }

    @OnClick(R.id.player_sticker)
    public void onStickerClicked() {
        // Jpeg and png only get a toast and a count. Other files open the sticker screen with the
        // current view orientation, under request 1006.
        if (SystemUtils.isJpegOrPng(mLocalWork.getUrl())) {
            showToastBelowHeadbar(new AirToast().setInfoText(R.string.player_sticker_not_support));
            ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAY_BACK_PAGE_CLICK_JPG_ENTER_STICKER_MODE);
        } else {
            Intent intent = new Intent(this, StickerActivity.class);
            intent.putExtra("sticker_file_path", mLocalWork.getUrl());
            intent.putExtra("sticker_holder_quaternion", mFragment.getHolderQuaternion());
            startActivityForResult(intent, 1006);
            ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAY_BACK_PAGE_CLICK_ENTER_STICKER_MODE);
        }
    }

    @OnClick(R.id.player_perspective)
    public void onPerspectiveClicked() {
        // Advances the mode and wraps past the last constant: with four modes, index 3 goes back
        // to 0.
        int perspectiveIndex = mPerspectiveIndex + 1;
        if (perspectiveIndex >= Perspective.values().length) {
            perspectiveIndex = 0;
        }
        setPerspectiveEffectStrategy(perspectiveIndex);
        updateUI();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirLoginEvent(AirLoginEvent airLoginEvent) {
        // Only the login started by the last share selection is handled. Code 0 frees the player,
        // hands the target to AirShareManager and opens the share editor under request 1003. Code
        // 2 shows nothing. Any other code shows a login tip naming the platform.
        if (mEventId == airLoginEvent.getEventId()) {
            switch (airLoginEvent.getErrorCode()) {
                case 0:
                    mFragment.destoryPlayerResources();
                    AirShareManager.getInstance().setShareTarget(mShareTarget);
                    Intent intent = new Intent(this, ShareEditActivity.class);
                    intent.putExtra("share_single_file_path", mLocalWork.getUrl());
                    startActivityForResult(intent, 1003);
                    break;
                case 2:
                    break;
                default:
                    toastTop(airLoginEvent.getErrorCode(), getString(R.string.login_tip, airLoginEvent.getPlatform()));
                    break;
            }
            // The platform choice is counted for every matched event, including failed logins.
            // isLogin records whether a LoginUser with a non-empty account exists.
            if (mLocalWork.isPhoto()) {
                ViewPhotoSelectPlatformParam viewPhotoSelectParam = new ViewPhotoSelectPlatformParam();
                viewPhotoSelectParam.platform = mShareTarget.getId();
                if (LoginUser.getInstance() != null && !TextUtils.isEmpty(LoginUser.getInstance().getAccount())) {
                    viewPhotoSelectParam.isLogin = true;
                } else {
                    viewPhotoSelectParam.isLogin = false;
                }
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAYBACK_PAGE_VIEW_PHOTO_SELECT_PLATFORM, viewPhotoSelectParam.toMap());
            } else {
                ViewVideoSelectPlatformParam viewVideoSelectParam = new ViewVideoSelectPlatformParam();
                viewVideoSelectParam.platform = mShareTarget.getId();
                if (LoginUser.getInstance() != null && !TextUtils.isEmpty(LoginUser.getInstance().getAccount())) {
                    viewVideoSelectParam.isLogin = true;
                } else {
                    viewVideoSelectParam.isLogin = false;
                }
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAYBACK_PAGE_VIEW_VIDEO_SELECT_PLATFORM, viewVideoSelectParam.toMap());
            }
        }
    }

    /**
     * Logs the request path, or "null" when there is no work.
     */
    private void playSource(LocalWork localWork) {
        slogger.d("try to play " + (localWork == null ? "null" : localWork.getUrl()));
        /**
         * 丢弃以下三种请求
         * 1. 正在加载新视频
         * 2. localWork 为空
         * 3. 当前视频的路径和请求播放的视频路径相同
         */
        if (mFragment.isLoadingSource() || localWork == null || (mLocalWork != null && localWork.getUrl().equals(mLocalWork.getUrl()))) {
            return;
        }

        // Runs before mLocalWork is replaced, because saveSettingsToFile reads the outgoing work
        // and the fragment's current settings for it.
        saveSettingsToFile();

        mLocalWork = localWork;
        // The second argument is true for files outside the non-panorama folder.
        mFragment.playSource(mLocalWork.getUrl(), !mLocalWork.isInUnPanoFolder());
        showNewFeatureDialogIfNeeded();
    }

    /**
     * Writes only when the file exists and at least one of five values differs from what the file
     * already holds: anti-shake, gyro auto, purple removal, style filter or beauty level. For
     * example, changing beauty from 0 to 3 triggers a save, while toggling a setting back to its
     * stored value does not.
     */
    private void saveSettingsToFile() {
        if (mLocalWork != null && mLocalWork.getFile().exists() && (mFragment.isAntiShakeEnabled() != ApplyAttributeUtils.isAntishakeEnabledByFile(mLocalWork.getUrl())
                || mFragment.isGyroAutoEnabled() != ApplyAttributeUtils.isGyroAutoEnabledByFile(mLocalWork.getUrl())
                || mFragment.isRemovePurpleEnabled() != ApplyAttributeUtils.isRemovePurpleEnabledByFile(mLocalWork.getUrl())
                || mFragment.getStyleFilter() != ApplyAttributeUtils.getStyleFilterByFile(mLocalWork.getUrl())
                || mFragment.getBeautyFilterLevel() != ApplyAttributeUtils.getBeautyFilterLevelByFile(mLocalWork.getUrl()))) {
            // The work is reloaded before the new values are applied and saved. Image types store
            // the gyro auto flag and videos the anti-shake flag; both store the filter, beauty
            // level and purple removal.
            mLocalWork.load();
            if (SystemUtils.isJpegOrPngOrInsp(mLocalWork.getUrl())) {
                mLocalWork.setGyroAutoEnabled(mFragment.isGyroAutoEnabled());
            } else {
                mLocalWork.setAntiShakeEnabled(mFragment.isAntiShakeEnabled());
            }
            mLocalWork
                    .setStyleFilter(mFragment.getStyleFilter().getFilterName())
                    .setBeautyFilterLevel(mFragment.getBeautyFilterLevel())
                    .setRemovePurpleBoundary(mFragment.isRemovePurpleEnabled())
                    .save();
            // Save events carry "gallery" for mFrom 2 and "capture" for mFrom 1, and leave the
            // field unset for any other value.
            SaveBeautyParam saveBeautyParam = new SaveBeautyParam();
            saveBeautyParam.level = mFragment.getBeautyFilterLevel();
            SaveFilterParam saveFilterParam = new SaveFilterParam();
            saveFilterParam.filterName = mFragment.getStyleFilter().getFilterName();
            if (mLocalWork.isPhoto()) {
                if (mFrom == 2) {
                    saveBeautyParam.from = "gallery";
                    saveFilterParam.from = "gallery";
                } else if (mFrom == 1) {
                    saveBeautyParam.from = "capture";
                    saveFilterParam.from = "capture";
                }
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAY_BACK_PAGE_SAVE_PHOTO_BEAUTY, saveBeautyParam.toMap());
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAY_BACK_PAGE_SAVE_PHOTO_FILTER, saveFilterParam.toMap());
            } else {
                if (mFrom == 2) {
                    saveBeautyParam.from = "gallery";
                    saveFilterParam.from = "gallery";
                } else if (mFrom == 1) {
                    saveBeautyParam.from = "capture";
                    saveFilterParam.from = "capture";
                }
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAY_BACK_PAGE_SAVE_VIDEO_BEAUTY, saveBeautyParam.toMap());
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PLAY_BACK_PAGE_SAVE_VIDEO_FILTER, saveFilterParam.toMap());
            }
        }
    }

    /**
     * Shows the sticker feature dialog only while the "new_feature_sticker" flag is false, and
     * only for image types other than jpeg and png.
     */
    private void showNewFeatureDialogIfNeeded() {
        if (!AppValue.getAsBoolean("new_feature_sticker", false)) {
            if (SystemUtils.isJpegOrPngOrInsp(mLocalWork.getUrl()) && !SystemUtils.isJpegOrPng(mLocalWork.getUrl())) {
                final AirNewFeatureStickerDialog dialog = new AirNewFeatureStickerDialog();
                dialog.setOnBackPressedListener(new AirNewFeatureStickerDialog.IOnBackPressedListener() {
                    @Override
                    public void onBackPressed() {
                        // The listener is cleared before dismissing, then back on the dialog
                        // closes the whole player.
                        dialog.setOnBackPressedListener(null);
                        dialog.dismiss();
                        PlayerActivity.this.finish();
                    }
                });
                dialog.show(getSupportFragmentManager(), DIALOG_NEW_FEATURE_STICKER_TAG);
            }
        }

    }
}

/*
 * Shows one recommended item at a time (photo, video or album) in a full-screen viewer and lets
 * the user step through the list passed in the starting intent. Each load asks DailyController
 * with a fresh event id. The reply arrives as an AirGetDailyItemEvent on the main thread and is
 * ignored unless its id matches the latest request. A matching reply moves mStatus from LOADING to
 * THUMBNAIL or ORIGIN, or to DELETED or FAIL. updateUI turns mStatus, mDailyInfo and the flags
 * into visibility, text and enabled states, and the handlers that change those values call it
 * afterwards. DailyFragment renders the media and reports playback, taps and status changes back
 * through DailyPlayerListener.
 */
package com.melsatra.insta360air.ui.daily;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.event.AirDownloadDailyResultEvent;
import com.melsatra.insta360air.event.AirGetDailyItemEvent;
import com.melsatra.insta360air.model.Recommend.DailyRecommendItem;
import com.melsatra.insta360air.service.AirDownloadManager;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.service.DailyController;
import com.melsatra.insta360air.service.DownloadDailyParams;
import com.melsatra.insta360air.service.share.ShareParamsLink;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.fragment.DailyFragment;
import com.melsatra.insta360air.ui.view.CircularProgress;
import com.melsatra.insta360air.ui.view.ScrollTabView;
import com.melsatra.insta360air.ui.view.popupwindow.SharePopupWindow;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.widget.HeaderBar;
import com.melsatra.insta360air.widget.dialog.ContributeDialog;
import com.melsatra.insta360air.widget.toast.InstaToast;

import discreteseekbar.DiscreteSeekBar;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fields stay package-private because the ViewBinder in this package assigns them directly.
 */
@LayoutId(R.layout.activity_daily_selection)
public class DailyActivity extends BaseActivity {
    @Bind(R.id.selection_tv_title)
    TextView mSelectionTvTitle;
    @Bind(R.id.selection_shareBtn)
    ImageView mSelectionShareBtn;
    @Bind(R.id.selection_moreBtn)
    ImageView mSelectionMoreBtn;
    @Bind(R.id.selection_headerBar)
    HeaderBar mSelectionHeaderBar;
    @Bind(R.id.selection_prevBtn)
    Button mSelectionPrevBtn;
    @Bind(R.id.selection_nextBtn)
    Button mSelectionNextBtn;
    @Bind(R.id.selection_des_controll)
    CheckBox mSelectionDescSwitcher;
    @Bind(R.id.selection_desc)
    TextView mSelectionDesc;
    @Bind(R.id.selection_name)
    TextView mSelectionName;
    @Bind(R.id.selection_videoProgress)
    DiscreteSeekBar mSelectionVideoProgress;
    @Bind(R.id.selection_playerControlBtn)
    Button mSelectionPlayerControlBtn;
    @Bind(R.id.selection_videoTimeTextView)
    TextView mSelectionVideoTimeTextView;
    @Bind(R.id.selection_video_controll)
    LinearLayout mSelectionVideoControll;
    @Bind(R.id.selection_iv_like)
    ImageView mSelectionIvLike;
    @Bind(R.id.selection_tv_like)
    TextView mSelectionTvLike;
    @Bind(R.id.selection_location)
    TextView mSelectionLocation;
    @Bind(R.id.selection_time)
    TextView mSelectionTime;
    @Bind(R.id.selection_deleted)
    ImageView mSelectionDeleted;
    @Bind(R.id.selection_success_container)
    FrameLayout mSuccessContainer;
    @Bind(R.id.selection_loading_progress)
    CircularProgress mLoadingProgress;
    @Bind(R.id.selection_fail_container)
    LinearLayout mFailContainer;
    @Bind(R.id.selection_album_scroll_tab_view)
    ScrollTabView mAlbumScrollTabView;
    @Bind(R.id.selection_bottom_panel)
    LinearLayout mBottomPanel;
    @Bind(R.id.selection_location_date)
    LinearLayout mLocationDate;
    @Bind(R.id.selection_dig)
    LinearLayout mSelectionDig;

    /**
     * Created once in initData and kept for the activity's lifetime. Some handlers null-check it,
     * but updateUI and isSettingsEnabled call it directly.
     */
    private DailyFragment mFragment;
    /**
     * Both popups are built on first use and then reused, so their listeners are attached only
     * once.
     */
    private DailySettingsPopupWindow mDailySettingsPopupWindow;
    private SharePopupWindow mSharePopupWindow;
    /**
     * Set when the user picks a share target. websiteShare reads it later, after the thumbnail
     * download reports back.
     */
    private ShareTarget mShareTarget;
    /**
     * Passed to the settings popup so it opens on the active choice. Reset to FISHEYE in initData
     * and whenever a different item arrives.
     */
    private DailySettingsPopupWindow.EffectStrategy mEffectStrategy;

    /**
     * Load stages in ascending order. onAirGetDailyItemEvent compares ordinals, so a source is
     * applied only when it raises the stage, and reordering these constants changes which media
     * gets loaded. DELETED and FAIL sit above ORIGIN, so no source is applied while the status
     * holds either of them.
     */
    public enum Status {
        LOADING,
        THUMBNAIL,
        ORIGIN,
        DELETED,
        FAIL
    }

    /**
     * Id of the newest item request. Replies that carry any other id are dropped, so a slow reply
     * cannot replace an item the user has already moved past.
     */
    private int mGetDailyItemEventId;
    /**
     * Matched against AirDownloadDailyResultEvent, so only the download started by the latest
     * share choice leads to websiteShare.
     */
    private int mDownloadShareThumbEventId;
    private int mDigEventId;

    /**
     * Null until the first successful reply. When a different item arrives, onAirGetDailyItemEvent
     * sets it to null and then replaces it. While it is null, updateUI only switches between the
     * spinner and the fail container.
     */
    private DailyController.DailyInfo mDailyInfo;

    /**
     * Set by progress callbacks and cleared by the pause callback. It drives the play/pause icon
     * and whether the video controls are shown.
     */
    private boolean isVideoPlaying;
    private String mVideoPlayedTime;//视频播放的时间
    /**
     * Toggled by onTapUp and forced to true before the share or settings popup opens. While true,
     * updateUI hides the header, arrows, bottom panel and dig area regardless of status.
     */
    private boolean isHideControllUI;//是否隐藏ui
    private boolean isInit;//记录是否首次初始化
    private DailyController mDailyController;
    /**
     * Once the description has text, the ellipsis check that decides the expand switcher's
     * visibility stops running. Reset when a different item arrives.
     */
    private boolean isTitleSupportOpen;
    /**
     * These two flags make each toast appear once per item. Both are cleared when a reply with a
     * different shareId arrives.
     */
    private boolean isDeletedToastShown;
    private boolean isSelfToastShown;
    private Status mStatus;

    private Bundle mSavedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
    }

    /**
     * Hands the shown item's shareId back to the caller with result code 1002 when an item has
     * loaded; otherwise no result is set. setResult must come before super.onBackPressed, which
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (mDailyInfo != null) {
            Intent intent = new Intent();
            intent.putExtra("shareId", mDailyInfo.mShareId);
            setResult(1002, intent);
        }
        super.onBackPressed();
        dismissLoadingDialog();
    }

    /**
     * Releases the controller before the base teardown. mDailyController is created in initData,
     * so this relies on initData having run.
     */
    @Override
    protected void onDestroy() {
        mDailyController.release();
        super.onDestroy();
    }


    @Override
    protected void initUI() {
        // UI初始化在onWindowFocusChanged中
    }

    /**
     * Reads the item list and start position from the intent, builds the controller and attaches
     * the viewer fragment. No item is requested here; the first window focus does that.
     */
    @Override
    protected void initData() {
        isInit = true;
        isHideControllUI = false;
        List<DailyRecommendItem> mItemList = (List<DailyRecommendItem>) getIntent().getSerializableExtra("dailyRecommendItems");
        // Both extras are required. A missing list throws here, and a position outside the list
        // throws from get. The position defaults to 0.
        DailyRecommendItem mCurrentItem = mItemList.get(getIntent().getIntExtra("currentDailyPosition", 0));
        // indexOf returns the first item equal to the chosen one. If the list holds equal
        // duplicates, the controller starts at the earliest copy rather than at the passed
        // position.
        mDailyController = new DailyController(mItemList.indexOf(mCurrentItem), mItemList);

        mEffectStrategy = DailySettingsPopupWindow.EffectStrategy.FISHEYE;

        mFragment = new DailyFragment();
        mFragment.setArguments(new Bundle());
        mFragment.getArguments().putString("pano_fragment_source_file_path", "");
        mFragment.setDailyPlayerListener(new DailyPlayerListener());
        // commitNow attaches the fragment synchronously, so updateUI can call mFragment methods as
        // soon as the first reply arrives.
        getSupportFragmentManager().beginTransaction().replace(R.id.selection_success_container, mFragment).commitNow();


        mSelectionVideoProgress.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                if (fromUser) {
                    int progress;
                    if (mFragment != null) {
                        progress = seekBar.getProgress();
                        // A drag to the very end wraps around to the start. For example, with max
                        // 120000 and progress 120000 the fragment seeks to 0, not to the end.
                        if (progress >= seekBar.getMax()) {
                            progress = 0;
                        }
                        mFragment.seekTo(progress);
                    }
                }
            }

            // Playback is paused for the whole drag and resumed on release, so the seekTo calls
            // made during the drag land on a paused player.
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                if (mFragment != null) {
                    mFragment.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                if (mFragment != null) {
                    mFragment.resume();
                }
            }
        });
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // isInit is set in initData and cleared on the first pass, so later gains or losses of
        // focus do not request the item again.
        if (isInit) {
            isInit = false;
            mStatus = Status.LOADING;
            updateUI();
            mGetDailyItemEventId = AirApplication.getInstance().getEventId();
            mDailyController.getCurrentDailyItem(mGetDailyItemEventId);
        }
    }


    /**
     * Reads mStatus, mDailyInfo, isVideoPlaying, isHideControllUI, the description switcher and
     * the fragment's loading state, and sets visibility, text and enabled flags from them. It can
     * be called any number of times. The only state it changes is the once-per-item toast and
     * title flags.
     */
    private void updateUI() {
        if (mDailyInfo != null) {
            String location = "";
            String time = "";
            String title = "";
            // A Chinese UI uses the CN fields and formats the current album entry's capture time
            // as yyyy-MM-dd. Other languages use the EN fields and a medium English date from the
            // first capture time. A capture time of 0 leaves the date text empty.
            if (AirLanguageManager.getInstance().isCurrentLanguage("中文")) {
                location = mDailyInfo.mLocationCN;
                if (mDailyInfo.mCaptureTimes != null && mDailyInfo.mCaptureTimes[mDailyInfo.mAlbumIndex] != 0) {
                    time = new SimpleDateFormat("yyyy-MM-dd").format(new Date(mDailyInfo.mCaptureTimes[mDailyInfo.mAlbumIndex]));
                }
                title = mDailyInfo.mTitleCN;
            } else {
                location = mDailyInfo.mLocationEN;
                if (mDailyInfo.mCaptureTimes != null && mDailyInfo.mCaptureTimes[0] != 0) {
                    time = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH).format(new Date(mDailyInfo.mCaptureTimes[0]));
                }
                title = mDailyInfo.mTitleEN;
            }
            // Each status decides which of the four state views is shown: deleted mark, spinner,
            // media container or fail container. The dig visibility set here can be overridden by
            // the hide-controls branch further down.
            switch (mStatus) {
                case LOADING:
                    mSelectionDeleted.setVisibility(View.GONE);
                    mLoadingProgress.setVisibility(View.VISIBLE);
                    mSuccessContainer.setVisibility(View.GONE);
                    mFailContainer.setVisibility(View.GONE);
                    mSelectionLocation.setText(location);
                    mSelectionTime.setText(time);
                    mSelectionDesc.setText(title);
                    mSelectionDig.setVisibility(View.GONE);
                    break;
                case THUMBNAIL:
                case ORIGIN:
                    mSelectionDeleted.setVisibility(View.GONE);
                    mLoadingProgress.setVisibility(View.GONE);
                    mSuccessContainer.setVisibility(View.VISIBLE);
                    mFailContainer.setVisibility(View.GONE);
                    mSelectionLocation.setText(location);
                    mSelectionTime.setText(time);
                    mSelectionDesc.setText(title);
                    mSelectionDig.setVisibility(View.VISIBLE);
                    break;
                case FAIL:
                    mSelectionDeleted.setVisibility(View.GONE);
                    mLoadingProgress.setVisibility(View.GONE);
                    mSuccessContainer.setVisibility(View.GONE);
                    mFailContainer.setVisibility(View.VISIBLE);
                    mSelectionLocation.setText(location);
                    mSelectionTime.setText(time);
                    mSelectionDesc.setText(title);
                    mSelectionDig.setVisibility(View.GONE);
                    break;
                // A deleted item also blanks location, date and title, so no text is shown for it.
                case DELETED:
                    mSelectionDeleted.setVisibility(View.VISIBLE);
                    mLoadingProgress.setVisibility(View.GONE);
                    mSuccessContainer.setVisibility(View.GONE);
                    mFailContainer.setVisibility(View.GONE);
                    mSelectionDig.setVisibility(View.GONE);
                    mSelectionLocation.setText("");
                    mSelectionTime.setText("");
                    mSelectionDesc.setText("");
                    break;
            }

            // 根据选中设置 最大行数
            mSelectionDesc.setMaxLines(mSelectionDescSwitcher.isChecked() ? 10 : 2);
            mSelectionTvLike.setText(SystemUtils.getLikeCountFormatted(mDailyInfo.mDigCount));
            mSelectionIvLike.setImageResource(mDailyInfo.mHasDig ? R.mipmap.daily_ic_like_a : R.mipmap.daily_ic_like_n);
            mSelectionTvLike.setTextColor(Color.parseColor(mDailyInfo.mHasDig ? "#FFD200" : "#FFFFFF"));
            // is playing ? pause : play
            mSelectionPlayerControlBtn.setBackgroundResource(isVideoPlaying ? R.mipmap.btn_player_pause : R.mipmap.btn_player_play);
            // 视频时间显示
            mSelectionVideoTimeTextView.setText(mVideoPlayedTime);
            // An unknown type matches no case, so the title and media controls keep whatever they
            // showed before. In the video case the controls are only ever made visible here, so
            // after a pause they keep their last visibility.
            switch (mDailyInfo.mType) {
                case "photo":
                    mSelectionTvTitle.setText(getString(R.string.daily_recommend_title) + "-" + getString(R.string.share_photo));

                    mSelectionVideoControll.setVisibility(View.GONE);
                    mSelectionVideoProgress.setVisibility(View.GONE);
                    mAlbumScrollTabView.setVisibility(View.GONE);
                    break;
                case "video":
                    mSelectionTvTitle.setText(getString(R.string.daily_recommend_title) + "-" + getString(R.string.share_video));
                    if (isVideoPlaying) {
                        mSelectionVideoControll.setVisibility(View.VISIBLE);
                        mSelectionVideoProgress.setVisibility(View.VISIBLE);
                    }
                    mAlbumScrollTabView.setVisibility(View.GONE);
                    break;
                case "album":
                    mSelectionTvTitle.setText(getString(R.string.daily_recommend_title) + "-" + getString(R.string.selection_album));
                    mSelectionVideoControll.setVisibility(View.GONE);
                    mSelectionVideoProgress.setVisibility(View.GONE);
                    mAlbumScrollTabView.setVisibility(View.VISIBLE);
                    break;
            }
            // Hidden controls take priority over status. When the controls are shown, the arrows
            // follow the list edges, and the bottom panel and dig area come back for LOADING,
            // THUMBNAIL and ORIGIN. For LOADING, this overrides the GONE set on dig above.
            if (isHideControllUI) {
                mSelectionHeaderBar.setVisibility(View.GONE);
                mSelectionPrevBtn.setVisibility(View.GONE);
                mSelectionNextBtn.setVisibility(View.GONE);
                mBottomPanel.setVisibility(View.GONE);
                mLocationDate.setVisibility(View.GONE);
                mSelectionDig.setVisibility(View.GONE);
            } else {
                mSelectionHeaderBar.setVisibility(View.VISIBLE);
                mSelectionPrevBtn.setVisibility(mDailyInfo.mIsFirstItemInList ? View.GONE : View.VISIBLE);
                mSelectionNextBtn.setVisibility(mDailyInfo.mIsLastItemInList ? View.GONE : View.VISIBLE);
                if (mStatus != Status.DELETED && mStatus != Status.FAIL) {
                    mBottomPanel.setVisibility(View.VISIBLE);
                    mLocationDate.setVisibility(View.VISIBLE);
                    mSelectionDig.setVisibility(View.VISIBLE);
                }
            }
            // The arrows are disabled while the fragment loads a source, matching the early return
            // in their click handlers.
            mSelectionPrevBtn.setEnabled(!mFragment.isLoadingSource());
            mSelectionNextBtn.setEnabled(!mFragment.isLoadingSource());
            // Share needs a ball thumbnail URL and an item that is not deleted. Settings also need
            // the right load stage and an idle fragment.
            mSelectionShareBtn.setEnabled(isShareEnabled());
            mSelectionMoreBtn.setEnabled(isSettingsEnabled());
            // The own-share notice appears once per item. Its action opens the contribute dialog,
            // and confirming the dialog hides the toast.
            if (!isSelfToastShown && mDailyInfo.mIsSelfShare) {
                isSelfToastShown = true;
                InstaToast.makeText(this, getString(R.string.recommend_work), 0).withOperation(getString(R.string.know_more), new Runnable() {
                    @Override
                    public void run() {
                        ContributeDialog dialog = new ContributeDialog();
                        dialog.setContributeListener(new ContributeDialog.ContributeListener() {
                            @Override
                            public void onContributeDialogConfirm() {
                                InstaToast.get(DailyActivity.this).hide();
                            }
                        });
                        dialog.show(getSupportFragmentManager());
                    }
                }).show();
            }
            // The deleted notice uses a type-specific noun. An unknown type shows no toast but
            // still marks the notice as shown.
            if (!isDeletedToastShown && mDailyInfo.mIsDeleted) {
                isDeletedToastShown = true;
                switch (mDailyInfo.mType) {
                    case "photo":
                        toast(getString(R.string.selection_deleted, getString(R.string.selection_photo)));
                        break;
                    case "video":
                        toast(getString(R.string.selection_deleted, getString(R.string.selection_video)));
                        break;
                    case "album":
                        toast(getString(R.string.selection_deleted, getString(R.string.selection_album)));
                        break;
                }
            }
            // The flag is set as soon as the description has text, yet the check below still runs
            // in that same pass. The switcher's visibility is therefore decided by the first pass
            // that has text, and left alone afterwards until a different item resets the flag.
            if (!isTitleSupportOpen) {
                if (!TextUtils.isEmpty(mSelectionDesc.getText())) {
                    isTitleSupportOpen = true;
                }
                Layout mDescLayout = mSelectionDesc.getLayout();
                if (mDescLayout != null) {
                    int lineCount = mDescLayout.getLineCount();
                    if (lineCount > 0) {
                        // An ellipsis count above 0 on the last laid-out line means the text was
                        // cut at the current max lines, so the switcher is shown to let the user
                        // expand it. With no layout yet, the switcher is hidden.
                        if (mDescLayout.getEllipsisCount(lineCount - 1) > 0) {
                            mSelectionDescSwitcher.setVisibility(View.VISIBLE);
                        } else {
                            mSelectionDescSwitcher.setVisibility(View.GONE);
                        }
                    }
                } else {
                    mSelectionDescSwitcher.setVisibility(View.GONE);
                }
            }
        } else if (mStatus == Status.FAIL || mStatus == Status.LOADING) {
            // Before any item has loaded, only the spinner and fail container change. THUMBNAIL
            // and the other statuses leave every view as it is.
            mLoadingProgress.setVisibility(mStatus == Status.FAIL ? View.GONE : View.VISIBLE);
            mFailContainer.setVisibility(mStatus == Status.FAIL ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only called from updateUI after its null check, so mDailyInfo is non-null here.
     */
    private boolean isShareEnabled() {
        if (mStatus == Status.DELETED || mDailyInfo.mBallThumbUrlForShare == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The video branch of onAirGetDailyItemEvent only ever sets THUMBNAIL, so videos open settings
     * at that stage while photos and albums wait for ORIGIN. Both cases also need the fragment to
     * be neither loading nor animating.
     */
    private boolean isSettingsEnabled() {
        if (mDailyInfo.mType.equals("video")) {
            return mStatus == Status.THUMBNAIL && !mFragment.isLoadingSource() && !mFragment.isAnimating();
        } else {
            return mStatus == Status.ORIGIN && !mFragment.isLoadingSource() && !mFragment.isAnimating();
        }
    }

    /**
     * Retry re-requests the current item with a fresh id. mDailyInfo is kept, so a reply with the
     * same shareId skips the per-item reset.
     */
    @OnClick(R.id.selection_fail_container)
    public void onFailConnectClicked() {
        mStatus = Status.LOADING;
        updateUI();
        mGetDailyItemEventId = AirApplication.getInstance().getEventId();
        mDailyController.getCurrentDailyItem(mGetDailyItemEventId);
    }

    /**
     * A tap on the text toggles the switcher, unless the switcher is hidden and the text fits in
     * two lines. setChecked fires the checked-change listener, which runs updateUI, so updateUI
     * runs twice whenever the state flips.
     */
    @OnClick(R.id.selection_desc)
    public void onSelectionDescClicked() {
        if (mSelectionDescSwitcher.getVisibility() != View.VISIBLE && mSelectionDesc.getLineCount() <= 2) {
            return;
        }
        mSelectionDescSwitcher.setChecked(!mSelectionDescSwitcher.isChecked());
        updateUI();
    }

    /**
     * Play and pause go through the fragment. The icon here changes only when the fragment reports
     * progress or a pause.
     */
    @OnClick(R.id.selection_playerControlBtn)
    public void onSelectionPlayerControlBtnClicked() {
        if (mFragment != null) {
            mFragment.switchVideoState();
        }
    }

    /**
     * Only refreshes. updateUI reads isChecked to choose between 10 and 2 max lines.
     */
    @OnCheckedChanged(R.id.selection_des_controll)
    public void onSelectionDesControllClicked(CompoundButton buttonView, boolean isChecked) {
        updateUI();
    }


    /**
     * Ignored while a source is loading, so one navigation finishes before the next starts. The
     * controller picks the previous item and replies through onAirGetDailyItemEvent.
     */
    @OnClick(R.id.selection_prevBtn)
    public void onSelectionPrevBtnClicked() {
        if (mFragment != null && mFragment.isLoadingSource()) {
            return;
        }
        cancelToast();
        mStatus = Status.LOADING;
        updateUI();
        mGetDailyItemEventId = AirApplication.getInstance().getEventId();
        mDailyController.getPreDailyItem(mGetDailyItemEventId);
    }

    /**
     * Same as the previous-item handler, but asks the controller for the next item.
     */
    @OnClick(R.id.selection_nextBtn)
    public void onSelectionNextBtnClicked() {
        if (mFragment != null && mFragment.isLoadingSource()) {
            return;
        }
        cancelToast();
        mStatus = Status.LOADING;
        updateUI();
        mGetDailyItemEventId = AirApplication.getInstance().getEventId();
        mDailyController.getNextDailyItem(mGetDailyItemEventId);
    }

    /**
     * Changes the count and flag locally first so the screen updates at once, then tells the
     * controller. For example, count 5 with no dig becomes 6 with mHasDig true, and a second tap
     * returns it to 5 and false.
     */
    @OnClick(R.id.selection_dig)
    public void onSelectionDigClicked() {
        if (mDailyInfo != null) {
            if (mDailyInfo.mHasDig) {
                mDailyInfo.mDigCount--;
            } else {
                mDailyInfo.mDigCount++;
            }
            mDailyInfo.mHasDig = !mDailyInfo.mHasDig;
            mDigEventId = AirApplication.getInstance().getEventId();
            mDailyController.setDig(mDigEventId, mDailyInfo.mHasDig);
            updateUI();
        }
    }

    /**
     * Receives playback, tap and status callbacks from DailyFragment and reflects each one through
     * updateUI.
     */
    private class DailyPlayerListener implements DailyFragment.DailyPlayerListener {

        /**
         * Any progress report counts as playing. The long position and duration are narrowed to
         * int for the seek bar.
         */
        @Override
        public void onVideoProgressChanged(long position, long duration) {
            mVideoPlayedTime = SystemUtils.getFormattedTime(position, duration);
            mSelectionVideoProgress.setProgress((int) position);
            mSelectionVideoProgress.setMax((int) duration);
            // 收到进度回调即视为正在播放
            isVideoPlaying = true;
            updateUI();
        }

        @Override
        public void onVideoPlaying() {

        }

        /**
         * A pause clears the flag so the icon flips back to play. The empty playing and stopped
         * callbacks change nothing.
         */
        @Override
        public void onVideoPaused() {
            isVideoPlaying = false;
            updateUI();
        }

        @Override
        public void onVideoStopped() {

        }

        /**
         * Each tap toggles the controls, whereas opening the share or settings popup always hides
         * them.
         */
        @Override
        public void onTapUp() {
            isHideControllUI = !isHideControllUI;
            updateUI();
        }

        /**
         * Posts to the UI thread before touching views. The other callbacks call updateUI
         * directly.
         */
        @Override
        public void onStatusChanged() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUI();
                }
            });
        }
    }

    /**
     * Forwards settings popup choices to the fragment and records the chosen effect so the popup
     * reopens on it.
     */
    private class DailySettingsPopupWindowListener implements DailySettingsPopupWindow.DailySettingsPopupWindowListener {

        @Override
        public void onVREnabled(boolean isVREnabled) {
            mFragment.setVREnabled(isVREnabled);
        }

        @Override
        public void onHeadTrackerEnabled(boolean isHeadTrackerEnabled) {
            mFragment.setHeadTrackerEnabled(isHeadTrackerEnabled);
        }

        @Override
        public void onFishEyeEffectStrategy() {
            mEffectStrategy = DailySettingsPopupWindow.EffectStrategy.FISHEYE;
            mFragment.setFishEyeEffectStrategy();
        }

        @Override
        public void onLittleStarEffectStrategy() {
            mEffectStrategy = DailySettingsPopupWindow.EffectStrategy.LITTLESTAR;
            mFragment.setLittleStarEffectStrategy();

        }

        /**
         * The perspective choice is stored as CIRCULAR.
         */
        @Override
        public void onPerspectiveEffectStrategy() {
            mEffectStrategy = DailySettingsPopupWindow.EffectStrategy.CIRCULAR;
            mFragment.setPerspectiveEffectStrategy();
        }
    }

    /**
     * Main-thread reply for the current, previous, next and album-item requests.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirGetDailyItemEvent(AirGetDailyItemEvent event) {
        // Only the latest request counts. If ids 7 and 8 were handed out in turn, a late reply for
        // 7 is ignored.
        if (mGetDailyItemEventId == event.getEventId()) {
            // A non-zero error code moves to FAIL, whose container offers a retry.
            if (event.getErrorCode() == 0) {
                DailyController.DailyInfo mDailyInfo_e = event.getDailyInfo();
                // The first item, or a different shareId, starts over: status drops to LOADING,
                // the album strip is emptied, the effect returns to FISHEYE and the once-per-item
                // flags are cleared. The same shareId keeps the current stage, so a repeated reply
                // can only raise it.
                if (mDailyInfo == null || !mDailyInfo.mShareId.equals(mDailyInfo_e.mShareId)) {
                    mDailyInfo = null;
                    mStatus = Status.LOADING;
                    // The strip's list is created if missing, cleared and redrawn, then replaced
                    // with a new empty list for the album branch to fill.
                    if (mAlbumScrollTabView.getData() == null) {
                        mAlbumScrollTabView.setData(new ArrayList<Object>());
                    }
                    mAlbumScrollTabView.getData().clear();
                    mAlbumScrollTabView.notifyDataSetChanged();
                    mAlbumScrollTabView.setData(new ArrayList<Object>());
                    mEffectStrategy = DailySettingsPopupWindow.EffectStrategy.FISHEYE;
                    isDeletedToastShown = false;
                    isSelfToastShown = false;
                    isTitleSupportOpen = false;
                }
                // A deleted item skips every media step.
                if (mDailyInfo_e.mIsDeleted) {
                    mStatus = Status.DELETED;
                } else {
                    switch (mDailyInfo_e.mType) {
                        case "photo":
                            // The origin is tried before the thumbnail. From LOADING with both
                            // paths, the origin is played with its third argument true and the
                            // stage becomes ORIGIN, so the thumbnail test (ORIGIN below THUMBNAIL)
                            // fails. From THUMBNAIL, the origin is played with false. With only a
                            // thumbnail path, LOADING moves to THUMBNAIL.
                            if (mStatus.ordinal() < Status.ORIGIN.ordinal() && isPathValid(mDailyInfo_e.mOriginPath, 0)) {
                                mFragment.playImageSource(mDailyInfo_e.mOriginPath[0], false, mStatus != Status.THUMBNAIL);
                                mStatus = Status.ORIGIN;
                            }
                            if (mStatus.ordinal() < Status.THUMBNAIL.ordinal() && isPathValid(mDailyInfo_e.mThumbnailPath, 0)) {
                                mFragment.playImageSource(mDailyInfo_e.mThumbnailPath[0], true, true);
                                mStatus = Status.THUMBNAIL;
                            }
                            break;
                        case "video":
                            // Videos stop at THUMBNAIL. The fragment gets the local thumbnail and
                            // the video URL together.
                            if (mStatus.ordinal() < Status.THUMBNAIL.ordinal() && isPathValid(mDailyInfo_e.mThumbnailPath, 0)) {
                                mFragment.playVideoSource(mDailyInfo_e.mThumbnailPath[0], mDailyInfo_e.mVideoUrl);
                                mStatus = Status.THUMBNAIL;
                            }
                            break;
                        case "album":
                            // Rebuilds the strip. Each album entry adds its little-star file path
                            // when that file exists, or a placeholder drawable id otherwise, so
                            // three entries with the second file missing give path, placeholder,
                            // path. Only the entry at mAlbumIndex goes through the
                            // origin-then-thumbnail steps used for photos.
                            int length = mDailyInfo_e.mLittleStarPath.length;
                            List<Object> mLittleStarPaths = mAlbumScrollTabView.getData();
                            mLittleStarPaths.clear();
                            for (int i = 0; i < length; i++) {
                                if (new File(mDailyInfo_e.mLittleStarPath[i]).exists()) {
                                    mLittleStarPaths.add(mDailyInfo_e.mLittleStarPath[i]);
                                } else {
                                    mLittleStarPaths.add(R.mipmap.daily_album_item);
                                }

                                if (mDailyInfo_e.mAlbumIndex == i) {
                                    if (mStatus.ordinal() < Status.ORIGIN.ordinal() && isPathValid(mDailyInfo_e.mOriginPath, i)) {
                                        mFragment.playImageSource(mDailyInfo_e.mOriginPath[i], false, mStatus != Status.THUMBNAIL);
                                        mStatus = Status.ORIGIN;
                                    }
                                    if (mStatus.ordinal() < Status.THUMBNAIL.ordinal() && isPathValid(mDailyInfo_e.mThumbnailPath, i)) {
                                        mFragment.playImageSource(mDailyInfo_e.mThumbnailPath[i], true, true);
                                        mStatus = Status.THUMBNAIL;
                                    }
                                }
                            }
                            // An empty result is set as the data again; otherwise
                            // notifyDataSetChanged shows the filled list.
                            if (mAlbumScrollTabView.getData().size() == 0) {
                                mAlbumScrollTabView.setData(mLittleStarPaths);
                            } else {
                                mAlbumScrollTabView.notifyDataSetChanged();
                            }
                            // A tab tap resets to LOADING and asks for that album entry. Its reply
                            // carries the same shareId, so the per-item reset is skipped and the
                            // entry loads starting from LOADING.
                            mAlbumScrollTabView.setOnItemClickListener(new BGAOnRVItemClickListener() {
                                @Override
                                public void onRVItemClick(ViewGroup parent, View itemView, int position) {
                                    mStatus = Status.LOADING;
                                    updateUI();
                                    mGetDailyItemEventId = AirApplication.getInstance().getEventId();
                                    mDailyController.getAlbumItem(mGetDailyItemEventId, position);
                                }
                            });
                            break;
                    }
                }
                // Stored only now, so the reset check at the top compared against the previous
                // item's info.
                this.mDailyInfo = mDailyInfo_e;
                updateUI();
            } else {
                mStatus = Status.FAIL;
                updateUI();
            }
        }
    }

    /**
     * Returns true only when path has a non-null, non-empty entry at position. A null array gives
     * false, and the upper bound check means that for length 2, position 2 gives false.
     */
    private boolean isPathValid(String[] path, int position) {
        boolean b = false;
        if (path != null && position <= path.length - 1) {
            String s = path[position];
            if (s != null && !s.equals("")) {
                b = true;
            }
        }
        return b;
    }

    /**
     * Needs a loaded item. The controls are hidden first so the popup opens over the bare view.
     */
    @OnClick(R.id.selection_moreBtn)
    public void onSelectionMoreBtnClicked() {
        if (mDailyInfo == null) {
            return;
        }
        isHideControllUI = true;
        updateUI();
        if (mDailySettingsPopupWindow == null) {
            mDailySettingsPopupWindow = new DailySettingsPopupWindow();
            mDailySettingsPopupWindow.setDailySettingsPopupWindowListener(new DailySettingsPopupWindowListener());
        }
        // The camera type comes from the share source, or an empty string when there is none.
        mDailySettingsPopupWindow.setCameraType(mDailyInfo.mShareSource != null ? SystemUtils.getShareSource(mDailyInfo.mShareSource) : "");
        mDailySettingsPopupWindow.setEffectStrategy(mEffectStrategy);
        mDailySettingsPopupWindow.show(this);
    }

    /**
     * Unlike the settings handler, this does not check mDailyInfo. The share popup is built once
     * with the recommend type and title.
     */
    @OnClick(R.id.selection_shareBtn)
    public void onSelectionShareBtnClicked() {
        isHideControllUI = true;
        updateUI();
        if (mSharePopupWindow == null) {
            mSharePopupWindow = new SharePopupWindow();
            mSharePopupWindow.setType(SharePopupWindow.Type.RECOMMEND);
            mSharePopupWindow.setTitle(getString(R.string.shareto));
            mSharePopupWindow.setOnShareTargetSelectListener(new ShareTargetSelectedListener());
        }
        mSharePopupWindow.show(this);
    }

    /**
     * Downloads the share thumbnail first; onAirDownloadDailyResultEvent then shares the item as a
     * link.
     */
    private class ShareTargetSelectedListener implements SharePopupWindow.OnShareTargetSelectListener {

        @Override
        public void onShareTargetSelected(ShareTarget shareTarget) {
            if (mDailyInfo != null) {
                showLoadingDialog();
                mShareTarget = shareTarget;
                if (mDailyInfo != null) {
                    DownloadDailyParams param = new DownloadDailyParams();
                    // The share target decides which thumbnail URL is fetched. websiteShare makes
                    // the same choice for the link's thumbnail URL.
                    if (shareTarget.useBallThumb()) {
                        param.mUris = new Uri[]{Uri.parse(mDailyInfo.mBallThumbUrlForShare)};
                    } else {
                        param.mUris = new Uri[]{Uri.parse(mDailyInfo.mGeneralThumbUrlForShare)};
                    }
                    // A single fixed output path under current storage is used. An existing file
                    // there is deleted first; otherwise its parent folders are created so the
                    // download has somewhere to write.
                    String outputThumbPath = SystemUtils.getCurrentStoragePath() + "/Insta360Air/tmp/daily_share_thumb.jpg";
                    File outputThumb = new File(outputThumbPath);
                    if (outputThumb.exists()) {
                        outputThumb.delete();
                    } else {
                        outputThumb.getParentFile().mkdirs();
                    }
                    param.mFilePaths = new String[]{outputThumbPath};
                    mDownloadShareThumbEventId = AirApplication.getInstance().getEventId();
                    AirDownloadManager.getInstance().startDownloadDaily(mDownloadShareThumbEventId, param);
                } else {
                    websiteShare(null);
                }
            }
        }
    }

    /**
     * Closes the loading dialog opened in onShareTargetSelected, then shares the item's website
     * URL with both titles. thumbPath is the downloaded file, or null when the download failed.
     */
    private void websiteShare(String thumbPath) {
        dismissLoadingDialog();
        ShareParamsLink params = new ShareParamsLink();
        params.mActivity = this;
        params.mThumbnailPath = thumbPath;
        if (mShareTarget.useBallThumb()) {
            params.mThumbnailUrl = mDailyInfo.mBallThumbUrlForShare;
        } else {
            params.mThumbnailUrl = mDailyInfo.mGeneralThumbUrlForShare;
        }
        params.mUrl = mDailyInfo.mWebsiteUrl;
        params.mTitle_cn = mDailyInfo.mTitleCN;
        params.mTitle_en = mDailyInfo.mTitleEN;

        int shareEventId = AirApplication.getInstance().getEventId();
        mShareTarget.shareAsLink(shareEventId, params);
    }

    /**
     * Only the download for the latest share choice continues. A failed download still shares,
     * just without a local thumbnail.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadDailyResultEvent(AirDownloadDailyResultEvent event) {
        if (mDownloadShareThumbEventId == event.getEventId()) {
            if (event.getErrorCode() == 0) {
                websiteShare(event.getDownloadDailyParams().mFilePaths[0]);
            } else {
                websiteShare(null);
            }
        }
    }
}

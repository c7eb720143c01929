/*
 * Overlay for the media player screen that shows a title bar, a photo or video bottom bar, filter
 * panels and a more-settings panel, and turns taps into calls on the hosting PlayerActivity. The
 * playlist and the playing work come from the PlayerManager singleton, and requestControl stores
 * the activity, so it must come before any handler that uses it. show and update call reset, which
 * picks the bottom bar for photo versus video and hides the extra panels; the more button and a
 * scroll on a bottom bar hide parts again. The play/pause icon follows EventBus events, and
 * perspective or control-mode changes update the buttons and record analytics counts.
 */
package com.melsatra.insta360air.ui.display;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.ARVAnalyticsUtil;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.event.PlayerPauseEvent;
import com.melsatra.insta360air.event.PlayerResumeEvent;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.display.PlayerManager;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.base.LayoutInjector;
import com.melsatra.insta360air.ui.capture.panels.FilterPanels;
import com.melsatra.insta360air.ui.display.components.PlayerMoreSettingPanel;
import com.melsatra.insta360air.util.UIKit;
import com.melsatra.insta360air.widget.PhotoSettingOptionButton;

import discreteseekbar.DiscreteSeekBar;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@LayoutId(R.layout.widget_player_control_panel)
public class PlayerControlPanel extends RelativeLayout {

    /**
     * Tag of the container view whose direct children reset shows and onMoreButtonClick hides; the
     * layout must contain a ViewGroup with this tag, since both methods call getChildCount on the
     * result.
     */
    public static final String VIEW_TAG = "self";

    private PlayerManager playerManager;
    /**
     * Set only by requestControl. Every click handler and the seek bar listeners dereference it,
     * so requestControl has to run before the user can interact.
     */
    private PlayerActivity playerActivity;

    @Bind(R.id.headerBar_title)
    TextView titleTextView;

    @Bind(R.id.moreSettingPanel)
    PlayerMoreSettingPanel moreSettingPanel;

    @Bind(R.id.videoBottom)
    View videoBottom;
    @Bind(R.id.photoBottom)
    View photoBottom;
    @Bind(R.id.filterPanels)
    FilterPanels filterPanels;
    @Bind(R.id.videoProgress)
    DiscreteSeekBar videoProgress;

    @Bind(R.id.videoTimeTextView)
    TextView videoTimeTextView;
    @Bind(R.id.playerControlBtn)
    Button playerControl;

    @Bind(R.id.perspectiveBtn_video)
    Button perspectiveBtnVideo;
    @Bind(R.id.filterBtn_photo)
    PhotoSettingOptionButton filterBtnPhoto;
    @Bind(R.id.perspectiveBtn_photo)
    PhotoSettingOptionButton perspectiveBtnPhoto;
    @Bind(R.id.operationBtn_video)
    Button operationBtnVideo;
    @Bind(R.id.operationBtn_photo)
    PhotoSettingOptionButton operationBtnPhoto;
    @Bind(R.id.prevBtn)
    Button prevBtn;
    @Bind(R.id.nextBtn)
    Button nextBtn;

    /**
     * bind runs after injectView, and initUI only after bind, because initUI reads bound fields
     * such as moreSettingPanel, videoProgress and the arrow buttons.
     */
    public PlayerControlPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        playerManager = PlayerManager.getInstance();
        LayoutInjector.injectView(this);
        ButterKnife.bind(this);
        initUI();
        // Registers for player pause and resume events so the play button icon follows the player
        // state. It is dropped when the view leaves the window and restored when it is attached again.
        EventBus.getDefault().register(this);
    }

    private void initUI() {
        moreSettingPanel.setVisibility(GONE);
        videoProgress.setVideoIsPlaying(true);
        videoProgress.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int currentTime, boolean fromUser) {
                // Seek bar values are milliseconds, and the indicator shows whole minutes and
                // seconds padded to two digits: 125000 gives 125 s, minute 2 becomes "02" and
                // second 5 becomes "05", shown as 02:05.
                int progress = seekBar.getProgress() / 1000;
                String minute = progress / 60 + "";
                if (minute.length() == 1) {
                    minute = "0" + minute;
                }
                String second = progress % 60 + "";
                if (second.length() == 1) {
                    second = "0" + second;
                }
                seekBar.setIndicatorFormatter(String.format("%s:%s", minute, second));

                if (fromUser) {
                    PlayerDelegate player = playerActivity.getPlayer();
                    if (player != null) {
                        // Dragging to the very end seeks to 0 instead of to max, so with a max of
                        // 90000 a thumb at 90000 restarts the video, while 89000 seeks to 89000.
                        int seekTime = seekBar.getProgress() < seekBar.getMax() ? seekBar.getProgress() : 0;
                        player.seekTo(seekTime);
                    }
                }
            }

            // Pauses for the length of a drag and resumes on release, so the seeks issued from
            // onProgressChanged happen while playback is stopped; resume is called even if the
            // player was paused before the drag.
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                PlayerDelegate player = playerActivity.getPlayer();
                if (player != null) {
                    player.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                PlayerDelegate player = playerActivity.getPlayer();
                if (player != null) {
                    player.resume();
                }
            }
        });

        // Initial arrow visibility uses the raw playlist position: index 0 hides prev, the last
        // index hides next, and a one-item list hides both. A work not in the list (index -1)
        // hides neither, unless the list is empty, where size - 1 is also -1 and next is hidden.
        List<LocalWork> works = PlayerManager.getInstance().getPlaylist();
        LocalWork currentWork = PlayerManager.getInstance().getPlayingWork();
        int index = works.indexOf(currentWork);
        if (index == 0) {
            prevBtn.setVisibility(GONE);
        }
        if (index == works.size() - 1) {
            nextBtn.setVisibility(GONE);
        }

        final GestureDetector mGestureDetector = new GestureDetector(playerActivity, new GestureDetector.OnGestureListener() {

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
                // distanceY is the previous Y minus the current Y, so any scroll step hides the
                // bottom bars except one that moves the finger more than 200 pixels downward at
                // once.
                if (distanceY > -200) {
                    PlayerControlPanel.this.hideBottomBar();
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });

        // Both bottom bars consume every touch by returning true, so touches do not pass to views
        // beneath them, and each event is fed to the shared detector so scrolls are caught.
        videoBottom.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mGestureDetector != null) {
                    mGestureDetector.onTouchEvent(event);
                }
                return true;
            }

        });
        photoBottom.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mGestureDetector != null) {
                    mGestureDetector.onTouchEvent(event);
                }
                return true;
            }

        });
    }

    /**
     * Stores the activity that all handlers call into, then shows the panel in its reset state.
     */
    public void requestControl(PlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
        show();
    }

    /**
     * Refreshes the title and the visible panels for the work PlayerManager reports as playing;
     * the playingWork argument is not read.
     */
    public void update(LocalWork playingWork) {
        updateTitle();
        reset();
    }

    /**
     * Both values are milliseconds truncated to int. Progress is set before max, then the text
     * label is rebuilt from the same values.
     */
    public void setVideoPregoress(long currentTime, long total) {
        this.videoProgress.setProgress((int) currentTime);
        this.videoProgress.setMax((int) total);
        setVideoTime(currentTime, total);
    }

    /**
     * Builds mm:ss / mm:ss from milliseconds, padding each part to at least two digits: 65000 and
     * 3600000 give 01:05 / 60:00. Minutes are not folded into hours, so 6000000 ms shows as
     * 100:00.
     */
    private void setVideoTime(long currentTime, long total) {
        currentTime = currentTime / 1000;
        total = total / 1000;

        StringBuilder sb = new StringBuilder();
        String minute = currentTime / 60 + "";
        if (minute.length() == 1) {
            minute = "0" + minute;
        }
        sb.append(minute);
        sb.append(":");
        String second = currentTime % 60 + "";
        if (second.length() == 1) {
            second = "0" + second;
        }
        sb.append(second);

        sb.append(" / ");

        String minute2 = total / 60 + "";
        if (minute2.length() == 1) {
            minute2 = "0" + minute2;
        }
        sb.append(minute2);
        sb.append(":");
        String second2 = total % 60 + "";
        if (second2.length() == 1) {
            second2 = "0" + second2;
        }
        sb.append(second2);

        videoTimeTextView.setText(sb.toString());
    }

    /**
     * Like show, but in VR mode the bottom bars that reset just revealed are hidden again before
     * the panel becomes visible.
     */
    public void show(boolean isVRModeOn) {
        reset();
        if (isVRModeOn) {
            hideBottomBar();
        }
        setVisibility(View.VISIBLE);
    }

    public void show() {
        reset();
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Hides only the bottom bars and filter panels while the header stays; the next reset brings
     * back the bottom bar that matches the work.
     */
    public void hideBottomBar() {
        UIKit.setVisible(filterPanels, false);
        UIKit.setVisible(videoBottom, false);
        UIKit.setVisible(photoBottom, false);
    }

    /**
     * The title depends on the current orientation, so onConfigurationChanged reruns this after a
     * rotation.
     */
    private void updateTitle() {
        LocalWork playingWork = PlayerManager.getInstance().getPlayingWork();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            titleTextView.setText(playingWork.getTitle_portrait());
        } else {
            titleTextView.setText(playingWork.getTitle_landscape());
        }
    }

    public void onConfigurationChanged() {
        updateTitle();
    }

    @OnClick(R.id.headerBar_backBtn)
    public void onBackButtonClick(View v) {
        playerActivity.onBackPressed();
    }

    @OnClick(R.id.shareBtn)
    public void onShareButtonClick(View v) {
        playerActivity.showSharePopupWindow();
    }

    /**
     * Switches to the nearest non-sample work in the clicked direction. It then shows both arrows
     * and hides only the clicked one if no further work lies that way. The check calls getPrevWork
     * or getNextWork again after switchWork, so it reflects whichever work PlayerManager reports
     * as playing at that moment.
     */
    @OnClick({R.id.prevBtn, R.id.nextBtn})
    public void onPageButtonClick(View v) {
        LocalWork work = null;
        switch (v.getId()) {
            case R.id.prevBtn:
                work = getPrevWork();
                break;
            case R.id.nextBtn:
                work = getNextWork();
                break;
        }
        if (work != null) {
            playerActivity.switchWork(work);
        }

        prevBtn.setVisibility(VISIBLE);
        nextBtn.setVisibility(VISIBLE);
        if (v.getId() == R.id.prevBtn && getPrevWork() == null) {
            prevBtn.setVisibility(GONE);
        }
        if (v.getId() == R.id.nextBtn && getNextWork() == null) {
            nextBtn.setVisibility(GONE);
        }
    }

    /**
     * Walks forward from the playing work's position, skips entries whose isSampleVideoThumb is
     * true, and returns null once past the end. With [A, S, B] where S is a sample thumb and A is
     * playing, it returns B. If the playing work is not in the list, indexOf gives -1 and the
     * search starts at index 0.
     */
    private LocalWork getNextWork() {
        List<LocalWork> works = PlayerManager.getInstance().getPlaylist();
        LocalWork currentWork = PlayerManager.getInstance().getPlayingWork();
        int index = works.indexOf(currentWork);
        while (true) {
            index += 1;
            if (index >= works.size()) {
                return null;
            }
            LocalWork work = works.get(index);
            if (!work.isSampleVideoThumb()) {
                return work;
            }
        }
    }

    /**
     * Mirror of getNextWork that walks backward; a playing work missing from the list gives -1, so
     * the first step lands on -2 and null is returned.
     */
    private LocalWork getPrevWork() {
        List<LocalWork> works = PlayerManager.getInstance().getPlaylist();
        LocalWork currentWork = PlayerManager.getInstance().getPlayingWork();
        int index = works.indexOf(currentWork);
        while (true) {
            index -= 1;
            if (index < 0) {
                return null;
            }
            LocalWork work = works.get(index);
            if (!work.isSampleVideoThumb()) {
                return work;
            }
        }
    }

    /**
     * Hides every direct child of the tagged container, then reveals the more-settings panel;
     * reset undoes this on the next show or update.
     */
    @OnClick(R.id.moreBtn)
    public void onMoreButtonClick(View v) {
        ViewGroup vg = (ViewGroup) findViewWithTag(VIEW_TAG);
        int childCount = vg.getChildCount();
        for (int i = 0; i < childCount; i++) {
            vg.getChildAt(i).setVisibility(GONE);
        }
        moreSettingPanel.setVisibility(VISIBLE);
    }

    /**
     * Hides the whole control panel, not only the more-settings panel; the next show runs reset,
     * which hides the more panel again.
     */
    @OnClick(R.id.closeMoreBtn)
    public void closeMoreButtonClick(View view) {
        hide();
    }

    /**
     * Toggles filterPanels; reset and hideBottomBar both force it hidden.
     */
    @OnClick({R.id.filterBtn_photo, R.id.filterBtn_video})
    public void onFilterButtonClick(View v) {
        UIKit.toggleVisible(filterPanels);
    }

    @OnClick({R.id.perspectiveBtn_photo, R.id.perspectiveBtn_video})
    public void onPerspectiveButtonClick(View v) {
        playerActivity.changePerspective();
    }

    @OnClick({R.id.operationBtn_photo, R.id.operationBtn_video})
    public void onOperationButtonClick(View v) {
        playerActivity.toggleHeadTrackerController();
    }

    /**
     * Only pauses or resumes the player, and does nothing when the activity has no player. The
     * button icon is set by onPlayerPause and onPlayerResume, not here.
     */
    @OnClick(R.id.playerControlBtn)
    public void toggleVideoPlaying(final View view) {
        PlayerDelegate player = playerActivity.getPlayer();
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.resume();
        }
    }

    @Subscribe
    public void onPlayerPause(PlayerPauseEvent event) {
        playerControl.setBackgroundResource(R.mipmap.btn_player_play);
    }

    @Subscribe
    public void onPlayerResume(PlayerResumeEvent event) {
        playerControl.setBackgroundResource(R.mipmap.btn_player_pause);
    }

    /**
     * Registers again after a detach. The isRegistered check skips the exception EventBus throws
     * on a second registration while the constructor's registration is still active at the first
     * attach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters so the bus stops delivering events to a detached panel; onAttachedToWindow
        // registers it again.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Shows every child of the tagged container and hides the more-settings and filter panels. It
     * then hides the bottom bar that does not match the playing work, so a photo keeps photoBottom
     * and a video keeps videoBottom.
     */
    private void reset() {
        ViewGroup vg = (ViewGroup) findViewWithTag(VIEW_TAG);
        int childCount = vg.getChildCount();
        for (int i = 0; i < childCount; i++) {
            vg.getChildAt(i).setVisibility(VISIBLE);
        }
        moreSettingPanel.setVisibility(GONE);
        filterPanels.setVisibility(GONE);
        LocalWork playingWork = PlayerManager.getInstance().getPlayingWork();
        if (playingWork.isPhoto()) {
            videoBottom.setVisibility(GONE);
        } else {
            photoBottom.setVisibility(GONE);
        }
    }

    /**
     * Maps viewport 0 to fisheye, 1 to perspective, 2 to little star and 3 to magic ball. Each
     * case updates the labelled photo button and the video button background and counts a mode
     * change; any other value changes nothing.
     */
    public void setPerspectiveIconText(int currentViewport) {
        switch (currentViewport) {
            case 0:
                perspectiveBtnPhoto.setUI(R.drawable.player_fisheye_selector, R.string.fisheye);
                perspectiveBtnVideo.setBackground(getContext().getResources().
                        getDrawable(R.drawable.player_fisheye_selector));
                setPlayerMode("fisheye");
                break;
            case 1:
                perspectiveBtnPhoto.setUI(R.drawable.player_lay_selector, R.string.selection_perspective);
                perspectiveBtnVideo.setBackground(getContext().getResources().
                        getDrawable(R.drawable.player_lay_selector));
                setPlayerMode("perspective");
                break;
            case 2:
                perspectiveBtnPhoto.setUI(R.drawable.player_planet_selector, R.string.little_star);
                perspectiveBtnVideo.setBackground(getContext().getResources().
                        getDrawable(R.drawable.player_planet_selector));
                setPlayerMode("little_star");
                break;
            case 3:
                perspectiveBtnPhoto.setUI(R.drawable.player_magicball_selector, R.string.magicball);
                perspectiveBtnVideo.setBackground(getContext().getResources().
                        getDrawable(R.drawable.player_magicball_selector));
                setPlayerMode("magicball");
                break;
        }
    }

    /**
     * Besides updating both buttons, each call counts an analytics switch event, so calling it
     * only to refresh the icons still records a switch.
     */
    public void setOprationUI(boolean headTrackerEnabled) {
        if (headTrackerEnabled) {
            operationBtnPhoto.setUI(R.drawable.btn_rotation_seletctor, R.string.rotation);
            operationBtnVideo.setBackground(getContext().getResources().getDrawable(R.drawable.btn_rotation_seletctor));
            ARVAnalytics.count(getContext(), AnalyticsEvent.PLAYBACK_PAGE_SWITCH_TO_GYRO_CONTROLLER);
        } else {
            operationBtnPhoto.setUI(R.drawable.btn_finger, R.string.finger);
            operationBtnVideo.setBackground(getContext().getResources().getDrawable(R.drawable.btn_finger));
            ARVAnalytics.count(getContext(), AnalyticsEvent.PLAYBACK_PAGE_SWITCH_TO_GESTURE_CONTROLLER);
        }
    }

    /**
     * Chooses the photo or video mode-change event from the playing work's type and attaches the
     * mode string through the matching map builder.
     */
    private void setPlayerMode(String mode) {
        if (playerManager.getPlayingWork().isPhoto()) {
            ARVAnalytics.count(
                    getContext(),
                    AnalyticsEvent.PLAYBACK_PAGE_VIEW_PHOTO_CHANGE_MODE,
                    ARVAnalyticsUtil.createPhotoPlayModeMap(mode));
        } else {
            ARVAnalytics.count(
                    getContext(),
                    AnalyticsEvent.PLAYBACK_PAGE_VIEW_VIDEO_CHANGE_MODE,
                    ARVAnalyticsUtil.createVideoPlayModeMap(mode));
        }
    }
}

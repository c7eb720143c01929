/*
 * Builds the player's extra-settings panel, a scrolling list of switches and action rows. Switch
 * changes are turned into EventBus events, and the auto-correct switch also sends an analytics
 * count tagged with the user's locale. The owning screen calls updateUI for each shown work to
 * decide which rows appear and which switches are checked. The delete row asks for confirmation,
 * then deletes the playing work, removes it from the playlist and moves the PlayerActivity to a
 * neighbouring item.
 */
package com.melsatra.insta360air.ui.display.components;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.app.ActivityStack;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.event.InvokeManualFixEvent;
import com.melsatra.insta360air.event.OrientationFixChangedEvent;
import com.melsatra.insta360air.event.RefreshCaptureThumbEvent;
import com.melsatra.insta360air.event.ToggleAntiShakeEvent;
import com.melsatra.insta360air.event.TogglePurpleBoundaryEvent;
import com.melsatra.insta360air.event.ToggleVRModeEvent;
import com.melsatra.insta360air.model.Location;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.display.PlayerManager;
import com.melsatra.insta360air.service.meta.LocationManager;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.base.LayoutInjector;
import com.melsatra.insta360air.ui.display.PlayerActivity;
import com.melsatra.insta360air.util.UIKit;
import com.melsatra.insta360air.widget.dialog.CommonConfirmDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

@LayoutId(R.layout.widget_player_control_more_setting)
public class PlayerMoreSettingPanel extends ScrollView {

    @Bind(R.id.vtModeSwitcher)
    SwitchCompat vtModeSwitcher;
    @Bind(R.id.autoCorrectSwitcher)
    SwitchCompat autoCorrectSwitcher;
    @Bind(R.id.manualFixItem)
    RelativeLayout manualFixItem;
    @Bind(R.id.autoManualFixItem)
    RelativeLayout autoManualFixItem;
    @Bind(R.id.anti_shake_Switcher)
    SwitchCompat mAntiShakeSwitcher;
    @Bind(R.id.anti_shake)
    RelativeLayout mAntiShakeLayout;
    @Bind(R.id.purple_boundary_Switcher)
    SwitchCompat mPurpleBoundarySwitcher;
    private LocalWork mLocalWork;

    public PlayerMoreSettingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInjector.injectView(this);
        ButterKnife.bind(this);
        initUI();
    }

    /**
     * The locale is read once, at construction, and falls back to "OTHERS" when no location is
     * known. The params map is captured by the auto-correct listener, so every later analytics
     * count reports that first locale, even if the location changes afterwards.
     */
    private void initUI() {
        Location location = LocationManager.getInstance().getLocation();
        String locale;
        if (location != null) {
            locale = location.getLocale();
        } else {
            locale = "OTHERS";
        }
        final Map<String, String> params = new HashMap<>();
        params.put("locale", locale);
        // Sends the open or close analytics count first and then posts OrientationFixChangedEvent
        // with the new state. The event is sent in both directions.
        autoCorrectSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AirApplication app = Singleton.get(AirApplication.class);
                if (isChecked) {
                    ARVAnalytics.count(app, AnalyticsEvent.PLAYBACK_PAGE_OPEN_AUTO_IMAGE_CALIBRATION, params);
                } else {
                    ARVAnalytics.count(app, AnalyticsEvent.PLAYBACK_PAGE_CLOSE_AUTO_IMAGE_CALIBRATION, params);
                }
                EventBus.getDefault().post(new OrientationFixChangedEvent(isChecked));
            }
        });
        // The VR mode, anti-shake and purple-boundary switches only forward their new state as
        // events; they record no analytics.
        vtModeSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EventBus.getDefault().post(new ToggleVRModeEvent(isChecked));
            }
        });
        mAntiShakeSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EventBus.getDefault().post(new ToggleAntiShakeEvent(isChecked));
            }
        });
        mPurpleBoundarySwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EventBus.getDefault().post(new TogglePurpleBoundaryEvent(isChecked));
            }
        });
    }

    /**
     * Decides row visibility from the work's type and offset. Video with offset: the auto
     * manual-fix row is hidden, the manual-fix row is shown, and anti-shake is shown only when
     * hasAntiShakeData is true. Photo with offset: both fix rows are shown and anti-shake is
     * hidden. No offset: neither fix row is shown.
     */
    public void updateUI(LocalWork work, boolean autoCorrectEnabled, boolean isAntiShakeEnable, boolean hasAntiShakeData, boolean isRmPurple) {
        mLocalWork = work;
        boolean isVideo = work.isVideo();
        boolean hasOffset = work.hasOffset();
        UIKit.setVisible(autoManualFixItem, hasOffset && !isVideo);
        UIKit.setVisible(manualFixItem, hasOffset);
        UIKit.setVisible(mAntiShakeLayout, isVideo);
        // setChecked triggers the switch's change listener when the value actually changes.
        // Calling this method can therefore post the same toggle events as a user tap.
        mPurpleBoundarySwitcher.setChecked(isRmPurple);
        // Videos update only the anti-shake switch and photos only the auto-correct switch. The
        // switch that is skipped keeps whatever state it had from the previous work.
        if (isVideo) {
            mAntiShakeSwitcher.setChecked(isAntiShakeEnable);
            // Overrides the visibility set just above. A video without anti-shake data hides the
            // row, although its switch still receives isAntiShakeEnable.
            if (!hasAntiShakeData) {
                UIKit.setVisible(mAntiShakeLayout, false);
            }
        } else {
            autoCorrectSwitcher.setChecked(autoCorrectEnabled);
        }
    }

    /**
     * Reads the live switch state, so it reflects the user's latest toggle rather than the value
     * last passed to updateUI.
     */
    public boolean isAntiShakeSwitcherCheck() {
        return mAntiShakeSwitcher.isChecked();
    }

    @OnClick(R.id.manualFixItem)
    public void onManualFixItemClick(View v) {
        EventBus.getDefault().post(new InvokeManualFixEvent());
    }

    /**
     * Finds the PlayerActivity on the activity stack, not through this view's context, and uses it
     * both to show the dialog and to switch works. Nothing is deleted until the user confirms.
     */
    @OnClick(R.id.deleteItem)
    public void onDeleteItemClick(View v) {
        ActivityStack stack = Singleton.get(ActivityStack.class);
        final PlayerActivity activity = (PlayerActivity) stack.findActivity(PlayerActivity.class);
        CommonConfirmDialog dialog = new CommonConfirmDialog();
        dialog.configureDialog(v.getContext().getString(R.string.delete_files_confirm_tips), "", v.getContext().getString(R.string.action_delete), null, R.mipmap.delete_file_icon);
        dialog.setCommonConfirmDialogListener(new CommonConfirmDialog.CommonConfirmDialogListener() {
            @Override
            public void onCommonConfirmDialogConfirm() {
                List<LocalWork> data = PlayerManager.getInstance().getPlaylist();
                LocalWork work = PlayerManager.getInstance().getPlayingWork();
                LocalWork nextWork = null;
                // The neighbour is chosen before removal, while indices still match. With 3 items
                // and index 2: 3 < 3 fails and 2 > 0, so item 1 is next. With 1 item and index 0:
                // both tests fail and nextWork stays null. With index -1 (work not in list): 0 <
                // size picks item 0.
                int index = data.indexOf(work);
                if (index + 1 < data.size()) {
                    nextWork = data.get(index + 1);
                } else if (index > 0) {
                    nextWork = data.get(index - 1);
                }

                // The work is deleted, then removed from the live playlist list returned by
                // PlayerManager, then the activity moves to nextWork, which may be null.
                work.delete();
                data.remove(work);
                activity.switchWork(nextWork);

                // The capture thumbnail refresh is posted only when the deleted work was at the
                // head of the playlist.
                if (index == 0) {
                    EventBus.getDefault().post(new RefreshCaptureThumbEvent());
                }
            }

            // Cancelling only closes the dialog; the playlist and the playing work are left as
            // they were.
            @Override
            public void onCommonConfirmDialogCancel() {

            }
        });
        dialog.show(activity.getSupportFragmentManager());
    }
}

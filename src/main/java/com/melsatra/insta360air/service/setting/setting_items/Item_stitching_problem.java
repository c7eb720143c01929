/*
 * Settings row that leads to stitching calibration and is usable only while AirCamera reports it
 * is ready. A tap re-checks readiness, counts an analytics event and shows a StitchStateDialog.
 * Confirming opens StitchActivity, dismisses the dialog and counts a second event, while
 * cancelling just dismisses it.
 */
package com.melsatra.insta360air.service.setting.setting_items;

import android.app.Activity;
import android.content.Intent;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.ui.setting.SettingFragment;
import com.melsatra.insta360air.ui.setting.StitchActivity;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.widget.dialog.StitchStateDialog;

public class Item_stitching_problem extends SettingItem {

    public Item_stitching_problem() {
        id = Ids.stitching_problem;
        type = TYPE_DEFAULT;
    }

    @Override
    public String getPrimaryText() {
        return StrKit.getString(R.string.redress);
    }

    @Override
    public boolean isEnabled() {
        // Queried live on each call, so the row enables and disables with the camera's state; the
        // base enabled field and setEnabled are ignored for this row.
        return AirCamera.getInstance().isReady();
    }

    @Override
    public void doAction(SettingFragment fragment) {
        // Checked again here so that a tap arriving while the camera is not ready does nothing,
        // even if the row was drawn enabled.
        if (isEnabled()) {
            // count
            AirApplication application = Singleton.get(AirApplication.class);
            ARVAnalytics.count(application, AnalyticsEvent.SETTING_PAGE_ENTER_CALIBRATION_PAGE);

            showDialog(fragment);
        }
    }

    private void showDialog(final SettingFragment fragment) {
        // Declared final so that both listener callbacks can dismiss this same dialog instance.
        final StitchStateDialog mStitchingPromptDialog = new StitchStateDialog();
        mStitchingPromptDialog.setStitchUI(StrKit.getString(R.string.redress_description), StrKit.getString(R.string.sure), StrKit.getString(R.string.cancel), R.mipmap.all_ic_check, false);
        mStitchingPromptDialog.setStitchStateDialogListener(new StitchStateDialog.StitchStateDialogListener() {
            @Override
            public void onCcdConfirm() {
                // The activity is fetched when confirm is pressed, not when the dialog is built.
                Activity activity = fragment.getActivity();
                Intent intent = new Intent(activity, StitchActivity.class);
                activity.startActivity(intent);
                mStitchingPromptDialog.dismiss();

                // count
                AirApplication application = Singleton.get(AirApplication.class);
                ARVAnalytics.count(application, AnalyticsEvent.SETTING_PAGE_START_CALIBRATION);
            }

            @Override
            public void onCCdCancel() {
                mStitchingPromptDialog.dismiss();
            }
        });
        mStitchingPromptDialog.show(fragment.getActivity().getSupportFragmentManager());
    }
}

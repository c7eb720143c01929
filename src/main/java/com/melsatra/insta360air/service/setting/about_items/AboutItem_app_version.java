/*
 * Row for the app's own version: it shows the installed version as its value and, on tap, sends
 * the running versionName to the upgrade service and shows an upgrade dialog with the reply.
 * Whether the row looks actionable and whether it shows the update tip are both read from the
 * application-wide isNeedAppUpgrade flag, not from the inherited hasAction field. The reply comes
 * back through a subscriber callback, so dialog work is posted with runOnUiThread before it
 * touches the fragment manager.
 */
package com.melsatra.insta360air.service.setting.about_items;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.api.apiresult.upgrade.UpgradeResultData;
import com.melsatra.insta360air.api.packapi.UpgradeApi;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.meta.upgrade.AppVersionComparator;
import com.melsatra.insta360air.ui.setting.AboutActivity;
import com.melsatra.insta360air.util.Applicationkit;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.widget.dialog.EnUpgradeDialog;
import com.melsatra.insta360air.widget.dialog.UpgradeDialog;

public class AboutItem_app_version extends AboutItem {


    private boolean isHasAction = false;

    public AboutItem_app_version() {
        id = Ids.app_version;
    }

    @Override
    public String getPrimaryText() {
        return StrKit.getString(R.string.app_update);
    }

    @Override
    public String getValueText() {
        // The version is read fresh from Applicationkit on each call rather than stored in the
        // inherited valueText field.
        AirApplication app = Singleton.get(AirApplication.class);
        return Applicationkit.getVersion(app);
    }

    @Override
    public void doAction(AboutActivity aboutActivity) {
        checkAPPVersion(aboutActivity);
    }


    /**
     * Overrides the inherited field so that the flag held on the application decides this row's
     * action state each time it is read.
     */
    @Override
    public boolean isHasAction() {
        return AirApplication.getInstance().isNeedAppUpgrade;
    }

    @Override
    public boolean showHasAction() {
        return AirApplication.getInstance().isNeedAppUpgrade;
    }

    /**
     * Returns null when no upgrade is flagged, which is the base class's meaning of no tip.
     */
    @Override
    public String getTip() {
        if (AirApplication.getInstance().isNeedAppUpgrade) {
            return StrKit.getString(R.string.enable_update);
        }
        return null;
    }


    /**
     * Reads this package's versionName from PackageManager, passing flags 0 since only the version
     * is needed, then subscribes to the upgrade request. A NameNotFoundException only prints its
     * stack trace, so no request is made and nothing is shown.
     */
    public void checkAPPVersion(final AboutActivity aboutActivity) {
        try {
            PackageInfo info = aboutActivity.getPackageManager()
                    .getPackageInfo(aboutActivity.getPackageName(), 0);
            UpgradeApi.upgradeApp(info.versionName)
                    .subscribe(new InstaApiSubscriber<UpgradeResultData>() {
                        @Override
                        public void onApiSuccess(final UpgradeResultData upgradeResultData) {
                            Logger.getLogger("checkAPPVersion").i("UpgradeResultData---------" + upgradeResultData.toString());
                            if ("GooglePlay".equals("GooglePlay")) {
                                // Dialog fragments must be shown on the main thread, so creating
                                // and showing the dialog is posted to the UI thread;
                                // setUpgradeResultData gets false as its second argument, the same
                                // value updateAPP passes.
                                aboutActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        EnUpgradeDialog enUpgradeDialog = new EnUpgradeDialog();
                                        enUpgradeDialog.setUpgradeResultData(upgradeResultData, false);
                                        enUpgradeDialog.show(aboutActivity
                                                .getSupportFragmentManager());
                                    }
                                });

                            } else {
                                aboutActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String currentVersion = Applicationkit.getVersion(aboutActivity);
                                        AppVersionComparator comparator = new AppVersionComparator();
                                        int result = comparator.compare(currentVersion, upgradeResultData.version);
                                        if (result < 0) {
                                            updateAPP(upgradeResultData, aboutActivity);
                                            AirApplication.getInstance().isAppUpgradeNeedCheck = false;
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Failures are printed and otherwise dropped, so a failed check leaves
                            // the screen as it was.
                            e.printStackTrace();
                        }
                    });

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the upgrade dialog and counts the visit to the software upgrade page. For a forced
     * upgrade, the stored APP_UPDATE_PROMPT value is set to false before the dialog opens.
     */
    private void updateAPP(UpgradeResultData upgradeResultData, AboutActivity aboutActivity) {
        if (upgradeResultData.forced) {
            AppValue.setAsBoolean("APP_UPDATE_PROMPT", false);
        }
        UpgradeDialog upgradeDialog = new UpgradeDialog();
        upgradeDialog.setUpgradeResultData(upgradeResultData, false);
        upgradeDialog.show(aboutActivity
                .getSupportFragmentManager());
        AirApplication app = Singleton.get(AirApplication.class);
        ARVAnalytics.count(app, AnalyticsEvent.SETTING_PAGE_ENTER_SOFTWARE_UPGRADE_PAGE);
    }

}

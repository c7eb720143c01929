/*
 * Runs the app-version step of the startup check sequence: when the application flag allows it, it
 * sends the installed version to the upgrade API and compares that version with the server's on a
 * successful reply. A newer server version sets the application's upgrade flag and posts events so
 * the red dot and settings views refresh. Every successful reply is stored on the application, and
 * the coordinator is then told this step succeeded, so it can move on or finish.
 */
package com.melsatra.insta360air.check;

import com.melsatra.insta360air.api.apiresult.upgrade.UpgradeResultData;
import com.melsatra.insta360air.api.packapi.UpgradeApi;
import com.melsatra.insta360air.api.support.ApiSubscribe;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.event.RefreshRedDotEvent;
import com.melsatra.insta360air.event.RefreshSettingsEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.meta.upgrade.AppVersionComparator;
import com.melsatra.insta360air.util.Applicationkit;

import org.greenrobot.eventbus.EventBus;

/**
 * app更新检查
 */
public class AirAppUpgradeCheck extends BaseApplicationCheck {

    private AirApplicationCheck mAirApplicationCheck;

    public AirAppUpgradeCheck(AirApplicationCheck airApplicationCheck) {
        mAirApplicationCheck = airApplicationCheck;
    }

    @Override
    public void startCheck() {
        final AirApplication airApplication = AirApplication.getInstance();
        // The whole check is skipped, with no callback to the coordinator, while
        // isAppUpgradeNeedCheck is false.
        if (!airApplication.isAppUpgradeNeedCheck) {
            return;
        }
        String version = Applicationkit.getVersion(airApplication);
        UpgradeApi.upgradeApp(version).subscribe(new ApiSubscribe<UpgradeResultData>() {
            @Override
            public void onApiSuccess(UpgradeResultData upgradeResultData) {
                String localVersion = Applicationkit.getVersion(airApplication);
                String serverVersion = upgradeResultData.version;

                Logger.getLogger("appCheck").d("localVersion", localVersion);
                Logger.getLogger("appCheck").d("serverVersion", serverVersion);

                // A negative comparator result means the local version orders before the server's,
                // so only then is an upgrade flagged; an equal or newer local version leaves
                // isNeedAppUpgrade as it was.
                if (new AppVersionComparator().compare(localVersion, serverVersion) < 0) {
                    airApplication.isNeedAppUpgrade = true;
                    EventBus.getDefault().post(new RefreshRedDotEvent());
                    EventBus.getDefault().post(new RefreshSettingsEvent());
                }
                airApplication.mUpgradeResultData = upgradeResultData;
                airApplication.isAppUpgradeNeedCheck = true;
                //app 更新检查回调
                mAirApplicationCheck.onApplicationCheckSuccess();
                Logger.getLogger("appCheck").d("AirAppUpgradeCheck---------startCheck");
            }
        });

    }
}

/*
 * Runs the firmware update query once for the singleton and hands the result to FirmwareUpgrade.
 * check sends the camera's firmware version to UpgradeApi. On success it stores the result in
 * UpgradeDataCache, sets needNotify and asks the top activity to prompt. reset clears both flags
 * and the cached data, so the next check queries again.
 */
package com.melsatra.insta360air.check;

import com.melsatra.insta360air.api.apiresult.upgrade.FwUpgradeResultData;
import com.melsatra.insta360air.api.packapi.UpgradeApi;
import com.melsatra.insta360air.api.support.ApiSubscribe;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.event.RefreshSettingsEvent;
import com.melsatra.insta360air.service.meta.upgrade.FirmwareVersionComparator;
import com.melsatra.insta360air.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public class FirmwareUpgradeCheck {

    private boolean checked; //是否已检查固件更新

    private boolean needNotify;
    private static FirmwareUpgradeCheck instance;

    /**
     * Lazily creates the shared instance on the first call.
     */
    public static FirmwareUpgradeCheck getInstance() {
        if (instance == null) {
            instance = new FirmwareUpgradeCheck();
        }
        return instance;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * 检测固件更新
     */
    public void check() {
        if (!checked) {
            // Set before the asynchronous request, so repeated calls do nothing until reset, even
            // when the request fails.
            checked = true;
            AirCamera camera = AirCamera.getInstance();
            if (null != camera) {
                String versionName = camera.getCameraInfo().mFirmwareVersionName;
                UpgradeApi.upgradeFirmware(versionName).subscribe(new ApiSubscribe<FwUpgradeResultData>() {
                    @Override
                    public void onApiSuccess(FwUpgradeResultData resultData) {
                        // Re-reads the version in the callback, so the comparison uses the camera
                        // info that is current when the response arrives.
                        String currentVersion = AirCamera.getInstance().getCameraInfo().mFirmwareVersionName;
                        String upgradeVersion = resultData.version;
                        int result = new FirmwareVersionComparator().compare(currentVersion, upgradeVersion); //比较版本
                        // Only a newer offered version is stored on the application, and only then
                        // is a settings refresh event posted.
                        if (result < 0) {
                            AirApplication.getInstance().mFwUpgradeResultData = resultData; //存在固件升级
                            EventBus.getDefault().post(new RefreshSettingsEvent()); //通知刷新
                        }
                        // The result is cached and notify is set even when the version is not
                        // newer; showDialog later decides with its own comparison.
                        UpgradeDataCache.getInstance().setFirmwareUpgradeData(resultData);
                        FirmwareUpgradeCheck.this.needNotify = true;
                        // The top activity must be a BaseActivity, or this cast throws
                        // ClassCastException.
                        BaseActivity activity = (BaseActivity) AirApplication.getInstance().getActivityStack().getTopActivity();
                        new FirmwareUpgrade(activity).tryUpgrade();
                    }
                });
            }
        }
    }

    public boolean isNeedNotify() {
        return needNotify;
    }

    public void setNeedNotify(boolean needNotify) {
        this.needNotify = needNotify;
    }

    /**
     * Also drops the cached offer, so showDialog finds no data until the next successful check.
     */
    public void reset() {
        checked = false;
        needNotify = false;
        UpgradeDataCache.getInstance().setFirmwareUpgradeData(null);
    }
}

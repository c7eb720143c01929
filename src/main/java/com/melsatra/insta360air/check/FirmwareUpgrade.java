/*
 * Decides whether an activity shows a firmware upgrade prompt after FirmwareUpgradeCheck has
 * cached a result. tryUpgrade acts only when the activity is a MainActivity and the check's notify
 * flag is set. showDialog then compares the camera's firmware version with the cached offer. It
 * either shows a forced dialog or hands off to the activity's app upgrade path, and clears the
 * flag afterward.
 */
package com.melsatra.insta360air.check;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.apiresult.upgrade.FwUpgradeResultData;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.service.meta.upgrade.FirmwareVersionComparator;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.home.MainActivity;
import com.melsatra.insta360air.widget.dialog.FwUpgradeDialog;

public class FirmwareUpgrade {

    private BaseActivity activity;

    public FirmwareUpgrade(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * 尝试进行固件升级提示
     */
    public void tryUpgrade() {
        if (activity instanceof MainActivity) {
            if(FirmwareUpgradeCheck.getInstance().isNeedNotify()){
                showDialog();
            }
        }
    }

    /**
     * 显示固件升级对话框
     */
    private void showDialog() {
        UpgradeDataCache cache = UpgradeDataCache.getInstance();
        FwUpgradeResultData data = cache.getFirmwareUpgradeData();
        if (data != null) {
            boolean needForceUpgradeFirmware = false;

            String currentVersion = AirCamera.getInstance().getCameraInfo().mFirmwareVersionName;
            String upgradeVersion = data.version;
            // A negative result means the camera's version is older than the offered one.
            int result = new FirmwareVersionComparator().compare(currentVersion, upgradeVersion);

            //判断是否需要强制升级固件
            if (result < 0 && data.forced) {
                needForceUpgradeFirmware = true;
            }

            if (needForceUpgradeFirmware) {
                force();
            } else {
                //判断是否需要升级app
                if (AirApplication.getInstance().isAppUpgradeNeedCheck) {
                    activity.tryUpgrade();
                }
            }
            // Cleared in both branches, so the prompt runs once per check. When no data is cached,
            // the flag stays set and a later tryUpgrade tries again.
            FirmwareUpgradeCheck.getInstance().setNeedNotify(false);
        }
    }

    /**
     * Shows the upgrade dialog with the fw_upgrade_title and app_down_net_promp strings on the
     * activity's support fragment manager. It is public, so callers can show it without the
     * version test.
     */
    public void force() {
        FwUpgradeDialog fwUpgradeDialog = new FwUpgradeDialog();
        fwUpgradeDialog.setDialogUI(
                AirApplication.getInstance().getString(R.string.fw_upgrade_title),
                AirApplication.getInstance().getString(R.string.app_down_net_promp),
                true
        );
        fwUpgradeDialog.show(activity.getSupportFragmentManager());
    }
}

/*
 * Process-wide holder for the latest app and firmware upgrade results, shared through one
 * instance; each value is null until its setter is called, and a later set replaces it.
 */
package com.melsatra.insta360air.check;

import com.melsatra.insta360air.api.apiresult.upgrade.FwUpgradeResultData;
import com.melsatra.insta360air.api.apiresult.upgrade.UpgradeResultData;

public class UpgradeDataCache {

    private static UpgradeDataCache instance;
    private UpgradeResultData appUpgradeData;
    private FwUpgradeResultData firmwareUpgradeData;

    public static UpgradeDataCache getInstance() {
        // The instance is made on the first getInstance call, without locking.
        if (instance == null)
            instance = new UpgradeDataCache();
        return instance;
    }

    public UpgradeResultData getAppUpgradeData() {
        return appUpgradeData;
    }

    public void setAppUpgradeData(UpgradeResultData appUpgradeData) {
        this.appUpgradeData = appUpgradeData;
    }

    public FwUpgradeResultData getFirmwareUpgradeData() {
        return firmwareUpgradeData;
    }

    public void setFirmwareUpgradeData(FwUpgradeResultData firmwareUpgradeData) {
        this.firmwareUpgradeData = firmwareUpgradeData;
    }
}

/*
 * Wraps an UpgradeResultData given at construction; a getter exposes it and there is no setter, so
 * it cannot be replaced later.
 */
package com.melsatra.insta360air.event;

import com.melsatra.insta360air.api.apiresult.upgrade.UpgradeResultData;

public class CheckFwVersionEvent {

    private UpgradeResultData upgradeResultData;

    public CheckFwVersionEvent(UpgradeResultData upgradeResultData) {
        this.upgradeResultData = upgradeResultData;
    }

    public UpgradeResultData getUpgradeResultData() {
        return upgradeResultData;
    }
}

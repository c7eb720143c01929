/*
 * Marker event with an empty constructor and no data fields.
 */
package com.melsatra.insta360air.event;

public class CheckAppVersionEvent {

    /**
     * 检查APP新版本升级
     */
    public CheckAppVersionEvent() {
    }
}

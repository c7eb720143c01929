/*
 * Empty marker event; its type is the entire payload here.
 */
package com.melsatra.insta360air.event;

public class CheckAccessibilityEvent {
    /**
     * 检查开启无障碍服务是否开启
     */
}

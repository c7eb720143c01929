/*
 * Holds no data; receivers act on the event type alone.
 */
package com.melsatra.insta360air.event;

public class AfterActivationCheckEvent {

    /**
     * 通知激活动作发生的事件
     */

}

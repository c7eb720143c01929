/*
 * Marker event with no fields; only its type is delivered.
 */
package com.melsatra.insta360air.event;

public class ManualFixedEvent {

    /**
     * 通知相机进行过一次手动矫正
     */

}

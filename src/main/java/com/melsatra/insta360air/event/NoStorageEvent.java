/*
 * Fieldless marker event; subscribers react to the type itself.
 */
package com.melsatra.insta360air.event;

public class NoStorageEvent {

    /**
     * 通知没有可用空间
     */

}

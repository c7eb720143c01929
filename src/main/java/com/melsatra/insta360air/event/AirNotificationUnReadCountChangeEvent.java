/*
 * Declares no members and no superclass, so an instance carries only its type.
 */
package com.melsatra.insta360air.event;

public class AirNotificationUnReadCountChangeEvent {

}

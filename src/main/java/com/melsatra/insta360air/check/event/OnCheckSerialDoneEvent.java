/*
 * Fieldless event type; posting it carries no information beyond its class.
 */
package com.melsatra.insta360air.check.event;

public class OnCheckSerialDoneEvent {
}

/*
 * Empty class with no state; only its type carries any meaning.
 */
package com.melsatra.insta360air.event;

public class DirectEnterCaptureEvent {
}

/*
 * Empty class with no state; its type is the only signal.
 */
package com.melsatra.insta360air.event;

public class SwitchToGalleryEvent {
}

package com.melsatra.insta360air.event;

/**
 * Carries no data; receivers recompute the dot state themselves.
 */
public class RefreshRedDotEvent {
}

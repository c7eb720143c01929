package com.melsatra.insta360air.event;

/**
 * Carries no data; the type alone asks receivers to refresh.
 */
public class RefreshSettingsEvent {
}

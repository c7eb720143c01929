package com.melsatra.insta360air.event;

/**
 * ExportToLocalSuccessEvent
 */

public class ExportToLocalSuccessEvent {
}

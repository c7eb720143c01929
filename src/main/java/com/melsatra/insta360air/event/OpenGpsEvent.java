package com.melsatra.insta360air.event;

/**
 * 打开GPS
 */

public class OpenGpsEvent {
}

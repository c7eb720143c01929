/*
 * Holds no data at all; only its class identity can matter.
 */
package com.melsatra.insta360air.event;

public class FbBindEvent {}

/*
 * Empty marker event class with no fields or behaviour.
 */
package com.melsatra.insta360air.camera.event;

public class PreviewSteamOpenEvent {}

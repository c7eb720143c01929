/*
 * Process-wide holder for the OnLiveStartEvent shared by LiveManager and FacebookPlatform.
 * getInstance() creates the single instance on its first call, and getLocal() replaces the held
 * event with the one OnLiveStartEvent.getLocal loads for a capture mode.
 */
package com.melsatra.insta360air.live;

import android.content.Context;

import com.melsatra.insta360air.event.OnLiveStartEvent;
import com.melsatra.insta360air.service.AirCaptureManager;

public class LivePlatformManager {
    private static LivePlatformManager instance;

    private OnLiveStartEvent onLiveStartEvent;

    public static LivePlatformManager getInstance() {
        if (instance == null) instance = new LivePlatformManager();
        return instance;
    }

    public OnLiveStartEvent getOnLiveStartEvent() {
        return onLiveStartEvent;
    }

    public void setOnLiveStartEvent(OnLiveStartEvent onLiveStartEvent) {
        this.onLiveStartEvent = onLiveStartEvent;
    }

    void getLocal(Context context, AirCaptureManager.CaptureMode captureMode) {
        getInstance().setOnLiveStartEvent(OnLiveStartEvent.getLocal(context, captureMode));
    }
}

package com.melsatra.insta360air.event;

/**
 * 暂停播放器事件
 */

public class PlayerPauseEvent {
}

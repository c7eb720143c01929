package com.melsatra.insta360air.event;

/**
 * 恢复播放器事件
 */

public class PlayerResumeEvent {
}

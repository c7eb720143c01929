package com.melsatra.insta360air.event;

/**
 * 样例视频下载网络错误
 */
public class SampleVideoDownloadNetErrorEvent {
}

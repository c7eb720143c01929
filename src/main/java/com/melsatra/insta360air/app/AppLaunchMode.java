/*
 * Integer codes telling whether the app was started manually or from the camera.
 */
package com.melsatra.insta360air.app;

public interface AppLaunchMode {
    int MANUAL_LAUNCH = 0; //从桌面启动图标启动
    int CAMERA_LAUNCH = 1; //从相机启动
}

/*
 * Marker event with no fields; the type itself is the message.
 */
package com.melsatra.insta360air.event;

public class VideoRecordCameraDetached {

    /**
     * 录像（包括直播）过程中拔掉相机
     */
}

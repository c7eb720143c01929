/*
 * Holds one activation flag for the whole process: getInstance lazily creates a single shared
 * object, and setActive and isActive write and read its boolean, which starts as false.
 */
package com.melsatra.insta360air.service.camera.device;

//检查是否激活
public class ActiveManager {

    private static ActiveManager instance;
    private boolean isActive;

    public static ActiveManager getInstance() {

        if (instance == null) {
            instance = new ActiveManager();
        }

        return instance;

    }


    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {

        isActive = active;
    }

}

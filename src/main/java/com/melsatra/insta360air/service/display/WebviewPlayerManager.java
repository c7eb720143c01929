/*
 * Keeps one shared UserShare in a lazily created single instance, so a value set by one caller can
 * be read back by another.
 */
package com.melsatra.insta360air.service.display;

import com.melsatra.insta360air.model.UserShare;

public class WebviewPlayerManager {

    private static WebviewPlayerManager instance;
    private UserShare userShare;

    public static WebviewPlayerManager getInstance() {
        if (instance == null) {
            instance = new WebviewPlayerManager();
        }
        return instance;
    }

    public UserShare getUserShare() {
        return userShare;
    }

    public void setUserShare(UserShare userShare) {
        this.userShare = userShare;
    }

}

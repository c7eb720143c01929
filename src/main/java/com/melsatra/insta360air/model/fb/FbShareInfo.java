/*
 * Carries the same data as FbLiveInfo under a separate type; each constructor passes straight
 * through, so shareTo and userId are set exactly as there.
 */
package com.melsatra.insta360air.model.fb;

import org.json.JSONObject;

public class FbShareInfo extends FbLiveInfo {

    public FbShareInfo(JSONObject object) {
        super(object);
    }

    public FbShareInfo(String videoTitle, Page selectedPage) {
        super(videoTitle, selectedPage);
    }

    public FbShareInfo(String videoTitle, Group selectedGroup) {
        super(videoTitle, selectedGroup);
    }

    public FbShareInfo(String videoTitle, TimeLine timeLine) {
        super(videoTitle, timeLine);
    }
}

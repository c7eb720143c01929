/*
 * Stores the privacy setting of a timeline share as a privacyId, expected to be one of the three
 * string constants, together with a display name. It converts to and from org.json for FbLiveInfo.
 */
package com.melsatra.insta360air.model.fb;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeLine implements Serializable {

    public static final String EVERYONE = "0";
    public static final String FRIENDS = "1";
    public static final String SELF = "2";

    private String privacyName;
    private String privacyId;

    public TimeLine(String privacyId, String privacyName) {
        this.privacyId = privacyId;
        this.privacyName = privacyName;
    }

    /**
     * An unrecognised id such as "5" is replaced by EVERYONE with the app's localised
     * world-privacy label, and the stored name is ignored. A missing privacyId key leaves both
     * fields null. A valid id with no privacyName sets the id and leaves the name null.
     */
    TimeLine(JSONObject object) {
        try {
            String temp = object.getString("privacyId");
            if (temp.equals(EVERYONE) || temp.equals(FRIENDS) || temp.equals(SELF)) {
                privacyId = temp;
                privacyName = object.getString("privacyName");
            } else {
                privacyId = EVERYONE;
                privacyName = AirApplication.getInstance().getString(R.string.privacy_world);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("privacyId", privacyId);
            object.put("privacyName", privacyName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public String getPrivacyId() {
        return privacyId;
    }

    public void setPrivacyId(String privacyId) {
        this.privacyId = privacyId;
    }

    public String getPrivacyName() {
        return privacyName;
    }

    public void setPrivacyName(String privacyName) {
        this.privacyName = privacyName;
    }
}

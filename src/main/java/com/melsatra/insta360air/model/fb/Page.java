package com.melsatra.insta360air.model.fb;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A Facebook page the user manages, as listed by the Graph API's /{user}/accounts; live videos and
 * posts to a page are made with the page's own access token. userId is the managing user.
 */
public class Page implements Serializable {

    private String id;
    private String name;
    /**
     * The page's own token, not the user's. Posting to a page with the user token targets the
     * wrong identity.
     */
    private String accessToken;
    private String userId;

    /**
     * Reads a Graph API page entry or the JSON written by toJson; id and name are required.
     */
    public Page(JSONObject object) throws JSONException {
        // getString throws JSONException when id or name is missing.
        id = object.getString("id");
        name = object.getString("name");
        // Read under the Graph API's key, which toJson writes too, so saved pages read back the
        // same way.
        accessToken = object.optString("access_token", null);
        // Missing in Graph API entries, so it is null until setUserId.
        userId = object.optString("userId", null);
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("name", name);
            // A null token or userId leaves its key out, and it reads back as null.
            object.put("access_token", accessToken);
            object.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

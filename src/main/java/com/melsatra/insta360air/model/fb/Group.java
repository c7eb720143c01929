package com.melsatra.insta360air.model.fb;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A Facebook group of the user, as listed by the Graph API's /{user}/groups. userId is the member
 * who posts to it.
 */
public class Group implements Serializable {

    private String id;
    private String name;
    private String userId;

    /**
     * Reads a Graph API group entry or the JSON written by toJson; id and name are required.
     */
    public Group(JSONObject object) throws JSONException {
        // getString throws JSONException when id or name is missing.
        id = object.getString("id");
        name = object.getString("name");
        // Graph API entries have no userId, so it reads as null until setUserId.
        userId = object.optString("userId", null);
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("name", name);
            // org.json removes a key when it is put with null, so a null userId is left out and
            // reads back as null.
            object.put("userId", userId);
        } catch (JSONException e) {
            // Putting strings under fixed names does not throw; the catch only satisfies the
            // checked exception.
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

/*
 * Holds a social-network user profile parsed from an org.json object and re-exported as a fastjson
 * object. The constructor copies each key that is present into its field and leaves absent ones
 * null, or false for verified. getExtraJson later emits every non-null field except the id, which
 * callers read separately through getId. The two JSON libraries meet in age_range, which is
 * rebuilt as a fastjson object.
 */
package com.melsatra.insta360air.model.fb;

import com.alibaba.fastjson.JSONObject;

public class FbBindingProfile {

    String mId;
    String mName;
    String mFirst_name;
    String mLast_name;
    /**
     * Rebuilt from the incoming age_range with only its integer min and max keys, so any other
     * keys in that object are dropped.
     */
    JSONObject mAge_range;
    String mLink;
    String mGender;
    String mLocale;
    String mTimezone;
    String mUpdated_time;
    boolean mVerified;

    public FbBindingProfile(org.json.JSONObject obj) {
        // Any exception ends parsing at the key that raised it, for example a key whose value has
        // the wrong type. Fields read before that key keep their values, every later field stays
        // unset, and no error reaches the caller.
        try {
            if (obj.has("id")) {
                mId = obj.getString("id");
            }
            if (obj.has("name")) {
                mName = obj.getString("name");
            }
            if (obj.has("first_name")) {
                mFirst_name = obj.getString("first_name");
            }
            if (obj.has("last_name")) {
                mLast_name = obj.getString("last_name");
            }
            // An age_range that is present but empty still yields an empty object here rather than
            // null, so getExtraJson writes it.
            if (obj.has("age_range")) {
                org.json.JSONObject age = obj.getJSONObject("age_range");
                mAge_range = new JSONObject();
                if (age.has("min")) {
                    int min = age.getInt("min");
                    mAge_range.put("min", min);
                }
                if (age.has("max")) {
                    int max = age.getInt("max");
                    mAge_range.put("max", max);
                }
            }
            if (obj.has("link")) {
                mLink = obj.getString("link");
            }
            if (obj.has("gender")) {
                mGender = obj.getString("gender");
            }
            if (obj.has("locale")) {
                mLocale = obj.getString("locale");
            }
            if (obj.has("timezone")) {
                mTimezone = obj.getString("timezone");
            }
            if (obj.has("updated_time")) {
                mUpdated_time = obj.getString("updated_time");
            }
            if (obj.has("verified")) {
                mVerified = obj.getBoolean("verified");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the profile without its id. For example, input {"id":"7","name":"A"} gives
     * {"name":"A","verified":false}, because verified is written even when the key was absent.
     */
    public JSONObject getExtraJson() {
        JSONObject object = new JSONObject();
        try {
            if (mName != null) {
                object.put("name", mName);
            }
            if (mFirst_name != null) {
                object.put("first_name", mFirst_name);
            }
            if (mLast_name != null) {
                object.put("last_name", mLast_name);
            }
            if (mAge_range != null) {
                object.put("age_range", mAge_range);
            }
            if (mLink != null) {
                object.put("link", mLink);
            }
            if (mGender != null) {
                object.put("gender", mGender);
            }
            if (mLocale != null) {
                object.put("locale", mLocale);
            }
            if (mTimezone != null) {
                object.put("timezone", mTimezone);
            }
            if (mUpdated_time != null) {
                object.put("updated_time", mUpdated_time);
            }
            object.put("verified", mVerified);
        } catch (Exception e) {

        }
        return object;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getFirst_name() {
        return mFirst_name;
    }

    public String getLast_name() {
        return mLast_name;
    }

    public JSONObject getAge_range() {
        return mAge_range;
    }

    public String getLink() {
        return mLink;
    }

    public String getGender() {
        return mGender;
    }

    public String getLocale() {
        return mLocale;
    }

    public String getTimezone() {
        return mTimezone;
    }

    public String getUpdated_time() {
        return mUpdated_time;
    }

    public boolean isVerified() {
        return mVerified;
    }

    @Override
    public String toString() {
        return "FbBindingProfile{" +
                "mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                ", mFirst_name='" + mFirst_name + '\'' +
                ", mLast_name='" + mLast_name + '\'' +
                ", mAge_range=" + mAge_range +
                ", mLink='" + mLink + '\'' +
                ", mGender='" + mGender + '\'' +
                ", mLocale='" + mLocale + '\'' +
                ", mTimezone='" + mTimezone + '\'' +
                ", mUpdated_time='" + mUpdated_time + '\'' +
                ", mVerified=" + mVerified +
                '}';
    }
}

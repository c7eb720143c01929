/*
 * Holds one logo choice as a type, an id, an angle, a rotation and an alpha, with setters for the
 * last three. The JSON constructor reads the same four keys that toString writes, so a saved
 * string can be turned back into a Logo as long as the caller supplies the type, which the JSON
 * does not hold. The two resource lookups map built-in ids to mipmap thumbnails and drawables, and
 * for some ids they pick a Chinese or an English asset from the current app language.
 */
package com.melsatra.insta360air.ui.setting.logo;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.service.AirLanguageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Logo {
    /**
     * toJason never writes this field, so each reload from JSON has to get it from the caller.
     */
    private LogoType mType;

    private String mLogoId;

    private int mAngle;

    private int mRotation;

    private float mAlpha;

    public enum LogoType {
        INSTA,
        CUSTOM,
        NONE;
    }

    /**
     * Starts with angle 50, rotation 0 and alpha 1.
     */
    public Logo(LogoType type, String logoId) {
        mType = type;
        mLogoId = logoId;
        mAngle = 50;
        mRotation = 0;
        mAlpha = 1f;
    }

    /**
     * Keys are read in order. If one is missing or has the wrong type, the exception is printed
     * and does not reach the caller; fields read before it keep their values and the rest stay at
     * Java defaults (null, 0, 0f).
     */
    public Logo(LogoType type, JSONObject json) {
        try {
            mType = type;
            mLogoId = json.getString("logoId");
            mAngle = json.getInt("angle");
            mRotation = json.getInt("rotation");
            mAlpha = (float) json.getDouble("alpha");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Logo(LogoType type, String logoId, int angle, int rotation, float alpha) {
        mType = type;
        mLogoId = logoId;
        mAngle = angle;
        mRotation = rotation;
        mAlpha = alpha;
    }

    public String getLogoId() {
        return mLogoId;
    }

    public int getAngle() {
        return mAngle;
    }

    public void setAngle(int angle) {
        mAngle = angle;
    }

    public int getRotation() {
        return mRotation;
    }

    public void setRotation(int rotation) {
        mRotation = rotation;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public boolean isCustomLogo() {
        return mType == LogoType.CUSTOM;
    }

    /**
     * Any id not listed, custom ids included, returns 0. A null id throws NullPointerException
     * from the String switch.
     */
    public int getLogoThumbnailResId() {
        int resId = 0;
        switch (mLogoId) {
            case "default_logo_none":
                resId = R.mipmap.setting_ic_logonone_en;
                break;
            case "default_logo_air_logo_baby":
                resId = R.mipmap.setting_ic_logobaby;
                break;
            case "default_logo_air_logo_black":
                resId = R.mipmap.setting_ic_logoblack_en;
                break;
            case "default_logo_air_logo_white":
                resId = R.mipmap.setting_ic_logowhite_en;
                break;
            case "default_logo_black":
                resId = R.mipmap.setting_ic_black;
                break;
            case "default_logo_white":
                resId = R.mipmap.setting_ic_white;
                break;
        }
        return resId;
    }

    /**
     * default_logo_none has no case here, unlike the thumbnail lookup, so it returns 0 like any
     * unknown id. The language is checked on every call, so the black and white Air logos switch
     * between the _zh and _en drawables without building a new Logo.
     */
    public int getLogoResId() {
        int resId = 0;
        boolean isZh = AirLanguageManager.getInstance().isCurrentLanguage("中文");
        switch (mLogoId) {
            case "default_logo_air_logo_baby":
                resId = R.drawable.airlogo_baby;
                break;
            case "default_logo_air_logo_black":
                resId = isZh ? R.drawable.airlogo_black_zh : R.drawable.airlogo_black_en;
                break;
            case "default_logo_air_logo_white":
                resId = isZh ? R.drawable.airlogo_white_zh : R.drawable.airlogo_white_en;
                break;
            case "default_logo_black":
                resId = R.drawable.logo_black;
                break;
            case "default_logo_white":
                resId = R.drawable.logo_white;
                break;
        }
        return resId;
    }

    @Override
    public String toString() {
        return toJason().toString();
    }

    /**
     * Alpha is written as a float and read back with getDouble, then narrowed by the JSON
     * constructor.
     */
    private JSONObject toJason() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("logoId", mLogoId);
            jsonObject.put("angle", mAngle);
            jsonObject.put("rotation", mRotation);
            jsonObject.put("alpha", mAlpha);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}

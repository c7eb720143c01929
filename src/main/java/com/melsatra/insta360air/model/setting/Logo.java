/*
 * Describes the logo setting: which logo it is (a built-in id or a custom one), plus its angle,
 * rotation and alpha, and maps built-in ids to image resources. A Logo is built from defaults,
 * from explicit values, or from a JSON object whose keys match what toString writes. A saved logo
 * is restored by passing that JSON together with its type.
 */
package com.melsatra.insta360air.model.setting;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.service.AirLanguageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Logo {

    /**
     * Kind of logo; within this class only CUSTOM is tested, by isCustomLogo.
     */
    public enum LogoType {
        INSTA, CUSTOM, NONE
    }

    private LogoType mType;
    private String mLogoId;
    private int mAngle;
    private int mRotation;
    private float mAlpha;

    /**
     * New logos start with angle 50, rotation 0 and alpha 1.
     */
    public Logo(LogoType type, String logoId) {
        mType = type;
        mLogoId = logoId;
        mAngle = 50;
        mRotation = 0;
        mAlpha = 1F;
    }

    /**
     * The type is not in the JSON and must be supplied separately. Keys are read in order. If one
     * is missing, the JSONException is printed and later fields keep Java defaults: a missing
     * "rotation" leaves both rotation and alpha at 0.
     */
    public Logo(LogoType type, JSONObject value) {
        try {
            mType = type;
            mLogoId = value.getString("logoId");
            mAngle = value.getInt("angle");
            mRotation = value.getInt("rotation");
            mAlpha = (float) value.getDouble("alpha");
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
     * Maps a built-in id to its settings thumbnail. Any other id, such as a custom logo's, gives
     * 0, and a null id throws NullPointerException in the string switch.
     */
    public int getLogoThumbnailResId() {
        int resId = 0;
        switch (mLogoId) {
            case "default_logo_white":
                resId = R.mipmap.setting_ic_white;
                break;
            case "default_logo_black":
                resId = R.mipmap.setting_ic_black;
                break;
            case "default_logo_air_logo_white":
                resId = R.mipmap.setting_ic_logowhite_en;
                break;
            case "default_logo_air_logo_black":
                resId = R.mipmap.setting_ic_logoblack_en;
                break;
            case "default_logo_air_logo_baby":
                resId = R.mipmap.setting_ic_logobaby;
                break;
            case "default_logo_none":
                resId = R.mipmap.setting_ic_logonone_en;
                break;
            default:
                break;
        }
        return resId;
    }

    /**
     * Maps a built-in id to the drawable shown as the logo, choosing the zh or en variant of the
     * two air-logo images from the current language. Ids with no case, including
     * "default_logo_none", give 0.
     */
    public int getLogoResId() {
        int resId = 0;
        boolean isZh = AirLanguageManager.getInstance().isCurrentLanguage("\u4e2d\u6587");
        switch (mLogoId) {
            case "default_logo_white":
                resId = R.drawable.logo_white;
                break;
            case "default_logo_black":
                resId = R.drawable.logo_black;
                break;
            case "default_logo_air_logo_white":
                resId = isZh ? R.drawable.airlogo_white_zh : R.drawable.airlogo_white_en;
                break;
            case "default_logo_air_logo_black":
                resId = isZh ? R.drawable.airlogo_black_zh : R.drawable.airlogo_black_en;
                break;
            case "default_logo_air_logo_baby":
                resId = R.drawable.airlogo_baby;
                break;
            default:
                break;
        }
        return resId;
    }

    @Override
    public String toString() {
        return toJason().toString();
    }

    /**
     * Writes the four values the JSON constructor reads. The type is left out, so the toString
     * output alone does not show whether the logo is custom.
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

/*
 * Base class for one row of the settings list. It holds the row's id, texts, type, and enabled and
 * value-active flags, and supplies do-nothing defaults that subclasses override for value text,
 * update markers and switch state. Every subclass must implement doAction(SettingFragment); the
 * doAction(Activity) overload is a no-op unless overridden.
 */
package com.melsatra.insta360air.service.setting.setting_items;

import android.app.Activity;
import android.widget.CompoundButton;

import com.melsatra.insta360air.ui.setting.SettingFragment;

public abstract class SettingItem {

    /**
     * Row kinds stored in type; an int field left unset is 0, which matches TYPE_NO_ACTION.
     */
    public static final int TYPE_NO_ACTION = 0;
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_SWITCHER = 2;

    protected Integer id;
    protected String primaryText;
    protected String subText;
    protected int type;
    protected boolean enabled = true;
    protected boolean valueActive = true;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public void setPrimaryText(String primaryText) {
        this.primaryText = primaryText;
    }

    public String getSubText() {
        return subText;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    /**
     * Null by default, meaning no value text is supplied.
     */
    public String getValueText() {
        return null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isValueActive() {
        return valueActive;
    }

    public void setValueActive(boolean valueActive) {
        this.valueActive = valueActive;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean hasUpdate() {
        return false;
    }

    public boolean isChecked() {
        return false;
    }

    /**
     * Ignores the new state by default; switch rows override it to persist the value.
     */
    public void setChecked(CompoundButton buttonView, boolean isChecked) {
    }

    public abstract void doAction(SettingFragment fragment);

    /**
     * Lets callers that hold only an Activity trigger the row; the web page rows route their
     * fragment action through it.
     */
    public void doAction(Activity activity) {

    }

    /**
     * Row ids, all distinct, grouped into blocks starting at 0, 16, 32 and 48.
     */
    public interface Ids {
        int login = 0;
        int user_share = 1;
        int facebook_binding = 2;
        int weibo_binding = 3;
        int auto_stop = 16;
        int stitching_problem = 17;
        int seamless = 18;
        int shutter_voice = 19;
        int logo_choice = 20;
        int storage_location = 21;
        int language = 32;
        int fb_youtube_share_quality = 33;
        int image_share_quality = 34;
        int clear_cache = 35;
        int screen_reverse = 36;
        int community = 37;
        int about = 48;
        int live = 49;

        int instruction_beginner = 50;
        int instruction_advanced = 51;
        int question_and_feedback = 52;

    }
}

/*
 * Base type for one row on the About screen. Each subclass sets its id from Ids, supplies a label
 * and value text, and decides in doAction what a tap does with the AboutActivity passed in.
 * hasAction starts true and getTip returns null unless a subclass overrides them, so by default a
 * row is tappable and has no tip.
 */
package com.melsatra.insta360air.service.setting.about_items;

import com.melsatra.insta360air.ui.setting.AboutActivity;

public abstract class AboutItem {

    /**
     * Row ids numbered 0 through 4; each subclass constructor assigns one of them to id.
     */
    public interface Ids {
        int serial = 0;
        int firmware = 1;
        int app_version = 2;
        int purchase = 3;
        int contact = 4;
    }

    protected Integer id;
    protected String primaryText;
    protected String valueText;
    protected boolean hasAction = true;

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

    public String getValueText() {
        return valueText;
    }

    public void setValueText(String valueText) {
        this.valueText = valueText;
    }

    public abstract void doAction(AboutActivity aboutActivity);

    public boolean showHasAction() {
        return hasAction;
    }

    public boolean isHasAction() {
        return hasAction;
    }

    public void setHasAction(boolean show) {
        this.hasAction = show;
    }

    public String getTip() {
        return null;
    }

}

package com.melsatra.insta360air.service.setting.contact_items;

import com.melsatra.insta360air.ui.setting.ContactUsActivity;

/**
 * Base for one row of the contact screen: a label resource and an optional value text. A row with
 * no value text shows an arrow instead. Tapping a row runs doAction.
 */
public abstract class ContactItem {

    /**
     * An Integer, so a row whose constructor sets no id reads null rather than 0.
     */
    protected Integer id;
    protected int primaryTextResId;
    /**
     * When this is null, the row shows an arrow instead of a value.
     */
    protected String valueText;

    public Integer getId() {
        return id;
    }

    public int getPrimaryTextResId() {
        return primaryTextResId;
    }

    public String getValueText() {
        return valueText;
    }

    public abstract void doAction(ContactUsActivity contactUsActivity);

}

/*
 * Extra sections of the share editor, each with a localized title.
 */
package com.melsatra.insta360air.service.share;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.util.StrKit;

public enum ShareEditExtra {

    Animation(R.string.template_animation),
    Description(R.string.describe),
    Accessibility(R.string.shareto);

    private Integer titleResId;

    ShareEditExtra(Integer titleResId) {
        this.titleResId = titleResId;
    }

    public String getTitle() {
        // Looks up the string each time it is called, so the title follows the current locale.
        return StrKit.getString(titleResId);
    }
}

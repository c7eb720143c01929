/*
 * Carries one public Locale, assigned by the constructor without checks.
 */
package com.melsatra.insta360air.event;

import java.util.Locale;

public class SwitchLanguageEvent {

    public Locale locale;

    public SwitchLanguageEvent(Locale locale) {
        this.locale = locale;
    }

}

package com.melsatra.insta360air.analytics.param;

import com.melsatra.insta360air.model.Location;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.service.meta.LocationManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;

/**
 * Helpers for the analytics parameter classes, whose public fields are the event's keys.
 */
public class ParamUtil {

    /**
     * One entry per public, non-static field of param, its own and inherited, with the value as
     * text; fields that are null are left out.
     */
    public static HashMap<String, String> toMap(Object param) {
        HashMap<String, String> map = new HashMap<>();
        // getFields lists only public fields, inherited ones included, so private and protected
        // fields never reach the map.
        for (Field field : param.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(param);
                if (value != null) {
                    // The value is stored as its toString text, e.g. the int 3 becomes "3".
                    map.put(field.getName(), String.valueOf(value));
                }
            } catch (IllegalAccessException e) {
                // A field that can't be read is left out, and the rest of the map is still
                // returned.
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * CHINA or OTHERS: from the location the server looked up, or, before that is known, from the
     * phone's region setting.
     */
    public static String getLocaleName() {
        Location location = LocationManager.getInstance().getLocation();
        if (location != null) {
            return location.getLocale();
        }
        // Only the country code is compared, so a phone whose region is CN gives LOCALE_CHINA
        // whatever its language.
        return Locale.CHINA.getCountry().equals(Locale.getDefault().getCountry()) ? Location.LOCALE_CHINA : Location.LOCALE_OTHERS;
    }

    /**
     * The language chosen in the app's settings, as its abbreviation.
     */
    public static String getSystemLanguage() {
        return AirLanguageManager.getInstance().getCurrentLanguageAbbreviation();
    }
}

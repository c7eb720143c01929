/*
 * Maps filters to saved names and back. getFilterName checks for a beautify filter first, then
 * looks the exact class up in STYLE_FILTERS. getFilterByName parses the beautify level, or picks
 * the style filter from a switch. The table and the switch hold the same fourteen names, so a name
 * added to one must be added to the other or it will not read back.
 */
package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.GPUImageSketchFilter;

/**
 * The names under which filters are saved in a work's extra data, and back. A style filter is
 * saved by a fixed name (not its class name, which a shrinker may change); a beautify filter as
 * "Beautify" plus its level 1 to 5. "none", an empty or an unknown name gives no filter.
 */
public class FilterNameUtils {

    private static final String BEAUTIFY = "Beautify";
    private static final int BEAUTIFY_LEVELS = 5;

    /**
     * Pairs of saved name and filter class, read only by getFilterName. Classes are compared with
     * ==, so a subclass of a listed filter does not get the listed name.
     */
    private static final Object[][] STYLE_FILTERS = {
            {"Amaro", FWAmaroFilter.class},
            {"Brannan", FWBrannanFilter.class},
            {"Earlybird", FWEarlybirdFilter.class},
            {"Hefe", FWHefeFilter.class},
            {"Hudson", FWHudsonFilter.class},
            {"Inkwell", FWInkwellFilter.class},
            {"Rise", FWRiseFilter.class},
            {"Sierra", FWSierraFilter.class},
            {"Sutro", FWSutroFilter.class},
            {"Toaster", FWToasterFilter.class},
            {"Valencia", FWValenciaFilter.class},
            {"Walden", FWWaldenFilter.class},
            {"XproII", FWXproIIFilter.class},
            {"Sketch", GPUImageSketchFilter.class},
    };

    /**
     * The filter must not be null: a non-beautify filter has getClass() called on it.
     */
    public static String getFilterName(GPUImageFilter filter) {
        if (filter instanceof BeautifyTypeFilter) {
            // getType() counts from 0, so type 0 is saved as "Beautify1" and type 4 as
            // "Beautify5".
            return BEAUTIFY + (((BeautifyTypeFilter) filter).getType() + 1);
        }
        for (Object[] entry : STYLE_FILTERS) {
            if (entry[1] == filter.getClass()) {
                return (String) entry[0];
            }
        }
        // Any other filter gets its simple class name, which getFilterByName has no case for
        // unless it equals a listed name, so it reads back as null.
        return filter.getClass().getSimpleName();
    }

    public static GPUImageFilter getFilterByName(Context context, String name) {
        if (name == null || name.isEmpty() || name.equals("none")) {
            return null;
        }
        if (name.startsWith(BEAUTIFY)) {
            try {
                // "Beautify3" gives level 3 and type 2. "Beautify" alone or "BeautifyX" throws and
                // gives null. "Beautify0" and "Beautify6" parse but are out of range, so they also
                // give null.
                int level = Integer.parseInt(name.substring(BEAUTIFY.length()));
                return level >= 1 && level <= BEAUTIFY_LEVELS ? new BeautifyTypeFilter(context, level - 1) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        switch (name) {
            case "Amaro":
                return new FWAmaroFilter(context);
            case "Brannan":
                return new FWBrannanFilter(context);
            case "Earlybird":
                return new FWEarlybirdFilter(context);
            case "Hefe":
                return new FWHefeFilter(context);
            case "Hudson":
                return new FWHudsonFilter(context);
            case "Inkwell":
                return new FWInkwellFilter(context);
            case "Rise":
                return new FWRiseFilter(context);
            case "Sierra":
                return new FWSierraFilter(context);
            case "Sutro":
                return new FWSutroFilter(context);
            case "Toaster":
                return new FWToasterFilter(context);
            case "Valencia":
                return new FWValenciaFilter(context);
            case "Walden":
                return new FWWaldenFilter(context);
            case "XproII":
                return new FWXproIIFilter(context);
            case "Sketch":
                return new GPUImageSketchFilter();
            default:
                return null;
        }
    }
}

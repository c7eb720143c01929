package com.melsatra.insta360air.analytics;

import java.util.HashMap;

/**
 * Cache for saving one-shot analytic data.
 * <br/> 缓存数据
 */

public class AnalyticsCache {

    /**
     * Shared by every caller for the life of the process. Entries stay until they are removed or
     * overwritten.
     */
    private static HashMap<String, Object> caches = new HashMap<>();

    public static void set(String key, Object value) {
        caches.put(key, value);
    }

    public static Object get(String key) {
        return caches.get(key);
    }

    public static void remove(String key) {
        caches.remove(key);
    }

    /**
     * Adds 1, so a key that is missing starts at 1.
     */
    public static void inc(String key) {
        inc(key, 1);
    }

    /**
     * Increase the previous cached integer data, or initialize  with increment value.
     * A non-integer value under the key is left unchanged.
     *
     * @param key
     * @param value
     */
    public static void inc(String key, int value) {
        // A key mapped to null counts as present. Null is not an Integer, so such an entry is left
        // as null.
        if (caches.containsKey(key)) {
            Object obj = caches.get(key);
            if (!(obj instanceof Integer)) {
                return;
            }
            // Example: a cached 3 with an increment of 2 stores 5.
            value += (int) obj;
        }
        caches.put(key, value);
    }

}

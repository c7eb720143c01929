package com.melsatra.insta360air.app;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry of single instances, keyed by their class. AirApplication fills it in the
 * main process only; before init() every lookup gives null.
 */
public class Singleton {

    private static Map<Class<?>, Object> sInstances;

    public static void init() {
        // Calling init again replaces the map and drops every instance put before it.
        sInstances = new ConcurrentHashMap<>();
    }

    /**
     * Registers the instance under its runtime class, replacing any earlier instance of that class.
     */
    public static void put(Object instance) {
        // Throws NullPointerException before init() and for a null instance.
        sInstances.put(instance.getClass(), instance);
    }

    /**
     * Returns the instance registered under clz, or else the first registered instance of a
     * subclass of clz; null when there is none.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> clz) {
        if (sInstances == null) {
            return null;
        }
        Object instance = sInstances.get(clz);
        if (instance == null) {
            // The values come in no fixed order, so when two subclasses are registered either one
            // may be returned.
            for (Object o : sInstances.values()) {
                if (clz.isInstance(o)) {
                    return (T) o;
                }
            }
        }
        return (T) instance;
    }
}

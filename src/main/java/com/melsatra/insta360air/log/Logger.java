/*
 * Wraps Android's Log with a per-instance name and on/off switch plus a process-wide minimum
 * level. Each d, i, w or e call compares the static LEVEL with its own level constant. Messages
 * that pass go to print, which writes only when the instance is enabled. All levels end up at
 * Android info priority, under a tag built from AIR_LOG_TAG and the logger name. The key/value
 * overloads format "key --> value" first and then take the same path.
 */
package com.melsatra.insta360air.log;

import android.util.Log;

public class Logger {
    public static final String AIR_LOG_TAG = "AirLog";

    /**
     * LEVEL is static and mutable, so changing it affects every Logger at once; a message is
     * printed when its level is at or above LEVEL, e.g. LEVEL = 3 lets w and e through and drops d
     * and i, while NONE (9) is above every level and silences all four.
     */
    public static int LEVEL = 1;
    public final static int LOG_DEBUG = 1;
    public final static int LOG_INFO = 2;
    public final static int LOG_WARN = 3;
    public final static int LOG_ERROR = 4;

    public final static int NONE = 9;

    private String name;
    private boolean enabled;

    public static Logger getLogger(String name) {
        return getLogger(name, true);
    }

    public static Logger getLogger(String name, boolean enabled) {
        return new Logger(name, enabled);
    }

    public static Logger getLogger(Class clz) {
        return getLogger(clz, true);
    }

    public static Logger getLogger(Class clz, boolean enabled) {
        // Uses the fully qualified class name as the logger name.
        return getLogger(clz.getName(), enabled);
    }

    public Logger(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public void d(String key, Object value) {
        d(formatKeyValue(key, value));
    }

    public void d(String value) {
        if (LEVEL <= LOG_DEBUG) {
            print(value);
        }
    }

    public void i(String key, Object value) {
        i(formatKeyValue(key, value));
    }

    public void i(String value) {
        if (LEVEL <= LOG_INFO) {
            print(value);
        }
    }

    public void w(String key, Object value) {
        w(formatKeyValue(key, value));
    }

    public void w(String value) {
        if (LEVEL <= LOG_WARN) {
            print(value);
        }
    }

    public void e(String key, Object value) {
        e(formatKeyValue(key, value));
    }

    public void e(String value) {
        if (LEVEL <= LOG_ERROR) {
            print(value);
        }
    }

    private void print(String s) {
        if (enabled) {
            // Every level is logged with Log.i; the tag reads "[AirLog " followed by the logger
            // name and "]".
            Log.i("[" + AIR_LOG_TAG + " " + name + "]", s);
        }
    }

    private String formatKeyValue(String key, Object value) {
        return key + " --> " + value;
    }
}

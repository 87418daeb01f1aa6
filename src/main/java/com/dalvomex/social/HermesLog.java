/*
 * Static logging facade: every call is dropped while enabled is false and otherwise forwarded to a
 * replaceable Logger. That Logger defaults to android.util.Log output at debug or error level.
 */
package com.dalvomex.social;

import android.util.Log;

import com.dalvomex.social.thirdparty.internal.Logger;

import java.util.Arrays;

public class HermesLog {
    /**
     * Off by default; package-private, so classes in this package can switch it without setEnable.
     */
    static boolean enabled = false;
    private static Logger logger = new AndroidLogger();

    public static void log(String tag, String format, Object... objects) {
        if (enabled) {
            logger.log(tag, format, objects);
        }
    }

    public static void d(String tag, String info) {
        if (enabled) {
            logger.d(tag, info);
        }
    }

    public static void e(String tag, String info) {
        if (enabled) {
            logger.e(tag, info);
        }
    }

    public static void e(String tag, Throwable exception) {
        if (enabled) {
            logger.e(tag, exception);
        }
    }

    public static void setEnable(boolean enabled) {
        HermesLog.enabled = enabled;
    }

    public static boolean isEnable() {
        return enabled;
    }

    /**
     * Applies to every later call, but output still appears only while enabled is true.
     */
    public static void setLogger(Logger customLogger) {
        logger = customLogger;
    }

    private static class AndroidLogger implements Logger {
        @Override
        public void log(String tag, String format, Object... objects) {
            // Arguments are appended after " ~ " rather than substituted, e.g. log("T", "load %s",
            // 5) writes "load %s ~ [5]".
            Log.d(tag, format + " ~ " + Arrays.toString(objects));
        }

        @Override
        public void d(String tag, String info) {
            Log.d(tag, info);
        }

        @Override
        public void e(String tag, String info) {
            Log.e(tag, info);
        }

        @Override
        public void e(String tag, Throwable exception) {
            Log.e(tag, "error", exception);
        }

    }
}

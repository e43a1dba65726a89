/*
 * Gates all logging on one static flag that enable and shutdown toggle, so every log overload
 * returns at once while it is off. The short overloads fill in the tag "RIAnalytics" and the level
 * "Debug". Only the exact, case-sensitive level "Error" goes to Log.e; any other level, null
 * included, goes to Log.d.
 */
package analytics2;

import android.util.Log;

/**
 * Debug log of the analytics agent, written only while enabled (the config's showLogs). A level of
 * "Error" logs as an error.
 */
public abstract class AnalyticsLogger {
    public static boolean enabled, verbose;

    public static void enable() {
        enabled = true;
    }

    public static void shutdown() {
        enabled = false;
    }

    public static boolean isLogging() {
        return enabled;
    }

    /** Verbose mode: events carry only their core fields. */
    public static boolean isVerbose() {
        return verbose;
    }

    public static void log(String message) {
        log(message, "RIAnalytics", "Debug");
    }

    public static void log(String message, String tag) {
        log(message, tag, "Debug");
    }

    public static void log(String message, String tag, String level) {
        if (!enabled) return;
        if ("Error".equals(level)) Log.e(tag, message);
        else Log.d(tag, message);
    }
}

package app.util;

import android.util.Log;

/**
 * Writes to the Android log under one tag; the tags passed to log and logMessage are Android log
 * priorities. The flags only tell callers whether to build their optional verbose lines.
 */
public class Logger {
    /**
     * Every line goes out under this one tag; only the priority varies.
     */
    public static final String TAG = "Logger";
    public static final int debugTag = Log.DEBUG;
    public static final int defaultTag = Log.INFO;
    public static final int defaultLevel = Log.INFO;
    public static final int level = Log.INFO;
    public static final int warnTag = Log.WARN;
    public static final int errorTag = Log.ERROR;

    public static boolean enabled = false;
    public static boolean debug = false;
    public static boolean debugEnabled = false;

    /**
     * Remote config "debugLogs" and debug workers turn verbose logging on or off.
     */
    public static void setDebugLogs(boolean on) {
        // Both flags follow one switch. The methods below print whatever the flags say, so callers
        // check them.
        enabled = on;
        debug = on;
    }

    public static void setDebug(boolean on) {
        setDebugLogs(on);
    }

    /**
     * priority is an Android log priority such as Log.INFO or Log.WARN.
     */
    public static void log(String message, int priority) {
        // Concatenation turns a null message into the text "null".
        Log.println(priority, TAG, "" + message);
    }

    public static void log(String message) {
        log(message, defaultLevel);
    }

    public static void logMessage(String message, int priority) {
        log(message, priority);
    }

    public static void write(String message) {
        log(message, defaultLevel);
    }

    public static void info(String message) {
        log(message, Log.INFO);
    }

    public static void debug(String message) {
        log(message, debugTag);
    }

    public static void error(String message) {
        log(message, errorTag);
    }

    /**
     * The throwable's stack trace is written after the message.
     */
    public static void error(String message, Throwable t) {
        Log.e(TAG, "" + message, t);
    }

    public static void logError(String message, Throwable t) {
        error(message, t);
    }
}

package debug;

import app.debug.DebugManager;

/**
 * The game's switch for the debug suite: init turns it on through DebugManager, and log and print
 * write to its console.
 */
public class Debug {
    public static boolean enabled;
    public static int versionCode;

    public static void init() {
        enabled = true;
        // The singleton and its view map first, so the views init registers are the ones kept.
        DebugManager.reset();
        DebugManager.init();
    }

    public static void log(String message) {
        DebugManager.logInfo(message);
    }

    public static void print(String message) {
        DebugManager.logInfo(message);
    }

    /**
     * The level is passed on as given; the one-argument forms log at info level instead.
     */
    public static void print(String message, short level) {
        DebugManager.log(message, level);
    }
}

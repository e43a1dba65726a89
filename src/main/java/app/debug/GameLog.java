/*
 * Static logging helpers that send a message to one of several outputs by level: an error dialog,
 * the debug log, or a long-lived on-screen overlay.
 */
package app.debug;

import app.common.PlatformService2;

public abstract class GameLog
{
    public static String[] lines = new String[0];

    /**
     * The body is empty, so level 0 adds nothing beyond the logInfo call that follows the switch.
     */
    public static void logVerbose(final String message) {
    }

    public static void log(final String message) {
        DebugManager.logInfo(message);
    }

    public static void logError(final String message) {
        // Errors always go through level 1, which opens a dialog titled "GAME ERROR".
        logAtLevel(message, 1);
    }

    public static void logAtLevel(final String message, final int level) {
        switch (level) {
            case 0: {
                logVerbose(message);
                break;
            }
            case 1: {
                PlatformService2.showMessageDialog("GAME ERROR", message);
                break;
            }
            case 2: {
                DebugManager.logInfo(message);
                break;
            }
            case 3: {
                // Holds the message on screen for 100000 ms.
                DebugOverlay.showMessage(message, 100000);
                break;
            }
            default: {
                DebugManager.logInfo(message);
            }
        }
        // This runs after the switch for every level, so each message also reaches
        // DebugManager.logInfo.
        DebugManager.logInfo(message);
    }
}

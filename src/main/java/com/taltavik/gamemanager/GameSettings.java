package com.taltavik.gamemanager;

/**
 * Global state flags the screens set: whether a menu is active or enabled, the game is in
 * gameplay, paused or ready, and the load-time flags that loaders switch off while they run.
 */
public class GameSettings {
    public static boolean active, enabled, ready, paused, gameplayMode;
    public static boolean autoSaveEnabled = true, enabledFlag = true, loadFlag = true, loadingFlag = true;

    public static void setActive(boolean value) {
        active = value;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void setReady(boolean value) {
        ready = value;
    }

    public static void setPaused(boolean value) {
        paused = value;
    }

    public static void setGameplayMode(boolean value) {
        gameplayMode = value;
    }

    /**
     * ready and the four load-time flags are left as they are.
     */
    public static void clearState() {
        active = enabled = paused = gameplayMode = false;
    }

    /**
     * ready is not touched by reset either. Only the load-time flags go back to true.
     */
    public static void reset() {
        clearState();
        autoSaveEnabled = enabledFlag = loadFlag = loadingFlag = true;
    }

    /**
     * Same as reset.
     */
    public static void reload() {
        reset();
    }
}

package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

/**
 * Puts static state back to its starting values: the whole game's when the game is built, the
 * drawing layer's after a screen has released its statics.
 */
public class StaticInitializer {
    public static void resetGameState() {
        GameManager.reset();
        Bitmap.setup();
        GameCamera.reset();
    }

    public static void initStaticsGroupTwo() {
        Bitmap.resetPackingDefaults();
        GameCamera.reset();
    }
}

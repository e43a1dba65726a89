package com.taltavik.gamemanager;

import app.common.SoundEffect;
import com.taltavik.newgameproject.PlayerPurchases;
import com.taltavik.platform.Bitmap;

/**
 * Puts static state back to its starting values: the whole game's when the game is built, the
 * drawing layer's after a screen has released its statics.
 */
public class StaticInitializer {
    public static void resetGameState() {
        // Resets the whole game; Bitmap.setup also loads the default font again.
        GameManager.reset();
        PlayerPurchases.resetSaveData();
        com.taltavik.newgameproject.LevelManager.resetState();
        SoundEffect.initQueue();
        Bitmap.setup();
        GameCamera.reset();
    }

    public static void initStaticsGroupTwo() {
        // Only the packing mode and the camera are reset; atlases, images and the font are kept.
        Bitmap.resetPackingDefaults();
        GameCamera.reset();
    }
}

package com.taltavik.newgameproject;

import com.taltavik.gamemanager.BaseScreen;
import app.screens3.GameplayScreen;
import app.screens3.SplashScreen;

/**
 * Picks the first screen: with ads disabled and a reward granted, it starts ads, selects level 0
 * and tries gameplay. Any failure, or any other state, gives the splash screen.
 */
public class ScreenFactory {

    public static BaseScreen create() {
        if (!GameController.isAdsEnabled && GameController.isRewardGranted) {
            GameController.initAds();
            LevelManager.selectLevelById(0);
            try {
                return new GameplayScreen();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new SplashScreen();
    }
}

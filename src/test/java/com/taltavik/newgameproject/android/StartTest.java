package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.screens3.GameplayScreen;
import app.screens3.SplashScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.LevelManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private GameStart game;

    @After
    public void stop() {
        if (game != null) game.stop();
    }

    /** The launcher brings up the splash, which waits for the remote config and level data, then on a first launch opens level 1 straight away. */
    @Test
    public void launcherShowsSplashThenFirstLaunchGoesIntoPlay() throws Exception {
        game = GameStart.launch(0);
        assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof SplashScreen, 20));
        SplashScreen splash = (SplashScreen) GameManager.currentCanvas;
        int counter = splash.frameCounter;
        game.frames(5);
        assertTrue(splash.frameCounter > counter);

        assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof GameplayScreen, 600));
        assertEquals(1, GameManager.launchCount);
        assertEquals(0, LevelManager.getCurrentLevel().getLevelIndex());
    }
}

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

    /**
     * The launcher brings up the splash, which waits for the remote config and level data, then on
     * a first launch opens level 1 straight away. Its loading screen loads the general bitmaps, the
     * overlays, pools and boosters on the shipped art and reads the level's map; the map is an
     * engine scene that is not shipped, so the loading retries there while the loop runs on.
     */
    @Test
    public void launcherShowsSplashThenFirstLaunchGoesIntoPlay() throws Exception {
        game = GameStart.launch(0);
        // The instance from before launch, so a fresh map read can be told apart from it.
        com.taltavik.gamemanager.LevelManager before = com.taltavik.gamemanager.LevelManager.getInstance();
        assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof SplashScreen, 20));
        SplashScreen splash = (SplashScreen) GameManager.currentCanvas;
        int counter = splash.frameCounter;
        game.frames(5);
        // The splash keeps counting frames while it waits.
        assertTrue(splash.frameCounter > counter);

        assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof GameplayScreen, 600));
        // This is the first launch.
        assertEquals(1, GameManager.launchCount);
        // Level 1 has index 0.
        assertEquals(0, LevelManager.getCurrentLevel().getLevelIndex());

        String map = LevelManager.getMapPath(LevelManager.getCurrentLevel());
        // Waits for a new level manager whose first map name is this level's map.
        assertTrue(game.framesUntil(() -> mapRead() != null && mapRead() != before && map.equals(mapRead().mapNames[0]), 900));
        com.taltavik.gamemanager.LevelManager firstRead = mapRead();
        // Each retry makes a new instance; a second one shows the loading tried again while
        // gameplay stayed up.
        assertTrue(game.framesUntil(() -> mapRead() != null && mapRead() != firstRead, 900));
        assertTrue(GameManager.currentCanvas instanceof GameplayScreen);
    }

    /**
     * Returns the instance only once it holds map names, and null otherwise.
     */
    private static com.taltavik.gamemanager.LevelManager mapRead() {
        com.taltavik.gamemanager.LevelManager level = com.taltavik.gamemanager.LevelManager.getInstance();
        return level != null && level.mapNames != null ? level : null;
    }
}

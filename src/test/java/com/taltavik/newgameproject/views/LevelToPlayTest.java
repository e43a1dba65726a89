package com.taltavik.newgameproject.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.screens2.LoadingScreen;
import app.screens3.GameplayScreen;
import app.screens3.LevelSelectScreen;
import app.screens4.DialogScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.LevelManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;

@RunWith(RobolectricTestRunner.class)
public class LevelToPlayTest {
    private GameStart game;

    @After
    public void stop() {
        // game stays null when launch throws.
        if (game != null) game.stop();
    }

    /**
     * A returning player gets the level map, taps level 1, the pre-flight screen's play button,
     * and the level starts loading; what it lacks fails that try and loading starts over, while
     * frames go on.
     */
    @Test
    public void levelTapThenPlayLoadsTheLevel() throws Exception {
        game = GameStart.launch(1);
        // The first load up to the level map may take as many as 600 frames.
        assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof LevelSelectScreen, 600));
        LevelSelectScreen map = (LevelSelectScreen) GameManager.currentCanvas;
        // level 2 stays locked until level 1 is cleared
        game.tap(map.levelButtons[1].button.getX(), map.levelButtons[1].button.getY());
        game.frames(30);
        // The locked tap changes neither the screen nor the current level.
        assertTrue(GameManager.currentCanvas == map);
        assertNull(LevelManager.getCurrentLevel());
        // the dialog that tap brings stays until the player closes it
        DialogScreen dialog = (DialogScreen) map.overlays.get(0);
        game.tap(dialog.buttons[0].anim.getX(), dialog.buttons[0].anim.getY());
        assertTrue(game.framesUntil(() -> map.overlays.size() == 0, 30));

        game.tap(map.levelButtons[0].button.getX(), map.levelButtons[0].button.getY());
        assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof ViewSkinSelect, 60));
        // Level 1 has index 0.
        assertEquals(0, LevelManager.getCurrentLevel().getLevelIndex());

        ViewSkinSelect preFlight = (ViewSkinSelect) GameManager.currentCanvas;
        game.tapBox(preFlight.menuHitArea.bounds, "play_box");
        assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof GameplayScreen, 60));
        // The gameplay screen comes first, then its loading sub-screen, so the two are waited for
        // apart.
        assertTrue(game.framesUntil(() -> GameplayScreen.currentScreen instanceof LoadingScreen, 30));
        LoadingScreen loading = (LoadingScreen) GameplayScreen.currentScreen;
        // A loadStartTime above 0 marks that a loading try has begun.
        assertTrue(game.framesUntil(() -> LoadingScreen.loadStartTime > 0, 60));
        // the level's assets are not all there: each try fails and the next one starts again
        long firstTry = LoadingScreen.loadStartTime;
        // A larger start time means a new try began after the first one failed.
        assertTrue(game.framesUntil(() -> LoadingScreen.loadStartTime > firstTry, 300));
        assertFalse(loading.loadingDone);
        // A retry keeps the same LoadingScreen rather than making a new one, and that screen never
        // reports done.
        assertTrue(GameplayScreen.currentScreen == loading);
    }
}

package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.screens3.GameplayScreen;
import app.screens3.LevelSelectScreen;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.views.ViewSkinSelect;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;

@RunWith(RobolectricTestRunner.class)
public class ViewSwitchTest {
    private GameStart game;

    @After
    public void stop() {
        if (game != null) game.stop();
    }

    /** The screens' view ids reach the screens GameController's table builds. */
    @Test
    public void viewIdsReachTheirScreens() throws Exception {
        game = GameStart.launch(1);
        // Level select must be up first, so the later switches start from a known screen.
        assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof LevelSelectScreen, 600));

        // resuming with no level chosen falls back to the level map
        GameController.resetGameView(506);
        assertTrue(GameManager.currentCanvas instanceof LevelSelectScreen);
        // The fallback is recorded as the previous view id, 505.
        assertEquals(505, GameManager.previousViewId);

        // an id the table lacks keeps the screen, yet is recorded
        BaseScreen shown = GameManager.currentCanvas;
        GameController.createGameView(4242);
        assertSame(shown, GameManager.currentCanvas);
        // gameState takes the unknown id even though no screen is built for it.
        assertEquals(4242, GameManager.gameState);

        // A level must be chosen before view 12121 opens.
        LevelManager.selectLevelById(0);
        GameController.resetGameView(12121);
        assertTrue(GameManager.currentCanvas instanceof ViewSkinSelect);
        // A few frames run between switches so each screen gets to run.
        game.frames(3);
        GameController.resetGameView(505);
        assertTrue(GameManager.currentCanvas instanceof LevelSelectScreen);
        // The previous view id is the view just left.
        assertEquals(12121, GameManager.previousViewId);
        game.frames(3);
        GameController.resetGameView(500);
        assertTrue(GameManager.currentCanvas instanceof GameplayScreen);
    }
}

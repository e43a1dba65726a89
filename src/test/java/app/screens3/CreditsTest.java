package app.screens3;

import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;

@RunWith(RobolectricTestRunner.class)
public class CreditsTest {
    private GameStart game;

    @After
    public void stop() {
        // The game is null when launch failed, and then there is nothing to stop.
        if (game != null) game.stop();
    }

    /** The level map's credits button shows the credits, which scroll up until Back returns to the map. */
    @Test
    public void creditsScrollUntilBack() throws Exception {
        game = GameStart.launch(1);
        assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof LevelSelectScreen, 600));
        LevelSelectScreen map = (LevelSelectScreen) GameManager.currentCanvas;
        game.tap(map.creditsButton.getX(), map.creditsButton.getY());
        assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof CreditsScreen, 60));
        CreditsScreen credits = (CreditsScreen) GameManager.currentCanvas;
        // A smaller top after 10 frames means the credits have moved up.
        float top = credits.creditsRoot.top;
        game.frames(10);
        assertTrue(credits.creditsRoot.top < top);

        // Back goes through the launcher, as the device key would.
        game.launcher.onBackPressed();
        assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof LevelSelectScreen, 60));
    }
}

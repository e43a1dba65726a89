package app.screens3;

import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;

@RunWith(RobolectricTestRunner.class)
public class TutorialScreenTest {
    /** The tutorial view (540) runs its frames on its skeleton; a returning player goes on to the level map. */
    @Test
    public void theTutorialViewRunsFramesToTheLevelMap() throws Exception {
        GameStart game = GameStart.launch(1);
        try {
            assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof LevelSelectScreen, 600));
            GameController.resetGameView(540);
            TutorialScreen tutorial = (TutorialScreen) GameManager.currentCanvas;
            game.frames(10);
            // After 10 frames the view is still up, with a single touch box.
            assertTrue(GameManager.currentCanvas == tutorial && tutorial.ui.bounds.getBoundingBoxes().size == 1);
            // It then leaves for the level map within 300 frames, without any input.
            assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof LevelSelectScreen, 300));
        } finally {
            game.stop();
        }
    }
}

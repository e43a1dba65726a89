package app.screens3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;

@RunWith(RobolectricTestRunner.class)
public class HelpScreenTest {
    /** The help view (504), opened as a menu's change-view action opens it, pages through its tutorial scenes. */
    @Test
    public void theRightArrowTurnsToTheNextScene() throws Exception {
        GameStart game = GameStart.launch(1);
        try {
            assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof LevelSelectScreen, 600));
            // The test switches straight to view 504 from the level map.
            GameController.resetGameView(504);
            HelpScreen help = (HelpScreen) GameManager.currentCanvas;
            // Five frames let the first scene set its label.
            game.frames(5);
            assertEquals("Control Setting", help.currentLabel);
            game.tap(HelpScreen.rightArrowButton.getX(), HelpScreen.rightArrowButton.getY());
            game.frames(5);
            // One tap moves from page 0 to page 1 and keeps the previous scene's label.
            assertEquals(1, help.pageIndex);
            assertEquals("Entering Ride", help.currentLabel);
            assertEquals("Control Setting", help.prevLabel);
        } finally {
            game.stop();
        }
    }
}

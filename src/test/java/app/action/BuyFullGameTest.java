package app.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.screens3.LevelSelectScreen;
import app.screens4.DialogScreen;
import com.taltavik.gamemanager.GameManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import testsupport.GameStart;
import testsupport.ShadowAndroidGraphics;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class BuyFullGameTest {
    private GameStart game;

    @After
    public void stop() {
        if (game != null) game.stop();
    }

    /** The map's buyFullGame command offers the full game in dialog 501. */
    @Test
    public void buyFullGameCommandShowsItsDialog() throws Exception {
        game = GameStart.launch(1);
        assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof LevelSelectScreen, 600));
        // Performed with no level or source entity, as the map's command would be.
        Action2.create("guiCommand", "buyFullGame", null).perform(null, null);
        // The dialog opens as the topmost overlay of the current screen, not as a new screen.
        DialogScreen dialog = (DialogScreen) GameManager.currentCanvas.overlays.get(GameManager.currentCanvas.overlays.size() - 1);
        assertEquals(501, dialog.layerId);
        assertArrayEquals(new String[] {"Yes", "No"}, dialog.labels);
    }
}

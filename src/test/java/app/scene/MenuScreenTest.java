package app.scene;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.screens3.LevelSelectScreen;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameController;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;

/**
 * How far the main menu builds on the shipped assets.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreenTest {
    private GameStart game;

    @After
    public void stop() {
        if (game != null) game.stop();
    }

    /**
     * The main menu view (508), opened as the results' exit opens it, builds through GameScreen's
     * constructor on the shipped art, which the level map released, up to the menu map: an engine
     * scene that is not shipped.
     */
    @Test
    public void mainMenuBuildsUpToItsMap() throws Exception {
        game = GameStart.launch(1);
        assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof LevelSelectScreen, 600));
        try {
            // The menu view must fail on the menu map's path, not earlier.
            GameController.resetGameView(508);
            fail("the menu map is not shipped");
        } catch (GdxRuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("maps/GUI/MainScreen/"));
        }
        // These skeletons load before the map, so they are set even though the build threw.
        assertNotNull(AnimationIds.enemyBulletsSkeleton);
        assertNotNull(AnimationIds.coinSkeleton);
        assertNotNull(AnimationIds.shieldSkeleton);
        assertNotNull(AnimationIds.formationBlastSkeleton);
    }
}

package app.input;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.EnemyEntity;
import com.badlogic.gdx.Input.Keys;
import com.taltavik.platform.GameGDX;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** In level 1, the fire key (A, game key 150) shoots while held and leaves the other keys working. */
@RunWith(RobolectricTestRunner.class)
public class FireKeyTest {
    GameStart game;

    @After
    public void tearDown() {
        if (game != null) game.stop();
    }

    @Test
    public void theFireKeyShootsWhileHeldAndAMoveKeyStillMoves() throws Exception {
        game = GameStart.launch(0);
        EnemyEntity player = Play.levelOne(game);
        GameGDX gdx = game.launcher.gameGdx;
        gdx.keyDown(Keys.A);
        // 5 frames held for the press to reach the player.
        game.frames(5);
        assertTrue(player.isShooting());
        gdx.keyUp(Keys.A);
        // One frame after release, shooting has stopped.
        game.frames(1);
        assertFalse(player.isShooting());

        float x = player.position.coordX;
        // Moving after firing shows the fire key left the move keys working.
        gdx.keyDown(Keys.RIGHT);
        game.frames(10);
        gdx.keyUp(Keys.RIGHT);
        game.frames(1);
        assertTrue(player.position.coordX > x);
    }
}

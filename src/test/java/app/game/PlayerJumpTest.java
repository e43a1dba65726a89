package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.common.KeyValueMap;
import app.screens3.GameplayScreen;
import com.badlogic.gdx.Input;
import com.taltavik.gamemanager.LevelManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** On foot JUMP takes the player up and back down onto the floor (y points down). */
@RunWith(RobolectricTestRunner.class)
public class PlayerJumpTest {
    private GameStart game;

    @After
    public void stop() {
        if (game != null) game.stop();
    }

    @Test
    public void jumpTakesThePlayerUpAndBackDownOntoTheFloor() throws Exception {
        game = GameStart.launch(0);
        Play.levelOne(game);
        EnemyEntity player = GameplayScreen.gameWorld.getPlayer();
        // the floor under the player's feet, as a collider entry of the level's map lays it (the map is not shipped)
        int floor = (int) player.collision.getMaxY();
        KeyValueMap entry = Play.entry("floor", "COLLIDER", "(0, 0, 0)", "bounds", "(-2000, " + floor + ", 2720, 3280)", "");
        entry.put("vertices", "(-2000, " + floor + "),(2720, " + floor + "),(2720, 3280),(-2000, 3280)");
        entry.put("edges", "(0, 1),(1, 2),(2, 3)");
        LevelManager.getInstance().createColliderFromMap(entry).updateAabb();
        game.frames(30);
        assertEquals(floor, player.collision.getMaxY(), 1);
        float standing = player.position.coordY;
        game.launcher.gameGdx.keyDown(Input.Keys.SPACE);
        game.frames(10);
        assertTrue(player.position.coordY < standing - 50);
        game.launcher.gameGdx.keyUp(Input.Keys.SPACE);
        game.frames(60);
        assertEquals(standing, player.position.coordY, 0.5f);
        assertTrue(player.isGrounded());
    }
}

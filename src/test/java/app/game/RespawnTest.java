package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.camera.CameraManager;
import app.common.KeyValueMap;
import app.drone.MachineGunDrone;
import com.badlogic.gdx.Input;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.EntitySpawner;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import respawn.RespawnManager;
import testsupport.GameStart;
import testsupport.Play;

/** A player killed by an enemy bullet in level 1 respawns once its dead state ends. */
@RunWith(RobolectricTestRunner.class)
public class RespawnTest {
    GameStart game;

    @After
    public void tearDown() {
        if (game != null) game.stop();
    }

    @Test
    public void aKilledPlayerRespawnsWithItsHpAndAMachineGunDrone() throws Exception {
        game = GameStart.launch(0);
        EnemyEntity player = Play.levelOne(game);
        // hurt down to 5 HP, so one enemy bullet kills it
        player.currentHP = 5;
        game.launcher.gameGdx.keyDown(Input.Keys.RIGHT);
        game.frames(20);
        game.launcher.gameGdx.keyUp(Input.Keys.RIGHT);
        float x = player.position.coordX;
        assertTrue(x > 360);
        Play.enemyShot(x, player.position.coordY - 40);
        assertTrue(game.framesUntil(player::isDead, 30));
        assertEquals(0, player.currentHP, 0);
        // the loop runs one 16 ms step a frame, so 10 frames stay short of the dead state's 72 steps (1.2 s)
        game.frames(10);
        assertTrue(player.isDead());
        // the dead state's 1.2 s end; the respawn point is the floor where the player died, and it stands on the floor there
        assertTrue(game.framesUntil(player::isAlive, 90));
        assertEquals(player.maxHP, player.currentHP, 0);
        assertEquals(x, RespawnManager.respawnTarget.position.coordX, 0);
        assertEquals(x, player.position.coordX, 0);
        game.frames(5);
        assertEquals(690, player.collision.getMaxY(), 1);
        assertEquals(1, player.drones.size());
        assertEquals(150, ((MachineGunDrone) player.drones.get(0)).ammo);
    }

    /** A camera-following safe point of the map leaves the camera's listeners when its level is released. */
    @Test
    public void aReleasedLevelsSafePointLeavesTheCamera() {
        GameStart.begin();
        Play.gameplay();
        LevelManager level = Play.level();
        KeyValueMap entry = new KeyValueMap();
        entry.put("name", "SpawnPointPlayer");
        entry.put("type", "SPAWNPOINTPLAYER");
        entry.put("position", "(360, 640, 0)");
        entry.put("rotation", "(0, 0, 0)");
        entry.put("bounds", "(-50, -50, 50, 50)");
        entry.put("attributes", "followCamera=true");
        level.createEntityFromMap(new EntitySpawner(), entry);
        Object safePoint = LevelManager.namedEntities.get("SpawnPointPlayer");
        assertTrue(CameraManager.listeners.contains(safePoint));
        LevelManager.releaseStaticResources();
        assertFalse(CameraManager.listeners.contains(safePoint));
    }
}

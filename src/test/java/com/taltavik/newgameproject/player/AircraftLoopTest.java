package com.taltavik.newgameproject.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.common.KeyValueMap;
import app.game.EnemyEntity;
import app.screens3.GameplayScreen;
import com.badlogic.gdx.Input;
import com.taltavik.gamemanager.LevelManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** Out of the aircraft the player stays on foot beside it, the parked aircraft rests on the floor, and touching it boards it again. */
@RunWith(RobolectricTestRunner.class)
public class AircraftLoopTest {
    private GameStart game;

    @After
    public void stop() {
        if (game != null) game.stop();
    }

    @Test
    public void thePlayerGetsOutOfTheAircraftAndBoardsItAgain() throws Exception {
        game = GameStart.launch(0);
        Play.levelOne(game);
        // the floor under the player's feet, as a collider entry of the level's map lays it (the map is not shipped)
        int floor = (int) GameplayScreen.gameWorld.getPlayer().collision.getMaxY();
        KeyValueMap entry = Play.entry("floor", "COLLIDER", "(0, 0, 0)", "bounds", "(-2000, " + floor + ", 2720, 3280)", "");
        entry.put("vertices", "(-2000, " + floor + "),(2720, " + floor + "),(2720, 3280),(-2000, 3280)");
        entry.put("edges", "(0, 1),(1, 2),(2, 3)");
        LevelManager.getInstance().createColliderFromMap(entry).updateAabb();
        EnemyEntity aircraft = RideBuildTest.board(game, "41");
        RideBuildTest.getOut(game);
        // parked, it comes down onto the floor and rests there
        game.frames(240);
        float parked = aircraft.position.coordY;
        game.frames(60);
        assertEquals(parked, aircraft.position.coordY, 0.5f);
        assertEquals(floor, aircraft.collision.getMaxY(), 1);
        // on foot beside the parked aircraft, which stays in the level
        EnemyEntity player = GameplayScreen.gameWorld.getPlayer();
        assertSame(EnemyEntity.class, player.getClass());
        assertTrue(LevelManager.getInstance().allEntities.contains(aircraft));
        // walking into the parked aircraft boards it, and the keys drive it
        int toward = player.position.coordX < aircraft.position.coordX ? Input.Keys.RIGHT : Input.Keys.LEFT;
        RideBuildTest.key(game, toward, true);
        assertTrue(game.framesUntil(() -> GameplayScreen.gameWorld.getPlayer() == aircraft, 40));
        RideBuildTest.key(game, toward, false);
        game.frames(30);
        RideBuildTest.drive(game, aircraft);
    }
}

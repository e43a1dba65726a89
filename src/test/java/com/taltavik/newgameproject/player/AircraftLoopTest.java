package com.taltavik.newgameproject.player;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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

/** Out of the aircraft the player stays on foot beside it, and touching the parked aircraft boards it again. */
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
        EnemyEntity aircraft = RideBuildTest.board(game, "41");
        RideBuildTest.getOut(game);
        game.frames(10);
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

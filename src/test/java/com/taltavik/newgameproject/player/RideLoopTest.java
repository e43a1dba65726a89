package com.taltavik.newgameproject.player;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.game.EnemyEntity;
import app.screens3.GameplayScreen;
import com.badlogic.gdx.Input;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** Out of the tank the player walks on the keys again, and walking into the waiting tank boards it again. */
@RunWith(RobolectricTestRunner.class)
public class RideLoopTest {
    private GameStart game;

    @After
    public void stop() {
        if (game != null) game.stop();
    }

    @Test
    public void thePlayerGetsOutOfTheTankAndBoardsItAgain() throws Exception {
        game = GameStart.launch(0);
        Play.levelOne(game);
        EnemyEntity tank = RideBuildTest.board(game, "21");
        EnemyEntity player = RideBuildTest.getOut(game);
        // away from the waiting tank, then back into it
        boolean left = player.position.coordX < tank.position.coordX;
        float x = player.position.coordX;
        RideBuildTest.key(game, left ? Input.Keys.LEFT : Input.Keys.RIGHT, true);
        game.frames(20);
        RideBuildTest.key(game, left ? Input.Keys.LEFT : Input.Keys.RIGHT, false);
        assertTrue(Math.abs(player.position.coordX - x) > 40);
        assertSame(player, GameplayScreen.gameWorld.getPlayer());
        RideBuildTest.key(game, left ? Input.Keys.RIGHT : Input.Keys.LEFT, true);
        assertTrue(game.framesUntil(() -> GameplayScreen.gameWorld.getPlayer() == tank, 60));
        RideBuildTest.key(game, left ? Input.Keys.RIGHT : Input.Keys.LEFT, false);
        game.frames(30);
        assertSame(tank, GameplayScreen.gameWorld.getPlayer());
    }
}

package com.taltavik.newgameproject.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.camera.CameraManager;
import app.game.EnemyEntity;
import app.screens3.GameplayScreen;
import com.badlogic.gdx.Input;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/**
 * Out of each ride the player walks on the keys again, the ride waits (the parked aircraft rests
 * on the floor), and walking into it boards it again, with the keys then driving it; the camera
 * follows the ride, then the player out of it, then the ride boarded again.
 */
@RunWith(RobolectricTestRunner.class)
public class RideLoopTest {
    private GameStart game;

    @After
    public void stop() {
        // game stays null when launch throws, and then there is nothing to stop.
        if (game != null) game.stop();
    }

    @Test
    public void thePlayerGetsOutOfEachRideAndBoardsItAgain() throws Exception {
        game = GameStart.launch(0);
        Play.levelOne(game);
        // the floor under the player's feet that the level's entries lay
        int floor = (int) GameplayScreen.gameWorld.getPlayer().collision.getMaxY();
        // the aircraft, the tank, then the submarine, each left waiting beside the player for the next
        for (String ride : new String[] {"41", "21", "51"}) {
            EnemyEntity vehicle = RideBuildTest.board(game, ride);
            // Boarding moves the camera onto the ride; getting out moves it back onto the player.
            assertSame(vehicle, CameraManager.getTargetEntity());
            EnemyEntity player = RideBuildTest.getOut(game);
            assertSame(player, CameraManager.getTargetEntity());
            if (ride.equals("41")) {
                // parked, it comes down onto the floor and rests there
                game.frames(240);
                float parked = vehicle.position.coordY;
                game.frames(60);
                assertEquals(parked, vehicle.position.coordY, 0.5f);
                // Its collision bottom sits on the player's floor, within 1.
                assertEquals(floor, vehicle.collision.getMaxY(), 1);
            }
            // on foot, away from the waiting ride, then back into it
            assertSame(EnemyEntity.class, player.getClass());
            // Walk away from the ride first, so the way back has to cross into it.
            boolean left = player.position.coordX < vehicle.position.coordX;
            float x = player.position.coordX;
            RideBuildTest.key(game, left ? Input.Keys.LEFT : Input.Keys.RIGHT, true);
            game.frames(20);
            RideBuildTest.key(game, left ? Input.Keys.LEFT : Input.Keys.RIGHT, false);
            // Twenty frames of walking covered more than 40 units without boarding anything.
            assertTrue(Math.abs(player.position.coordX - x) > 40);
            assertSame(player, GameplayScreen.gameWorld.getPlayer());
            RideBuildTest.key(game, left ? Input.Keys.RIGHT : Input.Keys.LEFT, true);
            // Boarding shows as the world's player becoming the ride, within 60 frames.
            assertTrue(game.framesUntil(() -> GameplayScreen.gameWorld.getPlayer() == vehicle, 60));
            RideBuildTest.key(game, left ? Input.Keys.RIGHT : Input.Keys.LEFT, false);
            // After the keys are let go, the ride stays boarded and the camera stays on it.
            game.frames(30);
            assertSame(vehicle, GameplayScreen.gameWorld.getPlayer());
            assertSame(vehicle, CameraManager.getTargetEntity());
            // the aircraft taken back flies on the keys and fires
            if (ride.equals("41")) RideBuildTest.drive(game, vehicle);
            // the ride boarded again is left again
            RideBuildTest.getOut(game);
        }
    }
}

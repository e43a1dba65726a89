package com.taltavik.newgameproject.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.game.EnemyEntity;
import app.game.RideSwitcher;
import app.screens3.GameplayScreen;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.player.rides.PlayerAircraft;
import com.taltavik.newgameproject.player.rides.PlayerSubmarine;
import com.taltavik.newgameproject.player.rides.PlayerTank;
import enemy.EnemyCustomAnim;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** The player in level 1 boards a ride of each kind, which the ride switcher builds on the loop, and rides on. */
@RunWith(RobolectricTestRunner.class)
public class RideBuildTest {
    private GameStart game;

    @After
    public void stop() {
        if (game != null) game.stop();
    }

    /**
     * The ride switcher, asked (state 1) to turn the player into the ride that a rideable enemy of
     * that type offers, builds it in the player's place on the next frame (createRide); the ride
     * then runs frames through the level's loop.
     */
    static EnemyEntity board(GameStart game, EnemyEntity player, int type) throws InterruptedException {
        // the shipped enemy, standing for a map's rideable enemy of that type
        EnemyCustomAnim source = Play.enemy("1", "false", 360, 640);
        source.ID = type;
        RideSwitcher.RideSnapshot snapshot = GameplayScreen.physicsWorld.getSnapshot();
        snapshot.gameObject = player;
        snapshot.sourceEntity = source;
        RideSwitcher.RideSnapshot.setStateCode(snapshot, 1);
        game.frames(1);
        EnemyEntity ride = GameplayScreen.gameWorld.getPlayer();
        // its HP comes from its shipped config
        assertEquals(100, ride.maxHP, 0);
        game.frames(30);
        assertSame(ride, GameplayScreen.gameWorld.getPlayer());
        assertTrue(LevelManager.getInstance().allEntities.contains(ride));
        return ride;
    }

    @Test
    public void eachRideBuildsAndRuns() throws Exception {
        game = GameStart.launch(0);
        EnemyEntity player = Play.levelOne(game);
        assertTrue(board(game, player, 21) instanceof PlayerTank);
        assertTrue(board(game, GameplayScreen.gameWorld.getPlayer(), 51) instanceof PlayerSubmarine);
        assertTrue(board(game, GameplayScreen.gameWorld.getPlayer(), 41) instanceof PlayerAircraft);
    }
}

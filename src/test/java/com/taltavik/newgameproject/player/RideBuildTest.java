package com.taltavik.newgameproject.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import animation.entity.SkeletonAsset;
import app.game.EnemyEntity;
import app.screens3.GameplayScreen;
import com.badlogic.gdx.Input;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.EntitySpawner;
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

/** The player in level 1 boards a ride of each kind by touching a dead rideable enemy, drives it with the keys and gets out. */
@RunWith(RobolectricTestRunner.class)
public class RideBuildTest {
    private GameStart game;

    @After
    public void stop() {
        if (game != null) game.stop();
    }

    /** A key pressed or released, as a device sends it. */
    static void key(GameStart game, int key, boolean down) {
        // Goes through the game's input handler, as device keys do.
        if (down) game.launcher.gameGdx.keyDown(key);
        else game.launcher.gameGdx.keyUp(key);
    }

    /**
     * A rideable enemy (its map entry's playerRide gives the ride) shot dead with the fire key on
     * top of the player on foot: the player touches it and boards, and the ride switcher builds the
     * ride in its place on the loop, where it runs frames.
     */
    static EnemyEntity board(GameStart game, String ride) throws InterruptedException {
        EnemyEntity player = GameplayScreen.gameWorld.getPlayer();
        EntityMapInfo info = new EntityMapInfo();
        info.init();
        info.name = "enemy";
        info.tintColor = new float[] {1, 1, 1, 1};
        // Placed on the player, so the player touches it once it dies.
        info.position = new float[] {player.position.coordX, player.position.coordY, 0};
        // One HP, so a single shot kills it.
        info.attributes.put("HP", "1");
        info.attributes.put("isBoss", "false");
        info.attributes.put("playerRide", ride);
        // its wreck stays for its die animation
        info.attributes.put("dieAnimation", "_destroyed");
        // Every ride uses the helicopter skeleton; the ride kind comes only from playerRide.
        EntitySpawner.addEntityAndObject(LevelManager.getInstance(), new EnemyCustomAnim(new SkeletonAsset("Images/GameObjects/enemies/helicopter", 1), info), "enemy");
        // Fire is held until the player is replaced, for 30 frames at most.
        key(game, Input.Keys.A, true);
        assertTrue(game.framesUntil(() -> GameplayScreen.gameWorld.getPlayer() != player, 30));
        // Released so the held fire does not carry into driving.
        key(game, Input.Keys.A, false);
        EnemyEntity vehicle = GameplayScreen.gameWorld.getPlayer();
        // its HP comes from its shipped config
        assertEquals(100, vehicle.maxHP, 0);
        // Thirty more frames show the ride stays the player and stays in the level.
        game.frames(30);
        assertSame(vehicle, GameplayScreen.gameWorld.getPlayer());
        assertTrue(LevelManager.getInstance().allEntities.contains(vehicle));
        return vehicle;
    }

    /** The left key moves the ride, and the fire key shoots its gun at an enemy ahead on screen. */
    static void drive(GameStart game, EnemyEntity ride) throws InterruptedException {
        float x = ride.position.coordX;
        key(game, Input.Keys.LEFT, true);
        game.frames(20);
        key(game, Input.Keys.LEFT, false);
        // Twenty frames of left must move the ride more than 20 units.
        assertTrue(ride.position.coordX < x - 20);
        game.frames(30);
        // 150 units ahead along the facing direction, so the gun faces it.
        EnemyCustomAnim enemy = Play.enemy("100", "false", ride.position.coordX + ride.facingDirection * 150, ride.position.coordY);
        EntitySpawner.addEntityAndObject(LevelManager.getInstance(), enemy, "enemy");
        key(game, Input.Keys.A, true);
        game.frames(60);
        key(game, Input.Keys.A, false);
        assertTrue(enemy.currentHP < 100);
        // out of the next ride's line of fire
        enemy.setRemove(true);
    }

    /** Down and jump get the player out: it stands on foot again. */
    static EnemyEntity getOut(GameStart game) throws InterruptedException {
        // Down and jump are held together.
        key(game, Input.Keys.DOWN, true);
        key(game, Input.Keys.SPACE, true);
        // The exact class EnemyEntity is the player on foot, not one of the ride subclasses.
        assertTrue(game.framesUntil(() -> GameplayScreen.gameWorld.getPlayer().getClass() == EnemyEntity.class, 60));
        key(game, Input.Keys.DOWN, false);
        key(game, Input.Keys.SPACE, false);
        game.frames(5);
        return GameplayScreen.gameWorld.getPlayer();
    }

    @Test
    public void eachRideBuildsAndRuns() throws Exception {
        game = GameStart.launch(0);
        Play.levelOne(game);
        // the aircraft first: out of each ride, the player is set down clear of it
        EnemyEntity aircraft = board(game, "41");
        assertTrue(aircraft instanceof PlayerAircraft);
        drive(game, aircraft);
        getOut(game);
        EnemyEntity tank = board(game, "21");
        assertTrue(tank instanceof PlayerTank);
        drive(game, tank);
        getOut(game);
        EnemyEntity submarine = board(game, "51");
        assertTrue(submarine instanceof PlayerSubmarine);
        // The submarine is not left; stopping the game ends the ride.
        drive(game, submarine);
    }
}

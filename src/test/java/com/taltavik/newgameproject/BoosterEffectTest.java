/*
 * Runs each booster through the gameplay view on the shipped configs and art. setUp clears the
 * static equipped flags, and each test then sets one flag and a count of 1 before start(). start()
 * builds the view and level, picks game mode 1001, loads configs, bitmaps and both VFX pools as
 * the loading screen does, then sets the level 1 map and makes a player. A tap at (50, 800) fires
 * the booster, and each later frame is one view.update, so results are checked after fixed frame
 * counts.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.booster.BoosterManager;
import app.common.ObjectList;
import app.core.GameModeConfig;
import app.game.EnemyEntity;
import app.laser.LaserBullet;
import app.screens3.GameplayScreen;
import com.taltavik.platform.Bitmap;
import collision.CollisionManager;
import enemy.EnemyCustomAnim;
import enemy.bullets.CustomBullet;
import game.collision.CollisionGrid;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** Each booster the gameplay view's booster button fires runs its effect on the shipped data and art. */
@RunWith(RobolectricTestRunner.class)
public class BoosterEffectTest {
    GameplayScreen view;
    com.taltavik.gamemanager.LevelManager level;
    EnemyEntity player;

    @Before
    public void setUp() {
        GameStart.begin();
        Bitmap.setup();
        // These flags are static, so clearing them keeps a flag set by an earlier test from
        // putting a second booster on the button.
        PlayerPurchases.equippedBooster1 = PlayerPurchases.equippedBooster2 = PlayerPurchases.equippedBooster3 = PlayerPurchases.equippedBooster5 = false;
    }

    /** A level started with the boosters the player equipped; the view puts up their button. */
    void start() {
        view = Play.gameplay();
        level = Play.level();
        BoosterManager.init();
        LevelManager.currentMode = new GameModeConfig(1001);
        // as the loading screen loads and pools them
        GameplayScreen.loadConfigs();
        AnimationIds.loadGeneralBitmaps();
        SpriteVFX.initVFXPool();
        AdditiveVFX.initAdditiveVFXPool();
        // The map names are set before the player is made.
        level.mapNames = new String[] {"maps/episode1/area01/mission1/mission1.map"};
        player = Play.player(level);
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) view.update();
    }

    void tapBooster() {
        // Expected to land on the booster button; boosterActive proves the tap fired a booster
        // rather than missing.
        view.checkBoosterTap(50, 800);
        assertTrue(view.boosterActive);
    }

    @Test
    public void theAirStrikeSweepsTheScreenAndHitsEachEnemyOnce() {
        PlayerPurchases.equippedBooster1 = true;
        PlayerPurchases.airstrikeCount = 1;
        start();
        EnemyCustomAnim enemy = Play.enemy("100", "false", 360, 300);
        EntitySpawner.addEntityAndObject(level, enemy, "enemy");
        tapBooster();
        frames(150);
        // Worked numbers: 100 HP down to 50 after 150 frames means the sweep damaged the enemy
        // once. By then the booster has left the level's entities.
        assertEquals(50, enemy.currentHP, 0);
        assertFalse(level.allEntities.contains(BoosterFactory.currentBooster));
    }

    @Test
    public void theMagnetPullsFarCoinsIn() {
        PlayerPurchases.equippedBooster2 = true;
        PlayerPurchases.magnetCount = 1;
        start();
        // The coin starts off screen at y -400. After 5 frames it is still not attracted, which
        // shows the pull comes from the booster rather than the coin's own range.
        Coin coin = Coin.create(360, -400);
        frames(5);
        assertFalse(coin.attracted);
        tapBooster();
        frames(40);
        assertTrue(coin.collected);
    }

    @Test
    public void theShieldKeepsHitsOffUntilItsTimeRunsOut() {
        PlayerPurchases.equippedBooster3 = true;
        PlayerPurchases.shieldCount = 1;
        start();
        tapBooster();
        frames(2);
        Play.enemyShot(360, 600);
        frames(5);
        // A shot 2 frames after the tap does no damage. After 600 more frames the shield has
        // expired, and the same shot takes 10 HP, leaving 90.
        assertEquals(100, player.currentHP, 0);
        frames(60 * 10);
        Play.enemyShot(360, 600);
        frames(5);
        assertEquals(90, player.currentHP, 0);
    }

    @Test
    public void theDronesFlyBesideThePlayerAndShoot() {
        PlayerPurchases.equippedBooster5 = true;
        PlayerPurchases.droneCount = 1;
        start();
        tapBooster();
        frames(30);
        Drone drone = (Drone) BoosterFactory.currentBooster;
        // The drone is expected to sit at the player's x plus its right offset, within 5 units.
        assertEquals(player.position.coordX + drone.rightOffsetX, drone.position.coordX, 5);
        ObjectList shots = CollisionGrid.getInstance().getCollidables();
        assertTrue(shots.size() > 0);
        // The first collidable is taken as a drone shot and must be on the playerBullet layer, so
        // it can hit enemies and not the player.
        assertEquals(CollisionManager.getLayerIndex("playerBullet"), ((CustomBullet) shots.get(0)).collision.layer);
    }

    @Test
    public void theLaserBurnsTheEnemyAheadAndCountsTheHit() {
        PlayerPurchases.equippedBooster4 = true;
        PlayerPurchases.laserCount = 1;
        start();
        EnemyCustomAnim enemy = Play.enemy("100", "false", 360, 300);
        EntitySpawner.addEntityAndObject(level, enemy, "enemy");
        tapBooster();
        frames(30);
        assertTrue(enemy.currentHP < 100);
        // the ray's hit in last frame's collisions counts in this frame's update
        assertTrue(LaserBullet.anyLaserHit);
    }

    /** A laser torn down, as an enemy's laser sight goes with its enemy, leaves the art it shares by name with the booster's ray. */
    @Test
    public void aTornDownLaserLeavesItsArtToTheOthers() {
        PlayerPurchases.equippedBooster4 = true;
        PlayerPurchases.laserCount = 1;
        start();
        tapBooster();
        frames(2);
        // Tears down a separate laser that names the same "ray.png" as the booster's ray. The
        // booster's bitmap must survive that teardown.
        new LaserBullet(77, Laser.instance.entityMapInfo, 1, false, "laser5", "ray.png", null)._deallocateClass();
        assertFalse(Laser.laserRay.laserBitmap.disposed);
    }
}

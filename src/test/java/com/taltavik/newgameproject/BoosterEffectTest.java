package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import animation.entity.SkeletonAsset;
import app.booster.BoosterManager;
import app.common.KeyValueMap;
import app.common.ObjectList;
import app.core.GameModeConfig;
import app.game.EnemyEntity;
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
        level.mapNames = new String[] {"maps/episode1/area01/mission1/mission1.map"};
        KeyValueMap map = new KeyValueMap();
        map.put("name", "player");
        map.put("position", "(360, 640, 0)");
        map.put("rotation", "(0, 0, 0)");
        map.put("type", "gameObject");
        EntityMapInfo info = new EntityMapInfo();
        info.parseSprite(level, map);
        new EntitySpawner().createObject(level, info);
        player = GameplayScreen.gameWorld.getPlayer();
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) view.update();
    }

    void tapBooster() {
        view.checkBoosterTap(50, 800);
        assertTrue(view.boosterActive);
    }

    @Test
    public void theAirStrikeSweepsTheScreenAndHitsEachEnemyOnce() {
        PlayerPurchases.equippedBooster1 = true;
        PlayerPurchases.airstrikeCount = 1;
        start();
        EntityMapInfo info = new EntityMapInfo();
        info.init();
        info.name = "enemy";
        info.tintColor = new float[] {1, 1, 1, 1};
        info.position = new float[] {360, 300, 0};
        info.attributes.put("HP", "100");
        info.attributes.put("isBoss", "false");
        EnemyCustomAnim enemy = new EnemyCustomAnim(new SkeletonAsset("Images/GameObjects/enemies/helicopter", 1), info);
        EntitySpawner.addEntityAndObject(level, enemy, "enemy");
        tapBooster();
        frames(150);
        assertEquals(50, enemy.currentHP, 0);
        assertFalse(level.allEntities.contains(BoosterFactory.currentBooster));
    }

    @Test
    public void theMagnetPullsFarCoinsIn() {
        PlayerPurchases.equippedBooster2 = true;
        PlayerPurchases.magnetCount = 1;
        start();
        Coin coin = Coin.create3(360, -400);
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
        player.currentHP = player.maxHP = 100;
        tapBooster();
        frames(2);
        player.takeDamage(null, 10);
        assertEquals(100, player.currentHP, 0);
        frames(60 * 10);
        player.takeDamage(null, 10);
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
        assertEquals(player.position.coordX + drone.rightOffsetX, drone.position.coordX, 5);
        ObjectList shots = CollisionGrid.getInstance().getCollidables();
        assertTrue(shots.size() > 0);
        assertEquals(CollisionManager.getLayerIndex("playerBullet"), ((CustomBullet) shots.get(0)).collision.layer);
    }
}

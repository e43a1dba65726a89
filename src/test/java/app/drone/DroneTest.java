package app.drone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.game.EnemyEntity;
import app.core.GameModeConfig;
import app.game.GadgetManager;
import app.game.Wallet;
import app.store.PurchaseHelper;
import app.screens3.GameplayScreen;
import collision.CollisionManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.ListenerRegistry;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.EntitySpawner;
import com.taltavik.platform.Bitmap;
import enemy.EnemyCustomAnim;
import game.collision.BaseBullet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** Each drone kind a booster or purchase spawns turns to the closest enemy and shoots it. */
@RunWith(RobolectricTestRunner.class)
public class DroneTest {
    LevelManager level;
    EnemyEntity player;
    EnemyCustomAnim enemy;

    @Before
    public void setUp() {
        GameStart.begin();
        Play.gameplay();
        level = Play.level();
        player = new EnemyEntity(100, null, null);
        player.position.setXY(200, 640);
        GameplayScreen.gameWorld.addEntity(player);
        Bitmap.setup();
        GameplayScreen.loadConfigs();
        AnimationIds.loadGeneralBitmaps();
        ListenerRegistry.addEntryTo(player);
        GadgetManager.initPlayer(player);
        BaseBullet.createPlayerMachineGunPool();
        VFX.initVFXPool();
        AdditiveVFX.initAdditiveVFXPool();
        enemy = Play.enemy("100", "false", 600, 640);
        EntitySpawner.addEntityAndObject(level, enemy, "enemy");
    }

    /** Runs frames until the newest drone's shots hit the enemy; returns the ammo it spent, then lets it run dry and leave. */
    int shoots() {
        BaseDrone drone = (BaseDrone) player.drones.get(player.drones.size() - 1);
        int ammo = drone.ammo;
        for (int i = 0; i < 300 && enemy.currentHP == 100; i++) {
            level.updateAll();
            CollisionManager.resolveCollisions();
        }
        assertEquals(0, (100 - enemy.currentHP) % drone.damage, 0);
        assertTrue(enemy.currentHP < 100);
        int spent = ammo - drone.ammo;
        drone.ammo = 0;
        for (int i = 0; i < 60; i++) {
            level.updateAll();
            CollisionManager.resolveCollisions();
        }
        enemy.currentHP = 100;
        return spent;
    }

    @Test
    public void eachDroneKindFiresAtTheClosestEnemy() {
        // bought in play from the shop: the drone comes out at once
        com.taltavik.newgameproject.LevelManager.currentMode = new GameModeConfig(1001);
        Wallet.addCurrency(100, 1);
        PurchaseHelper.getCost("machineGunDrone", 100, 1);
        assertTrue(player.drones.get(0) instanceof MachineGunDrone);
        assertTrue(shoots() > 0);
        assertTrue(ChaserDrone.spawnChaser(player));
        assertTrue(shoots() > 0);
        assertTrue(HeavyDrone.spawnHeavy(player));
        assertTrue(shoots() > 0);
        assertTrue(ChaserDroneUnlimited.spawnUnlimited(player));
        assertEquals(0, shoots());
    }
}

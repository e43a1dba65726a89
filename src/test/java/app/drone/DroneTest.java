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
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ListenerRegistry;
import com.taltavik.newgameproject.AdditiveVFX;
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
        level = Play.level();
        Play.gameplay();
        player = new EnemyEntity(100, null, null);
        player.position.setXY(200, 640);
        GameplayScreen.gameWorld.addEntity(player);
        ListenerRegistry.addEntryTo(player);
        GadgetManager.initPlayer(player);
        Bitmap.setup();
        GameplayScreen.loadConfigs();
        AnimationIds.loadGeneralBitmaps();
        AnimationIds.sideMissionSkeleton = Play.skeleton(new String[0]);
        // The shipped drone skeletons name no "explosion" bone for the blast their attack starts.
        AnimationIds.droneSkeleton = AnimationIds.chaserDroneSkeleton = AnimationIds.heavyDroneSkeleton = Play.skeleton(
                new String[] {"bone13", "shoot1", "shoot2", "heavyBone", "leftBone", "rightBone"},
                "machineGunDroneFly", "machineGunDroneShoot", "heavyDroneFly", "heavyDroneShoot", "healerDroneFly", "healerDroneShoot", "healerDroneShoot2", "destroyed");
        EnemyCustomAnim.rayTexture = new Bitmap();
        BaseBullet.createPlayerMachineGunPool();
        AdditiveVFX.initAdditiveVFXPool();
        EntityMapInfo info = new EntityMapInfo();
        info.init();
        info.name = "enemy";
        info.tintColor = new float[] {1, 1, 1, 1};
        info.position = new float[] {600, 640, 0};
        info.attributes.put("HP", "100");
        info.attributes.put("isBoss", "false");
        enemy = new EnemyCustomAnim(Play.skeleton(new String[] {"body"}, "idle"), info);
        EntitySpawner.addEntityAndObject(level, enemy, "enemy");
    }

    /** Lets the drone pick its target, fires its shot event and returns the ammo it spent once the shot hits. */
    int shoots(BaseDrone drone, int event) {
        for (int i = 0; i < 31; i++) level.updateAll();
        int ammo = drone.ammo;
        drone.animationEvent(event, 0, null);
        for (int i = 0; i < 40 && enemy.currentHP == 100; i++) {
            level.updateAll();
            CollisionManager.resolveCollisions();
        }
        assertEquals(100 - drone.damage, enemy.currentHP, 0);
        enemy.currentHP = 100;
        return ammo - drone.ammo;
    }

    @Test
    public void eachDroneKindFiresAtTheClosestEnemy() {
        // bought in play from the shop: the drone comes out at once
        com.taltavik.newgameproject.LevelManager.currentMode = new GameModeConfig(1001);
        Wallet.addCurrency(100, 1);
        PurchaseHelper.getCost("machineGunDrone", 100, 1);
        assertTrue(player.drones.get(0) instanceof MachineGunDrone);
        assertEquals(1, shoots((BaseDrone) player.drones.get(0), 9));
        assertTrue(ChaserDrone.spawnChaser(player));
        assertEquals(1, shoots((BaseDrone) player.drones.get(1), 10));
        assertTrue(HeavyDrone.spawnHeavy(player));
        assertEquals(1, shoots((BaseDrone) player.drones.get(2), 10));
        assertTrue(ChaserDroneUnlimited.spawnUnlimited(player));
        assertEquals(0, shoots((BaseDrone) player.drones.get(3), 10));
    }
}

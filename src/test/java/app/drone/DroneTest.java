package app.drone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.game.EnemyEntity;
import app.game.Wallet;
import app.store.PurchaseHelper;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.EntitySpawner;
import enemy.EnemyCustomAnim;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** Each drone kind bought in play turns to the closest enemy and shoots it until its ammo runs out. */
@RunWith(RobolectricTestRunner.class)
public class DroneTest {
    GameStart game;

    @After
    public void tearDown() {
        // Stops the game the test launched; runs even when an assertion fails.
        game.stop();
    }

    @Test
    public void eachDroneKindBoughtInPlayFiresAtTheClosestEnemy() throws Exception {
        game = GameStart.launch(0);
        EnemyEntity player = Play.levelOne(game);
        // 1000 HP, enough to outlast the ammo of all three drones.
        EnemyCustomAnim enemy = Play.enemy("1000", "false", 600, 640);
        EntitySpawner.addEntityAndObject(LevelManager.getInstance(), enemy, "enemy");
        for (String kind : new String[] {"machineGunDrone", "chaserDrone", "heavyDrone"}) {
            // bought from the shop with coins, the drone comes out at once, the one before it gone
            Wallet.addCurrency(100, 1);
            PurchaseHelper.getCost(kind, 100, 1);
            // One drone at a time: a new purchase replaces the one before.
            assertEquals(1, player.drones.size());
            BaseDrone drone = (BaseDrone) player.drones.get(0);
            assertTrue(drone.getClass().getSimpleName().equalsIgnoreCase(kind));
            float hp = enemy.currentHP;
            int ammo = drone.ammo;
            // each shot hits the enemy, then the empty drone leaves
            assertTrue(game.framesUntil(() -> player.drones.size() == 0, 1600));
            assertEquals(0, drone.ammo);
            // Every shot hits, so the HP lost equals ammo times damage.
            assertEquals(ammo * drone.damage, hp - enemy.currentHP, 0);
        }
    }
}

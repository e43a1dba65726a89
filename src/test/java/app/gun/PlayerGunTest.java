package app.gun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.game.EnemyEntity;
import app.game.GadgetManager;
import app.screens2.LoadingScreen;
import app.screens3.GameplayScreen;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.ArmoryLoadout;
import com.taltavik.newgameproject.EntitySpawner;
import com.taltavik.platform.inputmapping.AG2Action;
import enemy.EnemyCustomAnim;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** The player holds its equipped gun from the level's start and, while it fires, the gun's bullets hit enemies and spend ammo. */
@RunWith(RobolectricTestRunner.class)
public class PlayerGunTest {
    GameStart game;

    @After
    public void tearDown() {
        game.stop();
    }

    /** Holds the fire key for 60 frames with an enemy of 100 HP ahead of the gun; the gun must hit it and spend one ammo a shot. */
    static void firesAtAnEnemy(GameStart game, EnemyEntity player, Gun gun) throws InterruptedException {
        EnemyCustomAnim enemy = Play.enemy("100", "false", player.getGunBone().getWorldX() + 250, player.getGunBone().getWorldY());
        EntitySpawner.addEntityAndObject(LevelManager.getInstance(), enemy, "enemy");
        int ammo = gun.currentDamage;
        // the fire key as the player's controls send it (until key 150 reaches the listener as SHOOT)
        GameplayScreen.gameWorld.getInputTarget().onActionDown(AG2Action.SHOOT);
        game.frames(60);
        GameplayScreen.gameWorld.getInputTarget().onActionUp(AG2Action.SHOOT);
        int shots = ammo - gun.currentDamage;
        assertTrue(shots > 0);
        assertTrue(enemy.currentHP < 100);
        assertEquals(0, (100 - enemy.currentHP) % gun.power, 0);
        assertTrue(100 - enemy.currentHP <= shots * gun.power);
        game.frames(60);
        assertEquals(ammo - shots, gun.currentDamage);
    }

    @Test
    public void theStartingMachineGunShootsAnEnemy() throws Exception {
        game = GameStart.launch(0);
        EnemyEntity player = Play.levelOne(game);
        assertTrue(GadgetManager.getCurrentObject(player) instanceof MachineGun);
        firesAtAnEnemy(game, player, GadgetManager.getCurrentObject(player));
    }

    @Test
    public void theRocketLauncherInTheLoadoutShootsAnEnemy() throws Exception {
        game = GameStart.launch(0);
        game.framesUntil(() -> GameplayScreen.currentScreen instanceof LoadingScreen, 900);
        // equipped in the armory before the level starts
        ArmoryLoadout.resetLoadout();
        ArmoryLoadout.equipGun("rocketLauncher1", 0, false);
        EnemyEntity player = Play.levelOne(game);
        assertTrue(GadgetManager.getCurrentObject(player) instanceof ChargeBase);
        firesAtAnEnemy(game, player, GadgetManager.getCurrentObject(player));
    }
}

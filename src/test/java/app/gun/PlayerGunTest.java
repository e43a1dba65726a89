package app.gun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.booster.BoosterManager;
import app.bullets.HammerBullet;
import app.bullets.LaserBeam;
import app.game.EnemyEntity;
import app.game.GadgetManager;
import app.screens2.LoadingScreen;
import app.screens2.PauseScreen;
import app.screens3.GameplayScreen;
import app.store.GunWeapon;
import app.store.ShopManager;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.ArmoryLoadout;
import com.taltavik.newgameproject.EntitySpawner;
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

    /** An enemy of 100 HP 250 ahead of the player's gun along its aim, as the level's map spawns one. */
    static EnemyCustomAnim enemyAhead(EnemyEntity player) {
        // Aim is in degrees and y subtracts the sine: at aim 90 (up) the enemy lands 250 above, at
        // a smaller y.
        int aim = player.getAimAngle();
        EnemyCustomAnim enemy = Play.enemy("100", "false", player.getGunBone().getWorldX() + 250 * GeometryUtil.cos(aim), player.getGunBone().getWorldY() - 250 * GeometryUtil.sin(aim));
        // Added as the map adds an enemy, so bullets collide with it.
        EntitySpawner.addEntityAndObject(LevelManager.getInstance(), enemy, "enemy");
        return enemy;
    }

    /** The fire key (A) pressed or released, as a device sends it. */
    void fireKey(boolean down) {
        if (down) game.launcher.gameGdx.keyDown(Input.Keys.A);
        else game.launcher.gameGdx.keyUp(Input.Keys.A);
    }

    /** Holds the fire key for 60 frames with an enemy ahead; the gun must hit it and spend one ammo a shot, and stop with the key. */
    void firesAtAnEnemy(EnemyEntity player, Gun gun) throws InterruptedException {
        EnemyCustomAnim enemy = enemyAhead(player);
        // currentDamage is read here as the ammo left.
        int ammo = gun.currentDamage;
        fireKey(true);
        game.frames(60);
        fireKey(false);
        int shots = ammo - gun.currentDamage;
        assertTrue(shots > 0);
        assertTrue(enemy.currentHP < 100);
        // Damage taken is a whole multiple of the gun's power; power 10 and 30 lost means 3 hits.
        assertEquals(0, (100 - enemy.currentHP) % gun.power, 0);
        // Hits can't exceed shots; misses are allowed.
        assertTrue(100 - enemy.currentHP <= shots * gun.power);
        // 60 more frames with the key up: ammo must not drop further, so firing stopped with the
        // key.
        game.frames(60);
        assertEquals(ammo - shots, gun.currentDamage);
    }

    @Test
    public void theStartingMachineGunShootsAnEnemy() throws Exception {
        EnemyEntity player = levelOneWith();
        assertTrue(GadgetManager.getCurrentObject(player) instanceof MachineGun);
        firesAtAnEnemy(player, GadgetManager.getCurrentObject(player));
    }

    /** Level 1 entered with the armory's loadout reset before, then holding a primary gun and a pistol slot's gun if given. */
    EnemyEntity levelOneWith(String... guns) throws Exception {
        game = GameStart.launch(0);
        // Up to 900 frames for the loading screen, so the loadout is set before level 1 spawns the
        // player.
        game.framesUntil(() -> GameplayScreen.currentScreen instanceof LoadingScreen, 900);
        ArmoryLoadout.resetLoadout();
        if (guns.length > 0) ArmoryLoadout.equipGun(guns[0], 0, false);
        if (guns.length > 1) ArmoryLoadout.equipPistol(guns[1], 0, false);
        return Play.levelOne(game);
    }

    /** Aimed up, the shotgun's blast turns with the shot and hits an enemy above the player. */
    @Test
    public void theShotgunAimedUpHitsAnEnemyAbove() throws Exception {
        EnemyEntity player = levelOneWith("shotGun5");
        game.launcher.gameGdx.keyDown(Input.Keys.UP);
        // One frame for the up key to turn the aim to 90.
        game.frames(1);
        assertEquals(90, player.getAimAngle());
        EnemyCustomAnim enemy = enemyAhead(player);
        fireKey(true);
        game.frames(30);
        fireKey(false);
        assertTrue(enemy.currentHP < 100);
    }

    /**
     * The hammer gun held for six seconds fires more than its pool of 20, as the hammers that miss
     * end off screen; those in flight end when the player changes to another gun.
     */
    @Test
    public void theHammerGunsBulletsEndOffScreenAndWhenTheHeldGunChanges() throws Exception {
        Gun gun = GadgetManager.getCurrentObject(levelOneWith("hammerGun", "machineGun5"));
        int ammo = gun.currentDamage;
        fireKey(true);
        game.frames(360);
        fireKey(false);
        // More than 20 spent in 360 frames (6 s) means hammers from the pool of 20 were freed, so
        // the ones that missed ended off screen.
        assertTrue(ammo - gun.currentDamage > 20);
        assertTrue(hammers() > 0);
        // Key 1 changes the held gun; two frames later no hammer may be left in the level.
        game.launcher.gameGdx.keyDown(Input.Keys.NUM_1);
        game.frames(1);
        game.launcher.gameGdx.keyUp(Input.Keys.NUM_1);
        game.frames(2);
        assertEquals(0, hammers());
    }

    static int hammers() {
        int count = 0;
        // Counts hammers among the level's live objects.
        for (Object object : LevelManager.getInstance().gameObjects.items) if (object instanceof HammerBullet) count++;
        return count;
    }

    /**
     * Each gun GunWeapon.createWeapon names, equipped in the armory before level 1, is held from
     * the start and, with the fire key held for a second, hits an enemy ahead and spends its ammo
     * at its catalog fire rate (a beam spends one as it opens); the grenade launcher fires again
     * after the level is restarted from the pause screen.
     */
    @Test
    public void everyGunTheShopEquipsShootsAnEnemyAtItsFireRate() throws Exception {
        String[] guns = {"fireGun", "grenadeLauncher", "hammerGun", "homingGun", "laserGun", "thunderGun", "machineGun5", "rocketLauncher1", "shotGun5", "smg4", "weaponX", "wideGun", "plasmaGun", "nuclearBlaster"};
        game = GameStart.launch(0);
        game.framesUntil(() -> GameplayScreen.currentScreen instanceof LoadingScreen, 900);
        // Reset once; each equipGun below replaces slot 0.
        ArmoryLoadout.resetLoadout();
        for (String name : guns) {
            ArmoryLoadout.equipGun(name, 0, false);
            // With no gameplay screen current, level 1 is brought back from the pause screen
            // first.
            if (GameplayScreen.currentScreen == null) restart();
            EnemyEntity player = Play.levelOne(game);
            assertEquals(name, GadgetManager.getCurrentObject(player).gunName);
            firesAtItsRate(player);
            // Only the grenade launcher is checked again after a restart.
            if (name.equals("grenadeLauncher")) {
                restart();
                firesAtItsRate(Play.levelOne(game));
            }
        }
    }

    /** The level restarted from the pause screen. */
    void restart() throws InterruptedException {
        game.tap(BoosterManager.pauseButton.getX(), BoosterManager.pauseButton.getY());
        game.frames(30);
        game.tapBox(((PauseScreen) GameplayScreen.pauseScreen).hitTester.bounds, "restart_box");
    }

    void firesAtItsRate(EnemyEntity player) throws InterruptedException {
        Gun gun = GadgetManager.getCurrentObject(player);
        EnemyCustomAnim enemy = enemyAhead(player);
        int ammo = gun.currentDamage;
        fireKey(true);
        game.frames(60);
        fireKey(false);
        // 60 more frames with the key up before HP and ammo are read.
        game.frames(60);
        assertTrue(gun.gunName, enemy.currentHP < 100);
        // A beam spends one ammo as it opens, so its rate is 1; other guns use the catalog
        // fireRate, per second.
        float rate = gun instanceof LaserGun || gun instanceof BeamGun ? 1 : ((GunWeapon) ShopManager.getItem(gun.gunName)).fireRate;
        int shots = ammo - gun.currentDamage;
        // a second's shots, with one more for the shot the press fires at once
        assertTrue(gun.gunName + " " + shots, shots >= rate && shots <= rate + 2);
    }

    @Test
    public void theLaserGunsBeamDrawsWhileThePlayerFires() throws Exception {
        EnemyEntity player = levelOneWith("laserGun");
        LaserGun gun = (LaserGun) GadgetManager.getCurrentObject(player);
        EnemyCustomAnim enemy = enemyAhead(player);
        // The beam's first frame texture; draws with it count as beam draws.
        Texture beamArt = ((FrameAnimation) AnimationIds.laserAnimations.get("laserGun")).frames[0][0].image.sprite.getTexture();
        int[] beamDraws = {0};
        // the game's batch, counting what is drawn with the beam's art
        game.launcher.gameGdx.batch = new PolygonSpriteBatch() {
            @Override
            public void draw(Texture texture, float[] vertices, int offset, int count) {
                if (texture == beamArt) beamDraws[0]++;
                super.draw(texture, vertices, offset, count);
            }
        };
        int ammo = gun.currentDamage;
        fireKey(true);
        game.frames(30);
        LaserBeam beam = gun.laser;
        assertTrue(player.isFiring());
        assertTrue(beamDraws[0] > 0);
        assertTrue(LevelManager.getInstance().gameObjects.contains(beam));
        // the beam reaches from the gun to the enemy ahead, not past it
        assertTrue(beam.endPoint.coordX > player.getGunBone().getWorldX() && beam.endPoint.coordX < enemy.position.coordX);
        // 30 frames held spend just one ammo, the one spent as the beam opens.
        assertEquals(ammo - 1, gun.currentDamage);

        fireKey(false);
        game.frames(30);
        // Count taken once the beam has closed; 10 more frames must add no beam draw.
        int closed = beamDraws[0];
        game.frames(10);
        assertFalse(LevelManager.getInstance().gameObjects.contains(beam));
        assertEquals(closed, beamDraws[0]);
    }
}

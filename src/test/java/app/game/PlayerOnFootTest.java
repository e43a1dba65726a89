package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.booster.BoosterManager;
import app.bullets.PlayerHandGrenade;
import app.drone.BaseDrone;
import app.gun.ChargeBase;
import app.gun.Gun;
import app.gun.MachineGun;
import app.screens2.LoadingScreen;
import app.screens3.GameplayScreen;
import app.store.PurchaseHelper;
import collision.PolygonCollider;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.ArmoryLoadout;
import com.taltavik.newgameproject.EntitySpawner;
import enemy.EnemyCustomAnim;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** The player on foot in level 1: its shipped HP, the hits it takes, and the controls its keys send. */
@RunWith(RobolectricTestRunner.class)
public class PlayerOnFootTest {
    GameStart game;

    @After
    public void tearDown() {
        // Stops the game the test launched; runs even when an assertion fails.
        game.stop();
    }

    /** Level 1 entered with the armory's loadout reset before, then holding a primary gun and a pistol slot's gun if given. */
    EnemyEntity levelOne(String... guns) throws Exception {
        game = GameStart.launch(0);
        // The loadout is reset once the loading screen is up; the guns are then equipped before
        // level 1 is entered.
        game.framesUntil(() -> GameplayScreen.currentScreen instanceof LoadingScreen, 900);
        ArmoryLoadout.resetLoadout();
        if (guns.length > 0) ArmoryLoadout.equipGun(guns[0], 0, false);
        if (guns.length > 1) ArmoryLoadout.equipPistol(guns[1], 0, false);
        return Play.levelOne(game);
    }

    /** A key pressed and released as a device sends it, a frame each. */
    void key(int keycode) throws InterruptedException {
        // A frame between down and up, so the press is seen before the release.
        game.launcher.gameGdx.keyDown(keycode);
        game.frames(1);
        game.launcher.gameGdx.keyUp(keycode);
        game.frames(1);
    }

    @Test
    public void theShippedHpSetsTheHealthBarsWidth() throws Exception {
        EnemyEntity player = levelOne();
        assertEquals(100, player.maxHP, 0);
        // the game's batch, keeping the width the HUD's health bar frame is drawn at
        Texture frame = BoosterManager.healthBar.frame.sprite.getTexture();
        // Held in an array so the batch subclass can write it; -1 means the frame was never drawn.
        float[] width = {-1};
        game.launcher.gameGdx.batch = new PolygonSpriteBatch() {
            @Override
            public void draw(Texture texture, float[] vertices, int offset, int count) {
                // Sprite vertices are 5 floats each (x, y, colour, u, v), so index 10 is the third
                // vertex's x and index 0 the first's: the drawn width.
                if (texture == frame) width[0] = vertices[10] - vertices[0];
                super.draw(texture, vertices, offset, count);
            }
        };
        // One enemy shot just next to the player.
        Play.enemyShot(player.position.coordX, player.position.coordY - 40);
        assertTrue(game.framesUntil(() -> player.currentHP < 100, 30));
        // past the hurt blink, drawing each frame
        game.frames(70);
        // The bar is drawn at currentHP / 100 of the frame's width, so 90 HP gives 0.9 of it.
        assertEquals(player.currentHP / 100 * BoosterManager.healthBar.frame.getWidth(), width[0], 0.01);
    }

    static int grenades() {
        int count = 0;
        // Counts the grenades still in the level.
        for (Object object : LevelManager.getInstance().gameObjects.items) if (object instanceof PlayerHandGrenade) count++;
        return count;
    }

    @Test
    public void fThrowsAGrenadeThatHurtsAnEnemyAndAgainOnlyAfterTheCooldown() throws Exception {
        EnemyEntity player = levelOne();
        // 100 HP, 150 to the player's right.
        EnemyCustomAnim enemy = Play.enemy("100", "false", player.position.coordX + 150, player.position.coordY + 50);
        EntitySpawner.addEntityAndObject(LevelManager.getInstance(), enemy, "enemy");
        key(Input.Keys.F);
        assertEquals(1, grenades());
        assertTrue(game.framesUntil(() -> enemy.currentHP < 100, 60));
        int thrown = grenades();
        // A second F within the cooldown throws nothing; compared with the count after the hit,
        // since the first grenade may be gone.
        key(Input.Keys.F);
        assertEquals(thrown, grenades());
        // 60 frames clear the cooldown.
        game.frames(60);
        thrown = grenades();
        key(Input.Keys.F);
        assertEquals(thrown + 1, grenades());
    }

    @Test
    public void withTwoGunsInTheLoadoutTheNumberKeysAndZChangeTheHeldGunThatAFires() throws Exception {
        EnemyEntity player = levelOne("rocketLauncher1", "machineGun5");
        Gun rockets = GadgetManager.getCurrentObject(player);
        // The primary gun held at the start is the rocket launcher.
        assertTrue(rockets instanceof ChargeBase);
        // 1 selects the machine gun, 2 the rockets, Z swaps, 3 the rockets, and Z swaps back.
        int[] keys = {Input.Keys.NUM_1, Input.Keys.NUM_2, Input.Keys.Z, Input.Keys.NUM_3, Input.Keys.Z};
        Gun[] held = new Gun[keys.length];
        for (int i = 0; i < keys.length; i++) {
            key(keys[i]);
            held[i] = GadgetManager.getCurrentObject(player);
        }
        Gun machineGun = held[0];
        assertTrue(machineGun instanceof MachineGun);
        assertEquals(rockets, held[1]);
        assertEquals(machineGun, held[2]);
        assertEquals(rockets, held[3]);
        assertEquals(machineGun, held[4]);
        // currentDamage is read here as each gun's remaining ammo.
        int ammo = machineGun.currentDamage, rocketAmmo = rockets.currentDamage;
        // A held 30 frames fires only the held machine gun; the rockets keep theirs.
        game.launcher.gameGdx.keyDown(Input.Keys.A);
        game.frames(30);
        game.launcher.gameGdx.keyUp(Input.Keys.A);
        assertTrue(machineGun.currentDamage < ammo);
        assertEquals(rocketAmmo, rockets.currentDamage);
    }

    /** Left held walks the player left and turns it: its gun, firing, hurts an enemy on its left. */
    @Test
    public void leftTurnsThePlayerAndItsGunHitsAnEnemyOnItsLeft() throws Exception {
        EnemyEntity player = levelOne();
        float x = player.position.coordX;
        key(Input.Keys.LEFT);
        assertTrue(player.position.coordX < x);
        // Facing left aims at 180 degrees.
        assertEquals(180, player.getAimAngle());
        // 250 to the left at the gun bone's height, in the line of fire.
        EnemyCustomAnim enemy = Play.enemy("100", "false", player.position.coordX - 250, player.getGunBone().getWorldY());
        EntitySpawner.addEntityAndObject(LevelManager.getInstance(), enemy, "enemy");
        game.launcher.gameGdx.keyDown(Input.Keys.A);
        game.frames(60);
        game.launcher.gameGdx.keyUp(Input.Keys.A);
        assertTrue(enemy.currentHP < 100);
    }

    /** JUMP takes the player up off the level's floor and it falls back onto it. */
    @Test
    public void jumpTakesThePlayerUpAndBackDownOntoTheFloor() throws Exception {
        EnemyEntity player = levelOne();
        game.frames(30);
        // Standing after 30 frames, the collider's max Y sits at 690, within 1.
        assertEquals(690, player.collision.getMaxY(), 1);
        float standing = player.position.coordY;
        game.launcher.gameGdx.keyDown(Input.Keys.SPACE);
        game.frames(10);
        // Y grows downward: 10 frames of jump take the player more than 50 up.
        assertTrue(player.position.coordY < standing - 50);
        game.launcher.gameGdx.keyUp(Input.Keys.SPACE);
        game.frames(60);
        // After 60 frames it is back within half a unit of where it stood.
        assertEquals(standing, player.position.coordY, 0.5f);
        assertTrue(player.isGrounded());
    }

    /**
     * A chaser drone bought in play shoots an enemy for 600 frames: its shots end in the floor's
     * cells, and the floor stays in them, under the player standing on it with no key held.
     */
    @Test
    public void theFloorStaysUnderThePlayerWhileADronesShotsEndInItsCells() throws Exception {
        EnemyEntity player = levelOne();
        LevelManager level = LevelManager.getInstance();
        // The floor collider at y 700, just past the player's collider at 690.
        PolygonCollider floor = level.pickEntityAt(player.position.coordX, 700);
        EnemyCustomAnim enemy = Play.enemy("1000", "false", 600, 640);
        EntitySpawner.addEntityAndObject(level, enemy, "enemy");
        Wallet.addCurrency(100, 1);
        PurchaseHelper.getCost("chaserDrone", 100, 1);
        BaseDrone drone = (BaseDrone) player.drones.get(0);
        int ammo = drone.ammo;
        for (int i = 0; i < 600; i++) {
            game.frames(1);
            // Each frame the same floor is found there and the player stays at y 640.
            assertEquals(floor, level.pickEntityAt(player.position.coordX, 700));
            assertEquals(640, player.position.coordY, 0.5f);
        }
        assertTrue(enemy.currentHP < 1000);
        // More ammo spent than bullets still in the level, so shots have ended.
        assertTrue(ammo - drone.ammo > level.getBullets().size());
    }
}

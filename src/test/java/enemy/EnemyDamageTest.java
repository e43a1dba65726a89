/*
 * Checks enemy damage three ways. Shipped bullets in real level 1 frames wear an enemy down, and
 * its death is counted once. Kills in the time-trial mode add a time bonus that depends on the
 * killer and on whether the victim is a boss. A map entry reads its ride from directPlayerRide.
 * Only the first test launches a game, and @After stops it whether or not an assertion failed.
 */
package enemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import animation.entity.SkeletonAsset;
import app.bullets.PlayerBullet;
import app.core.GameModeConfig;
import app.game.EnemyEntity;
import collision.CollisionManager;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.EntitySpawner;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import game.collision.TrailSettings;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** Enemies lose HP to hits and die once their HP runs out. */
@RunWith(RobolectricTestRunner.class)
public class EnemyDamageTest {
    GameStart game;

    @After
    public void tearDown() {
        if (game != null) game.stop();
    }

    /** Player bullets (ID 123) from the loading screen's pool hit the shipped enemy in level 1's frames until it dies. */
    @Test
    public void bulletsWearEnemyDownUntilItDies() throws Exception {
        game = GameStart.launch(0);
        Play.levelOne(game);
        // Worked numbers: a 15 HP enemy and a 10 HP shot at the same point (600, 640). The first
        // hit leaves 5, and the second leaves -5, so HP is not clamped at zero.
        EnemyCustomAnim enemy = Play.enemy("15", "false", 600, 640);
        EntitySpawner.addEntityAndObject(com.taltavik.gamemanager.LevelManager.getInstance(), enemy, "enemy");
        TrailSettings shot = new TrailSettings();
        shot.configure(600, 640, 1, 0, 1, 1, 0, 10, false, 0);
        shot.hp = 10;
        PlayerBullet.spawn(shot);
        assertTrue(game.framesUntil(() -> enemy.currentHP < 15, 30));
        assertEquals(5, enemy.currentHP, 0);
        PlayerBullet.spawn(shot);
        assertTrue(game.framesUntil(() -> enemy.currentHP < 5, 30));
        assertEquals(-5, enemy.currentHP, 0);
        assertEquals(1, GameStats.enemiesKilled);
        // Once dead, the enemy is moved to ignoreCollisions. A later takeDamage leaves its HP at
        // -5 and the kill count at 1.
        assertEquals(CollisionManager.getLayerIndex("ignoreCollisions"), enemy.collision.layer);
        enemy.takeDamage(null, 10);
        assertEquals(-5, enemy.currentHP, 0);
        assertEquals(1, GameStats.enemiesKilled);
    }

    @Test
    public void timeTrialKillsGiveBossesTheLargerMinimumBonus() {
        GameStart.begin();
        Bitmap.setup();
        Play.gameplay();
        Play.level();
        LevelManager.currentMode = new GameModeConfig(1009);
        EnemyEntity bomb = new EnemyEntity(115, null, null);
        // In mode 1009, killing a boss with the bomb adds 5 to the time bonus and killing a
        // non-boss with it adds 1, giving 6. A kill with a null attacker adds nothing.
        Play.enemy("10", "true", 0, 0).takeDamage(bomb, 10);
        assertEquals(5, GameStats.timeBonus, 0);
        Play.enemy("10", "false", 0, 0).takeDamage(bomb, 10);
        assertEquals(6, GameStats.timeBonus, 0);
        Play.enemy("10", "false", 0, 0).takeDamage(null, 10);
        assertEquals(6, GameStats.timeBonus, 0);
    }

    /** A map entry that offers its ride through directPlayerRide alone builds, taking the ride from that property. */
    @Test
    public void directRideComesFromItsOwnProperty() {
        GameStart.begin();
        Bitmap.setup();
        Play.gameplay();
        Play.level();
        // Sets up the info as the map loader would, calling init() first, then sets only
        // directPlayerRide, so the ride id 21 can come from that property alone.
        EntityMapInfo info = new EntityMapInfo();
        info.init();
        info.name = "enemy";
        info.tintColor = new float[] {1, 1, 1, 1};
        info.position = new float[] {0, 0, 0};
        info.attributes.put("HP", "10");
        info.attributes.put("isBoss", "false");
        info.attributes.put("directPlayerRide", "21");
        EnemyCustomAnim enemy = new EnemyCustomAnim(new SkeletonAsset("Images/GameObjects/enemies/helicopter", 1), info);
        assertTrue(enemy.directPlayerRide);
        assertEquals(21, enemy.playerRideId);
    }
}

/*
 * Exercises pooled player bullets without frames. setUp starts the game, loads a level, gives the
 * gameplay screen a new object manager and rebuilds the PlayerBullet pool from the pool table, in
 * that order, so each test spawns into an empty world. shoot spawns a bullet from a TrailSettings
 * whose hp is also set directly.
 */
package game.collision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.bullets.PlayerBullet;
import app.common.ObjectList;
import app.screens3.GameObjectManager;
import app.screens3.GameplayScreen;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** Pooled bullets fly, hit each target once, pierce weak targets and end off screen. */
@RunWith(RobolectricTestRunner.class)
public class BulletTest {

    @Before
    public void setUp() {
        GameStart.begin();
        Play.level();
        GameplayScreen.gameWorld = new GameObjectManager();
        BaseBullet.loadPoolSizes("Configs/GameObjects/Bullets/BulletPool.csv");
        PlayerBullet.pool = BaseBullet.createPool(PlayerBullet.class);
    }

    /**
     * Builds the shot at x and y 0, passing hp to configure and also writing it to the field, then
     * takes a bullet from the pool.
     */
    static PlayerBullet shoot(float x, float hp) {
        TrailSettings shot = new TrailSettings();
        shot.configure(x, 0, 1, 0, 1, 1, 0, hp, false, 0);
        shot.hp = hp;
        return PlayerBullet.spawn(shot);
    }

    @Test
    public void pooledBulletFliesUntilItLeavesTheScreen() {
        // The pool table lists no PlayerBullet size, so the pool holds the default 20.
        assertEquals(20, ((ObjectList) PlayerBullet.pool.pools.get(PlayerBullet.class)).size());
        PlayerBullet bullet = shoot(360, 10);
        LevelManager level = LevelManager.getInstance();
        level.updateAll();
        // One update from x 360 leaves it at 377, 17 further along.
        assertEquals(377, bullet.position.coordX, 0);
        // At most 40 more updates, stopping as soon as the bullet asks to be removed; by then the
        // level must have dropped it.
        for (int i = 0; i < 40 && !bullet.shouldRemove(); i++) level.updateAll();
        assertTrue(bullet.isDone);
        assertFalse(level.gameObjects.contains(bullet));
    }

    @Test
    public void bulletHitsEachTargetOnceAndPiercesWeakOnes() {
        PlayerBullet bullet = shoot(0, 10);
        PlayerBullet weak = shoot(0, 4);
        PlayerBullet strong = shoot(0, 100);
        bullet.onCollision(weak);
        bullet.onCollision(weak);
        assertTrue(weak.shouldRemove());
        // The second collision with the same target is ignored: 10 minus the weak bullet's 4
        // leaves 6, not 2.
        assertEquals(6, bullet.currentHP, 0);
        assertFalse(bullet.shouldRemove());

        bullet.onCollision(strong);
        // Against a stronger target the bullet spends all its 10 hp (100 - 10 = 90). It is marked
        // for removal but not yet done, as no update has run.
        assertEquals(90, strong.currentHP, 0);
        assertTrue(bullet.shouldRemove());
        assertFalse(bullet.isDone);
    }

    @Test
    public void steeredBulletTakesTheShortWayRound() {
        // Heading 350 and the point lies at 10: the short turn is +20 through 360.
        PlayerBullet bullet = shoot(0, 10);
        bullet.position.coordX = 0;
        bullet.position.coordY = 0;
        bullet.rotation = 350;
        Vec3 point = new Vec3(-98480, 17365);
        TrailMotion.steerTowards(bullet, point, 0.5f);
        // With a 0.5 turn factor the rotation must rise past 350 and stay at most 370, so a turn
        // the long way, below 350, fails.
        assertTrue(bullet.rotation > 350 && bullet.rotation <= 370);
    }
}

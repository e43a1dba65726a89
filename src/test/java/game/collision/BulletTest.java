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
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.platform.Bitmap;
import enemy.bullets.BouncyBallBullet;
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
        assertEquals(377, bullet.position.coordX, 0);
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
        assertEquals(6, bullet.currentHP, 0);
        assertFalse(bullet.shouldRemove());

        bullet.onCollision(strong);
        assertEquals(90, strong.currentHP, 0);
        assertTrue(bullet.shouldRemove());
        assertFalse(bullet.isDone);
    }

    @Test
    public void bouncyBallHopsAlongTheFloorAtItsBounceSpeed() {
        // the floor a level's map lays, and the enemy bullets' art its loading brings in
        LevelManager level = LevelManager.getInstance();
        level.mapNames = new String[] {"maps/episode1/area01/mission1/mission1.map"};
        level.createColliderFromMap(Play.floor()).updateAabb();
        Bitmap.setup();
        AnimationIds.loadEnemyBullets(false);
        BouncyBallBullet.pool = BaseBullet.createPool(BouncyBallBullet.class);
        // as the ball tank fires it from its muzzle, facing right
        TrailSettings shot = new TrailSettings();
        shot.configure(100, 610, 1, 1, 1, 1, 0, 1, false, 0);
        BouncyBallBullet ball = BouncyBallBullet.spawn(shot);
        for (int i = 0; i < 60 && ball.velocity.coordY > -ball.maxVelocityY; i++) level.updateAll();
        // on screen, just off the floor on its first hop
        assertFalse(ball.shouldRemove());
        float x = ball.position.coordX;
        level.updateAll();
        assertEquals(ball.bounceSpeed, ball.position.coordX - x, 0.001);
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
        assertTrue(bullet.rotation > 350 && bullet.rotation <= 370);
    }

    @Test
    public void sampledTrailKeepsEachOfTheBulletsLastPositions() {
        Bitmap.setup();
        TrailAssets.load();
        PlayerBullet bullet = shoot(0, 10);
        // Type 12 samples the bullet into a ring of 12 points, one a frame.
        TrailEffect trail = TrailAssets.obtain(new TrailData("trail1", bullet, 12, 0, null, 6, 255), bullet);
        for (int frame = 1; frame <= 30; frame++) {
            bullet.position.coordX = frame * 10;
            trail.update();
        }
        for (int i = 0; i < 12; i++) {
            assertEquals(300 - i * 10, trail.points[i].coordX, 0);
        }
    }
}

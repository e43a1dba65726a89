/*
 * Checks the collision pass in three ways: CollisionManager pairs objects by their named layers,
 * CollisionGrid checks pending shots against its collidables, and each shape kind tests overlap by
 * shared area. setUp starts with a new GameObjectManager and a new PlayerBullet pool, so the
 * bullets of one test never carry over to the next.
 */
package collision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import animation.entity.SkeletonAsset;
import app.bullets.PlayerBullet;
import app.game.EnemyEntity;
import app.screens3.GameObjectManager;
import app.screens3.GameplayScreen;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;
import game.collision.BaseBullet;
import game.collision.CollisionGrid;
import game.collision.TrailSettings;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** The collision pass pairs objects by the layer rules and lets their shapes decide the hit. */
@RunWith(RobolectricTestRunner.class)
public class CollisionRulesTest {

    @Before
    public void setUp() {
        GameStart.begin();
        Play.level();
        GameplayScreen.gameWorld = new GameObjectManager();
        PlayerBullet.pool = BaseBullet.createPool(PlayerBullet.class);
    }

    /**
     * Configures a shot at (x, 0) with the given HP and spawns it from the pool. It then sets the
     * layer by name, replacing whatever layer the spawn gave the bullet.
     */
    static PlayerBullet bullet(float x, float hp, String layer) {
        TrailSettings shot = new TrailSettings();
        shot.configure(x, 0, 1, 0, 1, 1, 0, hp, false, 0);
        shot.hp = hp;
        PlayerBullet bullet = PlayerBullet.spawn(shot);
        bullet.collision.setLayer(layer);
        return bullet;
    }

    @Test
    public void frameHitsOnlyPairsTheLayerRulesAllow() {
        EnemyEntity player = new EnemyEntity(100, null, null);
        GameplayScreen.gameWorld.objects.add(player);
        // Worked numbers: the shot (10 HP) and the destroyable enemy shot (4 HP) hit each other,
        // so the enemy shot is removed and the shot keeps 10 - 4 = 6. The ally on playerLayer is
        // not paired with them, so it keeps its 30.
        PlayerBullet shot = bullet(0, 10, "playerBullet");
        PlayerBullet enemyShot = bullet(50, 4, "enemyBulletDestroyable");
        PlayerBullet ally = bullet(50, 30, "playerLayer");
        LevelManager.updateCells = shot.cellID;

        CollisionManager.resolveCollisions();

        assertTrue(enemyShot.shouldRemove());
        assertEquals(6, shot.currentHP, 0);
        assertEquals(30, ally.currentHP, 0);
    }

    /** The grid's pass meets each pending shot with the bullets, however few the updatables are. */
    @Test
    public void gridPassChecksEveryPendingShot() {
        // as a level starts: the grid emptied
        CollisionGrid.reinitialize();
        // Worked numbers: the enemy shot has 30 HP and meets two pending shots of 10 each, leaving
        // 30 - 10 - 10 = 10. A result of 20 would mean one pending shot was skipped. The one
        // updatable sits far off at x 3000 and adds no damage.
        CollisionGrid grid = CollisionGrid.getInstance();
        grid.updatables.add(bullet(3000, 10, "playerBullet"));
        PlayerBullet enemyShot = bullet(50, 30, "enemyBulletDestroyable");
        grid.collidables.add(enemyShot);
        grid.pendingList.add(bullet(0, 10, "playerBullet"));
        grid.pendingList.add(bullet(0, 10, "playerBullet"));

        grid.resolveCollisions(LevelManager.getInstance().cameraPosition);

        assertEquals(10, enemyShot.currentHP, 0);
    }

    @Test
    public void shapesOverlapOnlyWhenTheyShareArea() {
        // The rectangle is placed so it only meets a's edge, and a shared edge without shared area
        // is expected not to count as overlap.
        PlayerBullet a = bullet(0, 1, "playerBullet");
        RectShape touching = new RectShape(bullet(200, 1, "playerBullet"));
        touching.resizeTo(200, 100);
        assertFalse(a.collision.overlaps(touching));

        // A small polygon wholly inside a big one, each placed by its offset, edges not crossing.
        PolygonCollider big = new PolygonCollider("big", new float[] {1000, 1000}, new float[][] {{0, 0}, {300, 0}, {300, 300}, {0, 300}}, 1000, 1300, 1000, 1300, null);
        PolygonCollider small = new PolygonCollider("small", new float[] {1100, 1100}, new float[][] {{0, 0}, {20, 0}, {20, 20}, {0, 20}}, 1100, 1120, 1100, 1120, null);
        assertTrue(big.overlaps(small));
        assertTrue(small.overlaps(big));
        // The same small polygon wholly inside a big rectangle.
        RectShape room = new RectShape(a);
        room.minX = 1000;
        room.maxX = 1300;
        room.minY = 1000;
        room.maxY = 1300;
        assertTrue(small.overlaps(room));
        assertTrue(room.overlaps(small));

        // A shipped enemy's bounding box "hit" (160 wide about its root) placed at x 50: -30..130.
        Skeleton skeleton = new Skeleton(new SkeletonAsset("Images/GameObjects/enemies/helicopter", 1).skeletonData);
        skeleton.setPosition(50, 0);
        skeleton.updateWorldTransform();
        SkeletonCollider boxes = new SkeletonCollider(skeleton);
        // Inside -30..130, x 100 finds the box named "hit". x 140 lies outside every box, and
        // getAttachmentAt returns the empty string there.
        assertEquals("hit", boxes.getAttachmentAt(100, 10));
        assertEquals("", boxes.getAttachmentAt(140, 10));
        RectShape rect = new RectShape(a);
        rect.minX = 120;
        rect.maxX = 400;
        rect.minY = -10;
        rect.maxY = 10;
        assertTrue(boxes.overlaps(rect));
        assertTrue(rect.overlaps(boxes));
        // At minX 120 the rectangle shares 120..130 with the box. At minX 140 it starts past 130,
        // so there is no overlap.
        rect.minX = 140;
        assertFalse(boxes.overlaps(rect));
    }
}

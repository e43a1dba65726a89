/*
 * A pooled enemy bomb that gets gravity each frame and is then moved by TrailMotion. It is drawn
 * from the shared enemy bullet skeleton and has a rectangular collider. Its CSV config is loaded
 * once by the first constructor call and shared by all instances. _deallocateStatic releases the
 * config along with every pooled bullet.
 */
package enemy.bullets;

import app.common.ObjectList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.platform.SpineSkeleton;
import collision.RectShape;
import game.collision.BaseBullet;
import game.collision.TrailMotion;

public class HelicopterBombBullet extends BaseBullet {

    public static EnemyConfig bulletConfig;
    public static ObjectPool bulletPool;

    public boolean deallocating = false;

    public HelicopterBombBullet() {
        super(603, 2);
        // The config must exist before applyImpactFx reads it; loadConfig returns early once the
        // static config is set.
        loadConfig();
        applyImpactFx(bulletConfig);

        animation = new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton);
        collision = new RectShape(this, 0, 0);
    }

    /**
     * Releases the shared config first, then deallocates every non-null pooled instance, clears
     * each list and disposes the pool. Both statics end up null.
     */
    public static void _deallocateStatic() {

        if (bulletConfig != null)
            bulletConfig.release();

        bulletConfig = null;
        if (bulletPool != null) {
            Object[] bulletz = bulletPool.pools.values();
            for (int i = 0; i < bulletPool.pools.size(); i++) {

                ObjectList builletList = (ObjectList) bulletz[i];

                for (int a = 0; a < builletList.size(); a++) {

                    if (builletList.get(a) != null)
                        ((HelicopterBombBullet) builletList.get(a))._deallocateClass();
                }

                builletList.clear();
            }
            bulletPool.dispose();

        }
        bulletPool = null;
    }

    public static void _initStatic() {
        bulletConfig = null;
        bulletPool = null;
    }

    public static void loadConfig() {
        if (bulletConfig != null) return;
        bulletConfig = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/BulletHelicopterBomb.csv");
    }

    @Override
    public void onDestroyed() {
        isHidden = true;
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String eventName) {
    }

    @Override
    public void updateBullet() {
        // Gravity is applied before integration, so whatever applyGravity changes is used by this
        // frame's step.
        applyGravity();
        TrailMotion.integrate(this, 1.0f);
    }

    @Override
    public void renderBullet(PolygonSpriteBatch polyBatch, Vec3 point) {
        SpineSkeleton.drawSkeletonAt(polyBatch, animation.platformObject.skeleton, point);
    }

    @Override
    public void onDestroy() {
        // Returns the bomb to the shared pool, which must still be assigned.
        bulletPool.release(this);
    }

    @Override
    public void _deallocateClass() {

        // A nested call made while super._deallocateClass runs returns immediately. The flag is
        // reset afterwards so the object can be torn down again later.
        if (deallocating)
            return;
        deallocating = true;

        super._deallocateClass();

        deallocating = false;
    }

    @Override
    public void onAfterCollision(AnimatedGameObject collider) {
    }

    @Override
    public void onHit(AnimatedGameObject collider) {
        //do nothing
    }

}

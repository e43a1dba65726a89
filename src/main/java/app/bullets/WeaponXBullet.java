/*
 * Defines a pooled player WeaponX bullet that is drawn and collided through a Spine skeleton from
 * AnimationIds.enemyBulletsSkeleton. The first instance reads the shared config file, and
 * applyImpactFx takes its values before the skeleton, bone and collider are set up. Each frame,
 * TrailMotion moves the bullet without copying any scale to the skeleton, and renderBullet draws
 * the skeleton at the view point. onDestroy returns the instance to the static pool, and
 * _deallocateStatic releases the config and tears down every pooled instance.
 */
package app.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.common.ObjectList;
import collision.CompositeCollider;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.platform.SpineSkeleton;
import game.collision.BaseBullet;
import game.collision.TrailMotion;

public class WeaponXBullet extends BaseBullet {

    /**
     * Shared by all instances. It is created on the first construction and released only in
     * _deallocateStatic.
     */
    public static EnemyConfig bulletConfig;
    /**
     * onDestroy releases into this pool directly, so it must be set before any bullet is
     * destroyed.
     */
    public static ObjectPool pool;
    /**
     * Re-entry guard that is true only while _deallocateClass runs.
     */
    public boolean deallocating = false;
    /**
     * Performs the static initialization step for the class or subclass.
     */
    public static void _initStatic() {
        bulletConfig = null;
        pool = null;
    }

    /**
     * Performs the static deallocation step for the class or subclass.
     */
    public static void _deallocateStatic() {
        // Teardown order: release the config, tear down each non-null pooled bullet, clear its
        // bucket, then dispose the pool.
        if (bulletConfig != null) {
            bulletConfig.release();
        }
        bulletConfig = null;
        if (pool != null) {
            Object[] buckets = pool.pools.values();
            for (int k = 0; k < pool.pools.size(); k++) {
                ObjectList objectList = (ObjectList) buckets[k];
                for (int i = 0; i < objectList.size(); i++) {
                    if (objectList.get(i) != null) ((WeaponXBullet) objectList.get(i))._deallocateClass();
                }
                objectList.clear();
            }
            pool.dispose();
        }
        pool = null;
    }
    private void loadConfig() {
        // Only the first construction reads the file; later instances reuse it.
        if (bulletConfig == null) {
            bulletConfig = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/WeaponX.csv");
        }
    }
    /**
     * Creates a new instance and initializes its internal state.
     */
    public WeaponXBullet() {
        super(103, 1);
        loadConfig();
        // This call must follow loadConfig because it reads bulletConfig.
        applyImpactFx(bulletConfig);

        animation = new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton);
        if (animation.platformObject != null) {
            bone = animation.platformObject.skeleton.findBone("bloodBone");
        }
        // No collider layer is set here, unlike the rocket and tank machine-gun bullets.
        collision = new CompositeCollider(animation.platformObject.skeleton, this);
        hitId = 7;
    }
    @Override
    public void _deallocateClass() {
        // A nested call during teardown returns at once instead of repeating the base teardown.
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void updateBullet() {
        // The bullet only moves here; the skeleton's scale is left as it is.
        TrailMotion.move(this);
    }

    @Override
    public void renderBullet(PolygonSpriteBatch polygonSpriteBatch, Vec3 gameViewPoint) {
        SpineSkeleton.drawSkeletonAt(polygonSpriteBatch, animation.platformObject.skeleton, gameViewPoint);
    }

    @Override
    public void onDestroy() {
        // The instance goes back to the shared pool for reuse.
        pool.release(this);
    }

    @Override
    public void onDestroyed() {

    }

    @Override
    public void onAfterCollision(AnimatedGameObject obj) {

    }

    @Override
    public void onHit(AnimatedGameObject obj) {

    }

    @Override
    public void animationEvent(int t, float runTime, String event) {

    }

    @Override
    public void animationStateComplete(int track) {

    }

    @Override
    public void markDone() {

    }
}

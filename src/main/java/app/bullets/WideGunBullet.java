/*
 * Defines a pooled player wide-gun bullet that can hold a list of other WideGunBullet instances in
 * bullets and passes teardown and attachment state down to them. setAttached sets isLanded on this
 * bullet and on each non-null entry in that list. _deallocateClass tears each entry down before
 * clearing and dropping the list. Each frame, TrailMotion moves the bullet, and then the object's
 * x scale is copied onto the skeleton's root bone. The config file is read once and shared, and
 * onDestroy returns the instance to the static pool.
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

public class WideGunBullet extends BaseBullet {

    /**
     * Shared by all instances. It is created on the first construction and released in
     * _deallocateStatic.
     */
    public static EnemyConfig bulletConfig;
    /**
     * onDestroy releases into this pool directly, so it must be set before any bullet is
     * destroyed.
     */
    public static ObjectPool pool;
    /**
     * May be null, and every use checks for that first. Entries may also be null; they are
     * skipped.
     */
    public ObjectList bullets;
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
        // The config is released first. Then each non-null pooled bullet is torn down, including
        // any bullets it lists, each bucket is cleared, and the pool is disposed last.
        if (bulletConfig != null) {
            bulletConfig.release();
        }
        bulletConfig = null;
        if (pool != null) {
            Object[] buckets = pool.pools.values();
            for (int k = 0; k < pool.pools.size(); k++) {
                ObjectList objectList = (ObjectList) buckets[k];
                for (int i = 0; i < objectList.size(); i++) {
                    if (objectList.get(i) != null) ((WideGunBullet) objectList.get(i))._deallocateClass();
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
            bulletConfig = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/WideGun.csv");
        }
    }

    /**
     * Creates a new instance and initializes its internal state.
     */
    public WideGunBullet() {
        super(106, 1);
        loadConfig();
        // This call must follow loadConfig because it reads bulletConfig.
        applyImpactFx(bulletConfig);

        animation = new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton);
        if (animation.platformObject != null) {
            bone = animation.platformObject.skeleton.findBone("bloodBone");
        }
        collision = new CompositeCollider(animation.platformObject.skeleton, this);
        hitId = 10;
    }

    @Override
    public void _deallocateClass() {
        // The guard also stops cycles: if a listed bullet leads back to this one, the nested call
        // returns at once.
        if (deallocating) return;
        deallocating = true;
        // Each listed bullet is torn down before the list is cleared, so no entry is dropped
        // without its own teardown.
        if (bullets != null) {
            for (int i = 0; i < bullets.size(); i++) {
                if (bullets.get(i) != null) {
                    ((WideGunBullet) bullets.get(i))._deallocateClass();
                }
            }
            bullets.clear();
        }
        // The field is nulled after clearing, so a later setAttached or teardown sees null and
        // skips its loop.
        bullets = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void updateBullet() {
        TrailMotion.move(this);
        // The scale is applied after the move and is taken from getScaleX alone.
        animation.platformObject.skeleton.getRootBone().setScale(getScaleX());
    }

    @Override
    public void renderBullet(PolygonSpriteBatch polygonSpriteBatch, Vec3 gameViewPoint) {
        SpineSkeleton.drawSkeletonAt(polygonSpriteBatch, animation.platformObject.skeleton, gameViewPoint);
    }

    @Override
    public void setAttached(boolean attached) {
        // isLanded is set directly on each listed bullet rather than through its setAttached, so
        // bullets listed by those bullets are not updated.
        isLanded = attached;
        if (bullets != null) {
            for (int i = 0; i < bullets.size(); i++) {
                WideGunBullet bullet = (WideGunBullet) bullets.get(i);
                if (bullet != null) bullet.isLanded = attached;
            }
        }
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

}

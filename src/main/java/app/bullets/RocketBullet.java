/*
 * Defines a pooled player rocket bullet that is drawn and collided through a Spine skeleton. Its
 * collider is put on the playerBullet layer once, in the constructor. The first instance reads the
 * config file, and all instances share it. Each frame, the object's scale is copied to the root
 * bone before TrailMotion moves the rocket. When it deals damage, the inherited damage handling
 * runs first, then a sound plays if the target is an enemy that does not suppress hit sounds.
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
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.SpineSkeleton;
import game.collision.BaseBullet;
import game.collision.TrailMotion;

public class RocketBullet extends BaseBullet {

    /**
     * Shared by all instances. loadConfig creates it lazily, and only _deallocateStatic releases
     * it.
     */
    public static EnemyConfig bulletConfig;
    /**
     * onDestroy releases into this pool directly, so it must be assigned before any rocket is
     * destroyed.
     */
    public static ObjectPool pool;
    /**
     * Re-entry guard: it is true only while _deallocateClass is running.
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
        // Teardown order: release the config, tear down every non-null pooled rocket bucket by
        // bucket, clear each bucket, then dispose the pool.
        if (bulletConfig != null) {
            bulletConfig.release();
        }
        bulletConfig = null;
        if (pool != null) {
            Object[] buckets = pool.pools.values();
            for (int k = 0; k < pool.pools.size(); k++) {
                ObjectList objectList = (ObjectList) buckets[k];
                for (int i = 0; i < objectList.size(); i++) {
                    if (objectList.get(i) != null) ((RocketBullet) objectList.get(i))._deallocateClass();
                }
                objectList.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    private void loadConfig() {
        // Only the first construction reads the file; later instances reuse the same config.
        if (bulletConfig == null) {
            bulletConfig = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/Rocket.csv");
        }
    }

    /**
     * Creates a new instance and initializes its internal state.
     */
    public RocketBullet() {
        super(104, 1);
        loadConfig();
        // This call must follow loadConfig because it reads bulletConfig.
        applyImpactFx(bulletConfig);
        animation = new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton);
        if (animation.platformObject != null) {
            bone = animation.platformObject.skeleton.findBone("bloodBone");
        }
        collision = new CompositeCollider(animation.platformObject.skeleton, this);
        // The layer is set once, at construction. Nothing in this class replaces the collider or
        // changes its layer afterwards.
        collision.setLayer("playerBullet");

        hitId = 8;
    }

    @Override
    public void _deallocateClass() {
        // A nested call during teardown returns immediately instead of repeating the base
        // teardown.
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();

        deallocating = false;
    }

    @Override
    public void updateBullet() {
        // The scale is copied before the move, so the skeleton draws at the object's current
        // scale.
        animation.platformObject.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        TrailMotion.move(this);
    }

    @Override
    public void renderBullet(PolygonSpriteBatch polygonSpriteBatch, Vec3 gameViewPoint) {
        SpineSkeleton.drawSkeletonAt(polygonSpriteBatch, animation.platformObject.skeleton, gameViewPoint);
    }

    @Override
    public void onDestroy() {

        // The rocket goes back to the shared pool rather than being dropped.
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
    public void applyDamage(float damage, AnimatedGameObject obj) {
        // The inherited damage handling always runs; the sound below is only an addition to it.
        super.applyDamage(damage, obj);
        // obj.enemy is read only when obj.isEnemy is true, because && short-circuits, so non-enemy
        // targets never touch it.
        if (obj.isEnemy && !obj.enemy.suppressHitSound) {
            SoundManager.playSoundWithVolume(229, volume, false);
        }
    }

    @Override
    public void markDone() {

    }
}

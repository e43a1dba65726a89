/*
 * Defines a pooled player machine-gun bullet that is drawn and collided through a Spine skeleton
 * from AnimationIds.enemyBulletsSkeleton. The first instance to be constructed reads the config
 * file, and every instance then shares it through the static bulletConfig. Instances come from the
 * static pool through spawn and go back to it in onDestroy. Each frame, updateBullet copies the
 * object's scale onto the skeleton's root bone before TrailMotion moves the bullet, and
 * renderBullet draws that skeleton. _deallocateStatic releases the shared config and tears down
 * every pooled instance, so no bullet may still be using either when it runs.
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
import game.collision.TrailSettings;

public class PlayerMachineGunBullet extends BaseBullet {

    /**
     * Shared by all instances: loadConfig creates it on the first construction, and
     * _deallocateStatic releases it.
     */
    public static EnemyConfig bulletConfig;
    /**
     * spawn and onDestroy both use this pool directly, so it must be non-null before either of
     * them runs.
     */
    public static ObjectPool pool;
    /**
     * Re-entry guard for _deallocateClass. It is true only while that call is in progress.
     */
    public boolean deallocating = false;
    /**
     * Performs the static initialization step for the class or subclass.
     */
    public static void _initStatic() {
        // Nulling the config means the next constructed bullet reloads it through loadConfig.
        pool = null;
        bulletConfig = null;
        registerPoolClass(null, PlayerMachineGunBullet.class);

        pool = null;
    }

    /**
     * Performs the static deallocation step for the class or subclass.
     */
    public static void _deallocateStatic() {
        // The config is released before it is nulled, so the next construction reads the file
        // again.
        if (bulletConfig != null) {
            bulletConfig.release();
        }
        bulletConfig = null;
        if (pool != null) {
            // Each bucket is an ObjectList of pooled instances. Every non-null instance gets its
            // per-instance teardown before its bucket is emptied, and the pool is disposed only
            // after all buckets are done.
            Object[] buckets = pool.pools.values();
            for (int k = 0; k < pool.pools.size(); k++) {
                ObjectList objectList = (ObjectList) buckets[k];
                for (int i = 0; i < objectList.size(); i++) {
                    if (objectList.get(i) != null) ((PlayerMachineGunBullet) objectList.get(i))._deallocateClass();
                }
                objectList.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static PlayerMachineGunBullet spawn(TrailSettings template) {
        // Delegates to the inherited pooled spawn helper with this class's pool and type, and
        // casts whatever that helper returns.
        return (PlayerMachineGunBullet) spawn(pool, PlayerMachineGunBullet.class, template);
    }

    private void loadConfig() {
        // Only the first construction reads the file; later instances reuse the same config
        // object.
        if (bulletConfig == null) {
            bulletConfig = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/MachineGun.csv");
        }
    }

    /**
     * Creates a new instance and initializes its internal state.
     */
    public PlayerMachineGunBullet() {
        super(600, 1);
        loadConfig();
        // This call must follow loadConfig because it reads bulletConfig, which is null before the
        // first load.
        applyImpactFx(bulletConfig);

        animation = new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton);
        // When the skeleton object is missing, the bone lookup is skipped and bone stays unset.
        if (animation.platformObject != null) {
            bone = animation.platformObject.skeleton.findBone("bloodBone");
        }
        collision = new CompositeCollider(animation.platformObject.skeleton, this);
        hitId = 2;
    }

    @Override
    public void _deallocateClass() {
        // A nested call made while teardown is already running returns at once, so the base
        // teardown runs only once per outer call.
        if (deallocating) return;
        deallocating = true;

        super._deallocateClass();

        // The flag is reset afterwards so that a pooled instance can be torn down again later.
        deallocating = false;
    }

    @Override
    public void updateBullet() {
        // The scale is copied before the move, so the drawn skeleton matches the object's current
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
        // The instance goes back to the shared pool instead of being dropped, so spawn can reuse
        // it.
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

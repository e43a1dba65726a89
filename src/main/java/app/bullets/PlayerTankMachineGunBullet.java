/*
 * Defines a pooled player tank machine-gun bullet whose spawn does all of its own preparation. It
 * obtains an instance from the static pool, resets it from a TrailSettings template, and registers
 * it with the level through EntitySpawner. The constructor loads the shared config once and binds
 * the Spine skeleton. setup then gives the bullet its HP, damage, speed, a new collider on the
 * playerBullet layer, and its animation. Each frame, updateBullet moves the bullet, flips its
 * skeleton horizontally and moves the collider with it. onDestroy hands the instance back to the
 * pool.
 */
package app.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.common.ObjectList;
import collision.CompositeCollider;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.EntitySpawner;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.platform.SpineSkeleton;
import game.collision.BaseBullet;
import game.collision.TrailMotion;
import game.collision.TrailSettings;

public class PlayerTankMachineGunBullet extends BaseBullet {

    /**
     * Shared by all instances. It is created on the first construction and released only by
     * _deallocateStatic.
     */
    public static EnemyConfig bulletConfig;
    /**
     * spawn and onDestroy both use this pool directly, so it must be assigned before either of
     * them runs.
     */
    public static ObjectPool pool;
    public boolean deallocating = false;
    /**
     * Performs the static initialization step for the class or subclass.
     */
    public static void _initStatic() {
        // Nulling both statics forces the next constructed bullet to reload its config.
        bulletConfig = null;
        pool = null;
    }

    /**
     * Performs the static deallocation step for the class or subclass.
     */
    public static void _deallocateStatic() {
        // The config is released before it is nulled. Then every non-null pooled instance is torn
        // down, each bucket is cleared, and the pool is disposed last.
        if (bulletConfig != null) {
            bulletConfig.release();
        }
        bulletConfig = null;
        if (pool != null) {
            Object[] buckets = pool.pools.values();
            for (int k = 0; k < pool.pools.size(); k++) {
                ObjectList objectList = (ObjectList) buckets[k];
                for (int i = 0; i < objectList.size(); i++) {
                    if (objectList.get(i) != null) ((PlayerTankMachineGunBullet) objectList.get(i))._deallocateClass();
                }
                objectList.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static PlayerTankMachineGunBullet spawn(TrailSettings template) {
        // A null result means nothing could be obtained. That case is logged and spawn returns
        // null, so callers must check the result.
        PlayerTankMachineGunBullet object = (PlayerTankMachineGunBullet) pool.obtain(PlayerTankMachineGunBullet.class);
        if (object == null) {
            logBulletPoolEmpty("PlayerTankMachineGunBullet");
            return null;
        }

        // The instance is reset from the template before it is added to the level, so the level
        // only receives a configured bullet.
        object.setup(template);

        EntitySpawner.addEntityAndObject(LevelManager.getInstance(),object,null);
        return object;
    }

    private void loadConfig() {
        if (bulletConfig == null) {
            bulletConfig = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/PlayerTankMachineGunBullet.csv");
        }
    }

    /**
     * Creates a new instance and initializes its internal state.
     */
    public PlayerTankMachineGunBullet() {
        // This constructor builds no collider; setup creates one on each spawn.
        super(110, 1);
        loadConfig();
        applyImpactFx(bulletConfig);
        animation = new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton);
        if (animation.platformObject != null) {
            bone = animation.platformObject.skeleton.findBone("bloodBone");
        }
        hitId = 2;
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;

        super._deallocateClass();

        deallocating = false;
    }

    public void setup(TrailSettings template) {
        // The assignments below follow these base resets, so they take precedence over any values
        // those calls set for the same fields.
        initialize();
        loadFromTemplate(template);
        this.bulletDef = template.owner;
        // The animation is set and the transform updated before the bounds and collider are built,
        // so both read the new pose.
        animation.setAnimation(AnimationNames.BulletAnimations.animId, true, -1);
        animation.updateTransform();
        // HP, max HP and damage all take the template's damage. For example, a template damage of
        // 5 gives currentHP = maxHP = damage = 5.
        currentHP = maxHP = damage = template.damage;
        // The speed comes from the shared config rather than the template, so every bullet of this
        // class moves at the same speed.
        movementSpeed = bulletConfig.speed;
        setRemove(false);
        // Empties hitRegistry so that a reused instance starts without entries from its previous
        // flight.
        hitRegistry.clear();
        updateObjectBounds();
        // A new collider is bound to the skeleton on every setup and placed on the playerBullet
        // layer.
        collision = new CompositeCollider(animation.platformObject.skeleton, this);
        collision.setLayer("playerBullet");

        // This runs last, after the collider and the other fields are in place.
        initializeFromConfig(template);
    }

    @Override
    public void updateBullet() {
        TrailMotion.move(this);
        // The flip is reapplied each frame after the move, so the skeleton always draws mirrored
        // on x.
        animation.platformObject.skeleton.setFlip(true, false);
        // The collider is moved after TrailMotion so that it matches the bullet's new position.
        collision.updatePosition();
    }

    @Override
    public void renderBullet(PolygonSpriteBatch polygonSpriteBatch, Vec3 gameViewPoint) {
        SpineSkeleton.drawSkeletonAt(polygonSpriteBatch, animation.platformObject.skeleton, gameViewPoint);
    }

    @Override
    public void onDestroy() {
        // The instance goes back to the shared pool for a later spawn to reuse.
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

/*
 * Pooled bomb that flies in a straight line, hits each target once through a map shared on
 * AirStrikePlane, and is destroyed when it touches ground ahead of it. spawn takes an instance
 * from the static pool, and activate resets its animation, stats and start timer from the config
 * and the template; spawn then registers the bomb with LevelManager. For the first 0.22 seconds
 * after activate, checkSweepCollision only runs down trailEffect, so the bomb cannot land right
 * after release. onDestroy returns the instance to the pool, and _deallocateStatic tears down the
 * shared config and every pooled instance.
 */
package app.bullets;

import app.camera.CameraManager;
import app.game.AirStrikePlane;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.platform.SpineSkeleton;
import game.collision.BaseBullet;
import game.collision.TrailSettings;
import collision.CompositeCollider;
import collision.PolygonCollider;
import app.common.ObjectList;

public class AirStrikeBomb extends BaseBullet {
    /**
     * Shared by all instances and loaded by the first constructor that finds it null; released by
     * _deallocateStatic.
     */
    public static EnemyConfig config;
    public static ObjectPool pool;
    public boolean deallocating = false;
    public FrameTimer trailEffect;

    public AirStrikeBomb() {
        super(115, 1);
        // The config must be loaded before applyImpactFx reads it.
        this.loadConfig();
        this.applyImpactFx(config);
        this.animation = new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton);
        if (this.animation.platformObject != null) {
            this.bone = this.animation.platformObject.skeleton.findBone("bloodBone");
        }

        this.collision = new CompositeCollider(this.animation.platformObject.skeleton, this);
        this.collision.setLayer("playerBullet");
        // Start timer that gates ground checks; activate re-arms it with the same 0.22 seconds.
        this.trailEffect = new FrameTimer(0.22f);
        hitId = 312;
    }

    /**
     * Releases the shared config, then calls _deallocateClass on each non-null instance in each of
     * the pool's lists, clears the lists and disposes the pool. Both statics end up null, so the
     * next constructor reloads the config, and spawn needs a new pool before it can run.
     */
    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;
        if (pool != null) {
            Object[] lists = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); ++i) {
                ObjectList actives = (ObjectList) lists[i];
                for (int j = 0; j < actives.size(); ++j) {
                    if (actives.get(j) == null) continue;
                    ((AirStrikeBomb) actives.get(j))._deallocateClass();
                }
                actives.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    /**
     * Resets both statics to null without releasing anything; loadConfig then reloads the config
     * on the next construction.
     */
    public static void _initStatic() {
        config = null;
        pool = null;
    }

    /**
     * Logs and returns null when the pool gives no instance, so callers must check the result. A
     * returned bullet is already active and listed in both of LevelManager's entity lists.
     */
    public static AirStrikeBomb spawn(TrailSettings template) {
        AirStrikeBomb bullet = (AirStrikeBomb) pool.obtain(AirStrikeBomb.class);
        if (bullet == null) {
            logBulletPoolEmpty("AirStrikeBomb");
            return null;
        }
        bullet.activate(template);
        LevelManager.getInstance().allEntities.add(bullet);
        LevelManager.getInstance().gameObjects.add(bullet);

        return bullet;
    }


    private void loadConfig() {
        if (config == null) {
            config = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/AirStrikeBomb.csv");
        }
    }

    @Override
    public void onDestroyed() {
        // Only marks the bomb for removal; no effect is spawned here.
        setRemove(true);
    }

    @Override
    public void onAfterCollision(AnimatedGameObject gameObject) {

    }

    @Override
    public void onHit(AnimatedGameObject gameObject) {

    }

    @Override
    public void renderBullet(PolygonSpriteBatch polygonSpriteBatch, Vec3 bulletPoint) {
        SpineSkeleton.drawSkeletonAt(polygonSpriteBatch, this.animation.platformObject.skeleton, bulletPoint);

    }

    @Override
    public boolean onCollision(AnimatedGameObject gameObject) {
        // each target is hit only once per air strike
        if (AirStrikePlane.hitTargets.get(gameObject.getUID()) == null) {
            // The UID is recorded before applyHit, so the check above fails for every later
            // contact with this target while the entry stays in AirStrikePlane.hitTargets.
            AirStrikePlane.hitTargets.put(gameObject.getUID(), gameObject);
            this.applyHit(gameObject);
        }
        return false;
    }

    @Override
    public void updateBullet() {
        // Straight-line motion with no gravity: each axis moves by velocity times movementSpeed
        // times deltaTime. For example, a Y velocity of 1 at speed 400 over a 0.016 s frame moves
        // 6.4 units.
        this.position.coordY += this.velocity.coordY * this.movementSpeed * this.deltaTime;
        this.position.coordX += this.velocity.coordX * this.movementSpeed * this.deltaTime;

    }

    @Override
    public void _deallocateClass() {
        // The flag stops a re-entrant call from running the teardown twice while
        // super._deallocateClass is in progress.
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;
        if (this.trailEffect != null) {
            // The timer's flag is reset before the reference is dropped.
            this.trailEffect.resetFlag();
        }
        this.trailEffect = null;
        super._deallocateClass();
        this.deallocating = false;
    }

    @Override
    public void checkBounds() {
        // The base bounds check runs only once the bomb is more than 300 units past the camera
        // rectangle's bottom. With a bottom of 1000, for example, nothing happens until Y exceeds
        // 1300.
        if (this.position.coordY > CameraManager.getRectBottom() + 300) {
            super.checkBounds();
        }
    }

    @Override
    public void animationEvent(int i, float f, String eventName) {

    }

    @Override
    public void animationStateComplete(int i) {

    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    @Override
    public boolean shouldUpdateObject(ScalableRect scalableRect) {
        // Always true, so the bomb keeps updating wherever the camera rectangle is.
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect scalableRect) {
        // Always true, so bounds tests never treat the bomb as outside the rectangle.
        return true;
    }

    @Override
    public void checkSweepCollision() {
        // no ground checks until the start timer has run out
        if (this.trailEffect.isRunning()) {
            // advance returns true when the timer runs out. The timer is then stopped, so
            // isRunning is false on the next frame and the ground checks below begin.
            if (this.trailEffect.advance(this.deltaTime)) {

                this.trailEffect.stop();
            }
            return;
        }

        int swept = PolygonCollider.FLAG_DEATH;
        if (this.type == 2) {
            swept |= PolygonCollider.FLAG_IGNORE_ENEMY_BULLETS;
        }

        // The probe point is one full velocity step ahead, not scaled by deltaTime or
        // movementSpeed.
        PolygonCollider hit = LevelManager.getInstance().pickEntityWithFlags(this.position.coordX + this.velocity.coordX, this.position.coordY + this.velocity.coordY, swept);
        // A collider flagged to ignore player bullets is dropped unless it sets
        // obstructAirStrikeBomb, so such surfaces can still stop this bomb.
        if (hit != null && this.hasBlockingFlag(hit) && !hit.obstructAirStrikeBomb) {
            hit = null;
        }
        if (hit != null && !hit.ignoreBullets) {
            if (hit.ignoreRisingBullets) {
                // Platforms that ignore rising bullets let the bomb through while isMovingUp()
                // is true.
                if (this.isMovingUp()) {
                    return;
                }
            }
            // The bomb is marked as on the ground before destroyBullet runs.
            this.isOnGround = true;
            this.destroyBullet();
        }
    }

    /**
     * True when the collider has the FLAG_IGNORE_PLAYER_BULLETS bit set.
     */
    public final boolean hasBlockingFlag(PolygonCollider collider) {
        return (collider.flags & PolygonCollider.FLAG_IGNORE_PLAYER_BULLETS) != 0;
    }

    /**
     * Resets a pooled instance for reuse. Base state and template come first, then the setup pose,
     * the looping bomb animation (the alternate one when isAlternate is set) and the template's
     * scale on the root bone. Stats come from the shared config, and the angle written back is 180
     * minus rotation, so a rotation of 30 gives 150. Bounds are updated before the collider is
     * moved to them, and initializeFromConfig runs last.
     */
    public void activate(TrailSettings settings) {
        this.initialize();
        this.loadFromTemplate(settings);
        this.animation.platformObject.skeleton.setToSetupPose();
        int anim = isAlternate ? AnimationNames.Bullet.airStrikeBombAlt : AnimationNames.Bullet.airStrikeBomb;
        this.animation.setAnimation(anim, true, -1);
        this.animation.updateTransform();
        this.animation.platformObject.skeleton.getRootBone().setScale(settings.scaleX, settings.scaleY);

        maxHP = currentHP = config.hp;
        movementSpeed = config.speed;
        gravity = config.gravity;
        maxVelocityY = config.maxDownwardVelocity;
        // Writes the bomb's angle back into the shared settings.
        settings.angle = 180.0f - rotation;
        // Clears the removal mark that onDestroyed set on the previous use.
        setRemove(false);
        hitRegistry.clear();
        this.updateObjectBounds();
        this.collision.updatePosition();
        this.collision.setLayer("playerBullet");

        // Re-arms the 0.22 second window in which checkSweepCollision skips ground checks.
        this.trailEffect.setDurationSeconds(0.22f);
        this.trailEffect.start();
        initializeFromConfig(settings);
    }


}

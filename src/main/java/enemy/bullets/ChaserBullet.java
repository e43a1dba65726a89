/*
 * A pooled enemy projectile that flies straight ahead for a set time and then homes on a target.
 * updateBullet runs updateMovement each frame, and `elapsed` measured against
 * `bulletData.switchTime` picks the phase. With a live target, a running chase timer steers at the
 * target; when it expires, an attack timer steers toward a random point in the camera and then
 * destroys the bullet. delayedUpdate keeps `target` non-null by re-picking it or falling back to
 * the owner or a default entity. The config and pool are static and shared by every instance, and
 * _deallocateStatic tears down all pooled bullets.
 */
package enemy.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.DefaultEntity;
import com.taltavik.gamemanager.EntityBinding;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VfxData;
import com.taltavik.platform.SpineSkeleton;
import app.common.ObjectList;
import app.screens3.GameplayScreen;
import game.collision.BaseBullet;
import game.collision.TrailMotion;
import game.collision.TrailSettings;

public class ChaserBullet extends BaseBullet {
    public static EnemyConfig chaserConfig;
    public static ObjectPool bulletPool;
    public TrailSettings bulletData;
    public GameEntity target;
    public int elapsed;
    public FrameTimer delayTimer;
    public FrameTimer chaseTimer;
    public Vec3 aimOffset;
    public FrameTimer attackTimer;
    public FrameTimer lifeTimer;
    public float steerAmount;
    public float idleSpeed = 2.0F;
    public int seekRange = 300;
    public int hitDamage = 10;
    public ObjectList excludedIds = new ObjectList();
    public boolean isDeallocating = false;
    public EntityBinding mainAnimation;
    public VfxData impactEffect5;
    public String trailEffectPath;

    /**
     * Builds reusable parts once per pooled instance: the shared config is loaded on the first
     * construction, and `mainAnimation` and `animation` hold the same binding.
     */
    public ChaserBullet() {
        super(601, 2);
        loadConfig();
        applyImpactFx(chaserConfig);
        additiveAnimation = new BoneBoundEntity(this, AnimationIds.additiveVfxSkeleton);
        mainAnimation = animation = new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton);
        targetable = true;
        excludedIds = new ObjectList();
        impactEffect5 = VfxData.parseSpec("timelineFX/air/enemyChaserImpact");
        trailEffectPath = "timelineFX/waterTrail/enemyChaser";
    }

    /**
     * Deallocates every non-null bullet in every pool list, clears each list and then disposes the
     * pool. Both statics end up null, so a second call does nothing.
     */
    public static void _deallocateStatic() {
        if (chaserConfig != null)
            chaserConfig.release();
        chaserConfig = null;

        if (bulletPool != null) {
            Object[] values = bulletPool.pools.values();

            for (int i = 0; i < bulletPool.pools.size(); i++) {
                ObjectList pool = (ObjectList) values[i];

                for (int j = 0; j < pool.size(); j++) {
                    if (pool.get(j) != null)
                        ((ChaserBullet) pool.get(j))._deallocateClass();
                }

                pool.clear();
            }

            bulletPool.dispose();
        }

        bulletPool = null;
    }

    /**
     * Only clears the static references and releases nothing, so _deallocateStatic must run first
     * if the statics already hold resources.
     */
    public static void _initStatic() {
        chaserConfig = null;
        bulletPool = null;
    }

    /**
     * Lazy load: the CSV is read only while `chaserConfig` is null, so all instances share one
     * config until _deallocateStatic releases it.
     */
    public static void loadConfig() {
        if (chaserConfig == null)
            chaserConfig = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/BulletChaser.csv");
    }

    private void updateMovement() {
        // Advances a fixed 16 per call, whatever deltaTime is. With switchTime 320, calls 1 to 19
        // (elapsed 16 to 304) move straight and call 20 (elapsed 320) switches to homing.
        elapsed += 16;

        if (elapsed < bulletData.switchTime) {
            movementSpeed = bulletData.moveSpeed;
            // Moves along the heading, where rotation 0 gives pure +Y motion and the X term
            // carries a minus sign.
            position.coordX += -movementSpeed * GeometryUtil.sin(rotation) * deltaTime;
            position.coordY += movementSpeed * GeometryUtil.cos(rotation) * deltaTime;
        } else {
            movementSpeed = idleSpeed;

            // With a dead target the bullet keeps its current heading: velocity becomes the unit
            // heading vector and TrailMotion moves it without steering.
            if (target.currentHP <= 0F) {
                velocity.coordX = -GeometryUtil.sin(rotation);
                velocity.coordY = GeometryUtil.cos(rotation);

                TrailMotion.move(this);
            } else {
                // The chase timer may be absent, so the null check lets the bullet skip straight
                // to the attack or plain steering branches.
                if (chaseTimer != null && chaseTimer.isRunning()) {
                    if (chaseTimer.advance(deltaTime)) {
                        // The attack phase aims at a random camera point picked once here, not at
                        // the target.
                        aimOffset = GeometryUtil.randomPointInCamera();

                        chaseTimer.stop();
                        attackTimer.start();
                    }

                    TrailMotion.steerToTarget(this, target, steerAmount);
                } else if (attackTimer.isRunning()) {
                    if (attackTimer.advance(deltaTime)) {
                        attackTimer.stop();

                        destroyBullet();
                    }

                    TrailMotion.steerTowards(this, aimOffset, steerAmount);
                } else {
                    TrailMotion.steerToTarget(this, target, steerAmount);
                }

                // The lifetime is only counted during homing at a live target, so it does not run
                // down while the bullet flies straight or coasts past a dead target.
                if (lifeTimer != null) {
                    if (lifeTimer.advance(deltaTime)) {
                        destroyBullet();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyed() {
        collision = null;
        isHidden = true;

        // The fallback impact effect plays only when no impact effect id is set and none is
        // already running, and only inside the level's removal rectangle.
        if (impactEffectId == 0 && currentImpactEffect == null) {
            if (GeometryUtil.isInsideRect(this, LevelManager.objectRemoveRect)) {
                VfxData.createVfxAtPosition(impactEffect5, position, false, 1, 0F, 1F, false, this, false, null);
            }
        }
    }

    @Override
    public void onAfterCollision(AnimatedGameObject other) {
        // Only other objects with ID 100 are checked here. The bullet is destroyed when the world
        // reports that object as both ignored and targetable.
        if (other.ID == 100) {
            if (GameplayScreen.gameWorld.isIgnored(other)) {
                if (GameplayScreen.gameWorld.isTargetable(other)) {
                    destroyBullet();
                }
            }
        }
    }

    @Override
    public void onHit(AnimatedGameObject other) {
    }

    @Override
    public void renderBullet(PolygonSpriteBatch spriteBatch, Vec3 cameraPos) {
        SpineSkeleton.drawSkeletonAt(spriteBatch, animation.platformObject.skeleton, cameraPos);
    }

    @Override
    public void updateBullet() {
        updateMovement();
    }

    @Override
    public void _deallocateClass() {
        // Re-entrance guard: the flag stops a second pass while this one runs. It is cleared at the
        // end so a pooled instance can be torn down again later.
        if (isDeallocating)
            return;

        isDeallocating = true;

        if (mainAnimation != null)
            mainAnimation.dispose();
        mainAnimation = null;
        if (delayTimer != null)
            delayTimer.resetFlag();
        delayTimer = null;
        if (bulletData != null)
            bulletData.dispose();
        bulletData = null;
        // The target belongs to the level, or is the shared dummy, so only the reference is dropped.
        target = null;

        if (chaseTimer != null)
            chaseTimer.resetFlag();
        chaseTimer = null;

        if (excludedIds != null)
            excludedIds.clear();
        excludedIds = null;

        if (aimOffset != null)
            aimOffset.dispose();
        aimOffset = null;

        if (attackTimer != null)
            attackTimer.resetFlag();
        attackTimer = null;

        if (lifeTimer != null)
            lifeTimer.resetFlag();
        lifeTimer = null;

        // This class's own fields are released before the base class tears down its shared state.
        super._deallocateClass();

        isDeallocating = false;
    }

    @Override
    public void checkBounds() {
        // Bounds culling is skipped when the owner's ID is 346. checkSweepCollision below uses the
        // same rule.
        if (bulletData.owner.ID != 346)
            super.checkBounds();
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void checkSweepCollision() {
        if (bulletData.owner.ID != 346)
            super.checkSweepCollision();
    }

    @Override
    public void delayedUpdate() {
        // Locked bullets re-pick a target only after the current one dies. The dead target's UID
        // is the only exclusion, the search radius is 2000, and DefaultEntity fills in when
        // nothing is found, so updateMovement never sees a null target.
        if (bulletData.locked) {
            if (target.currentHP <= 0F) {
                excludedIds.clear();
                excludedIds.add(target.UID);

                target = LevelManager.getInstance().findClosestTarget(position, 2000F, excludedIds);

                if (target == null)
                    target = DefaultEntity.get();
            }
        } else {
            // Unlocked bullets always track their owner.
            target = owner;
        }
    }

    @Override
    public boolean onCollision(AnimatedGameObject object) {
        // Hits apply only while `isActive` is false. An ID-100 object that is ignored or not
        // targetable takes no hit and also skips onAfterCollision, because the method returns
        // early.
        if (!isActive) {
            if (object.ID == 100) {
                if (GameplayScreen.gameWorld.isIgnored(object) || !GameplayScreen.gameWorld.isTargetable(object))
                    return false;
            }

            applyHit(object);
            onHit(object);
        }

        onAfterCollision(object);

        // Always reports false, whether or not a hit was applied.
        return false;
    }

    @Override
    public void onDestroy() {
        // Hands the instance back to the shared pool for reuse; its fields are left for the next
        // spawn to overwrite.
        bulletPool.release(this);
    }

    @Override
    public void onVFXComplete(VFX vfx, int state) {
    }

    @Override
    public void paintDebug(PolygonSpriteBatch batch, Vec3 cameraOffset) {
    }
}

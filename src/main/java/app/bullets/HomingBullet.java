/*
 * Homing player bullet taken from a shared pool. It flies straight for a timed first phase, then
 * steers toward a target. lifeTimer measures that phase from the config's initial straight time,
 * and setup restarts it on every reuse. Afterwards updateBullet steers at the config's angular
 * velocity. If the target is dead or untargetable, it keeps moving along its rotation instead.
 * delayedUpdate swaps a dead target for a new one that excludes the old, falling back to the
 * shared DefaultEntity. Because of that fallback, target stays non-null from construction until
 * _deallocateClass. After each hit, the bullet's damage is set to its remaining HP.
 */
package app.bullets;

import collision.PolygonCollider;
import collision.RectShape;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.DefaultEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import game.collision.BaseBullet;
import game.collision.TrailMotion;
import game.collision.TrailSettings;

public class HomingBullet extends BaseBullet {
    public static EnemyConfig config;
    public static ObjectPool pool;
    /**
     * Set to DefaultEntity.get() by the constructor and by delayedUpdate whenever no real target
     * is found; only _deallocateClass nulls it.
     */
    public GameEntity target;
    public float turnRate;
    public FrameTimer lifeTimer;
    /**
     * Optional: updateBullet checks it only when it is non-null.
     */
    public FrameTimer retargetTimer;
    public boolean deallocating = false;
    /**
     * Holds UIDs excluded from retargeting; delayedUpdate refills it with just the last dead
     * target.
     */
    public app.common.ObjectList ignoredTargets = new app.common.ObjectList();

    public HomingBullet() {
        super(108,1);
        loadConfig();
        applyImpactFx(config);
        collision = new RectShape(this);
        ignoredTargets = new app.common.ObjectList();
        target = DefaultEntity.get();
        hitId = 12;
        animation =  new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton);
        if(animation.platformObject != null){
            bone = animation.platformObject.skeleton.findBone("bloodBone");
        }
        // The straight-phase length comes from config; setup starts the timer.
        lifeTimer = new FrameTimer(config.configInitialMoveStraightTime);
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;
        if (pool != null){
            Object[] arr = pool.pools.values();
            for (int i = 0;i < pool.pools.size() ;i++){
                app.common.ObjectList poolObj = (app.common.ObjectList)arr[i];
                for (int i2 = 0; i2 < poolObj.size(); i2++){
                    if (poolObj.get(i2) != null){
                        ((HomingBullet)poolObj.get(i2))._deallocateClass();
                    }
                }
                poolObj.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic() {
        config = null;
        pool = null;
    }

    private void loadConfig() {
        if (config == null) {
            config = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/Homing.csv");
        }
    }

    /**
     * The bullet flies straight for its config's time from the shot, then steers at its config's
     * angular velocity.
     */
    @Override
    public void setup(TrailSettings template) {
        super.setup(template);
        // turnRate is reread from config on each setup, and lifeTimer restarts, so a reused bullet
        // begins with a new straight phase.
        turnRate = config.angularVelocity;
        lifeTimer.start();
    }

    @Override
    public void onDestroyed() {
    }

    @Override
    public void onHit(AnimatedGameObject other) {
    }

    @Override
    public void onAfterCollision(AnimatedGameObject other) {
    }
    @Override
    public void renderBullet(PolygonSpriteBatch g, Vec3 cam) {
        SpineSkeleton.drawSkeletonAt(g, animation.platformObject.skeleton, cam);
    }

    @Override
    public void applyDamage(float damage, AnimatedGameObject other) {
        super.applyDamage(damage, other);
        // Damage is set to whatever HP remains after the base handling; for example, HP 3 left
        // means the next hit deals 3.
        this.damage = currentHP;
    }
    @Override
    public void updateBullet() {
        // When advance reports expiry the timer is stopped, so the straight phase ends on that
        // same frame.
        if (lifeTimer.advance(deltaTime)) {
            lifeTimer.stop();
        }
        if (lifeTimer.isRunning()) {
            TrailMotion.move(this);
            return;
        }
        if(target.currentHP <= 0 || !target.targetable){
            // Velocity becomes (-cos rotation, sin rotation); rotation 0 gives (-1, 0).
            velocity.coordX = -GeometryUtil.cos(rotation);
            velocity.coordY = GeometryUtil.sin(rotation);
            TrailMotion.move(this);
            return;
        }
        // When the retarget timer expires the bullet is destroyed.
        if (retargetTimer != null && retargetTimer.advance(deltaTime)) {
            destroyBullet();
        }
        TrailMotion.steerToTarget(this, target, turnRate);
        // The root bone scale is refreshed only on steering frames, since the straight paths
        // return earlier.
        animation.platformObject.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
    }
    @Override
    public void markDone() {
    }

    @Override
    public void _deallocateClass(){
        if (deallocating) return;
        deallocating = true;
        // The target belongs to the level, or is the shared dummy, so only the reference is dropped.
        target = null;
        if(lifeTimer != null){
            // Both timers are reset before their references are dropped.
            lifeTimer.resetFlag();
        }
        lifeTimer = null;
        if(retargetTimer != null){
            retargetTimer.resetFlag();
        }
        retargetTimer = null;
        if(ignoredTargets != null){
            ignoredTargets.clear();
        }
        ignoredTargets = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String evName) {}
    @Override
    public void animationStateComplete(int trackIndex) {}

     @Override
    public void checkSweepCollision() {
        // The pick point lies one velocity step ahead of the current position, and type 2 adds
        // FLAG_IGNORE_ENEMY_BULLETS to the mask.
        float targetX = this.position.coordX + this.velocity.coordX;
        float targetY = this.position.coordY + this.velocity.coordY;
        PolygonCollider hit = LevelManager.getInstance().pickEntityWithFlags(targetX, targetY, ((this.type == 2) ? (PolygonCollider.FLAG_DEATH | PolygonCollider.FLAG_IGNORE_ENEMY_BULLETS) : PolygonCollider.FLAG_DEATH));
        // Only a collider that accepts bullets and has forceChaserHammerCollision set destroys the
        // bullet.
        if (hit != null && !hit.ignoreBullets && hit.forceChaserHammerCollision) {
            this.destroyBullet();
        }
    }

    /**
     * Once the current target has no HP left, picks a new one that is not
     * the old target, or falls back to the dummy target.
     */
    @Override
    public void delayedUpdate() {
        // Only HP is checked here; an untargetable live target is kept, and updateBullet just
        // flies straight past it.
        if(target.currentHP <= 0){
            ignoredTargets.clear();
            ignoredTargets.add(target.UID);
            // A sticky bullet picks from collectTargetsInRect; otherwise it takes the closest
            // target within 2000 units of its position.
            if(isSticky){
                target = LevelManager.getInstance().collectTargetsInRect(ignoredTargets);
            } else {
                target = LevelManager.getInstance().findClosestTarget(position, 2000.0f, ignoredTargets);
            }
            if (target == null) {
                target = DefaultEntity.get();
            }
        }
    }


    @Override
    public void onDestroy() {
        pool.release(this);
    }
    @Override
    public void paintDebug(PolygonSpriteBatch g, Vec3 cam) {
        // Draws a debug line from target to bullet in camera-relative coordinates, then prints the
        // rotation at the bullet.
        if(target != null){
            Bitmap.drawLine(g, target.position.coordX - cam.coordX, target.position.coordY - cam.coordY, position.coordX - cam.coordX, position.coordY - cam.coordY, 1, 255, 255, 255, 255);
        }
        Bitmap.drawStringDiff(g,rotation+"", position, cam);
    }
}

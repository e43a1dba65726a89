/*
 * A pooled missile that flies along a trail toward a SniperMarker and detonates when it comes
 * within one movementSpeed of it. spawn takes an instance from the pool, runs setupMissile and
 * then adds the missile to the level. setupMissile resets state, plays the launch animation, sets
 * hit points and speed, and points the velocity at the marker. On destruction the missile snaps to
 * the marker and spawns a sized timed damage zone scaled by the marker's explosionScale. It then
 * flags the marker for removal, so the missile owns its marker for both teardown and removal.
 */
package enemy.bullets;

import app.common.ObjectList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.EntitySpawner;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.TimedDamageZone;
import com.taltavik.newgameproject.VfxData;
import com.taltavik.platform.SpineSkeleton;
import collision.RectShape;
import game.collision.TrailMotion;
import game.collision.TrailSettings;
import enemy.SniperMarker;
import game.collision.BaseBullet;

/**
 * Missile that flies toward a SniperMarker and explodes once it reaches it.
 */
public class SniperMissile extends BaseBullet {
    /**
     * Static pool used by spawn and onDestroy. It must be set up before spawn is called, because
     * spawn dereferences it.
     */
    public static ObjectPool pool;

    /**
     * Destination marker. It must be non-null from setupMissile until destruction, because
     * updateBullet, playExplosion and onDestroyed all read it.
     */
    public SniperMarker target;
    /**
     * Fixed explosion size passed to the damage zone: 82 wide and 100 high.
     */
    public final int effectHeight;
    public final int effectWidth;
    public VfxData impactFx;
    public boolean deallocating = false;

    public SniperMissile() {
        super(612, 2);

        animation = new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton);
        if (animation.platformObject != null) {
            bone = animation.platformObject.skeleton.findBone("bloodBone");
        }

        // A rectangle collider created with zero width and height.
        collision = new RectShape(this, 0, 0);
        impactFx = VfxData.parseSpec("timelineFX/air/enemyChaserImpact");
        effectWidth = 82;
        effectHeight = 100;
    }

    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] objects = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList list = (ObjectList) objects[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) ((SniperMissile) list.get(j))._deallocateClass();
                }
                list.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic() {
        pool = null;
    }

    private void playExplosion() {
        // The zone uses the missile's damage and impact effect, sized 82×100 and scaled by the
        // marker's explosionScale.
        new TimedDamageZone().spawnSized(position, effectWidth, effectHeight, "enemyExplosion", damage, impactFx, target.explosionScale);
    }

    /**
     * Takes a missile from the pool, sets it up and adds it to the level; returns null when the pool is empty.
     */
    public static SniperMissile spawn(TrailSettings trailSettings, SniperMarker source, float speed, float hp) {
        // A null result means the pool has no free missile; that case is logged, and the caller
        // gets null instead of an exception.
        SniperMissile missile = (SniperMissile) pool.obtain(SniperMissile.class);
        if (missile == null) {
            logBulletPoolEmpty("SniperMarkerMissile");
            return null;
        }
        // Setup runs before the missile is added to the level, so it enters the level already
        // aimed, scaled and with its hit points set.
        missile.setupMissile(trailSettings, source, speed, hp);
        EntitySpawner.addEntityAndObject(LevelManager.getInstance(), missile, null);
        return missile;
    }

    @Override
    public void onDestroyed() {
        isHidden = true;
        // The explosion is spawned before the marker is flagged for removal, because it reads
        // target.explosionScale.
        playExplosion();
        target.setRemove(true);
    }

    @Override
    public void onAfterCollision(AnimatedGameObject otherEntity) {
    }

    @Override
    public void onHit(AnimatedGameObject otherEntity) {
    }

    @Override
    public void renderBullet(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {
        SpineSkeleton.drawSkeletonAt(polygonSpriteBatch, this.animation.platformObject.skeleton, point);
    }

    @Override
    public void animationEvent(int i, float v, String s) {
    }

    @Override
    public void animationStateComplete(int i) {
    }

    @Override
    public void updateBullet() {
        TrailMotion.move(bullet);
        // Snapping onto the marker's exact position centres the explosion on it, whatever distance
        // was left.
        if (isInRange()) {
            position.coordX = target.position.coordX;
            position.coordY = target.position.coordY;
            destroyBullet();
        }
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        // Deallocating the missile also deallocates its marker, so the two are torn down together.
        if (target != null) target._deallocateClass();
        target = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void checkSweepCollision() {
    }

    public void setupMissile(TrailSettings trailSettings, SniperMarker target, float movementSpeed, float currentHP) {
        // The order matters: reset and template load come first, the launch pose is set before the
        // bounds are computed, and the config is applied last.
        initialize();
        loadFromTemplate(trailSettings);

        playLaunchAnimation();
        updateObjectBounds();

        this.currentHP = currentHP;
        this.maxHP = currentHP;
        this.movementSpeed = movementSpeed;
        // Aims using the parameter, because this.target is only assigned after this call.
        aimAtTarget(target);

        // Moves the collider to the "ignoreCollisions" layer. Detonation comes from the range
        // check in updateBullet instead.
        collision.setLayer("ignoreCollisions");
        this.target = target;
        isHidden = false;
        setRemove(false);
        initializeFromConfig(trailSettings);
    }

    public boolean isInRange() {
        float distance = GeometryUtil.distance(target.position, position);
        // Example: with movementSpeed 12, a distance of 10 counts as in range and a distance of 15
        // does not.
        return distance <= movementSpeed;
    }

    public final void playLaunchAnimation() {
        // Resets to the setup pose before starting the non-looping launch animation, so reused
        // pooled missiles start clean.
        animation.platformObject.skeleton.setToSetupPose();
        animation.setAnimation(AnimationNames.Missile.launch, false, -1);
        animation.platformObject.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        // Applying the root scale and updating the transform now lets the following
        // updateObjectBounds see the current pose.
        animation.updateTransform();
    }

    public final void aimAtTarget(SniperMarker target) {
        Vec3 dir = new Vec3();
        dir.coordX = target.position.coordX - position.coordX;
        dir.coordY = target.position.coordY - position.coordY;
        // Normalises the direction into a unit velocity. If the missile sits exactly on the
        // marker, the length is 0 and both components become NaN.
        velocity.coordX = dir.coordX / Vec3.length(dir);
        velocity.coordY = dir.coordY / Vec3.length(dir);
        // atan2 takes (x, y) here, so the angle is measured from the +Y axis. For example,
        // velocity (1, 0) gives 90 + 90 = 180 degrees, and (0, 1) gives 90.
        rotation = (float) Math.toDegrees(Math.atan2(velocity.coordX, velocity.coordY)) + 90;
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }
}

/*
 * A pooled enemy hazard that uses the shared enemy-bullet skeleton. Each frame its horizontal
 * scale moves by maxScale times scaleDirection, and the result is copied onto the skeleton's root
 * bone. checkSweepCollision samples the level just past the hazard's parallax-adjusted bottom.
 * Finding a collider that accepts bullets starts the timer and spawns one impact effect at that
 * collider's minimum Y; onAdditiveVFXComplete clears the flag so another effect can spawn.
 * Touching the entity with ID 100 applies a hit, and destruction returns the hazard to the static
 * pool.
 */
package enemy.bullets;

import app.common.ObjectList;
import app.game.EnemyEntity;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.platform.SpineSkeleton;
import collision.PolygonCollider;
import collision.SkeletonCollider;
import game.collision.BaseBullet;

public class ExpandingHazard extends BaseBullet {
    /**
     * Shared pool that onDestroy releases into. _initStatic only nulls it, while _deallocateStatic
     * first tears down every pooled instance.
     */
    public static ObjectPool pool;

    /**
     * Multiplies maxScale in updateBullet. This class only ever sets it to -1 (shrink) or 0
     * (hold).
     */
    public byte scaleDirection;

    public AdditiveVFX vfx;
    public boolean vfxActive;

    /**
     * Serves both as the per-frame scale step and as the threshold below which updateBullet
     * destroys the hazard.
     */
    public float maxScale;
    /**
     * Not created in the constructor, so it must be assigned before updateBullet or spawnVfx run,
     * because both call it unguarded.
     */
    public FrameTimer timer;

    public ExpandingHazard() {
        super(614, 2);

        animation = new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton);
        if (animation.platformObject != null) {
            bone = animation.platformObject.skeleton.findBone("bloodBone");
        }
        collision = new SkeletonCollider(animation.platformObject.skeleton);

        isAdditiveAnim = true;
    }

    /**
     * Deallocates every pooled instance in every pool list, then disposes the pool and nulls it so
     * a later setup starts empty.
     */
    public static void _deallocateStatic() {
        {
            if (pool != null) {
                Object[] objects = pool.pools.values();
                for (int i = 0; i < pool.pools.size(); i++) {
                    ObjectList list = (ObjectList) objects[i];
                    for (int j = 0; j < list.size(); j++) {
                        if (list.get(j) != null) {
                            ((ExpandingHazard) list.get(j))._deallocateClass();
                        }
                    }
                    // Clearing each list after deallocating its entries keeps the disposed pool
                    // from holding references to torn-down hazards.
                    list.clear();
                }

                pool.dispose();
            }

            pool = null;
        }
    }

    public static void _initStatic() {
        pool = null;
    }

    @Override
    public void onDestroyed() {
        isHidden = true;
    }

    @Override
    public void onAfterCollision(AnimatedGameObject otherEntity) {

    }

    @Override
    public void onHit(AnimatedGameObject otherEntity) {

    }

    /**
     * Re-entrancy guard: _deallocateClass returns at once while a teardown of this instance is
     * already running.
     */
    public boolean deallocating = false;

    @Override
    public void checkBounds() {

    }

    @Override
    public void renderBullet(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {
        SpineSkeleton.drawSkeletonAt(polygonSpriteBatch, this.animation.platformObject.skeleton, point);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void updateBullet() {
        // Once the timer fires, the hazard switches to shrinking and the timer is stopped so it
        // fires only once.
        if (timer.advance(deltaTime)) {
            scaleDirection = -1;
            timer.stop();
        } else if (getScaleX() < maxScale) {
            scaleDirection = 0;
            destroyBullet();
        }

        // For example, with maxScale 0.5, scale 2 and scaleDirection -1, the new X scale is 2 +
        // 0.5 × -1 = 1.5. The Y scale is left unchanged.
        setScale(getScaleX() + maxScale * scaleDirection, getScaleY());
        // Copies the entity scale onto the skeleton root so that the drawing and the
        // SkeletonCollider grow and shrink with it.
        animation.platformObject.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
    }

    @Override
    public void _deallocateClass() {
        {
            if (this.deallocating) return;
            this.deallocating = true;
            if (timer != null) {
                // Resets the timer's flag before dropping the reference, then deallocates the
                // owned effect before the base class tears down the rest.
                timer.resetFlag();
            }
            this.timer = null;
            if (vfx != null) {
                vfx._deallocateClass();
            }
            this.vfx = null;
            super._deallocateClass();
            this.deallocating = false;
        }
    }

    @Override
    public void checkSweepCollision() {
        float x = position.coordX;

        // Samples 60 units past the parallax-adjusted bottom, so a surface is found slightly
        // beyond the hazard's edge.
        float y = getBottomWithParallax() + 60;
        PolygonCollider pick = LevelManager.getInstance().pickEntityAt(x, y);
        if (pick == null || pick.ignoreBullets) {
            if (vfxActive) {
                // While no solid collider is under the hazard, an active effect is pinned to frame
                // 1 instead of being removed.
                if (vfx != null) vfx.animation.setFrame(1);
            }
        } else {
            // The vfxActive check means only one effect is spawned per contact, until
            // onAdditiveVFXComplete clears it.
            if (!vfxActive) {
                spawnVfx(x, pick.getMinY());
            }
        }
    }

    private void spawnVfx(float x, float y) {
        // Holding the scale and starting the timer here means the shrink phase in updateBullet
        // begins only after the timer fires.
        scaleDirection = 0;
        timer.start();
        vfxActive = true;
        vfx = AdditiveVFX.createAdditiveVFX(impactEffectId, x, y, -1, this);
    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX additiveVFX, int id) {
        vfxActive = false;
    }

    @Override
    public boolean onCollision(AnimatedGameObject otherEntity) {
        // Only entity ID 100 is treated as a damage target; it is cast to EnemyEntity to read its
        // damage flags.
        if (otherEntity.ID == 100) {
            EnemyEntity player = (EnemyEntity) otherEntity;
            if (!player.damageBlocked && player.canBeDamaged()) applyHit(otherEntity);
        }
        // Always returns false, whether or not a hit was applied.
        return false;
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {
        drawString(polygonSpriteBatch, "" + currentHP, 0, point);
    }

    @Override
    public void updateObjectBounds() {
        // The world bounds come straight from the skeleton collider's extents, so they follow the
        // scaled root bone.
        left = collision.getMinX();
        right = collision.getMaxX();
        top = collision.getMinY();
        bottom = collision.getMaxY();
    }
}

/*
 * A pooled enemy hazard that grows and shrinks its horizontal scale by scaleStep and can follow a
 * second bone's world position. In updateBullet, once the scale reaches maxScale it is clamped
 * there until the one-second timer fires; then the hazard shrinks and is destroyed when its scale
 * falls below one step. checkSweepCollision spawns a single impact effect on a collider below that
 * accepts bullets, and removes that effect once nothing is below. The effect is also removed when
 * the hazard is destroyed. Touching entity ID 100 applies a hit when the game world reports it as
 * damageable and not blocked.
 */
package enemy.bullets;

import app.common.ObjectList;
import app.screens3.GameplayScreen;
import collision.PolygonCollider;
import collision.SkeletonCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.AnimationIds;
import game.collision.BaseBullet;

public class PulsingHazard extends BaseBullet {
    /**
     * Shared pool that onDestroy releases into; _deallocateStatic deallocates its members and then
     * nulls it.
     */
    public static ObjectPool pool;

    /**
     * Sign of the per-frame scale change; updateBullet sets it to -1 for shrinking and 0 when
     * destroying.
     */
    public int scaleDirection;

    public AdditiveVFX vfx;
    public boolean vfxActive;

    public float maxScale;
    /**
     * Amount the X scale changes each frame, and also the minimum scale below which the hazard is
     * destroyed.
     */
    public float scaleStep;
    public final FrameTimer timer;
    /**
     * When set, the hazard's position is copied from this bone's world coordinates at the start of
     * every update.
     */
    public Bone bone2;

    public PulsingHazard() {
        super(614, 2);

        animation = new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton);
        if (animation.platformObject != null) {
            bone = animation.platformObject.skeleton.findBone("bloodBone");
        }
        collision = new SkeletonCollider(animation.platformObject.skeleton);

        isAdditiveAnim = true;
        // Created once per instance and never replaced, so pooled reuse keeps the same timer.
        timer = new FrameTimer(1.0f);
    }

    public static void _deallocateStatic() {
        {
            if (pool != null) {
                Object[] objects = pool.pools.values();
                for (int i = 0; i < pool.pools.size(); i++) {
                    ObjectList list = (ObjectList) objects[i];
                    for (int j = 0; j < list.size(); j++) {
                        if (list.get(j) != null) {
                            ((PulsingHazard) list.get(j))._deallocateClass();
                        }
                    }
                    list.clear();
                }

                pool.dispose();
            }

            pool = null;
        }
    }

    @Override
    public void onDestroyed() {
        isHidden = true;
        // Marks the impact effect for removal so it does not outlive the hazard.
        if (vfx != null) vfx.setRemove(true);
    }

    @Override
    public void onAfterCollision(AnimatedGameObject otherEntity) {

    }

    @Override
    public void onHit(AnimatedGameObject otherEntity) {

    }

    public boolean deallocating = false;

    @Override
    public void checkBounds() {

    }

    @Override
    public void renderBullet(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {
        // Draws the collider shape rather than the skeleton.
        collision.draw(polygonSpriteBatch, point);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void updateBullet() {
        if (bone2 != null)
            position.setXY(bone2.getWorldX(), bone2.getWorldY());

        // Clamping to maxScale before advancing the timer holds the peak size while the timer
        // counts down.
        if (getScaleX() >= maxScale) {
            setScale(maxScale, getScaleY());
            if (timer.advance(deltaTime)) {
                scaleDirection = -1;
            }
        } else if (getScaleX() < scaleStep) {
            scaleDirection = 0;
            destroyBullet();
        }

        setScale(getScaleX() + scaleStep * scaleDirection, getScaleY());
        // Keeps the skeleton root, and therefore the SkeletonCollider bounds, at the entity's
        // scale.
        animation.platformObject.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
    }

    @Override
    public void _deallocateClass() {
        {
            if (this.deallocating) return;
            this.deallocating = true;
            // Deallocates the owned effect before the base class tears down the rest. The guard
            // flag blocks re-entry during this.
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
        // Unlike ExpandingHazard, this samples exactly at the parallax-adjusted bottom, with no
        // offset.
        float y = getBottomWithParallax();
        PolygonCollider pick = LevelManager.getInstance().pickEntityAt(x, y);
        if (pick == null || pick.ignoreBullets) {
            if (vfxActive) {
                // The effect is removed only when no collider is picked at all; a collider that
                // ignores bullets leaves it in place.
                if (vfx != null && pick == null) {
                    vfx.setRemove(true);
                    vfx = null;
                    vfxActive = false;
                }
            }
        } else {
            if (!vfxActive) {
                spawnVfx(x, pick.getMinY());
            }
        }
    }

    public final void spawnVfx(float x, float y) {
        vfxActive = true;
        // Passing this as the listener lets onAdditiveVFXComplete reset vfxActive when the effect
        // finishes.
        vfx = AdditiveVFX.createAdditiveVFX(impactEffectId, x, y, -1, this);
    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX additiveVFX, int id) {
        vfxActive = false;
    }

    @Override
    public boolean onCollision(AnimatedGameObject otherEntity) {
        // Only entity ID 100 is a damage target; the damage checks go through the shared game
        // world rather than the entity itself.
        if (otherEntity.ID != 100) {
            return false;
        }

        if (!GameplayScreen.gameWorld.isDamageBlocked(otherEntity) && GameplayScreen.gameWorld.canBeDamaged(otherEntity))
            applyHit(otherEntity);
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
        // Bounds mirror the skeleton collider's extents, so they scale along with the root bone.
        left = collision.getMinX();
        right = collision.getMaxX();
        top = collision.getMinY();
        bottom = collision.getMaxY();
    }
}

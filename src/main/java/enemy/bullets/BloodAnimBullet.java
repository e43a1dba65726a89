/*
 * A pooled bullet that plays an additive skeleton animation, with a collider built from that
 * skeleton, and destroys itself when an animation track completes. It does not move or react to
 * hits, since updateBullet, checkSweepCollision and onHit are empty. Instances come from the
 * shared static bulletPool, and onDestroy hands them back. _deallocateStatic tears down every
 * pooled instance and then the pool itself.
 */
package enemy.bullets;

import app.common.ObjectList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.VfxData;
import com.taltavik.platform.SpineSkeleton;
import collision.CompositeCollider;
import game.collision.BaseBullet;

public class BloodAnimBullet extends BaseBullet {
    public static ObjectPool bulletPool;
    public boolean deallocating = false;

    public BloodAnimBullet() {
        super(618, 2);
        animation = new BoneBoundEntity(this, AnimationIds.additiveVfxSkeleton);

        if (animation.platformObject != null)
            bone = animation.platformObject.skeleton.findBone("bloodBone");

        isAdditiveAnim = true;

        // The collider is built from the spine skeleton, so this line needs animation.platformObject to be
        // non-null even though the bone lookup above checks for it.
        collision = new CompositeCollider(this.animation.platformObject.skeleton, this);
    }



    /**
     * Deallocates each non-null instance in every list of the pool, empties the lists, disposes
     * the pool and clears the static. When no pool exists, it only nulls the field.
     */
    public static void _deallocateStatic() {

        if (bulletPool != null) {

            Object[] bulletz = bulletPool.pools.values();
            for (int i = 0; i < bulletPool.pools.size(); i++) {

                ObjectList builletList = (ObjectList) bulletz[i];

                for (int a = 0; a < builletList.size(); a++) {

                    if (builletList.get(a) != null)
                        ((BloodAnimBullet) builletList.get(a))._deallocateClass();
                }

                builletList.clear();
            }
            bulletPool.dispose();

        }
        bulletPool = null;
    }

    public static void _initStatic() {

        bulletPool = null;
    }

    @Override
    public void onDestroyed() {
        isHidden = true;
    }

    @Override
    public void markDone() {
        isDone = true;
    }

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // Completing any track destroys the bullet, so its lifetime is the length of the animation
        // it plays.
        destroyBullet();
    }

    @Override
    public void updateBullet() {
    }

    @Override
    public void renderBullet(PolygonSpriteBatch polyBatch, Vec3 point) {
        SpineSkeleton.drawSkeletonAt(polyBatch, animation.platformObject.skeleton, point);
    }

    @Override
    public void checkSweepCollision() {
    }

    @Override
    public void updateObjectBounds() {

        // Bounds are padded by twice the collider size on each side. For example, a collider
        // spanning x 100 to 140 (width 40) gives left 20 and right 220.
        this.right = collision.getMaxX() + collision.getWidth() * 2;
        this.left = collision.getMinX() - collision.getWidth() * 2;
        this.top = collision.getMinY() - collision.getHeight() * 2;
        this.bottom = collision.getMaxY() + collision.getHeight() * 2;
    }

    @Override
    public void onEffectFinished(VfxData effect) {

    }

    @Override
    public void onDestroy() {
        // Returns this instance to the shared pool, so bulletPool must still be assigned when a
        // bullet is destroyed.
        bulletPool.release(this);
    }

    @Override
    public void _deallocateClass() {

        // If super._deallocateClass leads back here, the nested call returns at once. The flag is
        // cleared afterwards so a later teardown still runs.
        if (deallocating)
            return;
        deallocating = true;

        super._deallocateClass();

        deallocating = false;
    }

    @Override
    public void onAfterCollision(AnimatedGameObject collider) {
    }

    @Override
    public void onHit(AnimatedGameObject collider) {
        //do nothing
    }
}

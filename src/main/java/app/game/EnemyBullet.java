/*
 * An enemy projectile driven by a Spine skeleton, whose collision shape follows that skeleton.
 * attachTo moves an EnemyEntity so that its anchor bone sits on the bullet bone, and records it as
 * target. While attached is true, update copies the target's x onto the bullet each frame and
 * clears the target's bulletSlot. attached drops to false once the target stops being active. Each
 * frame then runs physics, applies the entity scale to the root bone, updates the transform and
 * moves the collider.
 */
package app.game;

import collision.CompositeCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.UnitPhysics;
import com.taltavik.platform.SpineSkeleton;

public class EnemyBullet extends AnimatedGameObject {
    public Bone bulletBone;
    public EnemyEntity target;
    public boolean attached;
    public boolean isDeallocated = false;

    public EnemyBullet(EntityMapInfo e) {
        super(310, e);
        // The position is taken from the map entry instead of the base default.
        this.position = new Vec3(e.position[0], e.position[1]);
        animation = new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton);
        animation.setAnimation(AnimationNames.EnemyBullet.fly, false, -1);
        bulletBone = animation.platformObject.skeleton.findBone("enemyBullet");
        // The collider is built from the skeleton, so its shape follows the animated bones.
        collision = new CompositeCollider(animation.platformObject.skeleton, this);
        collision.setLayer("bulletIgnorePlatform");
        facingDirection = 1;
    }

    // Moves the entity vertically so that its anchor bone lines up with the bullet bone.
    public void attachTo(EnemyEntity e) {
        // Example: an anchor bone at y=130 on an entity at y=100 gives an offset of 30; with the
        // bullet bone at 400, the entity moves to 370 and the anchor lands on 400.
        float offset = e.anchorBone.getWorldY() - e.position.coordY;
        e.position.coordY = (bulletBone.getWorldY() - offset);
        target = e;
    }

    @Override public void delayedUpdate() { }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry during the base teardown; the flag is cleared when it finishes.
        if (isDeallocated) return;
        isDeallocated = true;
        bulletBone = null;
        super._deallocateClass();
        isDeallocated = false;
    }

    @Override
    public boolean onCollision(AnimatedGameObject collidingObject) {
        return false;
    }

    @Override
    public void update() {
        if (attached) {
            position.coordX = target.position.coordX;
            // bulletSlot is cleared on every attached frame, not only once.
            target.bulletSlot = null;
        }
        // Once the target is inactive, the bullet stops following it but keeps the target
        // reference.
        if (target != null && !target.isEnemyActive) {
            attached = false;
        }

        UnitPhysics.updatePhysics(this);
        // The root bone is scaled every frame so that the skeleton follows any change to the
        // entity's scale.
        animation.platformObject.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.updateTransform();

        collision.updatePosition();
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vec3 point) {
        SpineSkeleton.drawSkeletonAt(spriteBatch, animation.platformObject.skeleton, point);
        collision.draw(spriteBatch, point);
    }
}

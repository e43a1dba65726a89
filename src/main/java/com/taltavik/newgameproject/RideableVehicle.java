/*
 * A truck entity driven by a Spine skeleton that enemies flagged as able to ride can land on. The
 * constructor loads the truck assets and runs initialize, which builds the animation and collider
 * and looks up the named bones and bounding boxes. On each collision with such an enemy, rideBone
 * picks a landing height from one of two bones. The choice depends on whether the "boundingbox"
 * polygon is among the collider's active children. A falling enemy below that height is snapped
 * onto it. update runs physics first, then moves the skeleton and collider to match.
 */
package com.taltavik.newgameproject;

import collision.CollisionShape;
import collision.CompositeCollider;
import app.common.ObjectCursor;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.SpineSkeleton;

public class RideableVehicle extends  AnimatedGameObject {
    public boolean deallocating = false;
    public int boundingBoxId;
    public int boundingBox2Id;
    public Bone riderBone;
    public Bone baseBone;
    public Bone activeBone;
    public RideableVehicle(EntityMapInfo mapInfo) {
        super(9001, mapInfo);
        AnimationIds.loadArmyTruck();
        initialize();
    }
    /**
     * Walks the polygon collider's active children and returns true as soon as one has the same
     * index as the "boundingbox" child. With no active children it returns false.
     */
    public boolean isCollidingWithVehicle(){
        CollisionShape boundingBox = collision.polygonChild.getChild(boundingBoxId);
        ObjectCursor activeChildren = collision.polygonChild.activeChildren.iterator();
        while (activeChildren.next()) {
            CollisionShape collidingShape = (CollisionShape) activeChildren.current();
            if (collidingShape.index == boundingBox.index) return true;
        }
        return false;
    }

    public final void rideBone(AnimatedGameObject enemy) {
        if (isCollidingWithVehicle()) {
            activeBone = riderBone;
        } else {
            activeBone = baseBone;
        }
        // The enemy's bottom edge is its centre Y plus half its collider height, and larger Y is
        // lower. For example, with the bone at 300, a height of 80 and the enemy at 270, the
        // bottom is 310. That is past 300, so the enemy stops, is grounded, and is placed at 260.
        // Enemies already on the ground are left alone.
        if (enemy.position.coordY + enemy.collision.getHeight()/2.0f  > activeBone.getWorldY() && !enemy.isOnGround) {
            enemy.velocity.coordY = 0;
            enemy.isOnGround = true;
            enemy.position.coordY = activeBone.getWorldY() - enemy.collision.getHeight()/2.0f;
        }
    }

    @Override
    public void deallocate() {

    }
    @Override
    public void _deallocateClass()
    {
        // The flag stops a nested call to this method, for example from the superclass teardown,
        // from running the teardown a second time.
        if(deallocating)
            return;
        deallocating = true;

        riderBone = null;

        baseBone = null;

        activeBone = null;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void update() {
        // The order matters. Physics moves the position first, the skeleton is then posed at it,
        // and the collider follows the newly posed bones.
        UnitPhysics.updatePhysics(this);
        animation.updateTransform();
        collision.updatePosition();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationStateComplete(int track) {

    }

    @Override
    public void animationEvent(int track, float time, String eventName) {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean onCollision(AnimatedGameObject with) {
        if (with.isEnemy && with.enemy.canRideVehicle) {
            rideBone(with);
        }
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch g, Vec3 point) {
        SpineSkeleton.drawSkeletonAt(g, animation.platformObject.skeleton, point);
        collision.draw(g, point);
    }
    public void initialize() {
        animation = new BoneBoundEntity(this, AnimationIds.armyTruckSkeleton, true);
        animation.setAnimation(AnimationNames.Vehicle.defaultAnim, false, -1);
        animation.platformObject.skeleton.setFlipX(true);
        // The root bone's scale and flip are applied and the transform is updated before the
        // collider is built from this skeleton.
        animation.platformObject.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.updateTransform();
        collision = new CompositeCollider(animation.platformObject.skeleton, this);
        // These are indices into the polygon collider, found by attachment name.
        // isCollidingWithVehicle compares against boundingBoxId.
        boundingBoxId = collision.polygonChild.indexOfChild("boundingbox");
        boundingBox2Id = collision.polygonChild.indexOfChild("boundingbox2");
        collision.setLayer("rideableVehicle");
        gravity = 1;
        maxVelocityY = 4;
        // riderBone ("bone2") gives the landing height while the "boundingbox" polygon is active.
        // baseBone ("A") gives it otherwise.
        riderBone = animation.platformObject.skeleton.findBone("bone2");
        baseBone = animation.platformObject.skeleton.findBone("A");
    }

}

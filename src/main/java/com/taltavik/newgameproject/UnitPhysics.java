/*
 * Static per-frame movement helpers that read and write an AnimatedGameObject's position,
 * velocity, rotation and collider fields, using polygon picks from the LevelManager singleton.
 * Vertical motion is gravity integration followed by a ground snap, or a slope alignment that also
 * eases rotation. Horizontal motion is a side probe that sets canMoveForward and may push the unit
 * back from a wall, plus a plain position step. The helpers share state only through the object:
 * isOnGround gates gravity, while belowCollisionPoly and sideCollisionPoly remember the last
 * collider hit and are passed into the next pick.
 */
package com.taltavik.newgameproject;

import collision.PolygonCollider;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;

/**
 * Physics helper for side‑scrolling units.
 *
 * <p>Handles gravity, ground snapping, slope alignment and side collisions.</p>
 */
public class UnitPhysics {


    /**
     * Applies gravity to an object if it isn't on the ground.
     */
    public static void applyGravity(AnimatedGameObject obj) {
        // Both early exits leave velocity untouched, so a grounded object keeps whatever vertical
        // velocity it had.
        if (obj.isOnGround || (obj.parent != null && obj.parent.ID == 111)) return;

        // Apply gravity force
        obj.velocity.coordY += obj.gravity * obj.deltaTime;

        // Cap terminal velocity
        if (obj.velocity.coordY > obj.maxVelocityY) {
            // Only the upper bound is clamped, and velocity changes before position. Example: vy
            // 100, gravity 980 and dt 0.016 give 115.68; with maxVelocityY 110 it becomes 110, and
            // y then moves by 1.76.
            obj.velocity.coordY = obj.maxVelocityY;
        }

        // Update position based on velocity
        obj.position.coordY += obj.velocity.coordY * obj.deltaTime;
    }

    /**
     * Applies gravity and then snaps the object to ground.
     */
    public static void updatePhysics(AnimatedGameObject obj) {
        // Gravity runs first, so the snap corrects any fall past the surface within the same
        // frame.
        applyGravity(obj);
        snapToGround(obj);
    }

    /**
     * Probes below the unit's front edge at three depths.
     *
     * @param obj The object to check.
     * @return true if any probe hits a polygon, i.e. there is ground ahead.
     */
    public static boolean isBlockedAhead(AnimatedGameObject obj) {

        LevelManager levelManager = LevelManager.getInstance();

        // Three probes sit on the front edge, at y plus 0.5, 0.6 and 0.75 of the collider height;
        // y 100 with height 40 probes y 120, 124 and 130. The first hit returns true.
        if (levelManager.pickEntityWithFlags(
                obj.position.coordX + obj.movingDirection * obj.collision.getWidth() * .5f,
                obj.position.coordY + obj.collision.getHeight() / 2,
                PolygonCollider.FLAG_IGNORE_ENEMY | PolygonCollider.FLAG_DEATH) != null) {

            return true;
        }
        if (LevelManager.getInstance().pickEntityWithFlags(
                obj.position.coordX + obj.movingDirection * obj.collision.getWidth() * .5f,
                obj.position.coordY + obj.collision.getHeight() * .6f ,
                PolygonCollider.FLAG_IGNORE_ENEMY | PolygonCollider.FLAG_DEATH) != null) {

            return true;
        }

        if (LevelManager.getInstance().pickEntityWithFlags(
                obj.position.coordX + obj.movingDirection * obj.collision.getWidth() * .5f,
                obj.position.coordY + obj.collision.getHeight()*.75f ,
                PolygonCollider.FLAG_IGNORE_ENEMY | PolygonCollider.FLAG_DEATH) != null) {

            return true;
        }

        return false;
    }

    /**
     * Probes one full collider width ahead, extended by this frame's horizontal travel, at the
     * object's y.
     */
    public static void updateSideCollision(AnimatedGameObject obj) {

        // Probe for a polygon ahead in the moving direction
        PolygonCollider sideCollision =LevelManager.getInstance().pickEntityFiltered(obj.position.coordX+(obj.collision.getWidth()+obj.velocity.coordX*obj.deltaTime)*(obj.movingDirection),obj.position.coordY,PolygonCollider.FLAG_IGNORE_ENEMY | PolygonCollider.FLAG_DEATH,obj.sideCollisionPoly);
        if(sideCollision==null){
            // With no wall ahead, a grounded unit with HP left may only advance when
            // isBlockedAhead finds ground at its front edge; airborne or dead units always may.
            if (obj.isOnGround && obj.currentHP > 0) {
                obj.canMoveForward = isBlockedAhead(obj);
            } else {
                obj.canMoveForward = true;
            }
            return;
        }
        // Remembered so that the next probe passes it back to pickEntityFiltered.
        obj.sideCollisionPoly =sideCollision;
        if(obj.isBullet && sideCollision.ignoreBullets){
            obj.canMoveForward=true;
            return;
        }
        // The array holds pairs: each even entry is compared with x positions, and the value after
        // it is used as an angle.
        float[] sideAngles=sideCollision.getAnglesAtX(obj.position.coordY);
        // pick the point nearest to the unit's front edge
        int angleIndex=0;
        // Keeps the even entry closest to where the front edge will be after this frame's move,
        // starting from the first pair.
        for(int i=2;i<sideAngles.length;i+=2){
            if(Math.abs(obj.position.coordX+(obj.movingDirection*obj.collision.getWidth())/2f+(obj.movingDirection*obj.velocity.coordX*obj.deltaTime)-sideAngles[angleIndex])>
                    Math.abs(obj.position.coordX+(obj.movingDirection*obj.collision.getWidth())/2f+(obj.movingDirection*obj.velocity.coordX*obj.deltaTime)-sideAngles[i])){
                angleIndex=i;
            }
        }
        // When the angle times the direction lies strictly between -60 and 0, the unit is stopped
        // without being moved.
        if(sideAngles[angleIndex+1]*obj.movingDirection<0 && sideAngles[angleIndex+1]*obj.movingDirection>-60){
            obj.canMoveForward=false;
            return;
        }
        // Otherwise the unit is pushed back so its front edge meets the contact: contact x 200,
        // width 40 and direction 1 put x at 180.
        obj.position.coordX=sideAngles[angleIndex]+(-obj.movingDirection*obj.collision.getWidth())/2f;
        obj.canMoveForward=false;

    }

    public static PolygonCollider snapToGround(AnimatedGameObject obj) {
        float px = obj.position.coordX;
        // The probe sits at x, at y plus half the collider height.
        float py = obj.position.coordY + obj.collision.getHeight()/2f;

        PolygonCollider groundCollision = LevelManager.getInstance().pickEntityFiltered(px, py, PolygonCollider.FLAG_IGNORE_ENEMY, obj.belowCollisionPoly);
        if (groundCollision == null) {
            obj.isOnGround = false;
            return null;
        } else {
            float[] yPoints = groundCollision.getYRange(px);
            // Of the collider's y values at px, the one nearest the probe wins; this matters where
            // the column crosses several edges.
            float groundY = GeometryUtil.closestValue(yPoints, py);
            // Rounded up: ground 300.4 with height 40 gives ceil(280.4) = 281.
            obj.position.coordY = (float) Math.ceil(groundY - obj.collision.getHeight() / 2f);
            obj.isOnGround = true;
            obj.belowCollisionPoly = groundCollision;
            return groundCollision;
        }
    }


    public static PolygonCollider alignToSlope(AnimatedGameObject obj, int collisionPolyFlagFilters) {
        // Without a collision shape, the height comes from bottom minus top, scaled by the Y
        // scale.
        float radii= obj.collision==null?(obj.bottom-obj.top)*obj.getScaleY():obj.collision.getHeight();

        float xPosition=obj.position.coordX;
        float yPosition = obj.position.coordY + (radii) / 2f;
        PolygonCollider groundCollision = LevelManager.getInstance().pickEntityFiltered(xPosition, yPosition, collisionPolyFlagFilters, obj.belowCollisionPoly);
        if (groundCollision == null) {
            obj.isOnGround = false;
            return null;
        } else {

            obj.sideCollisionPoly=groundCollision;
            // Calculate the slope enemy's current position
            float[] anglesPoly = groundCollision.getAnglesAtY(obj.position.coordX);
            // Entries come in pairs of edge y and angle, and the pair whose y is closest to the
            // position's y wins, starting from the first.
            float yGap=Math.abs(obj.position.coordY- (anglesPoly[0]));
            int polyIndex=0;
            for(int i=2;i<anglesPoly.length;i+=2){
                float temp=Math.abs(obj.position.coordY- (anglesPoly[i]));
                if(temp<yGap){
                    yGap=temp;
                    polyIndex=i;
                }
            }
            float targetAngle;

            // An angle of exactly 90 gives level rotation; any other is mirrored by the moving
            // direction, so 20 with direction 1 gives -20.
            targetAngle=(anglesPoly[polyIndex+1]==90)?0:anglesPoly[polyIndex+1]*(-obj.movingDirection);

            // Large gaps are bridged by shifting the target down by 360: rotation -170 and target
            // 170 become target -190, a 20 degree gap instead of 340.
            if(Math.abs( obj.rotation-targetAngle)>180){
                targetAngle = targetAngle-360;
            }
            // Eases toward the target with factor 0.4 on each call instead of snapping to it.
            obj.rotation = GeometryUtil.lerpAngle(obj.rotation,targetAngle,0.4f);
            // Uses the same upward rounding as snapToGround, applied to the chosen edge point.
            obj.position.coordY = (float) Math.ceil(anglesPoly[polyIndex] - (radii) / 2f);
            obj.isOnGround = true;
            return groundCollision;
        }
    }



    /** Moves the object horizontally based on its movement direction and velocity.
     */
    public static void moveHorizontally(AnimatedGameObject obj) {
        // velocity.coordX acts as speed and movingDirection as sign: direction -1, speed 120 and
        // dt 0.5 move x by -60.
        obj.position.coordX += obj.movingDirection * obj.velocity.coordX * obj.deltaTime;

    }


}

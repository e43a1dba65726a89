/*
 * Moves an AnimatedEntity along a path when pathWay is set. Each update advances the velocity
 * through the path, moves the position by speed times velocity, and refreshes the bounds from the
 * skeleton. With the "path" rotation type it also eases the rotation toward the direction of
 * travel, then applies the skeleton transform. Without a path it falls back to the parent update.
 * Its visibility test ignores parallax, and shouldUpdateObject keeps it running while its parent,
 * its path or its timeline owner is in range.
 */
package animation.entity;

import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.newgameproject.EntityMapInfo;

public class PathAnimatedEntity extends AnimatedEntity {
    public int rotationMode;
    public boolean dontRotateWithParent;

    public float velocityX;
    public float velocityY;
    /**
     * Separate from the field of the same name in AnimatedEntity, which super._deallocateClass
     * uses as its own guard.
     */
    public boolean deallocating = false;

    public PathAnimatedEntity(SkeletonAsset anim, EntityMapInfo eInfo) {
        super(anim, eInfo);

        // Replaces the value the parent constructor set.
        ID = 99914;
        dontRotateWithParent = eInfo.attributes.containsKey("dontRotateWithParent");
        updateObjectBounds();

        String t = eInfo.attributes.getOrDefault("rotationType", "");
        // Any other or missing value leaves rotationMode at 0; only mode 4 is acted on in this
        // class.
        switch (t) {
            case "once":
                rotationMode = 2;
                break;
            case "loop":
                rotationMode = 3;
                break;
            case "pingPong":
                rotationMode = 1;
                break;
            case "path":
                rotationMode = 4;
                break;
        }
    }

    private void followPath() {
        // pathWay.advance returns the new direction, which applyVelocity then scales and applies
        // to the position.
        velocity = pathWay.advance(position, velocity, movementSpeed, pathType);
        applyVelocity();
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect r) {
        return (left < r.right && right > r.left) && (top < r.bottom && bottom > r.top);
    }

    /**
     * A zero x velocity gives 90 degrees when y is zero or negative and -90 when positive;
     * otherwise it negates atan2Degrees of x and y. The rotation then moves only part of the way
     * (factor 0.1) toward that angle each call, so turns are smoothed over several frames.
     */
    public final void ensureOnStack() {
        float angle;

        if (velocity.coordX == 0f) {
            if (velocity.coordY <= 0f) {
                angle = 90.0f;
            } else {
                angle = -90.0f;
            }
        } else {
            angle = -GeometryUtil.atan2Degrees(velocity.coordX, velocity.coordY);
        }

        rotation = GeometryUtil.lerpAngle(rotation, angle, 0.1f);
    }

    public final void applyVelocity() {
        // With movementSpeed 2 and velocity (0.5, 0), the entity moves 1 unit in x this frame.
        velocityX = movementSpeed * velocity.coordX;
        velocityY = movementSpeed * velocity.coordY;

        moveBy(velocityX, velocityY);
    }

    @Override
    public void resetEntity() {

    }

    public final void moveBy(float offsetX, float offsetY) {
        position.coordX += +offsetX;
        position.coordY += +offsetY;

        // Bounds come from the skeleton's current pose, which removeFromMenu updates later in the
        // same update.
        updateObjectBounds();
    }

    @Override
    public void setKeepAlive() {
    }

    @Override
    public boolean shouldUpdateObject(ScalableRect r) {
        // Members of a wave are always updated.
        if (parentWave != null)
            return true;

        boolean parentShouldUpdate = false;

        // A parent whose ID is -1 is skipped rather than asked.
        if (parent.ID != -1) {
            parentShouldUpdate = parent.shouldUpdateObject(r);

        }

        boolean ignoreChild = parentShouldUpdate;
        // The path test is made only when the parent is not already forcing an update and a path
        // exists.
        boolean updateBasedOnPath = !ignoreChild && pathWay != null ? (isPathInMap(r)) : false;
        boolean currentSeqWantsToRun = this.currentEntityTimeLineManager != null ? this.currentEntityTimeLineManager.owner.shouldUpdateObject(r) : false;

        return (ignoreChild || updateBasedOnPath || currentSeqWantsToRun || areObjectBoundsInsideRect(r)) ? true : false;

    }

    @Override
    public void update() {
        // The path branch does not call super.update, so parent bone following and parallax
        // placement are skipped while on a path.
        if (pathWay != null) {
            followPath();

            if (rotationMode == 4)
                if (pathWay != null)
                    ensureOnStack();

            removeFromMenu();

        } else
            super.update();
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // Pushes facing, scale and rotation into the root bone after the timeline runs, then
        // rebinds the collider of GUI entities and re-reads the skeleton bounds.
        animation.platformObject.skeleton.setFlipX(this.animationDirection == -1);
        animation.platformObject.skeleton.getRootBone().setScaleX(getScaleX());
        animation.platformObject.skeleton.getRootBone().setScaleY(getScaleY());
        animation.platformObject.skeleton.getRootBone().setRotation(rotation);

        if (isGUIEntity == true) {
            if (deformer != null) {
                deformer.updatePosition();
            }
        }

        updateObjectBounds();
    }
}

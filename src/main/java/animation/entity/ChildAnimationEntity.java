package animation.entity;

import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A moving timeline effect: it travels along its path at its movement speed.
 */
public class ChildAnimationEntity extends AnimationEntity {
    public ChildAnimationEntity(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }

    @Override
    public void update() {
        // Without a path the effect stays where it was placed.
        if (pathWay == null) return;
        velocity = pathWay.advance(position, velocity, movementSpeed, pathType);
        // advance returns the direction, and each update moves movementSpeed times it: speed 3 and
        // direction (1, 0) move 3 units right.
        position.coordX += movementSpeed * velocity.coordX;
        position.coordY += movementSpeed * velocity.coordY;
        updateObjectBounds();
    }
}

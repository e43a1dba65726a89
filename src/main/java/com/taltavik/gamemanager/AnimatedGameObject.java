package com.taltavik.gamemanager;

import collision.CollisionShape;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A runtime entity that takes part in collisions: it carries a collision shape and is its own
 * game object. Subclasses supply the collision response and the reset of their own state.
 */
public abstract class AnimatedGameObject extends GameEntity {
    public CollisionShape collision;
    public int movingDirection = 1, facingDirection = 1;
    public boolean canMoveForward = true, isImmune, collidedWithAirstrike;
    public float maxVelocityY, gravity;

    public AnimatedGameObject(int id) {
        this.ID = id;
        this.gameObject = this;
    }

    public AnimatedGameObject(int id, EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        this.ID = id;
        this.gameObject = this;
    }

    public abstract boolean onCollision(AnimatedGameObject other);

    /**
     * Takes damage from source unless immune.
     */
    public void takeDamage(GameEntity source, float damage) {
        if (!isImmune) currentHP -= damage * damageTakenMultiplier;
    }

    public abstract void resetGameObject();

    /**
     * Debug text at the object's position, offsetY lower.
     */
    public void drawString(PolygonSpriteBatch batch, String text, int offsetY, Vec3 camera) {
        Bitmap.drawStringOffset(batch, text, position.coordX, position.coordY + offsetY, camera);
    }

    @Override
    public void resetEntity() {
        resetGameObject();
    }
}

package com.taltavik.gamemanager;

import collision.CollisionShape;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.platform.Bitmap;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.TutorialTrigger;

/**
 * A runtime entity that takes part in collisions: it carries a collision shape and is its own
 * game object. Subclasses supply the collision response and the reset of their own state.
 */
public abstract class AnimatedGameObject extends GameEntity {
    public CollisionShape collision;
    public int movingDirection = 1, facingDirection = 1;
    public boolean canMoveForward = true, isImmune, collidedWithAirstrike;
    public float maxVelocityY, gravity;
    public int standloop, attackloop;
    public float range, rangeY, jumpSpeedX, jumpSpeedY;
    public TutorialTrigger showTutorial;
    public boolean isActive;
    public Bone rootBone;
    public FrameTimer blinkTimer;
    public boolean platform_canBeSkipped, isVfxEntity;
    public boolean countsTowardStats = true, isMain, canRideVehicle;
    public GameEntity owner;

    /**
     * Without entity map info; the other constructor passes it on to GameEntity.
     */
    public AnimatedGameObject(int id) {
        this.ID = id;
        // Its own game object, so code that reaches an entity through gameObject gets this
        // instance.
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
        // Damage is multiplied by damageTakenMultiplier: 20 damage at 1.5 takes 30 HP. An immune
        // object takes none.
        if (!isImmune) currentHP -= damage * damageTakenMultiplier;
    }

    public abstract void resetGameObject();

    /**
     * Debug text at the object's position, offsetY lower.
     */
    public void drawString(PolygonSpriteBatch batch, String text, int offsetY, Vec3 camera) {
        Bitmap.drawStringOffset(batch, text, position.coordX, position.coordY + offsetY, camera);
    }

    /**
     * While blinkTimer runs and the object is immune, each period of the timer flips hide, so the
     * object blinks; when the immunity ends the timer stops and the object shows again.
     */
    public void updateBlink() {
        if (blinkTimer == null || !blinkTimer.isRunning()) return;
        if (!isImmune) {
            blinkTimer.stop();
            // Shows the object again in case the last flip left it hidden.
            hide = false;
        } else if (blinkTimer.update(deltaTime)) {
            // One flip for each period the timer reports, so hidden and shown alternate.
            hide = !hide;
        }
    }

    @Override
    public void resetEntity() {
        // An entity reset here is exactly the subclass's resetGameObject.
        resetGameObject();
    }
}

/*
 * Shows a timed shield as a Spine animation kept on the player's "body" bone. initialize loads the
 * skeleton and collision, reads the duration from the ShieldTimer map attribute with the booster
 * config as fallback, and starts the static timer. Each update moves the shield to the body bone
 * and removes it when the timer fires. deactivate ends it early and calls
 * BoosterManager.activateBooster("shield"), as onDestroy also does.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.booster.BoosterManager;
import app.game.EnemyEntity;
import app.screens3.GameplayScreen;
import collision.RectShape;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.SpineSkeleton;

public class ShieldPowerup extends SimpleGameObject {
    public EnemyConfig shieldConfig;
    /**
     * Static, so each new shield replaces the timer, and deactivate stops whichever timer was
     * created last.
     */
    public static FrameTimer shieldTimer;

    @Override
    public void deactivate() {
        BoosterManager.activateBooster("shield");
        shieldTimer.stop();
        setRemove(true);
        GameplayScreen.getInstance().resetFadeAlpha();
    }

    public ShieldPowerup(int id, EntityMapInfo entityMapInfo) {
        super(id, entityMapInfo);
        initialize();
    }

    public void initialize() {
        shieldConfig = AnimationIds.boosterConfig;
        animation = new BoneBoundEntity(this, AnimationIds.shieldSkeleton);

        animation.platformObject.setAnimationByNameLooped("shield", true);

        collision = new RectShape(this);
        collision.rectChild.anchorX = 0;
        collision.rectChild.anchorY = 0;
        collision.setLayer("playerLayer");

        // Float.parseFloat throws if the value is missing or not numeric.
        shieldTimer = new FrameTimer(Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("ShieldTimer",
                (String) shieldConfig.properties.get("ShieldTimer"))));
        shieldTimer.start();

        // The starting spot offsets from the player by its collision size; the first update
        // overwrites it.
        EnemyEntity entity = GameplayScreen.gameWorld.getPlayer();
        position.coordX = entity.position.coordX + entity.collision.getWidth();
        position.coordY = entity.position.coordY + entity.collision.getHeight();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BoosterManager.activateBooster("shield");
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vec3 cameraOffset) {
        // The root bone is set to -90 degrees before every draw.
        animation.platformObject.skeleton.getRootBone().setRotation(-90);
        SpineSkeleton.drawSkeletonAt(polyBatch, animation.platformObject.skeleton, cameraOffset);
        collision.draw(polyBatch, cameraOffset);
    }

    @Override
    public void update() {
        // Animation and collision update before the move, so the collision shape uses the previous
        // frame's position.
        animation.updateTransform();
        collision.updatePosition();

        GameEntity grandParent = GameplayScreen.gameWorld.getPlayer();
        // Spine's findBone returns null when the player skeleton lacks a "body" bone.
        position.coordX = grandParent.animation.platformObject.skeleton.findBone(("body")).getWorldX();
        position.coordY = grandParent.animation.platformObject.skeleton.findBone(("body")).getWorldY();

        // The isRunning check keeps a stopped timer from being ticked.
        if (shieldTimer.isRunning() && shieldTimer.tick()) {
            shieldTimer.stop();
            setRemove(true);
            GameplayScreen.getInstance().resetFadeAlpha();
        }

    }

    @Override
    public void updateObjectBounds() {
        // Bounds are centered on the position and sized from the collision shape.
        left = position.coordX - collision.getWidth() / 2.0f;
        right = position.coordX + collision.getWidth() / 2.0f;
        top = position.coordY - collision.getHeight() / 2.0f;
        bottom = position.coordY + collision.getHeight() / 2.0f;
    }

    @Override
    public boolean onCollision(AnimatedGameObject gameObject) {
        return false;
    }

    @Override
    public void animationEvent(int _eventType, float trackTime, String animationEventName) {
    }

    @Override
    public void animationStateComplete(int animEvent) {
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void delayedUpdate() {

    }
}

package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.SpineSkeleton;

/**
 * A parachute (ID 111) carrying its child entity down: it sinks under its own gravity, capped at
 * the maximum downward velocity, until release lets the child go and the landing animation removes
 * it.
 */
public class Parachute extends AnimatedGameObject {
    public float maxDownwardVelocity;
    public boolean released;

    public Parachute(EntityMapInfo entityMapInfo) {
        super(111, entityMapInfo);
        // Attributes are text; the defaults are gravity 0.1 and a top falling speed of 2.
        gravity = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("gravity", "0.1"));
        maxDownwardVelocity = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("maxDownwardVelocity", "2"));
        AnimationIds.loadParachute();
        // The shared parachute skeleton is loaded before the binding is built on it.
        animation = new BoneBoundEntity(this, AnimationIds.parachuteSkeleton);
        animation.setAnimation(AnimationNames.parachuteIdle, false, -1);
    }

    public static void _deallocateStatic() {
    }

    public void release() {
        // Only the first release plays the landing.
        if (released) return;
        released = true;
        animation.setAnimation(AnimationNames.parachuteLanding, false, 1);
    }

    @Override
    public void update() {
        if (!released) {
            // Speed grows by gravity times delta up to the cap. With gravity 0.1 and delta 1, it
            // reaches 2 after 20 frames.
            velocity.coordY = Math.min(velocity.coordY + gravity * deltaTime, maxDownwardVelocity);
            // After release the parachute no longer moves.
            position.coordY += velocity.coordY * deltaTime;
        }
        animation.update();
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationEvent(int trackIndex, float time, String name) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        if (trackIndex == AnimationNames.parachuteLanding) {
            setRemove(true);
        }
    }

    @Override
    public boolean onCollision(AnimatedGameObject other) {
        return false;
    }

    @Override
    public void resetGameObject() {
        // Only the release flag and fall speed are reset; gravity and the cap keep their map
        // values.
        released = false;
        velocity.coordY = 0;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Vec3 camera) {
        SpineSkeleton.drawSkeletonAt(batch, animation.platformObject.skeleton, camera);
    }
}
